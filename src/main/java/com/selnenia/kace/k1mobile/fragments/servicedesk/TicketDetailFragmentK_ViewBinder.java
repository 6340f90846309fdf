/*
 * Creates the binding for the K ticket detail fragment, which adds a category click listener on
 * top of the base detail binding.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TicketDetailFragmentK_ViewBinder implements ViewBinder<TicketDetailFragmentK> {
  @Override
  public Unbinder bind(Finder finder, TicketDetailFragmentK target, Object source) {
    return new TicketDetailFragmentK_ViewBinding(target, finder, source);
  }
}
