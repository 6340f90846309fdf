/*
 * Connects the recent tickets fragment to its layout. The constructor stores the header text view
 * and four required ticket items in the fragment's fields. It also attaches a debouncing click
 * listener to each item that calls the matching onClickRecentTicket method. Each clicked view is
 * kept in a private field, so unbind can clear the fragment's fields, detach every listener and
 * then drop the target. unbind may run only once.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ItemView;

public class RecentTicketsFragment_ViewBinding<T extends RecentTicketsFragment> implements Unbinder {
  protected T target;

  /**
   * This view is held only so unbind can remove the listener set on it.
   */
  private View recentTicket0ClickView;

  private View recentTicket1ClickView;

  private View recentTicket2ClickView;

  private View recentTicket3ClickView;

  public RecentTicketsFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.mRecentlyViewedTickets = finder.findRequiredViewAsType(source, R.id.home_recently_viewed_tickets, "field 'mRecentlyViewedTickets'", TextView.class);
    View view;
    // The view is found as a plain View first, because the same object is needed both cast to
    // ItemView for the field and as the click source.
    view = finder.findRequiredView(source, R.id.recent_tickets_0_property, "field 'mRecentTicket0'");
    target.mRecentTicket0 = finder.castView(view, R.id.recent_tickets_0_property, "field 'mRecentTicket0'", ItemView.class);
    recentTicket0ClickView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so a quick
    // double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecentTicket0(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.recent_tickets_1_property, "field 'mRecentTicket1'");
    target.mRecentTicket1 = finder.castView(view, R.id.recent_tickets_1_property, "field 'mRecentTicket1'", ItemView.class);
    recentTicket1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecentTicket1(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.recent_tickets_2_property, "field 'mRecentTicket2'");
    target.mRecentTicket2 = finder.castView(view, R.id.recent_tickets_2_property, "field 'mRecentTicket2'", ItemView.class);
    recentTicket2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecentTicket2(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.recent_tickets_3_property, "field 'mRecentTicket3'");
    target.mRecentTicket3 = finder.castView(view, R.id.recent_tickets_3_property, "field 'mRecentTicket3'", ItemView.class);
    recentTicket3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecentTicket3(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecentlyViewedTickets = null;
    target.mRecentTicket0 = null;
    target.mRecentTicket1 = null;
    target.mRecentTicket2 = null;
    target.mRecentTicket3 = null;

    // Listeners are removed through the stored views, because the fragment's fields were set to
    // null just above.
    recentTicket0ClickView.setOnClickListener(null);
    recentTicket0ClickView = null;
    recentTicket1ClickView.setOnClickListener(null);
    recentTicket1ClickView = null;
    recentTicket2ClickView.setOnClickListener(null);
    recentTicket2ClickView = null;
    recentTicket3ClickView.setOnClickListener(null);
    recentTicket3ClickView = null;

    this.target = null;
  }
}
