/*
 * Hands ButterKnife.bind the binding for a StartupProgramFragment: bind builds a
 * StartupProgramFragment_ViewBinding, which does the view lookups and later the clearing.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StartupProgramFragment_ViewBinder
        implements ViewBinder<StartupProgramFragment> {
    @Override
    public Unbinder bind(Finder finder, StartupProgramFragment fragment, Object source) {
        return new StartupProgramFragment_ViewBinding<>(fragment, finder, source);
    }
}
