/*
 * Binds a RunningProcessFragment for ButterKnife: bind creates a
 * RunningProcessFragment_ViewBinding, whose constructor does every view lookup, and returns it as
 * the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RunningProcessFragment_ViewBinder implements ViewBinder<RunningProcessFragment> {
  @Override
  public Unbinder bind(Finder finder, RunningProcessFragment target, Object source) {
    return new RunningProcessFragment_ViewBinding<>(target, finder, source);
  }
}
