/*
 * Implements ViewBinder for MachineFragment by returning a new MachineFragment_ViewBinding for the
 * given target and source as its Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MachineFragment_ViewBinder implements ViewBinder<MachineFragment> {
    @Override
    public Unbinder bind(Finder finder, MachineFragment target, Object source) {
        return new MachineFragment_ViewBinding<>(target, finder, source);
    }
}
