/*
 * Gives ButterKnife a binder for ImageValueItemView; each bind call returns a new
 * ImageValueItemView_ViewBinding that finds the value text and can later clear it.
 */
package com.selnenia.kace.k1mobile.ui.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ImageValueItemView_ViewBinder implements ViewBinder<ImageValueItemView> {
  @Override public Unbinder bind(Finder finder, ImageValueItemView target, Object source) {
    return new ImageValueItemView_ViewBinding<>(target, finder, source);
  }
}
