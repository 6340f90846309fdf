/*
 * Looks up a ticket row's four TextViews by id into a TicketSummaryHolder; unbind nulls them and
 * the target, so calling it twice throws.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

/**
 * Holds the ticket row's title, details, status and age views.
 */
public class TicketListFragment$TicketSummaryHolder_ViewBinding<T extends TicketListFragment.TicketSummaryHolder> implements Unbinder {
  protected T target;

  public TicketListFragment$TicketSummaryHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Every lookup is required, so the row layout must hold all four ids as TextViews.
    target.titleView = finder.findRequiredViewAsType(source, R.id.tickettitle, "field 'titleView'", TextView.class);
    target.detailsView = finder.findRequiredViewAsType(source, R.id.ticketdetails, "field 'detailsView'", TextView.class);
    // infoView is filled from the ticketstatus view; the field name and the id differ.
    target.infoView = finder.findRequiredViewAsType(source, R.id.ticketstatus, "field 'infoView'", TextView.class);
    target.ageView = finder.findRequiredViewAsType(source, R.id.ticketage, "field 'ageView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleView = null;
    target.detailsView = null;
    target.infoView = null;
    target.ageView = null;

    // Clearing target marks the bindings as gone.
    this.target = null;
  }
}
