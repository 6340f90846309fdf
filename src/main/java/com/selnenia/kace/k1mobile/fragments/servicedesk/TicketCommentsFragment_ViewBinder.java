/*
 * Creates the binding for the ticket comments fragment, which runs the ticket history binding
 * first.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TicketCommentsFragment_ViewBinder implements ViewBinder<TicketCommentsFragment> {
  @Override
  public Unbinder bind(Finder finder, TicketCommentsFragment target, Object source) {
    return new TicketCommentsFragment_ViewBinding<>(target, finder, source);
  }
}
