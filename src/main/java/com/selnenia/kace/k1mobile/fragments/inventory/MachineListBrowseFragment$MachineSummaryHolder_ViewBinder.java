/*
 * ButterKnife calls bind to attach views to a MachineListBrowseFragment.MachineSummaryHolder. bind
 * only constructs the matching _ViewBinding and returns it as the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MachineListBrowseFragment$MachineSummaryHolder_ViewBinder implements ViewBinder<com.selnenia.kace.k1mobile.fragments.inventory.MachineListBrowseFragment.MachineSummaryHolder> {
  @Override
  public Unbinder bind(Finder finder,
      com.selnenia.kace.k1mobile.fragments.inventory.MachineListBrowseFragment.MachineSummaryHolder target,
      Object source) {
    return new MachineListBrowseFragment$MachineSummaryHolder_ViewBinding<>(target, finder, source);
  }
}
