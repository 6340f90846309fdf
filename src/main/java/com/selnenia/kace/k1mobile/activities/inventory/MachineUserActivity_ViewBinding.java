/*
 * Sets the four ValueItemView fields of a MachineUserActivity from its view hierarchy when
 * constructed. unbind sets those same fields back to null.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineUserActivity_ViewBinding<T extends MachineUserActivity> implements Unbinder {
  protected T target;

  public MachineUserActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view is not a ValueItemView. The
    // quoted field name is used to describe that failure.
    target.userLogged = finder.findRequiredViewAsType(source, R.id.userLogged, "field 'userLogged'", ValueItemView.class);
    target.userFullname = finder.findRequiredViewAsType(source, R.id.userFullname, "field 'userFullname'", ValueItemView.class);
    target.userName = finder.findRequiredViewAsType(source, R.id.userName, "field 'userName'", ValueItemView.class);
    target.userDomain = finder.findRequiredViewAsType(source, R.id.userDomain, "field 'userDomain'", ValueItemView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first unbind sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userLogged = null;
    target.userFullname = null;
    target.userName = null;
    target.userDomain = null;

    this.target = null;
  }
}
