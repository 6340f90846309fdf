/*
 * Fills the name text and control icon fields of a selectable machine row holder from its row
 * view, and clears them again on unbind.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

// Generated code from Butter Knife. Do not modify!
public class MachineListSelectedFragment$MachineSummaryHolder_ViewBinding<T extends MachineListSelectedFragment.MachineSummaryHolder> implements Unbinder {
  protected T target;

  public MachineListSelectedFragment$MachineSummaryHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.machineName = finder.findRequiredViewAsType(source, R.id.machinename, "field 'machineName'", TextView.class);
    target.controlIcon = finder.findRequiredViewAsType(source, R.id.controlIcon, "field 'controlIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding must be released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.machineName = null;
    target.controlIcon = null;

    this.target = null;
  }
}
