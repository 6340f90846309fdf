/*
 * Binds the three text views of a network interface row to the holder's id, text and address
 * fields. Unbind nulls them, so the holder no longer references the row's views.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

// Generated code from Butter Knife. Do not modify!
public class MachineNetworkInterfacesFragment$NetworkInterfaceHolder_ViewBinding<T extends MachineNetworkInterfacesFragment.NetworkInterfaceHolder> implements Unbinder {
  protected T target;

  public MachineNetworkInterfacesFragment$NetworkInterfaceHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.id = finder.findRequiredViewAsType(source, R.id.id, "field 'id'", TextView.class);
    // The holder field text is bound to the view with id name, so the field name and the id differ
    // here.
    target.text = finder.findRequiredViewAsType(source, R.id.name, "field 'text'", TextView.class);
    target.address = finder.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.id = null;
    target.text = null;
    target.address = null;

    this.target = null;
  }
}
