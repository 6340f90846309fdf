/*
 * Lists tickets that have no assignee and relies on AbstractTicketsActivity for everything else.
 * It supplies only two things: the screen title and the request that fetches each page of
 * unassigned ticket summaries from the current K1000 session.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class UnassignedTicketsActivity extends AbstractTicketsActivity {

    @Override
    public void onStart() {
        super.onStart();

        // Set in onStart, after super, so the title picks up the current plural ticket label from
        // the queue settings each time the screen becomes visible. The label is substituted into
        // the unassigned_tickets_title format string.
        setTitle(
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
        // Passes every paging, search and sort argument through unchanged. It returns the task
        // without running it, so the caller controls when it executes.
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
