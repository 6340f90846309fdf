/*
 * Opens a master-detail list of tickets chosen by ID. startActivity packs the ID array and a title
 * into the intent, and onStart puts that title on the master pane. Every summary request sends the
 * same IDs to the K1000 session, whatever queue, paging, search or sort arguments arrive.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.app.Activity;
import android.content.Intent;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Master-detail form of RelatedTicketsActivity: a fixed set of tickets linked to another ticket.
 */
public class RelatedTicketsMasterDetailActivity extends AbstractTicketsMasterDetailActivity {
    /**
     * The extra keys are prefixed with this class's full name, so they differ from
     * RelatedTicketsActivity's keys. An intent built for one activity is therefore not read by the
     * other.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.RelatedTicketsMasterDetailActivity.";
    private static final String TICKET_IDS = BASE + "TICKET_IDS";
    private static final String TITLE = BASE + "TITLE";

    /**
     * The caller supplies both extras; nothing is checked here.
     */
    public static void startActivity(Activity activity, long[] ticketIds, String title) {
        Intent intent = new Intent(activity, RelatedTicketsMasterDetailActivity.class);
        intent.putExtra(TICKET_IDS, ticketIds);
        intent.putExtra(TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getStringExtra returns null when the title extra is missing.
        setMasterTitle(getIntent().getStringExtra(TITLE));
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long queueId, int startIndex, int itemsRequested,
            String searchColumn, String searchQuery, String sortBy, String direction,
            INetListener<TicketSummary_Paged> listener) {
        // The server returns the whole set in one page, so paging, search and sort do not apply.
        return K1000.getSession().getTicketRelatedTicketSummaries(getIntent().getLongArrayExtra(TICKET_IDS), listener);
    }
}
