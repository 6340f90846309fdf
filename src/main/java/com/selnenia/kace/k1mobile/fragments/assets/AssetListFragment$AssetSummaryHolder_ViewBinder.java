/*
 * Gives Butter Knife the binding for an AssetSummaryHolder: bind creates an
 * AssetSummaryHolder_ViewBinding, which finds the row's views in source and can release them.
 */
package com.selnenia.kace.k1mobile.fragments.assets;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class AssetListFragment$AssetSummaryHolder_ViewBinder implements ViewBinder<AssetListFragment.AssetSummaryHolder> {
  @Override
  public Unbinder bind(Finder finder, AssetListFragment.AssetSummaryHolder target, Object source) {
    return new AssetListFragment$AssetSummaryHolder_ViewBinding<>(target, finder, source);
  }
}
