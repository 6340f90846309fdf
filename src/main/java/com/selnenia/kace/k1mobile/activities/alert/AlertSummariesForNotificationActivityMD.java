/*
 * Shows the alert summaries linked to one notification in the tablet (MD) layout. Create puts the
 * notification id and name into an Intent. onCreate reads them back before the base class sets up,
 * and getAlertSummaries uses the stored id for the alert-summary query.
 */
package com.selnenia.kace.k1mobile.activities.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.base.AbstractAlertSummariesActivityMD;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class AlertSummariesForNotificationActivityMD extends
		AbstractAlertSummariesActivityMD {

	/**
	 * Holds -1 until onCreate replaces it with the "Id" extra.
	 */
	private Long mId = -1L;
	private String mName = "";

	public static Intent Create(Context c, Long id, String name) {
		Intent intent = new Intent(c, AlertSummariesForNotificationActivityMD.class);
		intent.putExtra("Id", id);
		intent.putExtra("Name", name);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so mId and mName are already set when the
		// base class setup runs; a missing "Id" extra gives -1.
		mId = this.getIntent().getLongExtra("Id", -1);

		mName = this.getIntent().getStringExtra("Name");
		super.onCreate(savedInstanceState);
		// If the "Name" extra is absent, getStringExtra returns null and the concatenation shows
		// 'null' in the title.
		setMasterTitle(getString(R.string.alerts_for_notification_title) + " '"
				+ mName + "'");
	}

	@Override
	public SpiceTask<AlertSummary_Paged> getAlertSummaries(int offset,
			int limit, String sortField, String sortOrder,
			String filterFieldValue, String searchString,
			INetListener<AlertSummary_Paged> listener) {
		// Paging, sort, filter and search arguments pass through unchanged; only the notification
		// id comes from this activity.
		return K1000.getSession().getAlertSummariesForNotification(mId,
				offset, limit, sortField, sortOrder, filterFieldValue,
				searchString, listener);
	}

}
