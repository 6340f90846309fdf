/*
 * Butter Knife view binder whose bind call builds a NumberEditDialogFragment_ViewBinding for the
 * given fragment, finder and view source.
 */
package com.selnenia.kace.k1mobile.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class NumberEditDialogFragment_ViewBinder implements ViewBinder<NumberEditDialogFragment> {
  @Override public Unbinder bind(final Finder finder, final NumberEditDialogFragment target, Object source) {
    return new NumberEditDialogFragment_ViewBinding<>(target, finder, source);
  }
}
