/*
 * Lists tickets through the session's getMyTicketSummaries query. The base class's queue, paging,
 * sort, filter and date arguments are forwarded unchanged, with a fixed 7 as the second argument.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class MyTicketsActivity extends AbstractTicketsActivity {
	@Override
	public void onStart() {
		super.onStart();
		// Set in onStart rather than onCreate, so the title is rebuilt from the current plural
		// ticket label each time the screen becomes visible.
		setTitle(String.format(getString(R.string.my_tickets_title), K1MobileApplication.getQueuesSettings().getTicketPluralLabel()));
	}

	@Override
	public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long queueId, int itemsPerPage, int pageThirdParty, String sortField, String filter, String sortDir,
															 String fromDate, INetListener<TicketSummary_Paged> uiListener) {
		return K1000.getSession().getMyTicketSummaries(queueId, 7, itemsPerPage, pageThirdParty, sortField, filter, sortDir, fromDate, uiListener);
	}
}
