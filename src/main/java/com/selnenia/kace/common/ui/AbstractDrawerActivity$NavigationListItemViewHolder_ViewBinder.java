/*
 * Gives ButterKnife the binder for a navigation list row holder; bind returns a new binding that
 * fills the holder's title and icon views from source.
 */
package com.selnenia.kace.common.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AbstractDrawerActivity$NavigationListItemViewHolder_ViewBinder
    implements ViewBinder<AbstractDrawerActivity.NavigationListItemViewHolder> {
  @Override public Unbinder bind(Finder finder,
      AbstractDrawerActivity.NavigationListItemViewHolder target, Object source) {
    return new AbstractDrawerActivity$NavigationListItemViewHolder_ViewBinding<>(target, finder, source);
  }
}
