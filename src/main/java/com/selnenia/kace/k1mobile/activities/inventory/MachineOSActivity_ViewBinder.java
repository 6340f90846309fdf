/*
 * Lets ButterKnife bind MachineOSActivity by creating a MachineOSActivity_ViewBinding for the
 * target and source, returning it as the Unbinder.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MachineOSActivity_ViewBinder implements ViewBinder<MachineOSActivity> {
  @Override public Unbinder bind(Finder finder, MachineOSActivity target, Object source) {
    return new MachineOSActivity_ViewBinding<>(target, finder, source);
  }
}
