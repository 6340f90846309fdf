/*
 * Fills a search item holder's icon, name and match views from the row's searchitemicon,
 * searchitemname and searchitemmatch views, and unbind nulls all three so the holder drops them.
 */
package com.selnenia.kace.k1mobile.fragments.search;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

// Generated code from Butter Knife. Do not modify!
public class SearchGlobalFragment$SearchItemHolder_ViewBinding<T extends SearchGlobalFragment.SearchItemHolder> implements Unbinder {
  protected T target;

  public SearchGlobalFragment$SearchItemHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required and typed, so the row layout must hold an ImageView and two
    // TextViews under these ids.
    target.iconView = finder.findRequiredViewAsType(source, R.id.searchitemicon, "field 'iconView'", ImageView.class);
    target.nameView = finder.findRequiredViewAsType(source, R.id.searchitemname, "field 'nameView'", TextView.class);
    target.matchView = finder.findRequiredViewAsType(source, R.id.searchitemmatch, "field 'matchView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconView = null;
    target.nameView = null;
    target.matchView = null;

    // Nulling target marks the bindings as cleared.
    this.target = null;
  }
}
