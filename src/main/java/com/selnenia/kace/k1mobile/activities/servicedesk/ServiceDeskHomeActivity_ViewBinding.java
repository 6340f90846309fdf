/*
 * Finds the home screen's rows by id and casts each one into a field on the target activity. Each
 * clickable row's view is kept and given a debouncing listener that calls the matching onClick
 * handler on the target. The tickets summary text is bound as well but gets no listener. unbind()
 * clears the target's fields, detaches every kept listener and drops the target. A second unbind()
 * call throws, so each binding is unbound once.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

/**
 * Binds the Service Desk home rows to a ServiceDeskHomeActivity and routes their taps to its
 * onClick handlers; unbind() reverses it once.
 */
public class ServiceDeskHomeActivity_ViewBinding<T extends ServiceDeskHomeActivity> implements Unbinder {
  /**
   * Set to null by unbind(), and the null is what marks the binding as cleared.
   */
  protected T target;

  /**
   * Kept so unbind() can detach the click listeners.
   */
  private View myTicketsPropertyView;

  /**
   * Each kept view below pairs with one click handler, for the same reason as the field above.
   */
  private View recentTicketsPropertyView;

  private View unassignedTicketsPropertyView;

  private View openTicketsPropertyView;

  private View closedTicketsPropertyView;

  private View stalledTicketsPropertyView;

  private View queueButtonView;

  private View createTicketButtonView;

  private View knowledgeBaseButtonView;

  /**
   * The rows are wired in a fixed order: find, cast into the target field, keep the view, set the
   * listener. An absent id stops construction with an exception that names the field and method
   * given in the description string.
   */
  public ServiceDeskHomeActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws instead of returning null when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.home_my_tickets_property, "field 'mMyTicketsProperty' and method 'onClickMyTickets'");
    // castView checks the found view's type. Count rows are CountValueItemView, the queue row is
    // ValueItemView and the create button is ImageItemView.
    target.mMyTicketsProperty = finder.castView(view, R.id.home_my_tickets_property, "field 'mMyTicketsProperty'", CountValueItemView.class);
    myTicketsPropertyView = view;
    // DebouncingOnClickListener drops a second tap that arrives while the first is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed straight to the activity's handler.
        target.onClickMyTickets(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_recent_tickets_property, "field 'mRecentTicketsProperty' and method 'onClickRecentTickets'");
    target.mRecentTicketsProperty = finder.castView(view, R.id.home_recent_tickets_property, "field 'mRecentTicketsProperty'", CountValueItemView.class);
    recentTicketsPropertyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecentTickets(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_unassigned_tickets_property, "field 'mUnassignedTicketsProperty' and method 'onClickUnassignedTickets'");
    target.mUnassignedTicketsProperty = finder.castView(view, R.id.home_unassigned_tickets_property, "field 'mUnassignedTicketsProperty'", CountValueItemView.class);
    unassignedTicketsPropertyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUnassignedTickets(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_open_tickets_property, "field 'mOpenTicketsProperty' and method 'onClickOpenTickets'");
    target.mOpenTicketsProperty = finder.castView(view, R.id.home_open_tickets_property, "field 'mOpenTicketsProperty'", CountValueItemView.class);
    openTicketsPropertyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOpenTickets(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_closed_tickets_property, "field 'mClosedTicketsProperty' and method 'onClickClosedTickets'");
    target.mClosedTicketsProperty = finder.castView(view, R.id.home_closed_tickets_property, "field 'mClosedTicketsProperty'", CountValueItemView.class);
    closedTicketsPropertyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClosedTickets(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_stalled_tickets_property, "field 'mStalledTicketsProperty' and method 'onClickStalledTickets'");
    target.mStalledTicketsProperty = finder.castView(view, R.id.home_stalled_tickets_property, "field 'mStalledTicketsProperty'", CountValueItemView.class);
    stalledTicketsPropertyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStalledTickets(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.queue_button, "field 'mQueueProperty' and method 'onClickQueue'");
    // Unlike the count rows, the queue row is cast to ValueItemView.
    target.mQueueProperty = finder.castView(view, R.id.queue_button, "field 'mQueueProperty'", ValueItemView.class);
    queueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQueue(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_create_ticket_button, "field 'mCreateTicketButton' and method 'onClickCreateTicket'");
    target.mCreateTicketButton = finder.castView(view, R.id.home_create_ticket_button, "field 'mCreateTicketButton'", ImageItemView.class);
    createTicketButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCreateTicket(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.knowledge_base_button, "field 'mArticlesProperty' and method 'onClickArticles'");
    // The knowledge base button is cast to CountValueItemView, the same type as the ticket count
    // rows.
    target.mArticlesProperty = finder.castView(view, R.id.knowledge_base_button, "field 'mArticlesProperty'", CountValueItemView.class);
    knowledgeBaseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArticles(p0);
      }
    });
    // Only looked up and typed; with no listener, no view needs keeping for unbind().
    target.mTicketsSummary = finder.findRequiredViewAsType(source, R.id.tickets_summary, "field 'mTicketsSummary'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the activity from holding the bound views.
    target.mMyTicketsProperty = null;
    target.mRecentTicketsProperty = null;
    target.mUnassignedTicketsProperty = null;
    target.mOpenTicketsProperty = null;
    target.mClosedTicketsProperty = null;
    target.mStalledTicketsProperty = null;
    target.mQueueProperty = null;
    target.mCreateTicketButton = null;
    target.mArticlesProperty = null;
    target.mTicketsSummary = null;

    // Clearing each listener removes the views' hold on the anonymous listeners, which refer to
    // target.
    myTicketsPropertyView.setOnClickListener(null);
    myTicketsPropertyView = null;
    recentTicketsPropertyView.setOnClickListener(null);
    recentTicketsPropertyView = null;
    unassignedTicketsPropertyView.setOnClickListener(null);
    unassignedTicketsPropertyView = null;
    openTicketsPropertyView.setOnClickListener(null);
    openTicketsPropertyView = null;
    closedTicketsPropertyView.setOnClickListener(null);
    closedTicketsPropertyView = null;
    stalledTicketsPropertyView.setOnClickListener(null);
    stalledTicketsPropertyView = null;
    queueButtonView.setOnClickListener(null);
    queueButtonView = null;
    createTicketButtonView.setOnClickListener(null);
    createTicketButtonView = null;
    knowledgeBaseButtonView.setOnClickListener(null);
    knowledgeBaseButtonView = null;

    // Cleared last, so that the null check at the top of unbind() sees the binding as finished.
    this.target = null;
  }
}
