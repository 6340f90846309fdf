package com.selnenia.kace.k1mobile.activities.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

/**
 * Holds the bound activity until unbind so that its fields can be cleared.
 */
public class TicketAssetActivity_ViewBinding<T extends TicketAssetActivity> implements Unbinder {
  protected T target;

  public TicketAssetActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent or the view is not a ValueItemView. The
    // description string names the field in that error.
    target.mAssetName = finder.findRequiredViewAsType(source, R.id.assetName, "field 'mAssetName'", ValueItemView.class);
    target.mAssetTypeName = finder.findRequiredViewAsType(source, R.id.assetTypeName, "field 'mAssetTypeName'", ValueItemView.class);
    target.mAssetCreatedDate = finder.findRequiredViewAsType(source, R.id.assetCreatedDate, "field 'mAssetCreatedDate'", ValueItemView.class);
    target.mAssetModifiedDate = finder.findRequiredViewAsType(source, R.id.assetModifiedDate, "field 'mAssetModifiedDate'", ValueItemView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAssetName = null;
    target.mAssetTypeName = null;
    target.mAssetCreatedDate = null;
    target.mAssetModifiedDate = null;

    // Dropping the reference lets the activity be released and marks these bindings as cleared.
    this.target = null;
  }
}
