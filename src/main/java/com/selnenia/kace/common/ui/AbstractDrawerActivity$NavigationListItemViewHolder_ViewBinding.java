/*
 * Fills a navigation row holder's title and icon fields from the row view by id, and clears both
 * fields and its own target on unbind.
 */
package com.selnenia.kace.common.ui;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class AbstractDrawerActivity$NavigationListItemViewHolder_ViewBinding<T extends AbstractDrawerActivity.NavigationListItemViewHolder> implements Unbinder {
  protected T target;

  public AbstractDrawerActivity$NavigationListItemViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Both ids must resolve to views of the stated types, or the lookup fails.
    target.navigationTitle = finder.findRequiredViewAsType(source, R.id.nav_title, "field 'navigationTitle'", TextView.class);
    target.navigationIcon = finder.findRequiredViewAsType(source, R.id.nav_icon, "field 'navigationIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, since the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navigationTitle = null;
    target.navigationIcon = null;

    this.target = null;
  }
}
