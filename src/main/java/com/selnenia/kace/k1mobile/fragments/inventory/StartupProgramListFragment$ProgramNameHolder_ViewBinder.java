/*
 * ButterKnife.bind calls this binder for a ProgramNameHolder: bind creates
 * StartupProgramListFragment$ProgramNameHolder_ViewBinding, which performs the two lookups and is
 * returned as the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StartupProgramListFragment$ProgramNameHolder_ViewBinder
        implements ViewBinder<StartupProgramListFragment.ProgramNameHolder> {
    @Override
    public Unbinder bind(Finder finder, StartupProgramListFragment.ProgramNameHolder holder, Object source) {
        return new StartupProgramListFragment$ProgramNameHolder_ViewBinding<>(holder, finder, source);
    }
}
