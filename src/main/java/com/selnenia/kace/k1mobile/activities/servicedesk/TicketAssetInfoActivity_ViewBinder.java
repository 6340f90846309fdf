/*
 * Gives ButterKnife a binding object that wires a TicketAssetInfoActivity's views and click
 * handlers from the given source.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TicketAssetInfoActivity_ViewBinder implements ViewBinder<TicketAssetInfoActivity> {
  @Override
  public Unbinder bind(Finder finder, TicketAssetInfoActivity target, Object source) {
    return new TicketAssetInfoActivity_ViewBinding<>(target, finder, source);
  }
}
