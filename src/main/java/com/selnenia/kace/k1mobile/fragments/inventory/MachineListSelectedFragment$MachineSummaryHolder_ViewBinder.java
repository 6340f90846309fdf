/*
 * Hands a selectable machine row holder and its row view to a new binding object, which sets the
 * holder's name and control-icon fields and is returned as the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class MachineListSelectedFragment$MachineSummaryHolder_ViewBinder implements ViewBinder<MachineListSelectedFragment.MachineSummaryHolder> {
  @Override
  public Unbinder bind(Finder finder, MachineListSelectedFragment.MachineSummaryHolder target, Object source) {
    return new MachineListSelectedFragment$MachineSummaryHolder_ViewBinding<>(target, finder, source);
  }
}
