/*
 * Binds a TicketHistoryFragment's mTicketCommentGroup to the ticket_comment_group LinearLayout
 * and, on unbind, nulls it and forgets the fragment, so a later unbind throws.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class TicketHistoryFragment_ViewBinding<T extends TicketHistoryFragment> implements Unbinder {
  protected T target;

  public TicketHistoryFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The lookup is required, so the fragment's layout must contain this LinearLayout.
    target.mTicketCommentGroup = finder.findRequiredViewAsType(source, R.id.ticket_comment_group, "field 'mTicketCommentGroup'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTicketCommentGroup = null;

    this.target = null;
  }
}
