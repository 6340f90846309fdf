/*
 * Tells ButterKnife how to bind a TicketWorkHolder: bind hands the target, finder and source to a
 * new TicketWorkHolder_ViewBinding, which does the view lookups and can later unbind them.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TicketWorkFragment$TicketWorkHolder_ViewBinder implements ViewBinder<TicketWorkFragment.TicketWorkHolder> {
  @Override
  public Unbinder bind(Finder finder, TicketWorkFragment.TicketWorkHolder target, Object source) {
    return new TicketWorkFragment$TicketWorkHolder_ViewBinding<>(target, finder, source);
  }
}
