/*
 * Lets ButterKnife bind MachineNetworkInterfaceActivity by creating a
 * MachineNetworkInterfaceActivity_ViewBinding for the given target and source; the returned
 * Unbinder later clears those bindings.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MachineNetworkInterfaceActivity_ViewBinder implements ViewBinder<MachineNetworkInterfaceActivity> {
  @Override public Unbinder bind(Finder finder, MachineNetworkInterfaceActivity target, Object source) {
    return new MachineNetworkInterfaceActivity_ViewBinding<>(target, finder, source);
  }
}
