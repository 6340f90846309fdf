/*
 * Entry point Butter Knife uses for AdminHomeActivity: bind returns an
 * AdminHomeActivity_ViewBinding, which fills the activity's view fields until unbind.
 */
package com.selnenia.kace.k1mobile.activities.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class AdminHomeActivity_ViewBinder implements ViewBinder<AdminHomeActivity> {
  @Override
  public Unbinder bind(Finder finder, AdminHomeActivity target, Object source) {
    return new AdminHomeActivity_ViewBinding<>(target, finder, source);
  }
}
