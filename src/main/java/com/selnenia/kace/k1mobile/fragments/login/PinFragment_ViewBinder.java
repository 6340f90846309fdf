/*
 * Links a PinFragment to its views for Butter Knife; bind does no view lookup itself and passes
 * the target, finder and source to PinFragment_ViewBinding.
 */
package com.selnenia.kace.k1mobile.fragments.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class PinFragment_ViewBinder implements ViewBinder<com.selnenia.kace.k1mobile.fragments.login.PinFragment> {
  @Override
  public Unbinder bind(Finder finder, com.selnenia.kace.k1mobile.fragments.login.PinFragment target,
      Object source) {
    // The binding object is returned as the Unbinder the caller later uses to release those views.
    return new PinFragment_ViewBinding<>(target, finder, source);
  }
}
