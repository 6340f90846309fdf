/*
 * Gives ButterKnife the binder for the drawer holder; each bind call returns a new binding that
 * finds and assigns that holder's drawer views.
 */
package com.selnenia.kace.common.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AbstractDrawerActivity$DrawerHolder_ViewBinder
    implements ViewBinder<AbstractDrawerActivity.DrawerHolder> {
  @Override public Unbinder bind(Finder finder, AbstractDrawerActivity.DrawerHolder target,
      Object source) {
    return new AbstractDrawerActivity$DrawerHolder_ViewBinding<>(target, finder, source);
  }
}
