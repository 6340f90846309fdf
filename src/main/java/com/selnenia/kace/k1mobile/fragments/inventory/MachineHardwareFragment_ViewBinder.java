/*
 * Lets Butter Knife bind a MachineHardwareFragment by constructing
 * MachineHardwareFragment_ViewBinding with the given finder and source, and returns it as the
 * Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MachineHardwareFragment_ViewBinder implements ViewBinder<MachineHardwareFragment> {
  @Override
  public Unbinder bind(Finder finder, MachineHardwareFragment target, Object source) {
    return new MachineHardwareFragment_ViewBinding<>(target, finder, source);
  }
}
