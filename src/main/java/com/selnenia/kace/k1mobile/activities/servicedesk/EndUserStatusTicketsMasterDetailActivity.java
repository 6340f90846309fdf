/*
 * Master/detail version of the end-user status ticket list. Queue and status come from the
 * "QueueId" and "StatusId" intent extras, both 0 when absent, and the master pane is titled from
 * "Title". A search can narrow the list to ticket IDs the base class has already matched.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class EndUserStatusTicketsMasterDetailActivity extends AbstractTicketsMasterDetailActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMasterTitle(getIntent().getStringExtra("Title"));
	}

	@Override
	public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long queueID, int itemsPerPage, int pageThirdParty, String sortField, String filter, String sortOrder,
	                                                         String fromDate, INetListener<TicketSummary_Paged> uiListener) {
		long queue = getIntent().getLongExtra("QueueId",0);
		long status = getIntent().getLongExtra("StatusId", 0);
		// Reads the base class's mAppState.searchMode and mMatchedTicketIDs fields directly. With
		// search mode 0, a filter of three or more characters plus a non-empty match string
		// fetches those tickets by ID. A shorter filter or no matches uses the normal status
		// query.
		if (mAppState.searchMode == 0L) {
			if (filter != null && filter.length() > 2 && mMatchedTicketIDs != null && mMatchedTicketIDs.length() > 0) {
				return K1000.getSession().getTicketSummaries(queue, (int)status, itemsPerPage, pageThirdParty, "ticketIDs", mMatchedTicketIDs, sortOrder, fromDate, uiListener);
			}
		}
		return K1000.getSession().getEndUserStatusTicketSummaries(queue, status, itemsPerPage, pageThirdParty, sortField, filter, sortOrder, fromDate, uiListener);
	}
}
