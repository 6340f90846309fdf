/*
 * Wires the five views of a machine-list row (name, OS, user, last sync and connection-status
 * image) into the holder's fields when the binding is built, and nulls them again on unbind. The
 * binding keeps the holder reference so that unbind can run only once.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

// Generated code from Butter Knife. Do not modify!
public class MachineListFragment$MachineSummaryHolder_ViewBinding<T extends MachineListFragment.MachineSummaryHolder> implements Unbinder {
  protected T target;

  public MachineListFragment$MachineSummaryHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is by resource id inside the row view; the quoted text names the field in the
    // error raised when the id is absent or the view has another type.
    target.nameView = finder.findRequiredViewAsType(source, R.id.machinename, "field 'nameView'", TextView.class);
    target.osView = finder.findRequiredViewAsType(source, R.id.machineos, "field 'osView'", TextView.class);
    target.userView = finder.findRequiredViewAsType(source, R.id.machineuser, "field 'userView'", TextView.class);
    target.lastSync = finder.findRequiredViewAsType(source, R.id.lastsync, "field 'lastSync'", TextView.class);
    target.connectionstatus = finder.findRequiredViewAsType(source, R.id.connectionstatus, "field 'connectionstatus'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameView = null;
    target.osView = null;
    target.userView = null;
    target.lastSync = null;
    target.connectionstatus = null;

    this.target = null;
  }
}
