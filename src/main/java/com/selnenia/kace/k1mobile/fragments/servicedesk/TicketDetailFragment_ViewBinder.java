/*
 * Creates the generic ticket detail binding, which the K variant's binding also extends.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TicketDetailFragment_ViewBinder implements ViewBinder<TicketDetailFragment> {
  @Override
  public Unbinder bind(Finder finder, TicketDetailFragment target, Object source) {
    return new TicketDetailFragment_ViewBinding<>(target, finder, source);
  }
}
