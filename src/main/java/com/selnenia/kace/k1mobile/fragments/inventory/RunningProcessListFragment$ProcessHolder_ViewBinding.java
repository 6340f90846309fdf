/*
 * Sets and clears the two views of a list row holder. The constructor finds the row's text and
 * arrow views in source and assigns them to the holder. unbind nulls them and drops the target, so
 * a second unbind throws.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class RunningProcessListFragment$ProcessHolder_ViewBinding<T extends RunningProcessListFragment.ProcessHolder> implements Unbinder {
  protected T target;

  public RunningProcessListFragment$ProcessHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Both views are required, so a row layout without these ids or with other view types fails at
    // bind time.
    target.nameView = finder.findRequiredViewAsType(source, R.id.simpleListItemText, "field 'nameView'", TextView.class);
    target.imgView = finder.findRequiredViewAsType(source, R.id.rightArrow, "field 'imgView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameView = null;
    target.imgView = null;

    this.target = null;
  }
}
