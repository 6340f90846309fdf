/*
 * Butterknife entry point for a UserListFragment.UserHolder row: it creates the binding that fills
 * the holder's two text fields and returns it for later unbinding.
 */
package com.selnenia.kace.k1mobile.fragments.users;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserListFragment$UserHolder_ViewBinder implements ViewBinder<UserListFragment.UserHolder> {
  @Override public Unbinder bind(Finder finder, UserListFragment.UserHolder target, Object source) {
    return new UserListFragment$UserHolder_ViewBinding<>(target, finder, source);
  }
}
