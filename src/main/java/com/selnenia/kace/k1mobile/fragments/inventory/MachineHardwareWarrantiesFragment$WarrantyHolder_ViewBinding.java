/*
 * Fills a WarrantyHolder's text and arrow image fields from its row view, and clears them again on
 * unbind.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class MachineHardwareWarrantiesFragment$WarrantyHolder_ViewBinding<T extends MachineHardwareWarrantiesFragment.WarrantyHolder> implements Unbinder {
  protected T target;

  public MachineHardwareWarrantiesFragment$WarrantyHolder_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    // Both lookups are required, so a row layout that lacks either id, or that holds a different
    // view type under it, fails here.
    target.text = finder.findRequiredViewAsType(source, R.id.simpleListItemText, "field 'text'", TextView.class);
    target.img = finder.findRequiredViewAsType(source, R.id.rightArrow, "field 'img'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;
    target.img = null;

    this.target = null;
  }
}
