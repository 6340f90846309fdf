/*
 * Binder for SwitchItemView that creates SwitchItemView_ViewBinding, which binds the inherited
 * label and arrow plus the switch.
 */
package com.selnenia.kace.k1mobile.ui.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SwitchItemView_ViewBinder implements ViewBinder<SwitchItemView> {
    @Override
    public Unbinder bind(Finder finder, SwitchItemView target, Object source) {
        return new SwitchItemView_ViewBinding<>(target, finder, source);
    }
}
