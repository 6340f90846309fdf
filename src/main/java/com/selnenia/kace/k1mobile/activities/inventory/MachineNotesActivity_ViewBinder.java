/*
 * Lets ButterKnife bind MachineNotesActivity by creating a MachineNotesActivity_ViewBinding for
 * the target and source, whose Unbinder later clears the binding.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MachineNotesActivity_ViewBinder implements ViewBinder<MachineNotesActivity> {
  @Override public Unbinder bind(Finder finder, MachineNotesActivity target, Object source) {
    return new MachineNotesActivity_ViewBinding<>(target, finder, source);
  }
}
