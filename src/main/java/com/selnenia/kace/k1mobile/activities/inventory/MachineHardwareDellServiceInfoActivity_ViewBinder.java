/*
 * Connects MachineHardwareDellServiceInfoActivity to its view binding: bind builds a binding that
 * fills the activity's annotated view fields from source and returns it as the Unbinder.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MachineHardwareDellServiceInfoActivity_ViewBinder implements ViewBinder<MachineHardwareDellServiceInfoActivity> {
  @Override public Unbinder bind(Finder finder, MachineHardwareDellServiceInfoActivity target,
      Object source) {
    return new MachineHardwareDellServiceInfoActivity_ViewBinding<>(target, finder, source);
  }
}
