/*
 * Gives Butter Knife the binding for an AssetFragment: bind returns an AssetFragment_ViewBinding,
 * which finds the fragment's views in source and can clear them.
 */
package com.selnenia.kace.k1mobile.fragments.assets;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class AssetFragment_ViewBinder implements ViewBinder<AssetFragment> {
  @Override
  public Unbinder bind(Finder finder, AssetFragment target, Object source) {
    return new AssetFragment_ViewBinding<>(target, finder, source);
  }
}
