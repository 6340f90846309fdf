/*
 * Gives Butter Knife a binding for NoMatchedBarcodeActivity by building a
 * NoMatchedBarcodeActivity_ViewBinding for the given target and source.
 */
package com.selnenia.kace.k1mobile.activities.barcode;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class NoMatchedBarcodeActivity_ViewBinder implements ViewBinder<NoMatchedBarcodeActivity> {
  @Override public Unbinder bind(Finder finder, NoMatchedBarcodeActivity target, Object source) {
    return new NoMatchedBarcodeActivity_ViewBinding<>(target, finder, source);
  }
}
