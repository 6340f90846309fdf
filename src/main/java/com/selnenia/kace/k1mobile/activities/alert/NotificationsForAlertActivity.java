/*
 * Phone-layout list of the notifications for one alert and user. CreateAppropriate or Create puts
 * the user id, alert id and alert name into the Intent. onCreate reads them back before the base
 * class setup runs and builds the title from the name. getNotifications uses both ids for the page
 * query.
 */
package com.selnenia.kace.k1mobile.activities.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.base.AbstractNotificationSummariesActivity;
import com.selnenia.kace.k1mobile.domain.Notification_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class NotificationsForAlertActivity extends
		AbstractNotificationSummariesActivity {

	/**
	 * These defaults hold only until onCreate replaces them with the extras.
	 */
	private Long mUserId = -1L;
	private Long mAlertId = -1L;
	private String mAlertName = "";

	public static Intent CreateAppropriate(Context c, Long userId,
			Long alertId, String name) {
		// On a tablet all three values go to NotificationsForAlertActivityMD, which reads the same
		// extra keys.
		if (VersionDependent.deviceIsTablet(c))
			return NotificationsForAlertActivityMD.Create(c, userId, alertId,
					name);
		else
			return Create(c, userId, alertId, name);
	}

	/**
	 * Returns true only when the Context is already the device-appropriate variant, so callers can
	 * avoid stacking a second copy.
	 */
	public static boolean AlreadyShowing(Context c) {
		if (VersionDependent.deviceIsTablet(c))
			return (c instanceof NotificationsForAlertActivityMD);
		else
			return (c instanceof NotificationsForAlertActivity);
	}

	public static Intent Create(Context c, Long userId, Long alertId, String name) {
		Intent intent = new Intent(c, NotificationsForAlertActivity.class);
		// These keys must match the ones read back in onCreate.
		intent.putExtra("UserId", userId);
		intent.putExtra("AlertId", alertId);
		intent.putExtra("AlertName", name);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing id extra yields -1, which is passed to the query as is.
		mUserId = this.getIntent().getLongExtra("UserId", -1);
		mAlertId = this.getIntent().getLongExtra("AlertId", -1);

		mAlertName = this.getIntent().getStringExtra("AlertName");
		super.onCreate(savedInstanceState);
		// For an alert named Disk Full, the title is the localized prefix followed by " 'Disk
		// Full'".
		setTitle(getString(R.string.notifications_for_alert_title) + " '"
				+ mAlertName + "'");
	}

	@Override
	public SpiceTask<Notification_Paged> getNotifications(int offset,
			int limit, String sortField, String sortOrder,
			String filterFieldValue, String searchString,
			INetListener<Notification_Paged> listener) {
		// Both ids narrow the query; paging, sort, filter and search arguments are passed through
		// as given.
		return K1000.getSession().getNotificationsForAlert(mUserId, mAlertId,
				offset, limit, sortField, sortOrder, filterFieldValue,
				searchString, listener);
	}
}
