/*
 * Assigns the fragment's mTabHost from the source view when constructed, and the lookup fails if
 * that view is missing or has another type. unbind clears the field and the target.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.TabHost;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class SelectMachinesTabFragment_ViewBinding<T extends SelectMachinesTabFragment> implements Unbinder {
  protected T target;

  public SelectMachinesTabFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTabHost = finder.findRequiredViewAsType(source, android.R.id.tabhost, "field 'mTabHost'", TabHost.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabHost = null;

    this.target = null;
  }
}
