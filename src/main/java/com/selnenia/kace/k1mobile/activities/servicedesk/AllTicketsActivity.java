/*
 * Phone list of all tickets, fetched page by page from the K1000 session with the fixed value 5 as
 * the second argument. The title is rebuilt on each start from the queue settings' plural ticket
 * label. A search can be answered by ticket IDs matched elsewhere: if search mode is 0, the query
 * has three or more characters and the matched-ID string is not empty, those IDs are sent under
 * the "ticketIDs" column instead of the typed query.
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
 * An activity that displays a list of all tickets from the K1000.
 */
public class AllTicketsActivity extends AbstractTicketsActivity {
    @Override
    public void onStart() {
        super.onStart();
        setTitle(String.format(getString(R.string.open_tickets),
                K1MobileApplication.getQueuesSettings().getTicketPluralLabel()));
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(final Long queueId, final int startIndex,
            final int itemsRequested, final String searchColumn, final String searchQuery, final String sortBy,
            final String direction, final INetListener<TicketSummary_Paged> listener) {
        String ticketIDs = getMMatchedTicketIDs();
        // All four tests must pass. The query "ab" fails the length test and is sent as typed. The
        // query "abc" with matched IDs present is swapped for the IDs. A null query always takes
        // the plain path.
        if (getMAppState().getSearchMode() == 0L &&
                searchQuery != null &&
                searchQuery.length() > 2 &&
                ticketIDs != null &&
                ticketIDs.length() > 0) {

            return K1000.getSession().getTicketSummaries(queueId, 5,
                    startIndex, itemsRequested, "ticketIDs", ticketIDs, sortBy, direction, listener);

        } else {
            return K1000.getSession().getTicketSummaries(queueId, 5,
                    startIndex, itemsRequested, searchColumn, searchQuery, sortBy, direction, listener);

        }


    }
}
