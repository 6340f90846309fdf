/*
 * Tablet counterpart of AllTicketsActivity that sets the master pane's title rather than the
 * window's. It fetches pages with the same fixed value 5 and the same rule. Search mode 0, a query
 * longer than two characters and a non-empty matched-ID string send the IDs under "ticketIDs" in
 * place of the query. Anything else, including a null query, is passed through unchanged.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Show all tickets in the left part of the screen.
 */
public class AllTicketsMasterDetailActivity extends AbstractTicketsMasterDetailActivity {
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the plural label is read again from the queue settings each time
        // the activity returns to view.
        setMasterTitle(String.format(getString(R.string.open_tickets),
                K1MobileApplication.getQueuesSettings().getTicketPluralLabel()));
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(final Long queueId, final int startIndex,
            final int itemsRequested, final String searchColumn, final String searchQuery, final String sortBy,
            final String direction, final INetListener<TicketSummary_Paged> listener) {

        if (mAppState.searchMode == 0L &&
                searchQuery != null &&
                searchQuery.length() > 2 &&
                mMatchedTicketIDs != null &&
                mMatchedTicketIDs.length() > 0) {

            return K1000.getSession().getTicketSummaries(queueId, 5,
                    startIndex, itemsRequested, "ticketIDs", mMatchedTicketIDs, sortBy, direction, listener);

        } else {
            return K1000.getSession().getTicketSummaries(queueId, 5,
                    startIndex, itemsRequested, searchColumn, searchQuery, sortBy, direction, listener);
        }
    }
}
