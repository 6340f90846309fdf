/*
 * ButterKnife uses this entry point for MachineUserActivity, and each bind returns a new
 * MachineUserActivity_ViewBinding that does the actual work.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MachineUserActivity_ViewBinder implements ViewBinder<MachineUserActivity> {
  @Override
  public Unbinder bind(Finder finder, MachineUserActivity target, Object source) {
    return new MachineUserActivity_ViewBinding<>(target, finder, source);
  }
}
