/*
 * Hands a network interface row holder and its row view to a new binding object, which fills the
 * holder's id, name and address fields and serves as the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class MachineNetworkInterfacesFragment$NetworkInterfaceHolder_ViewBinder implements ViewBinder<MachineNetworkInterfacesFragment.NetworkInterfaceHolder> {
  @Override
  public Unbinder bind(Finder finder, MachineNetworkInterfacesFragment.NetworkInterfaceHolder target, Object source) {
    return new MachineNetworkInterfacesFragment$NetworkInterfaceHolder_ViewBinding<>(target, finder, source);
  }
}
