/*
 * Lets Butter Knife bind a search header holder by creating its ViewBinding, which looks up the
 * view at once.
 */
package com.selnenia.kace.k1mobile.fragments.search;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class SearchGlobalFragment$SearchHeaderHolder_ViewBinder implements ViewBinder<SearchGlobalFragment.SearchHeaderHolder> {
  @Override
  public Unbinder bind(Finder finder, SearchGlobalFragment.SearchHeaderHolder target, Object source) {
    // Keep the returned Unbinder to clear the view later.
    return new SearchGlobalFragment$SearchHeaderHolder_ViewBinding<>(target, finder, source);
  }
}
