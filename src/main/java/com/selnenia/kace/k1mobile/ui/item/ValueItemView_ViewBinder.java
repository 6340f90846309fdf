/*
 * Binder for ValueItemView that creates the ValueItemView_ViewBinding, which fills the label,
 * arrow and value fields.
 */
package com.selnenia.kace.k1mobile.ui.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ValueItemView_ViewBinder implements ViewBinder<ValueItemView> {
    @Override
    public Unbinder bind(Finder finder, ValueItemView target, Object source) {
        return new ValueItemView_ViewBinding<>(target, finder, source);
    }
}
