/*
 * Gives Butter Knife a ViewBinder for ManagedInstallHolder; each bind call creates a new binding,
 * which looks up the holder's views immediately and also serves as its Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.installs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ManagedInstallListFragment$ManagedInstallHolder_ViewBinder implements ViewBinder<ManagedInstallListFragment.ManagedInstallHolder> {
  @Override
  public Unbinder bind(Finder finder, ManagedInstallListFragment.ManagedInstallHolder target, Object source) {
    return new ManagedInstallListFragment$ManagedInstallHolder_ViewBinding<>(target, finder, source);
  }
}
