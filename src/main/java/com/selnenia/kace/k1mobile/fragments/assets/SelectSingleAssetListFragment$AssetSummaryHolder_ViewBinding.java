/*
 * Sets the row holder's name text and right-hand image fields from the source view when
 * constructed, and sets them back to null on unbind. The binding keeps the holder in target so
 * that unbind can check whether it has already run.
 */
package com.selnenia.kace.k1mobile.fragments.assets;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class SelectSingleAssetListFragment$AssetSummaryHolder_ViewBinding<T extends SelectSingleAssetListFragment.AssetSummaryHolder> implements Unbinder {
  protected T target;

  public SelectSingleAssetListFragment$AssetSummaryHolder_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    // A required lookup fails when R.id.name is missing or is not a TextView; the quoted text
    // names the field in that failure.
    target.nameView = finder.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.selectedView = finder.findRequiredViewAsType(source, R.id.rightHandImage, "field 'selectedView'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of returning quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameView = null;
    target.selectedView = null;

    this.target = null;
  }
}
