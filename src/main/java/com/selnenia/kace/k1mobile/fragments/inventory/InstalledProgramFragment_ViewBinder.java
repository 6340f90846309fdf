/*
 * Implements ViewBinder for InstalledProgramFragment by creating a new
 * InstalledProgramFragment_ViewBinding for the given target and source and returning it as the
 * Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InstalledProgramFragment_ViewBinder implements ViewBinder<InstalledProgramFragment> {
    @Override
    public Unbinder bind(Finder finder, InstalledProgramFragment target, Object source) {
        return new InstalledProgramFragment_ViewBinding<>(target, finder, source);
    }
}
