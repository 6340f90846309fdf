/*
 * ButterKnife binder for AlertDetailFragment: bind passes the target, finder and source to
 * AlertDetailFragment_ViewBinding and returns it as the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AlertDetailFragment_ViewBinder implements ViewBinder<AlertDetailFragment> {
  @Override public Unbinder bind(Finder finder, AlertDetailFragment target, Object source) {
    return new AlertDetailFragment_ViewBinding<>(target, finder, source);
  }
}
