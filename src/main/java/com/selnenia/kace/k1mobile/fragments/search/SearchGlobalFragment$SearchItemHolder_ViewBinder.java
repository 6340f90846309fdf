/*
 * Lets Butter Knife bind a search item holder by creating its ViewBinding, which looks up the
 * icon, name and match views at once.
 */
package com.selnenia.kace.k1mobile.fragments.search;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class SearchGlobalFragment$SearchItemHolder_ViewBinder implements ViewBinder<SearchGlobalFragment.SearchItemHolder> {
  @Override
  public Unbinder bind(Finder finder, SearchGlobalFragment.SearchItemHolder target, Object source) {
    return new SearchGlobalFragment$SearchItemHolder_ViewBinding<>(target, finder, source);
  }
}
