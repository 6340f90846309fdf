/*
 * Tablet master-detail version of ClosedTicketsActivity. The same closed_tickets_title text, built
 * on each start from the plural ticket label, goes to the master pane title instead of the window.
 * Fetches match the phone version exactly: they pass the fixed value 2 and leave every other
 * argument unchanged.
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
 * An activity that displays a list of closed tickets from the K1000.
 */
public class ClosedTicketsActivityMD extends AbstractTicketsMasterDetailActivity {
    @Override
    public void onStart() {
        super.onStart();

        setMasterTitle(String.format(getString(R.string.closed_tickets_title),
                K1MobileApplication.getQueuesSettings().getTicketPluralLabel()));
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(final Long queueId, final int startIndex,
      final int itemsRequested, final String searchColumn, final String searchQuery, final String sortBy,
      final String direction, final INetListener<TicketSummary_Paged> listener) {

        // Identical to ClosedTicketsActivity's call, so a change to the fixed 2, or to the order
        // of the arguments, has to be made in both classes to keep phone and tablet listing the
        // same tickets.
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
