/*
 * Wires NoMatchedBarcodeActivity's annotated fields to their views. The constructor looks up each
 * view by id in the source, assigns it to the target, and attaches debounced click listeners that
 * call the activity's two button handlers. unbind reverses this by clearing the fields and
 * listeners, and it may run only once per binding.
 */
package com.selnenia.kace.k1mobile.activities.barcode;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

// Generated code from Butter Knife. Do not modify!
public class NoMatchedBarcodeActivity_ViewBinding<T extends NoMatchedBarcodeActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the create-new-asset button so that unbind can remove its listener, and the next field
   * does the same for the add-to-asset button.
   */
  private View view2131296406;

  private View view2131296284;

  public NoMatchedBarcodeActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The lookup fails when the id is missing from the layout or the view has a different type, so
    // the layout must contain every bound id.
    target.contents = finder.findRequiredViewAsType(source, R.id.contents, "field 'contents'", ValueItemView.class);
    target.type = finder.findRequiredViewAsType(source, R.id.type, "field 'type'", ValueItemView.class);
    target.orientation = finder.findRequiredViewAsType(source, R.id.orientation, "field 'orientation'", ValueItemView.class);
    target.time = finder.findRequiredViewAsType(source, R.id.time, "field 'time'", ValueItemView.class);
    target.location = finder.findRequiredViewAsType(source, R.id.location, "field 'location'", ValueItemView.class);
    target.latitude = finder.findRequiredViewAsType(source, R.id.latitude, "field 'latitude'", ValueItemView.class);
    target.longitude = finder.findRequiredViewAsType(source, R.id.longitude, "field 'longitude'", ValueItemView.class);
    view = finder.findRequiredView(source, R.id.create_new_asset, "field 'mCreateNewAssetButton' and method 'onClickCreateNewAsset'");
    target.mCreateNewAssetButton = finder.castView(view, R.id.create_new_asset, "field 'mCreateNewAssetButton'", ImageItemView.class);
    view2131296406 = view;
    // DebouncingOnClickListener collapses rapid repeat taps, so a quick double tap does not start
    // the chooser twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCreateNewAsset(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_barcode_to_asset, "field 'mAddBarcodeToAssetButton' and method 'onClickAddBarcodeToAsset'");
    target.mAddBarcodeToAssetButton = finder.castView(view, R.id.add_barcode_to_asset, "field 'mAddBarcodeToAssetButton'", ImageItemView.class);
    view2131296284 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddBarcodeToAsset(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contents = null;
    target.type = null;
    target.orientation = null;
    target.time = null;
    target.location = null;
    target.latitude = null;
    target.longitude = null;
    target.mCreateNewAssetButton = null;
    target.mAddBarcodeToAssetButton = null;

    // The listeners are removed so that these views no longer call into the activity after
    // unbinding.
    view2131296406.setOnClickListener(null);
    view2131296406 = null;
    view2131296284.setOnClickListener(null);
    view2131296284 = null;

    this.target = null;
  }
}
