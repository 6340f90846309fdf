/*
 * Assigns and clears the six view fields of MachineHardwareDellServiceInfoActivity. The
 * constructor looks up each id in source through the finder and stores the view in the matching
 * field. unbind sets those fields to null and drops the target, so it may run only once.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineHardwareDellServiceInfoActivity_ViewBinding<T extends MachineHardwareDellServiceInfoActivity> implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second call is detected.
   */
  protected T target;

  public MachineHardwareDellServiceInfoActivity_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    // findRequiredViewAsType requires each view to exist with the stated type, and names the
    // quoted field in its error otherwise.
    target.mServiceTag = finder.findRequiredViewAsType(source, R.id.serviceTag, "field 'mServiceTag'", ValueItemView.class);
    target.mSystemType = finder.findRequiredViewAsType(source, R.id.systemType, "field 'mSystemType'", ValueItemView.class);
    target.mShipDate = finder.findRequiredViewAsType(source, R.id.shipDate, "field 'mShipDate'", ValueItemView.class);
    target.mCountry = finder.findRequiredViewAsType(source, R.id.country, "field 'mCountry'", ValueItemView.class);
    target.mLastUpdated = finder.findRequiredViewAsType(source, R.id.lastUpdated, "field 'mLastUpdated'", ValueItemView.class);
    target.mWarrantyInfoNumber = finder.findRequiredViewAsType(source, R.id.warrantyInfo, "field 'mWarrantyInfoNumber'", CountValueItemView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mServiceTag = null;
    target.mSystemType = null;
    target.mShipDate = null;
    target.mCountry = null;
    target.mLastUpdated = null;
    target.mWarrantyInfoNumber = null;

    this.target = null;
  }
}
