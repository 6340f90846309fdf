/*
 * Shows new tickets in the master-detail layout. On each start it sets the master title from the
 * queue settings' plural ticket label, and each page of summaries comes from the K1000 session's
 * new-ticket query.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

/**
 * Master-detail form of NewTicketsActivity; only the master title differs.
 */
public class NewTicketsMasterDetailActivity extends AbstractTicketsMasterDetailActivity {
	@Override
	public void onStart() {
		super.onStart();
		// The plural label is filled into the new-tickets format string. It is read again on every
		// onStart, so the title follows the current queue settings each time the activity comes
		// back to the front.
		setMasterTitle(String.format(getString(R.string.new_tickets_title), K1MobileApplication.getQueuesSettings().getTicketPluralLabel()));
	}

	@Override
	public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long queueId, int itemsPerPage, int pageThirdParty, String sortField, String filter, String sortDir,
															 String fromDate, INetListener<TicketSummary_Paged> uiListener) {
		// Same query as NewTicketsActivity: the recent-ticket horizon in hours is the offset.
		int offset = Preferences.getInstance().getRecentTicketHorizonHours();
		// The horizon is read from Preferences on every page request. All other paging, sort and
		// filter arguments are passed to the session unchanged, along with the caller's listener.
		return K1000.getSession().getNewTicketSummaries(queueId, offset, itemsPerPage, pageThirdParty, sortField, filter, sortDir, fromDate, uiListener);
	}
}
