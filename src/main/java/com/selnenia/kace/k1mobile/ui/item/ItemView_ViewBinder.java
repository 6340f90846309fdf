/*
 * Binder for ItemView that creates the ItemView_ViewBinding, which fills its view fields from
 * source.
 */
package com.selnenia.kace.k1mobile.ui.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ItemView_ViewBinder implements ViewBinder<ItemView> {
    @Override
    public Unbinder bind(Finder finder, ItemView target, Object source) {
        return new ItemView_ViewBinding<>(target, finder, source);
    }
}
