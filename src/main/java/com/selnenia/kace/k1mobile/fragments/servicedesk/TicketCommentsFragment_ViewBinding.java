/*
 * Extends the ticket history binding for the comments fragment. The parent constructor binds the
 * history views first. Six more required views are then stored: the new comment and attachment
 * items, the owners-only and attachments-only switches, the new attachment container and a
 * progress container.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.widget.LinearLayout;

import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.EditTextItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;
import com.selnenia.kace.k1mobile.ui.item.SwitchItemView;

public class TicketCommentsFragment_ViewBinding<T extends TicketCommentsFragment> extends TicketHistoryFragment_ViewBinding<T> {
  public TicketCommentsFragment_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mAddNewCommentItem = finder.findRequiredViewAsType(source, R.id.ticketAddNewComment, "field 'mAddNewCommentItem'", EditTextItemView.class);
    target.mTicketOwnersOnly = finder.findRequiredViewAsType(source, R.id.ticketOwnersOnly, "field 'mTicketOwnersOnly'", SwitchItemView.class);
    target.mAddNewAttachmentItem = finder.findRequiredViewAsType(source, R.id.ticketAddNewAttachment, "field 'mAddNewAttachmentItem'", ImageItemView.class);
    target.mShowAttachmentsOnly = finder.findRequiredViewAsType(source, R.id.ticketShowAttachmentsOnly, "field 'mShowAttachmentsOnly'", SwitchItemView.class);
    target.mNewAttachmentContainer = finder.findRequiredViewAsType(source, R.id.ticket_new_attachment_container, "field 'mNewAttachmentContainer'", LinearLayout.class);
    // The progress container is kept as a plain View, since no specific type is requested for it.
    target.mProgressContainer = finder.findRequiredView(source, R.id.camera_progress_container, "field 'mProgressContainer'");
  }

  @Override
  public void unbind() {
    // Target is read before super.unbind runs, so the fields below can still be cleared even if
    // the parent unbind resets its stored target.
    T target = this.target;

    super.unbind();

    target.mAddNewCommentItem = null;
    target.mTicketOwnersOnly = null;
    target.mAddNewAttachmentItem = null;
    target.mShowAttachmentsOnly = null;
    target.mNewAttachmentContainer = null;
    target.mProgressContainer = null;
  }
}
