/*
 * Builds a SelectMachinesTabFragment_ViewBinding for the target, which ButterKnife uses to assign
 * the fragment's tab host from the source view.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectMachinesTabFragment_ViewBinder implements ViewBinder<SelectMachinesTabFragment> {
  @Override public Unbinder bind(Finder finder, SelectMachinesTabFragment target, Object source) {
    return new SelectMachinesTabFragment_ViewBinding<>(target, finder, source);
  }
}
