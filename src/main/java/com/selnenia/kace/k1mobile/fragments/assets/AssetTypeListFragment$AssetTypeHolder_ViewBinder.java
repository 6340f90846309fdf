/*
 * Gives Butter Knife the binding for an AssetTypeHolder: bind creates an
 * AssetTypeHolder_ViewBinding, which finds the row's views in source and can release them.
 */
package com.selnenia.kace.k1mobile.fragments.assets;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class AssetTypeListFragment$AssetTypeHolder_ViewBinder implements ViewBinder<AssetTypeListFragment.AssetTypeHolder> {
  @Override
  public Unbinder bind(Finder finder, AssetTypeListFragment.AssetTypeHolder target, Object source) {
    return new AssetTypeListFragment$AssetTypeHolder_ViewBinding<>(target, finder, source);
  }
}
