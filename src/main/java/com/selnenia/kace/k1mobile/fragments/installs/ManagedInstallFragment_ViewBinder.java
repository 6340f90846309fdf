/*
 * Lets ButterKnife bind ManagedInstallFragment's annotated views by creating a
 * ManagedInstallFragment_ViewBinding for the given target, finder and source.
 */
package com.selnenia.kace.k1mobile.fragments.installs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ManagedInstallFragment_ViewBinder implements ViewBinder<ManagedInstallFragment> {
  @Override
  public Unbinder bind(Finder finder, ManagedInstallFragment target, Object source) {
    return new ManagedInstallFragment_ViewBinding<>(target, finder, source);
  }
}
