/*
 * Extends the ItemView binding with the switch field and clears that field after the inherited
 * ones.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.widget.Switch;

import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class SwitchItemView_ViewBinding<T extends SwitchItemView> extends ItemView_ViewBinding<T> {
    public SwitchItemView_ViewBinding(T target, Finder finder, Object source) {
        super(target, finder, source);
        target.mSwitchButton = finder.findRequiredViewAsType(source, R.id.switchButton, "field 'mSwitchButton'", Switch.class);
    }

    @Override
    public void unbind() {
        // Captured before super.unbind, which nulls this.target.
        T target = this.target;

        super.unbind();

        target.mSwitchButton = null;
    }
}
