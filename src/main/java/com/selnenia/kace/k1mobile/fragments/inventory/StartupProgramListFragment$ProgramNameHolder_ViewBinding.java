/*
 * Puts the row's text view and right-arrow image into a ProgramNameHolder and removes them in
 * unbind. Both lookups are required, so an item layout missing simpleListItemText or rightArrow
 * throws when the holder is created. Calling unbind twice throws, since target is null by then.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class StartupProgramListFragment$ProgramNameHolder_ViewBinding<T extends StartupProgramListFragment.ProgramNameHolder>
        implements Unbinder {
    protected T target;

    public StartupProgramListFragment$ProgramNameHolder_ViewBinding(T target, Finder finder, Object source) {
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
