package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the binding for a TicketSummaryHolder by looking up its four text views.
 */
public final class TicketListFragment$TicketSummaryHolder_ViewBinder implements ViewBinder<TicketListFragment.TicketSummaryHolder> {
  /**
   * Each call makes a new binding; its unbind clears the four text views of that holder.
   */
  @Override public Unbinder bind(Finder finder, TicketListFragment.TicketSummaryHolder target, Object source) {
    return new TicketListFragment$TicketSummaryHolder_ViewBinding<>(target, finder, source);
  }
}
