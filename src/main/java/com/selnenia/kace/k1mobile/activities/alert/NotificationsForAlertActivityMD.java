/*
 * Tablet (MD) list of the notifications for one alert and user, started on tablets by
 * NotificationsForAlertActivity.CreateAppropriate. Create stores the user id, alert id and alert
 * name as extras. onCreate reads them before the base class setup, and getNotifications uses both
 * ids for each page query.
 */
package com.selnenia.kace.k1mobile.activities.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.base.AbstractNotificationSummariesActivityMD;
import com.selnenia.kace.k1mobile.domain.Notification_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class NotificationsForAlertActivityMD extends
		AbstractNotificationSummariesActivityMD {

	private Long mUserId = -1L;
	private Long mAlertId = -1L;
	private String mAlertName = "";

	/**
	 * Uses the same extra keys as the phone variant, so either Intent carries identical data.
	 */
	public static Intent Create(Context c, Long userId, Long alertId,
			String name) {
		Intent intent = new Intent(c, NotificationsForAlertActivityMD.class);
		intent.putExtra("UserId", userId);
		intent.putExtra("AlertId", alertId);
		intent.putExtra("AlertName", name);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate; a missing id becomes -1.
		mUserId = this.getIntent().getLongExtra("UserId", -1);
		mAlertId = this.getIntent().getLongExtra("AlertId", -1);

		mAlertName = this.getIntent().getStringExtra("AlertName");
		super.onCreate(savedInstanceState);
		// The title goes on the master pane; a missing name shows as 'null'.
		setMasterTitle(getString(R.string.notifications_for_alert_title) + " '"
				+ mAlertName + "'");
	}

	@Override
	public SpiceTask<Notification_Paged> getNotifications(int offset,
			int limit, String sortField, String sortOrder,
			String filterFieldValue, String searchString,
			INetListener<Notification_Paged> listener) {
		// Only the two ids come from this activity; every other argument is passed through from
		// the base class.
		return K1000.getSession().getNotificationsForAlert(mUserId, mAlertId,
				offset, limit, sortField, sortOrder, filterFieldValue,
				searchString, listener);
	}
}
