/*
 * Hands a machine-list row holder and its row view to a new binding object, which fills the
 * holder's view fields and is returned as the Unbinder that later clears them.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class MachineListFragment$MachineSummaryHolder_ViewBinder implements ViewBinder<MachineListFragment.MachineSummaryHolder> {
  @Override
  public Unbinder bind(Finder finder, MachineListFragment.MachineSummaryHolder target, Object source) {
    return new MachineListFragment$MachineSummaryHolder_ViewBinding<>(target, finder, source);
  }
}
