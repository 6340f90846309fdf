/*
 * Butterknife entry point that binds a TicketWorkFragment to its views by creating a
 * TicketWorkFragment_ViewBinding and returning it as the Unbinder that undoes the binding.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TicketWorkFragment_ViewBinder implements ViewBinder<TicketWorkFragment> {
  @Override public Unbinder bind(Finder finder, TicketWorkFragment target, Object source) {
    return new TicketWorkFragment_ViewBinding<>(target, finder, source);
  }
}
