/*
 * Connects the asset-summary row holder to its view lookups: bind passes the finder, holder and
 * source view into a new binding object and returns that object as the Unbinder that later clears
 * those fields.
 */
package com.selnenia.kace.k1mobile.fragments.assets;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectSingleAssetListFragment$AssetSummaryHolder_ViewBinder implements ViewBinder<SelectSingleAssetListFragment.AssetSummaryHolder> {
  @Override
  public Unbinder bind(Finder finder, SelectSingleAssetListFragment.AssetSummaryHolder target,
      Object source) {
    return new SelectSingleAssetListFragment$AssetSummaryHolder_ViewBinding<>(target, finder, source);
  }
}
