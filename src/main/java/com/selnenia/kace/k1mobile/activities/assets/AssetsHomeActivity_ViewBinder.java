/*
 * Hooks AssetsHomeActivity into ButterKnife: bind hands the target, finder and source to a new
 * AssetsHomeActivity_ViewBinding.
 */
package com.selnenia.kace.k1mobile.activities.assets;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AssetsHomeActivity_ViewBinder implements ViewBinder<AssetsHomeActivity> {
  @Override
  public Unbinder bind(Finder finder, AssetsHomeActivity target, Object source) {
    // Each call builds a fresh binding object, and nothing is cached between calls.
    return new AssetsHomeActivity_ViewBinding<>(target, finder, source);
  }
}
