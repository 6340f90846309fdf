/*
 * Gives ButterKnife a binder for CheckboxItemView; each bind call returns a new
 * CheckboxItemView_ViewBinding that finds the checkbox and can later clear it.
 */
package com.selnenia.kace.k1mobile.ui.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CheckboxItemView_ViewBinder implements ViewBinder<CheckboxItemView> {
  @Override public Unbinder bind(Finder finder, CheckboxItemView target, Object source) {
    return new CheckboxItemView_ViewBinding<>(target, finder, source);
  }
}
