/*
 * Binds a RunningProcessListFragment.ProcessHolder for ButterKnife by creating the matching
 * ViewBinding. That ViewBinding's constructor performs the lookups, and it is returned as the
 * Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RunningProcessListFragment$ProcessHolder_ViewBinder implements ViewBinder<RunningProcessListFragment.ProcessHolder> {
  @Override
  public Unbinder bind(Finder finder, RunningProcessListFragment.ProcessHolder target, Object source) {
    return new RunningProcessListFragment$ProcessHolder_ViewBinding<>(target, finder, source);
  }
}
