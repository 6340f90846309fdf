/*
 * Assigns ItemView's label and arrow fields from views looked up by id in source, and nulls them
 * again on unbind.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class ItemView_ViewBinding<T extends ItemView> implements Unbinder {
    /**
     * Protected so that subclass bindings can read the target before this class's unbind clears
     * it.
     */
    protected T target;

    public ItemView_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mLabelTextView = finder.findRequiredViewAsType(source, R.id.label, "field 'mLabelTextView'", TextView.class);
        target.mRightArrow = finder.findRequiredViewAsType(source, R.id.rightArrow, "field 'mRightArrow'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLabelTextView = null;
        target.mRightArrow = null;

        this.target = null;
    }
}
