/*
 * Sets the barcode detail fragment's value-row fields and delete button from the detail view, and
 * attaches click listeners that call onEditValue, onEditFormat and onClickDelete. The three
 * clicked views are also kept in this object so that unbind can remove their listeners. unbind
 * first sets every fragment field to null, then removes the listeners, and last clears target.
 * Because target is cleared, a second unbind throws.
 */
package com.selnenia.kace.k1mobile.fragments.barcodes;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class BarcodeScanFragment_ViewBinding<T extends BarcodeScanFragment> implements Unbinder {
  protected T target;

  /**
   * The clickable views are held here as well as in the fragment, because the fragment's copies
   * are set to null before the listeners are removed.
   */
  private View barcodeValueView;

  private View barcodeTypeView;

  private View deleteButtonView;

  /**
   * target is final because the anonymous click listeners capture it and call its handlers.
   */
  public BarcodeScanFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.barcode_tag = finder.findRequiredViewAsType(source, R.id.barcode_tag, "field 'barcode_tag'", ValueItemView.class);
    // Lookup and cast are separate steps so that the same view object can be kept and can also
    // receive the click listener.
    view = finder.findRequiredView(source, R.id.barcode_value, "field 'barcode_value' and method 'onEditValue'");
    target.barcode_value = finder.castView(view, R.id.barcode_value, "field 'barcode_value'", ValueItemView.class);
    barcodeValueView = view;
    // Butterknife's debouncing listener ignores a click that arrives before the previous one has
    // been handled, so a double tap opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEditValue(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.barcode_type, "field 'barcode_type' and method 'onEditFormat'");
    target.barcode_type = finder.castView(view, R.id.barcode_type, "field 'barcode_type'", ValueItemView.class);
    barcodeTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEditFormat(clicked);
      }
    });
    target.first_scanned = finder.findRequiredViewAsType(source, R.id.first_scanned, "field 'first_scanned'", ValueItemView.class);
    target.first_scanned_user = finder.findRequiredViewAsType(source, R.id.first_scanned_user, "field 'first_scanned_user'", ValueItemView.class);
    target.first_scanned_geolocation = finder.findRequiredViewAsType(source, R.id.first_scanned_geolocation, "field 'first_scanned_geolocation'", ValueItemView.class);
    target.last_scanned = finder.findRequiredViewAsType(source, R.id.last_scanned, "field 'last_scanned'", ValueItemView.class);
    target.last_scanned_user = finder.findRequiredViewAsType(source, R.id.last_scanned_user, "field 'last_scanned_user'", ValueItemView.class);
    target.last_scanned_geolocation = finder.findRequiredViewAsType(source, R.id.last_scanned_geolocation, "field 'last_scanned_geolocation'", ValueItemView.class);
    target.created = finder.findRequiredViewAsType(source, R.id.created, "field 'created'", ValueItemView.class);
    target.modified = finder.findRequiredViewAsType(source, R.id.modified, "field 'modified'", ValueItemView.class);
    // The delete button follows the same pattern: the same view becomes the field, is kept for
    // unbind, and gets the click handler.
    view = finder.findRequiredView(source, R.id.delete_button, "field 'deleteButton' and method 'onClickDelete'");
    target.deleteButton = finder.castView(view, R.id.delete_button, "field 'deleteButton'", TextView.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickDelete(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.barcode_tag = null;
    target.barcode_value = null;
    target.barcode_type = null;
    target.first_scanned = null;
    target.first_scanned_user = null;
    target.first_scanned_geolocation = null;
    target.last_scanned = null;
    target.last_scanned_user = null;
    target.last_scanned_geolocation = null;
    target.created = null;
    target.modified = null;
    target.deleteButton = null;

    // Removing the listeners stops these views from calling into the fragment and from keeping it
    // reachable through the captured target.
    barcodeValueView.setOnClickListener(null);
    barcodeValueView = null;
    barcodeTypeView.setOnClickListener(null);
    barcodeTypeView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;

    // target is cleared last so that any later unbind fails at the null check above.
    this.target = null;
  }
}
