/*
 * Binds a machine row's name text and control icon into a
 * MachineListBrowseFragment.MachineSummaryHolder, and clears both fields on unbind.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class MachineListBrowseFragment$MachineSummaryHolder_ViewBinding<T extends MachineListBrowseFragment.MachineSummaryHolder> implements Unbinder {
  protected T target;

  public MachineListBrowseFragment$MachineSummaryHolder_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    // Both views are required, so a row layout missing machinename or controlIcon, or holding
    // another view type under either id, fails here.
    target.machineName = finder.findRequiredViewAsType(source, R.id.machinename, "field 'machineName'", TextView.class);
    target.controlIcon = finder.findRequiredViewAsType(source, R.id.controlIcon, "field 'controlIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.machineName = null;
    target.controlIcon = null;

    this.target = null;
  }
}
