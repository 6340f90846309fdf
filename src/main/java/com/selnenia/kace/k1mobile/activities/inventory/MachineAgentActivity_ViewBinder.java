/*
 * Hands ButterKnife a MachineAgentActivity_ViewBinding that fills the activity's view fields and
 * can later clear them.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

@SuppressWarnings("ALL")
public final class MachineAgentActivity_ViewBinder implements ViewBinder<MachineAgentActivity> {
  @Override
  public Unbinder bind(Finder finder, MachineAgentActivity target, Object source) {
    return new MachineAgentActivity_ViewBinding<>(target, finder, source);
  }
}
