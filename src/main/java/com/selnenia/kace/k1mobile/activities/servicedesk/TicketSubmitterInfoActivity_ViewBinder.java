/*
 * Gives the binding framework an entry point for TicketSubmitterInfoActivity: each bind call
 * returns a new TicketSubmitterInfoActivity_ViewBinding, which fills the target's view fields from
 * source.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TicketSubmitterInfoActivity_ViewBinder implements ViewBinder<TicketSubmitterInfoActivity> {
    @Override
    public Unbinder bind(Finder finder, TicketSubmitterInfoActivity target, Object source) {
        return new TicketSubmitterInfoActivity_ViewBinding<>(target, finder, source);
    }
}
