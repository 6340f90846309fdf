/*
 * Phone list of tickets, titled with the closed_tickets_title format and the queue settings'
 * plural ticket label. Every page request goes to the K1000 session with the fixed value 2 as the
 * second argument, where the all-tickets activities pass 5. Search column, query, sort and paging
 * pass through untouched, with no matched-ID substitution.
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
 * An activity that displays a list of closed tickets from the K1000.
 */
public class ClosedTicketsActivity extends AbstractTicketsActivity {
    @Override
    public void onStart() {
        super.onStart();
        setTitle(String.format(getString(R.string.closed_tickets_title),
                K1MobileApplication.getQueuesSettings().getTicketPluralLabel()));
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(final Long queueId, final int startIndex, 
                                                             final int itemsRequested, final String searchColumn, final String searchQuery,
                                                             final String sortBy, final String direction,
                                                             final INetListener<TicketSummary_Paged> listener) {
        // The fixed 2 is the only difference from AllTicketsActivity's non-search fetch, so this
        // argument alone sets this list apart from that one.
        return K1000.getSession().getTicketSummaries(
                queueId,
                2,
                startIndex,
                itemsRequested,
                searchColumn,
                searchQuery,
                sortBy,
                direction,
                listener
        );
    }
}
