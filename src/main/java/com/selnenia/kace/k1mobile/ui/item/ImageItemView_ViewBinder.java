/*
 * Gives ButterKnife a binder for ImageItemView; each bind call returns a new
 * ImageItemView_ViewBinding that finds the image and can later clear it.
 */
package com.selnenia.kace.k1mobile.ui.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ImageItemView_ViewBinder implements ViewBinder<ImageItemView> {
  @Override public Unbinder bind(Finder finder, ImageItemView target, Object source) {
    return new ImageItemView_ViewBinding<>(target, finder, source);
  }
}
