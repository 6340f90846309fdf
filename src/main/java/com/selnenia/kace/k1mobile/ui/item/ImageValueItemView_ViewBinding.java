/*
 * Binds ImageValueItemView's value text after ImageItemView_ViewBinding binds the image and the
 * ItemView fields, so the chain runs ItemView, image, then value.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.widget.TextView;

import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class ImageValueItemView_ViewBinding<T extends ImageValueItemView> extends ImageItemView_ViewBinding<T> {
  public ImageValueItemView_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    // Fails, naming mValueTextView, if R.id.value is missing or is not a TextView.
    target.mValueTextView = finder.findRequiredViewAsType(source, R.id.value, "field 'mValueTextView'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;

    super.unbind();

    target.mValueTextView = null;
  }
}
