/*
 * Binds and releases the five view fields of an AssetSummaryHolder. The constructor looks up each
 * field in the row by id and keeps the holder. unbind sets the fields and the holder to null, so
 * calling it twice throws.
 */
package com.selnenia.kace.k1mobile.fragments.assets;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class AssetListFragment$AssetSummaryHolder_ViewBinding<T extends AssetListFragment.AssetSummaryHolder> implements Unbinder {
  protected T target;

  public AssetListFragment$AssetSummaryHolder_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    target.nameView = finder.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.detailsView = finder.findRequiredViewAsType(source, R.id.details, "field 'detailsView'", TextView.class);
    // chevron and archiveStatus bind to the row layout's right-hand and left-hand image ids.
    target.chevron = finder.findRequiredViewAsType(source, R.id.rightHandImage, "field 'chevron'", ImageView.class);
    target.archiveStatus = finder.findRequiredViewAsType(source, R.id.leftHandImage, "field 'archiveStatus'", ImageView.class);
    target.locationView = finder.findRequiredViewAsType(source, R.id.location, "field 'locationView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameView = null;
    target.detailsView = null;
    target.chevron = null;
    target.archiveStatus = null;
    target.locationView = null;

    this.target = null;
  }
}
