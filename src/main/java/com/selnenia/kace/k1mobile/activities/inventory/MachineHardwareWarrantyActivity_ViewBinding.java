/*
 * Fills and clears the six value-row fields of MachineHardwareWarrantyActivity. The constructor
 * resolves each id in source with the finder. unbind nulls the same fields and the target, so a
 * later unbind throws.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineHardwareWarrantyActivity_ViewBinding<T extends MachineHardwareWarrantyActivity> implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  protected T target;

  public MachineHardwareWarrantyActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup fails if its view is absent or is not a ValueItemView, naming the field in the
    // message.
    target.number = finder.findRequiredViewAsType(source, R.id.number, "field 'number'", ValueItemView.class);
    target.description = finder.findRequiredViewAsType(source, R.id.description, "field 'description'", ValueItemView.class);
    target.provider = finder.findRequiredViewAsType(source, R.id.provider, "field 'provider'", ValueItemView.class);
    target.startDate = finder.findRequiredViewAsType(source, R.id.startDate, "field 'startDate'", ValueItemView.class);
    target.endDate = finder.findRequiredViewAsType(source, R.id.endDate, "field 'endDate'", ValueItemView.class);
    target.daysLeft = finder.findRequiredViewAsType(source, R.id.daysLeft, "field 'daysLeft'", ValueItemView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields leaves the activity holding no view references after unbinding.
    target.number = null;
    target.description = null;
    target.provider = null;
    target.startDate = null;
    target.endDate = null;
    target.daysLeft = null;

    this.target = null;
  }
}
