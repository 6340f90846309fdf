/*
 * Fills the seven view fields of a TicketWorkHolder from a row view and later clears them. The
 * constructor looks up each id through the Finder, which fails when a view is missing or has the
 * wrong type. unbind nulls the same fields and then drops the target, so it can succeed only once.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class TicketWorkFragment$TicketWorkHolder_ViewBinding<T extends TicketWorkFragment.TicketWorkHolder> implements Unbinder {
  protected T target;

  public TicketWorkFragment$TicketWorkHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The quoted field name is used in the error that findRequiredViewAsType raises when the id is
    // not found in source.
    target.workDateValue = finder.findRequiredViewAsType(source, R.id.workDateValue, "field 'workDateValue'", TextView.class);
    target.workStartValue = finder.findRequiredViewAsType(source, R.id.workStartValue, "field 'workStartValue'", TextView.class);
    target.workStopValue = finder.findRequiredViewAsType(source, R.id.workStopValue, "field 'workStopValue'", TextView.class);
    target.workAdjValue = finder.findRequiredViewAsType(source, R.id.workAdjValue, "field 'workAdjValue'", TextView.class);
    target.workNoteValue = finder.findRequiredViewAsType(source, R.id.workNoteValue, "field 'workNoteValue'", TextView.class);
    target.userName = finder.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.deleteIcon = finder.findRequiredViewAsType(source, R.id.deleteIcon, "field 'deleteIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.workDateValue = null;
    target.workStartValue = null;
    target.workStopValue = null;
    target.workAdjValue = null;
    target.workNoteValue = null;
    target.userName = null;
    target.deleteIcon = null;

    // Dropping the target is what makes a later unbind throw.
    this.target = null;
  }
}
