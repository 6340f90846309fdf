/*
 * Assigns ScanBarcodeActivity's nine bound view fields from the source by resource id when
 * constructed, and nulls them all on unbind. The target reference is dropped on unbind, so a
 * binding can be cleared only once.
 */
package com.selnenia.kace.k1mobile.activities.barcode;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class ScanBarcodeActivity_ViewBinding<T extends ScanBarcodeActivity> implements Unbinder {
  protected T target;

  public ScanBarcodeActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The field-name string goes with each lookup so that a failure can name the field it could
    // not fill.
    target.contents = finder.findRequiredViewAsType(source, R.id.contents, "field 'contents'", ValueItemView.class);
    target.type = finder.findRequiredViewAsType(source, R.id.type, "field 'type'", ValueItemView.class);
    target.orientation = finder.findRequiredViewAsType(source, R.id.orientation, "field 'orientation'", ValueItemView.class);
    target.time = finder.findRequiredViewAsType(source, R.id.time, "field 'time'", ValueItemView.class);
    target.location = finder.findRequiredViewAsType(source, R.id.location, "field 'location'", ValueItemView.class);
    target.latitude = finder.findRequiredViewAsType(source, R.id.latitude, "field 'latitude'", ValueItemView.class);
    target.longitude = finder.findRequiredViewAsType(source, R.id.longitude, "field 'longitude'", ValueItemView.class);
    target.searchingView = finder.findRequiredView(source, R.id.barcode_searching_controls, "field 'searchingView'");
    target.createView = finder.findRequiredView(source, R.id.barcode_no_match_controls, "field 'createView'");
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contents = null;
    target.type = null;
    target.orientation = null;
    target.time = null;
    target.location = null;
    target.latitude = null;
    target.longitude = null;
    target.searchingView = null;
    target.createView = null;

    // Releasing the target lets the activity be collected and marks this binding as spent.
    this.target = null;
  }
}
