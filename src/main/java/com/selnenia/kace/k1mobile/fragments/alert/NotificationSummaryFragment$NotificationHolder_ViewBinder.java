/*
 * Gives Butter Knife the binding for a NotificationHolder: bind creates a
 * NotificationHolder_ViewBinding, which finds the holder's views in source and can later release
 * them.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class NotificationSummaryFragment$NotificationHolder_ViewBinder implements ViewBinder<NotificationSummaryFragment.NotificationHolder> {
  @Override
  public Unbinder bind(Finder finder, NotificationSummaryFragment.NotificationHolder target,
      Object source) {
    return new NotificationSummaryFragment$NotificationHolder_ViewBinding<>(target, finder, source);
  }
}
