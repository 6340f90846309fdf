/*
 * Shows the stalled tickets in the tablet master-detail layout. Each start retitles the master
 * pane, and ticket fetches go to the K1000 session with the stalled selector.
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
 * This class is the tablet-specific master-detail implementation of the stalled tickets view.
 */
public class StalledTicketsActivityMD extends AbstractTicketsMasterDetailActivity {

    @Override
    public void onStart() {
        super.onStart();
        // The title is rebuilt on every start from a localized format string, filled with the
        // current queue settings' plural ticket label.
        setMasterTitle(String.format(getString(R.string.stalled_tickets_title), K1MobileApplication.getQueuesSettings().getTicketPluralLabel()));
    }

    /**
     * Paging, sort, custom fields, search text and the listener pass through unchanged. Only the
     * view selector is fixed here.
     */
    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long queueId, int pageNumber, int pageSize,
                                                      String sortKey, String sortOrder, String customFields, String searchText,
                                                      INetListener<TicketSummary_Paged> listener) {
        // 4 selects the stalled tickets
        return K1000.getSession().getTicketSummaries(queueId, 4, pageNumber, pageSize, sortKey, sortOrder, customFields, searchText, listener);
    }
}
