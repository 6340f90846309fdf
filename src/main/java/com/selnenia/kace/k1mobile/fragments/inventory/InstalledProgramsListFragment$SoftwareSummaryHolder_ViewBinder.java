/*
 * Implements ViewBinder for the SoftwareSummaryHolder list row by creating a binding that fills
 * the holder's two text views from source and returning it as the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InstalledProgramsListFragment$SoftwareSummaryHolder_ViewBinder implements ViewBinder<InstalledProgramsListFragment.SoftwareSummaryHolder> {
    @Override
    public Unbinder bind(Finder finder, InstalledProgramsListFragment.SoftwareSummaryHolder target, Object source) {
        return new InstalledProgramsListFragment$SoftwareSummaryHolder_ViewBinding<>(target, finder, source);
    }
}
