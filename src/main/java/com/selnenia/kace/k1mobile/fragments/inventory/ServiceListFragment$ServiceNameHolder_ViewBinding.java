/*
 * Binds the two views of a list row, the text and the right arrow, into a ServiceNameHolder and
 * clears them again in unbind. Both lookups are required, so a row layout without
 * simpleListItemText or rightArrow throws at bind time. A second unbind throws because target is
 * already null.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class ServiceListFragment$ServiceNameHolder_ViewBinding<T extends ServiceListFragment.ServiceNameHolder>
        implements Unbinder {
    protected T target;

    public ServiceListFragment$ServiceNameHolder_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        target.nameView = finder.findRequiredViewAsType(source, R.id.simpleListItemText, "field 'nameView'", TextView.class);
        target.imgView = finder.findRequiredViewAsType(source, R.id.rightArrow, "field 'imgView'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.nameView = null;
        target.imgView = null;
        this.target = null;
    }
}
