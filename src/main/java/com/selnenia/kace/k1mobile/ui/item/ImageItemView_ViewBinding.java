/*
 * Binds ImageItemView's image field after ItemView_ViewBinding binds the inherited fields, and
 * sets it back to null on unbind.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.widget.ImageView;

import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class ImageItemView_ViewBinding<T extends ImageItemView> extends ItemView_ViewBinding<T> {
  public ImageItemView_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    // Fails, naming mImageView, if R.id.image is missing or is not an ImageView.
    target.mImageView = finder.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;

    super.unbind();

    target.mImageView = null;
  }
}
