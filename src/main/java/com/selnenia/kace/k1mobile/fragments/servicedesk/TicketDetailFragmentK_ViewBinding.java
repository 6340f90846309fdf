/*
 * Adds a debouncing click listener to the base ticket detail binding: clicks on the ticket
 * category view call onClickTicketCategory. unbind runs the parent unbind first and then removes
 * that listener.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public final class TicketDetailFragmentK_ViewBinding extends TicketDetailFragment_ViewBinding<TicketDetailFragmentK> {
  private View ticketCategoryView;

  public TicketDetailFragmentK_ViewBinding(final TicketDetailFragmentK target, Finder finder,
      Object source) {
    super(target, finder, source);

    View view;
    // The view is looked up only for its click handler. No fragment field receives it, so it is
    // kept here for unbind.
    view = finder.findRequiredView(source, R.id.ticketCategory, "method 'onClickTicketCategory'");
    ticketCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTicketCategory(p0);
      }
    });
  }

  @Override
  public void unbind() {
    super.unbind();

    ticketCategoryView.setOnClickListener(null);
    ticketCategoryView = null;
  }
}
