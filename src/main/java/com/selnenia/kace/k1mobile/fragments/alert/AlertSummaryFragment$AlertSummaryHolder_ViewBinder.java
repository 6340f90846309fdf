/*
 * Gives ButterKnife.bind the binding for the nested alert summary holder; ButterKnife finds it by
 * reflection, so the class name keeps the holder's $ binary name.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AlertSummaryFragment$AlertSummaryHolder_ViewBinder implements ViewBinder<AlertSummaryFragment.AlertSummaryHolder> {
  @Override
  public Unbinder bind(Finder finder, AlertSummaryFragment.AlertSummaryHolder target, Object source) {
    return new AlertSummaryFragment$AlertSummaryHolder_ViewBinding<>(target, finder, source);
  }
}
