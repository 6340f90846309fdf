/*
 * Fills a ManagedInstallHolder's name, version and publisher TextViews by id from the source, and
 * unbind sets them back to null. A second unbind throws because target is already cleared.
 */
package com.selnenia.kace.k1mobile.fragments.installs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class ManagedInstallListFragment$ManagedInstallHolder_ViewBinding<T extends ManagedInstallListFragment.ManagedInstallHolder> implements Unbinder {
  protected T target;

  public ManagedInstallListFragment$ManagedInstallHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view is not a TextView, and the error
    // names the field.
    target.nameView = finder.findRequiredViewAsType(source, R.id.managedInstallationName, "field 'nameView'", TextView.class);
    target.swVersion = finder.findRequiredViewAsType(source, R.id.managedInstallationSwVersion, "field 'swVersion'", TextView.class);
    target.swPublisher = finder.findRequiredViewAsType(source, R.id.managedInstallationSwPublisher, "field 'swPublisher'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameView = null;
    target.swVersion = null;
    target.swPublisher = null;

    this.target = null;
  }
}
