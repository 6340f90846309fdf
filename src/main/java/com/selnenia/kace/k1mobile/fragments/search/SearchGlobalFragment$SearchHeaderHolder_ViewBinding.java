/*
 * Fills a search header holder's textView from the searchheadertext view, and unbind sets it back
 * to null so the holder no longer keeps the view.
 */
package com.selnenia.kace.k1mobile.fragments.search;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

// Generated code from Butter Knife. Do not modify!
public class SearchGlobalFragment$SearchHeaderHolder_ViewBinding<T extends SearchGlobalFragment.SearchHeaderHolder> implements Unbinder {
  protected T target;

  public SearchGlobalFragment$SearchHeaderHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.textView = finder.findRequiredViewAsType(source, R.id.searchheadertext, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textView = null;

    this.target = null;
  }
}
