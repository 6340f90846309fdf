/*
 * Binds the admin Service Desk summary fragment's views and tap handlers, and later releases them.
 * The constructor finds each required view in the source, casts it into the matching fragment
 * field, and gives the four tappable views a debouncing listener that calls the fragment's
 * matching onClick method. It also keeps its own reference to each tappable view. unbind clears
 * the fragment fields and the listeners and then drops the target, so it can succeed only once
 * after construction.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;

/**
 * Butterknife binding class for @see AdminServiceDeskHomeFragment
 */
public class AdminServiceDeskHomeFragment_ViewBinding<T extends AdminServiceDeskHomeFragment> implements Unbinder {
  /** The fragment on which the binding occurs */
  protected T target;

  /**
   * References to the four views that carry click listeners, so that unbind can still detach the
   * listeners after it has nulled the fragment's own fields.
   */
  private View myTicketsProperty;
  private View unassignedTicketsProperty;
  private View recentTicketsProperty;
  private View createTicketButton;

  public AdminServiceDeskHomeFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Service Desk Summary text view
    target.mServiceDeskSummary = finder.findRequiredViewAsType(source, R.id.home_service_desk_summary, "field 'mServiceDeskSummary'", TextView.class);

    // Total number of my tickets for the current user
    View view = finder.findRequiredView(source, R.id.home_my_tickets_property, "field 'mMyTicketsProperty'");
    // The view is looked up once and then cast, so the same instance serves both as the typed
    // CountValueItemView field and as the click target stored below; the description string names
    // the field in any lookup or cast error.
    target.mMyTicketsProperty = finder.castView(view, R.id.home_my_tickets_property, "field 'mMyTicketsProperty'", CountValueItemView.class);
    myTicketsProperty = view;
    // A DebouncingOnClickListener ignores quick repeat taps before doClick runs, so a double tap
    // does not open two ticket screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickMyTickets(clicked);
      }
    });

    // Total number of recent tickets for the current user
    view = finder.findRequiredView(source, R.id.home_recent_tickets_property, "field 'mRecentTicketsProperty'");
    // Same pattern as My Tickets: the recent tickets view becomes a field and forwards taps to
    // onClickRecentTickets.
    target.mRecentTicketsProperty = finder.castView(view, R.id.home_recent_tickets_property, "field 'mRecentTicketsProperty'", CountValueItemView.class);
    recentTicketsProperty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRecentTickets(clicked);
      }
    });

    // Total number of unassigned tickets
    view = finder.findRequiredView(source, R.id.home_unassigned_tickets_property, "field 'mUnassignedTicketsProperty'");
    // The unassigned tickets view is bound the same way and forwards taps to
    // onClickUnassignedTickets.
    target.mUnassignedTicketsProperty = finder.castView(view, R.id.home_unassigned_tickets_property, "field 'mUnassignedTicketsProperty'", CountValueItemView.class);
    unassignedTicketsProperty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickUnassignedTickets(clicked);
      }
    });

    // Button to start the ticket create process
    view = finder.findRequiredView(source, R.id.home_create_ticket_button, "field 'mCreateTicketButton'");
    target.mCreateTicketButton = finder.castView(view, R.id.home_create_ticket_button, "field 'mCreateTicketButton'", ImageItemView.class);
    createTicketButton = view;
    // Tapping create ticket reaches onClickCreateTicket, which has its own mRequestingQueues guard
    // on top of this debounce.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCreateTicket(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call fails here instead of calling
    // methods on views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mServiceDeskSummary = null;
    target.mMyTicketsProperty = null;
    target.mRecentTicketsProperty = null;
    target.mUnassignedTicketsProperty = null;
    target.mCreateTicketButton = null;

    // Removing the listeners stops the views from holding anonymous classes that capture the
    // fragment through target.
    myTicketsProperty.setOnClickListener(null); myTicketsProperty = null;
    recentTicketsProperty.setOnClickListener(null); recentTicketsProperty = null;
    unassignedTicketsProperty.setOnClickListener(null); unassignedTicketsProperty = null;
    createTicketButton.setOnClickListener(null); createTicketButton = null;

    this.target = null;
  }
}
