/*
 * Binds and clears the two views of an AssetTypeHolder. The constructor finds the name text and
 * the arrow image in the row by id and keeps the holder. unbind sets both fields and the holder to
 * null, so a second unbind throws.
 */
package com.selnenia.kace.k1mobile.fragments.assets;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class AssetTypeListFragment$AssetTypeHolder_ViewBinding<T extends AssetTypeListFragment.AssetTypeHolder> implements Unbinder {
  protected T target;

  public AssetTypeListFragment$AssetTypeHolder_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    target.nameView = finder.findRequiredViewAsType(source, R.id.simpleListItemText, "field 'nameView'", TextView.class);
    target.actionArrow = finder.findRequiredViewAsType(source, R.id.rightArrow, "field 'actionArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameView = null;
    target.actionArrow = null;

    this.target = null;
  }
}
