/*
 * Binds the end user Service Desk home fragment's views and tap handlers, and later releases them.
 * The constructor resolves each view from the source. The queue, create ticket and My Tickets
 * buttons each get a field and a debouncing listener that forwards to the fragment. The Kb
 * Articles button is optional and gets wired only when the layout contains it. The titles, header,
 * warning and status containers are plain required fields with no listener. unbind nulls every
 * field, detaches the listeners and drops the target, so only the first call succeeds.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

/**
 * Butterknife binding class for @see EndUserServiceDeskHomeFragment
 */
public class EndUserServiceDeskHomeFragment_ViewBinding<T extends EndUserServiceDeskHomeFragment> implements Unbinder {
  /** The fragment on which the binding occurs */
  protected T target;

  /**
   * Views with listeners attached, kept so that unbind can detach them; kbArticlesButton stays
   * null when the layout has no Kb view.
   */
  private View queueButton;
  private View createTicketButton;
  private View myTicketsButton;
  private View kbArticlesButton;

  public EndUserServiceDeskHomeFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // The description names both the field and the handler method, so a layout without
    // R.id.queue_button reports which binding needed it.
    View view = finder.findRequiredView(source, R.id.queue_button, "field 'mQueueProperty' and method 'onClickQueue'");
    target.mQueueProperty = finder.castView(view, R.id.queue_button, "field 'mQueueProperty'", ValueItemView.class);
    queueButton = view;
    // Each debouncing listener drops rapid repeat taps and then passes the tapped view to the
    // fragment method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickQueue(clicked);
      }
    });

    // Container of the ticket status fields
    target.mTicketStatusFields = finder.findRequiredViewAsType(source, R.id.ticketStatusFields, "field 'mTicketStatusFields'", LinearLayout.class);

    // The create ticket button
    view = finder.findRequiredView(source, R.id.new_ticket, "field 'mCreateTicketButton' and method 'onClickCreateTicket'");
    target.mCreateTicketButton = finder.castView(view, R.id.new_ticket, "field 'mCreateTicketButton'", FrameLayout.class);
    createTicketButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCreateTicket(clicked);
      }
    });

    // The My Tickets button
    view = finder.findRequiredView(source, R.id.my_tickets, "field 'mMyTicketsButton' and method 'onClickMyTickets'");
    target.mMyTicketsButton = finder.castView(view, R.id.my_tickets, "field 'mMyTicketsButton'", FrameLayout.class);
    myTicketsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickMyTickets(clicked);
      }
    });

    // The optional Kb Articles button
    view = finder.findOptionalView(source, R.id.kb);
    // findOptionalView, unlike findRequiredView, does not insist that the view exists, which is
    // why the listener and the stored reference below are set up only when a view was found.
    target.mKbArticlesButton = finder.castView(view, R.id.kb, "field 'mKbArticlesButton'", FrameLayout.class);
    // Without the view there is nothing to tap, so kbArticlesButton stays null and
    // onClickKbArticles can never be reached from this layout.
    if (view != null) {
      kbArticlesButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClickKbArticles(clicked);
        }
      });
    }

    // Title of the my tickets button
    target.mMyTicketsTitle = finder.findRequiredViewAsType(source, R.id.my_tickets_title, "field 'mMyTicketsTitle'", TextView.class);

    // Title of the new ticket button
    target.mNewTicketTitle = finder.findRequiredViewAsType(source, R.id.new_ticket_title, "field 'mNewTicketTitle'", TextView.class);

    // The text view of the ticket header field
    target.mTicketHeader = finder.findRequiredViewAsType(source, R.id.ticket_header, "field 'mTicketHeader'", TextView.class);

    // The warning shown when lacking permissions
    target.mNoPermissionsWarning = finder.findRequiredViewAsType(source, R.id.noPermissionsWarning, "field 'mNoPermissionsWarning'", TextView.class);

    // The status scroll view is stored as a LinearLayout field and gets no click listener.
    target.mTicketStatusScrollView = finder.findRequiredViewAsType(source, R.id.ticketStatusScrollView, "field 'mTicketStatusScrollView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared as the last step of unbind, so this check rejects a second call before any
    // view field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mQueueProperty = null;
    target.mTicketStatusFields = null;
    target.mCreateTicketButton = null;
    target.mMyTicketsButton = null;
    target.mKbArticlesButton = null;
    target.mMyTicketsTitle = null;
    target.mNewTicketTitle = null;
    target.mTicketHeader = null;
    target.mNoPermissionsWarning = null;
    target.mTicketStatusScrollView = null;

    // The three required buttons were always assigned in the constructor, so their listeners can
    // be detached without a null check.
    queueButton.setOnClickListener(null); queueButton = null;
    createTicketButton.setOnClickListener(null); createTicketButton = null;
    myTicketsButton.setOnClickListener(null); myTicketsButton = null;
    // The Kb Articles reference exists only if the optional view was found during binding, so it
    // is detached only when it is present.
    if (kbArticlesButton != null) {
      kbArticlesButton.setOnClickListener(null); kbArticlesButton = null;
    }

    this.target = null;
  }
}
