/*
 * Phone-layout list of the signed-in user's notifications. The static helpers choose between this
 * activity and NotificationSummariesActivityMD by device type, and getNotifications supplies the
 * page query that the base list class runs.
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

public class NotificationSummariesActivity extends
		AbstractNotificationSummariesActivity {

	/**
	 * On a tablet the Intent targets the MD variant, otherwise this class, so callers do not need
	 * to check the device themselves.
	 */
	public static Intent CreateAppropriate(Context c) {
		if (VersionDependent.deviceIsTablet(c))
			return NotificationSummariesActivityMD.Create(c);
		else
			return Create(c);
	}

	/**
	 * Returns true only when the given Context is already the variant that CreateAppropriate would
	 * start on this device, which lets callers skip launching a duplicate.
	 */
	public static boolean AlreadyShowing(Context c) {
		if (VersionDependent.deviceIsTablet(c))
			return (c instanceof NotificationSummariesActivityMD);
		else
			return (c instanceof NotificationSummariesActivity);
	}

	public static Intent Create(Context c) {
		return new Intent(c, NotificationSummariesActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.notifications_title);
	}

	@Override
	public SpiceTask<Notification_Paged> getNotifications(int offset,
			int limit, String sortField, String sortOrder,
			String filterFieldValue, String searchString,
			INetListener<Notification_Paged> listener) {
		// Unlike NotificationsForUserActivity, which takes the user id from its Intent, this
		// always queries for the session's own user.
		return K1000.getSession().getNotificationsForUser(
				K1000.getSessionInfo().user.id, offset, limit, sortField,
				sortOrder, filterFieldValue, searchString, listener);
	}
}
