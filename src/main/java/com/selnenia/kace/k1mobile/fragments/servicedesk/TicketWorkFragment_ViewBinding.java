/*
 * Wires a TicketWorkFragment to its layout. The constructor looks up nine required views, casts
 * each into a fragment field, and gives six of them a debounced click listener that forwards the
 * clicked view to a matching fragment method. Those six views are also kept in private fields.
 * unbind reverses the work by nulling the fragment's fields, removing the listeners and dropping
 * the target, so it must run once after construction and never twice.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.DatePickerPickerInputValueItemView;
import com.selnenia.kace.k1mobile.ui.item.EditTextItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;
import com.selnenia.kace.k1mobile.ui.item.TimePickerPickerInputValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class TicketWorkFragment_ViewBinding<T extends TicketWorkFragment> implements Unbinder {
  /**
   * The bound fragment; unbind sets it to null, which is how a second unbind call is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the listener set on this view; the other five click-view fields
   * below serve the same purpose.
   */
  private View newWorkItemClickView;

  private View modifiedDateClickView;

  private View startTimeClickView;

  private View endTimeClickView;

  private View adjustmentHoursClickView;

  private View workNoteClickView;

  /**
   * Each required lookup fails at once if the id is absent from source, and the description string
   * names the field and method in that error, so the layout must contain all nine ids.
   */
  public TicketWorkFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, so the same view is cast into
    // mNewWorkItem and remembered for unbind.
    view = finder.findRequiredView(source, R.id.ticketAddNewWork, "field 'mNewWorkItem' and method 'addNewWorkButtonPressed'");
    target.mNewWorkItem = finder.castView(view, R.id.ticketAddNewWork, "field 'mNewWorkItem'", ImageItemView.class);
    newWorkItemClickView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // has run, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewWorkButtonPressed(p0);
      }
    });
    // These three views get no click handler, so each is found and cast in one call and no
    // reference is kept for unbind.
    target.mTotalHoursItem = finder.findRequiredViewAsType(source, R.id.totalHours, "field 'mTotalHoursItem'", ValueItemView.class);
    target.mTicketWorkGroup = finder.findRequiredViewAsType(source, R.id.ticketWorkGroup, "field 'mTicketWorkGroup'", LinearLayout.class);
    target.mNewWorkDetails = finder.findRequiredViewAsType(source, R.id.newWorkDetails, "field 'mNewWorkDetails'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.modifiedDateWork, "field 'mModifiedDate' and method 'selectModifiedDateWork'");
    target.mModifiedDate = finder.castView(view, R.id.modifiedDateWork, "field 'mModifiedDate'", DatePickerPickerInputValueItemView.class);
    modifiedDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectModifiedDateWork(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.startWorkTime, "field 'mStartTime' and method 'selectStartWorkTime'");
    target.mStartTime = finder.castView(view, R.id.startWorkTime, "field 'mStartTime'", TimePickerPickerInputValueItemView.class);
    startTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectStartWorkTime(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.endWorkTime, "field 'mEndTime' and method 'selectEndWorkTime'");
    target.mEndTime = finder.castView(view, R.id.endWorkTime, "field 'mEndTime'", TimePickerPickerInputValueItemView.class);
    endTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectEndWorkTime(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.adjustmentHours, "field 'mAdjustmentsHours' and method 'selectAdjustmentHours'");
    target.mAdjustmentsHours = finder.castView(view, R.id.adjustmentHours, "field 'mAdjustmentsHours'", EditTextItemView.class);
    adjustmentHoursClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAdjustmentHours(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.workNote, "field 'mWorkNote' and method 'selectNote'");
    target.mWorkNote = finder.castView(view, R.id.workNote, "field 'mWorkNote'", EditTextItemView.class);
    workNoteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectNote(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a repeat call throws here instead of
    // dereferencing the already-nulled click views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNewWorkItem = null;
    target.mTotalHoursItem = null;
    target.mTicketWorkGroup = null;
    target.mNewWorkDetails = null;
    target.mModifiedDate = null;
    target.mStartTime = null;
    target.mEndTime = null;
    target.mAdjustmentsHours = null;
    target.mWorkNote = null;

    // Each anonymous listener captures target, so a view that outlived this binding would
    // otherwise keep the fragment reachable and still call into it.
    newWorkItemClickView.setOnClickListener(null);
    newWorkItemClickView = null;
    modifiedDateClickView.setOnClickListener(null);
    modifiedDateClickView = null;
    startTimeClickView.setOnClickListener(null);
    startTimeClickView = null;
    endTimeClickView.setOnClickListener(null);
    endTimeClickView = null;
    adjustmentHoursClickView.setOnClickListener(null);
    adjustmentHoursClickView = null;
    workNoteClickView.setOnClickListener(null);
    workNoteClickView = null;

    this.target = null;
  }
}
