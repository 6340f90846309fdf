/*
 * ButterKnife view binder that binds TicketHistoryFragment by returning a
 * TicketHistoryFragment_ViewBinding built from the target, finder and source.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TicketHistoryFragment_ViewBinder implements ViewBinder<TicketHistoryFragment> {
  @Override
  public Unbinder bind(Finder finder, TicketHistoryFragment target, Object source) {
    return new TicketHistoryFragment_ViewBinding<>(target, finder, source);
  }
}
