/*
 * Adds the value text field to the ItemView binding and clears it on unbind.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.widget.TextView;

import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class ValueItemView_ViewBinding<T extends ValueItemView> extends ItemView_ViewBinding<T> {
    public ValueItemView_ViewBinding(T target, Finder finder, Object source) {
        super(target, finder, source);
        target.mValueTextView = finder.findRequiredViewAsType(source, R.id.value, "field 'mValueTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        // Read before super.unbind, which nulls this.target and throws on a repeated call.
        T target = this.target;
        super.unbind();
        target.mValueTextView = null;
    }
}
