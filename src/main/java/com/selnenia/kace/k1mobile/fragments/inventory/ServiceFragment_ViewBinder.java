/*
 * Builds a ServiceFragment_ViewBinding for the target, which ButterKnife uses to bind the
 * fragment's views from the source.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ServiceFragment_ViewBinder implements ViewBinder<ServiceFragment> {
  @Override public Unbinder bind(Finder finder, ServiceFragment target, Object source) {
    return new ServiceFragment_ViewBinding<>(target, finder, source);
  }
}
