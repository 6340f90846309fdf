/*
 * Hands this fragment and its root view to a new binding object that fills its views and click
 * handlers, returning it as the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class RecentMachinesFragment_ViewBinder implements ViewBinder<RecentMachinesFragment> {
  @Override
  public Unbinder bind(Finder finder, RecentMachinesFragment target, Object source) {
    return new RecentMachinesFragment_ViewBinding<>(target, finder, source);
  }
}
