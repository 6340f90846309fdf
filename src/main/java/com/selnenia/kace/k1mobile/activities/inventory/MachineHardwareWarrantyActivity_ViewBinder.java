/*
 * Links MachineHardwareWarrantyActivity to its view binding: bind creates a binding for target
 * over source and returns it, so the views can be released later.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MachineHardwareWarrantyActivity_ViewBinder implements ViewBinder<MachineHardwareWarrantyActivity> {
  @Override public Unbinder bind(Finder finder, MachineHardwareWarrantyActivity target,
      Object source) {
    return new MachineHardwareWarrantyActivity_ViewBinding<>(target, finder, source);
  }
}
