/*
 * Butter Knife's entry point for LoginFragment: bind creates a LoginFragment_ViewBinding, which
 * does every lookup and hookup, and returns it as the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class LoginFragment_ViewBinder implements ViewBinder<LoginFragment> {
  @Override
  public Unbinder bind(Finder finder, LoginFragment target, Object source) {
    return new LoginFragment_ViewBinding<>(target, finder, source);
  }
}
