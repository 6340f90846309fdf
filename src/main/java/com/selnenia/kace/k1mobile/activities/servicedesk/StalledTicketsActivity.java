/*
 * Lists the stalled tickets on a phone by passing a fixed status to the session's ticket summary
 * query; the base activity decides when pages are requested. The title is rebuilt on each start
 * from the configured plural ticket label.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * An activity that displays a list of stalled tickets from the K1000; the phone form of
 * StalledTicketsActivityMD.
 */
public class StalledTicketsActivity extends AbstractTicketsActivity {
    @Override
    public void onStart() {
        super.onStart();
        // The format string takes the plural label, so a renamed label shows up after the next
        // start without recreating the activity.
        setTitle(String.format(getString(R.string.stalled_tickets_title),
                K1MobileApplication.getQueuesSettings().getTicketPluralLabel()));
    }

    /**
     * The base class supplies every paging, sort, search and custom-field argument, and only the
     * status is fixed here.
     */
    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long queueId, int pageNumber, int pageSize,
            String sortKey, String sortOrder, String customFields, String searchText,
            INetListener<TicketSummary_Paged> listener) {
        // 4 selects the stalled tickets, as in StalledTicketsActivityMD
        return K1000.getSession().getTicketSummaries(queueId, 4, pageNumber, pageSize, sortKey, sortOrder, customFields, searchText, listener);
    }
}
