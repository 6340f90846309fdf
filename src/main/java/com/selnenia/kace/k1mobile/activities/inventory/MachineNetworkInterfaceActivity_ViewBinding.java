/*
 * Binds and unbinds the five value views of MachineNetworkInterfaceActivity. The constructor looks
 * up each required view by id in the source and stores it in the target's field of the same name.
 * unbind nulls those fields and drops the target, so it can succeed only once.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineNetworkInterfaceActivity_ViewBinding<T extends MachineNetworkInterfaceActivity> implements Unbinder {
  protected T target;

  public MachineNetworkInterfaceActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.interfaceId = finder.findRequiredViewAsType(source, R.id.interfaceId, "field 'interfaceId'", ValueItemView.class);
    target.nic = finder.findRequiredViewAsType(source, R.id.nic, "field 'nic'", ValueItemView.class);
    target.mac = finder.findRequiredViewAsType(source, R.id.mac, "field 'mac'", ValueItemView.class);
    target.ip = finder.findRequiredViewAsType(source, R.id.ip, "field 'ip'", ValueItemView.class);
    target.dhcpEnabled = finder.findRequiredViewAsType(source, R.id.dhcpEnabled, "field 'dhcpEnabled'", ValueItemView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.interfaceId = null;
    target.nic = null;
    target.mac = null;
    target.ip = null;
    target.dhcpEnabled = null;

    this.target = null;
  }
}
