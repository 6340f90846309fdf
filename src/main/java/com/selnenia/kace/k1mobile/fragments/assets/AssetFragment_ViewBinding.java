/*
 * Connects AssetFragment's seven view fields to its inflated layout and disconnects them. The
 * constructor resolves each field by resource id through the Finder and keeps the fragment as
 * target. unbind sets those fields to null and then clears target, after which another unbind
 * throws.
 */
package com.selnenia.kace.k1mobile.fragments.assets;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class AssetFragment_ViewBinding<T extends AssetFragment> implements Unbinder {
  protected T target;

  public AssetFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The asset ID item binds to R.id.id. This lookup and the ones below throw through Butter
    // Knife if the view is absent or not of the given type.
    target.mAssetIDItem = finder.findRequiredViewAsType(source, R.id.id, "field 'mAssetIDItem'", ValueItemView.class);
    target.mAssetTypeNameItem = finder.findRequiredViewAsType(source, R.id.asset_type_name, "field 'mAssetTypeNameItem'", ValueItemView.class);
    target.mCreatedItem = finder.findRequiredViewAsType(source, R.id.asset_created, "field 'mCreatedItem'", ValueItemView.class);
    target.mModifiedItem = finder.findRequiredViewAsType(source, R.id.asset_modified, "field 'mModifiedItem'", ValueItemView.class);
    target.mArchiveStatus = finder.findRequiredViewAsType(source, R.id.asset_archive_status, "field 'mArchiveStatus'", ValueItemView.class);
    target.mScroll = finder.findRequiredViewAsType(source, R.id.scroll, "field 'mScroll'", ScrollView.class);
    target.mFieldHolder = finder.findRequiredViewAsType(source, R.id.asset_fields_holder, "field 'mFieldHolder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAssetIDItem = null;
    target.mAssetTypeNameItem = null;
    target.mCreatedItem = null;
    target.mModifiedItem = null;
    target.mArchiveStatus = null;
    target.mScroll = null;
    target.mFieldHolder = null;

    this.target = null;
  }
}
