/*
 * ButterKnife calls bind to attach views to a WarrantyHolder. bind only constructs the matching
 * _ViewBinding, which does the lookups in its constructor and is returned as the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MachineHardwareWarrantiesFragment$WarrantyHolder_ViewBinder implements ViewBinder<com.selnenia.kace.k1mobile.fragments.inventory.MachineHardwareWarrantiesFragment.WarrantyHolder> {
  @Override
  public Unbinder bind(Finder finder, com.selnenia.kace.k1mobile.fragments.inventory.MachineHardwareWarrantiesFragment.WarrantyHolder target,
      Object source) {
    return new MachineHardwareWarrantiesFragment$WarrantyHolder_ViewBinding<>(target, finder, source);
  }
}
