/*
 * Fills the name and publisher TextViews of a SoftwareSummaryHolder from the ids softwarename and
 * softwarepublisher in source, and fails if either is missing or is not a TextView. unbind nulls
 * both fields and then the target, so a second unbind throws IllegalStateException.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class InstalledProgramsListFragment$SoftwareSummaryHolder_ViewBinding<T extends InstalledProgramsListFragment.SoftwareSummaryHolder> implements Unbinder {
  protected T target;

  public InstalledProgramsListFragment$SoftwareSummaryHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.nameView = finder.findRequiredViewAsType(source, R.id.softwarename, "field 'nameView'", TextView.class);
    target.publisherView = finder.findRequiredViewAsType(source, R.id.softwarepublisher, "field 'publisherView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameView = null;
    target.publisherView = null;

    this.target = null;
  }
}
