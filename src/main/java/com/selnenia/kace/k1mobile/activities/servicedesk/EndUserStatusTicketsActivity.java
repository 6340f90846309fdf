/*
 * Lists tickets for the queue and status given by the launching intent's "QueueId" and "StatusId"
 * extras, both 0 when absent, and titles the screen from its "Title" extra. These intent values
 * are used in place of the queueId argument the base class passes in.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class EndUserStatusTicketsActivity extends AbstractTicketsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("Title"));
	}

	@Override
	public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long queueId, int itemsPerPage, int pageThirdParty, String sortField, String filter, String sortDir,
													 String fromDate, INetListener<TicketSummary_Paged> uiListener) {
		long queue = getIntent().getLongExtra("QueueId",0);
		long status = getIntent().getLongExtra("StatusId", 0);
		String ticketIds = getMMatchedTicketIDs();
		// With search mode 0, a filter longer than two characters that has produced a non-empty
		// matched-ID string switches to fetching exactly those tickets by ID; for example, filter
		// "abc" with matches does this, while filter "ab" or an empty match string falls through
		// to the status query.
		if (getMAppState().getSearchMode() == 0L) {
			if (filter != null && filter.length() > 2 && ticketIds != null && ticketIds.length() > 0) {
				return K1000.getSession().getTicketSummaries(queue, (int)status, itemsPerPage, pageThirdParty, "ticketIDs", ticketIds, sortDir, fromDate, uiListener);
			}
		}
		return K1000.getSession().getEndUserStatusTicketSummaries(queue, status, itemsPerPage, pageThirdParty, sortField, filter, sortDir, fromDate, uiListener);
	}
}
