/*
 * Connects the barcode row holder to its view lookups: bind passes the finder, holder and source
 * view into a new binding object and returns it as the Unbinder that later clears the holder's
 * fields.
 */
package com.selnenia.kace.k1mobile.fragments.barcodes;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AssetBarcodeListFragment$BarcodeHolder_ViewBinder implements ViewBinder<AssetBarcodeListFragment.BarcodeHolder> {
  @Override
  public Unbinder bind(Finder finder, AssetBarcodeListFragment.BarcodeHolder target, Object source) {
    return new AssetBarcodeListFragment$BarcodeHolder_ViewBinding<>(target, finder, source);
  }
}
