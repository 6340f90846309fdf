/*
 * ButterKnife calls bind to attach views to a MachineListCompatibleFragment.MachineSummaryHolder.
 * bind only constructs the matching _ViewBinding and returns it as the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MachineListCompatibleFragment$MachineSummaryHolder_ViewBinder implements ViewBinder<com.selnenia.kace.k1mobile.fragments.inventory.MachineListCompatibleFragment.MachineSummaryHolder> {
  @Override
  public Unbinder bind(Finder finder,
      com.selnenia.kace.k1mobile.fragments.inventory.MachineListCompatibleFragment.MachineSummaryHolder target,
      Object source) {
    return new MachineListCompatibleFragment$MachineSummaryHolder_ViewBinding<>(target, finder, source);
  }
}
