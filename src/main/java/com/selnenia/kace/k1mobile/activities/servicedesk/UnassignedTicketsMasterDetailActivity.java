/*
 * Master-detail form of the unassigned tickets screen. It supplies only the master pane title and
 * the request that fetches pages of unassigned ticket summaries from the K1000 session;
 * AbstractTicketsMasterDetailActivity does the rest.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class UnassignedTicketsMasterDetailActivity extends AbstractTicketsMasterDetailActivity {

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart after super. The master pane title is rebuilt from the
        // unassigned_tickets_title format and the current plural ticket label, so a changed label
        // shows up the next time the screen starts.
        setMasterTitle(
                String.format(
                        getString(R.string.unassigned_tickets_title),
                        K1MobileApplication.getQueuesSettings().getTicketPluralLabel()
                )
        );
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(
            Long queueId,
            int offset,
            int limit,
            String searchDomain,
            String searchQuery,
            String sortBy,
            String sortDirection,
            INetListener<TicketSummary_Paged> listener
    ) {
        // Every argument reaches the session call unchanged. The task is returned without being
        // executed, so the caller runs it.
        return K1000.getSession().getUnassignedTicketSummaries(
                queueId,
                offset,
                limit,
                searchDomain,
                searchQuery,
                sortBy,
                sortDirection,
                listener
        );
    }

}
