/*
 * Creates the binding for the recent tickets fragment, which looks up the header, the four ticket
 * items and their click listeners.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecentTicketsFragment_ViewBinder implements ViewBinder<RecentTicketsFragment> {
  @Override
  public Unbinder bind(Finder finder, RecentTicketsFragment target, Object source) {
    return new RecentTicketsFragment_ViewBinding<>(target, finder, source);
  }
}
