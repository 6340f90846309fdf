/*
 * Wires the submitter info screen's views into TicketSubmitterInfoActivity and removes them again.
 * The constructor looks up nine required views in source, casts each to its widget type and stores
 * it in a field of the activity. It also gives the open tickets and ticket history items debounced
 * click listeners that call back into the activity. unbind reverses this: it nulls every field,
 * detaches both listeners and drops the target, so it can run only once per binding.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class TicketSubmitterInfoActivity_ViewBinding<T extends TicketSubmitterInfoActivity> implements Unbinder {
    protected T target;

    /**
     * Holds the open tickets view after the constructor runs, so unbind can remove its click
     * listener.
     */
    private View view2131296659;

    /**
     * Holds the ticket history view after the constructor runs, so unbind can remove its click
     * listener.
     */
    private View view2131296928;

    public TicketSubmitterInfoActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        target.mName = finder.findRequiredViewAsType(source, R.id.submitterName, "field 'mName'", ValueItemView.class);
        target.mEmail = finder.findRequiredViewAsType(source, R.id.submitterEmail, "field 'mEmail'", ImageValueItemView.class);
        target.mHomePhone = finder.findRequiredViewAsType(source, R.id.submitterHomePhone, "field 'mHomePhone'", ImageValueItemView.class);
        target.mWorkPhone = finder.findRequiredViewAsType(source, R.id.submitterWorkPhone, "field 'mWorkPhone'", ImageValueItemView.class);
        target.mMobilePhone = finder.findRequiredViewAsType(source, R.id.submitterMobilePhone, "field 'mMobilePhone'", ImageValueItemView.class);
        target.mPager = finder.findRequiredViewAsType(source, R.id.submitterPager, "field 'mPager'", ImageValueItemView.class);
        target.mRelatedHeader = finder.findRequiredViewAsType(source, R.id.relatedHeaderView, "field 'mRelatedHeader'", TextView.class);
        // The item is first found as a plain View, so one instance can both be cast into
        // mOpenTickets and receive the click listener. The description names both uses for the
        // error raised when the view is missing.
        view = finder.findRequiredView(source, R.id.open_tickets, "field 'mOpenTickets' and method 'onOpenTicketsClicked'");
        target.mOpenTickets = finder.castView(view, R.id.open_tickets, "field 'mOpenTickets'", CountValueItemView.class);
        view2131296659 = view;
        // Debounced, so a burst of rapid taps does not call onOpenTicketsClicked several times in
        // quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpenTicketsClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ticket_history, "field 'mTicketHistory' and method 'onTicketHistoryClicked'");
        target.mTicketHistory = finder.castView(view, R.id.ticket_history, "field 'mTicketHistory'", CountValueItemView.class);
        view2131296928 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTicketHistoryClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // On a second call target is already null, so this throws instead of touching views that
        // were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mName = null;
        target.mEmail = null;
        target.mHomePhone = null;
        target.mWorkPhone = null;
        target.mMobilePhone = null;
        target.mPager = null;
        target.mRelatedHeader = null;
        target.mOpenTickets = null;
        target.mTicketHistory = null;

        // Each listener is detached before its view reference is dropped, because the anonymous
        // listeners keep a reference to target.
        view2131296659.setOnClickListener(null);
        view2131296659 = null;
        view2131296928.setOnClickListener(null);
        view2131296928 = null;

        this.target = null;
    }
}
