/*
 * Creates a TicketAssetActivity_ViewBinding for the target, which fills the activity's four
 * value-view fields from the given source.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TicketAssetActivity_ViewBinder implements ViewBinder<TicketAssetActivity> {
  @Override
  public Unbinder bind(Finder finder, TicketAssetActivity target, Object source) {
    return new TicketAssetActivity_ViewBinding<>(target, finder, source);
  }
}
