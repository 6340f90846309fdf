/*
 * Connects the barcode detail fragment to its view lookups: bind passes the finder, fragment and
 * source view into a new binding object, which sets the fields and click handlers and is returned
 * as their Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.barcodes;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BarcodeScanFragment_ViewBinder implements ViewBinder<BarcodeScanFragment> {
  @Override
  public Unbinder bind(Finder finder, BarcodeScanFragment target, Object source) {
    return new BarcodeScanFragment_ViewBinding<>(target, finder, source);
  }
}
