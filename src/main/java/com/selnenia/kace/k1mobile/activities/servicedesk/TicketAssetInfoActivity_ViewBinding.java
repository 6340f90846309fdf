/*
 * Looks up each view of the asset screen by id in the source, stores it in the activity's fields
 * and routes clicks on the open-tickets and ticket-history rows to the activity's handlers. The
 * two clickable views are also kept here, so unbind can remove their click listeners. unbind
 * clears every bound field and may be called only once.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class TicketAssetInfoActivity_ViewBinding<T extends TicketAssetInfoActivity> implements Unbinder {
  /**
   * Set to null by unbind; this null value is how a second unbind call is detected.
   */
  protected T target;

  private View viewOpenTickets;

  private View viewTicketHistory;

  /**
   * Every lookup is required and type-checked, so a missing id or a wrong view type fails here
   * with the quoted field description.
   */
  public TicketAssetInfoActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mAssetName = finder.findRequiredViewAsType(source, R.id.assetName, "field 'mAssetName'", ValueItemView.class);
    target.mAssetTypeName = finder.findRequiredViewAsType(source, R.id.assetTypeName, "field 'mAssetTypeName'", ValueItemView.class);
    target.mAssetCreatedDate = finder.findRequiredViewAsType(source, R.id.assetCreatedDate, "field 'mAssetCreatedDate'", ValueItemView.class);
    target.mAssetModifiedDate = finder.findRequiredViewAsType(source, R.id.assetModifiedDate, "field 'mAssetModifiedDate'", ValueItemView.class);
    target.mRelatedHeaderTextView = finder.findRequiredViewAsType(source, R.id.related_header_text_view, "field 'mRelatedHeaderTextView'", TextView.class);
    // One lookup serves two purposes: the field assignment and the click handler, so both refer to
    // the same view.
    view = finder.findRequiredView(source, R.id.open_tickets, "field 'mOpenTickets' and method 'onOpenTicketsClicked'");
    target.mOpenTickets = finder.castView(view, R.id.open_tickets, "field 'mOpenTickets'", CountValueItemView.class);
    viewOpenTickets = view;
    // The debouncing listener ignores rapid repeat taps, so a double tap does not start the ticket
    // list twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOpenTicketsClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.ticket_history, "field 'mTicketHistory' and method 'onTicketHistoryClicked'");
    target.mTicketHistory = finder.castView(view, R.id.ticket_history, "field 'mTicketHistory'", CountValueItemView.class);
    viewTicketHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTicketHistoryClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAssetName = null;
    target.mAssetTypeName = null;
    target.mAssetCreatedDate = null;
    target.mAssetModifiedDate = null;
    target.mRelatedHeaderTextView = null;
    target.mOpenTickets = null;
    target.mTicketHistory = null;

    // Removing the click listeners drops the views' references to the activity before the stored
    // views are cleared.
    viewOpenTickets.setOnClickListener(null);
    viewOpenTickets = null;
    viewTicketHistory.setOnClickListener(null);
    viewTicketHistory = null;

    this.target = null;
  }
}
