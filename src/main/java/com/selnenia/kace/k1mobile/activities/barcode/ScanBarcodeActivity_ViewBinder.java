/*
 * Factory ButterKnife uses to create a ScanBarcodeActivity_ViewBinding for a target activity and
 * its view source.
 */
package com.selnenia.kace.k1mobile.activities.barcode;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScanBarcodeActivity_ViewBinder implements ViewBinder<ScanBarcodeActivity> {
  @Override public Unbinder bind(Finder finder, ScanBarcodeActivity target, Object source) {
    return new ScanBarcodeActivity_ViewBinding<>(target, finder, source);
  }
}
