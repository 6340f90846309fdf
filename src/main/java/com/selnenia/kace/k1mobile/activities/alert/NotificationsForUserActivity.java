/*
 * Phone-layout list of the notifications for a given user id rather than the session's own user.
 * The static helpers pick this class or NotificationsForUserActivityMD by device type. onCreate
 * reads the id and name extras before the base class setup, and getNotifications queries by that
 * id.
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

public class NotificationsForUserActivity extends
		AbstractNotificationSummariesActivity {

	/**
	 * Holds -1 until onCreate reads the "Id" extra.
	 */
	private Long mId = -1L;
	private String mName = "";

	/**
	 * On a tablet this returns the MD variant's Intent with the same id and name.
	 */
	public static Intent CreateAppropriate(Context c, Long id, String name) {
		if (VersionDependent.deviceIsTablet(c))
			return NotificationsForUserActivityMD.Create(c, id, name);
		else
			return Create(c, id, name);
	}

	/**
	 * Returns true only when the Context already matches the variant that CreateAppropriate would
	 * choose on this device.
	 */
	public static boolean AlreadyShowing(Context c) {
		if (VersionDependent.deviceIsTablet(c))
			return (c instanceof NotificationsForUserActivityMD);
		else
			return (c instanceof NotificationsForUserActivity);
	}

	public static Intent Create(Context c, Long id, String name) {
		Intent intent = new Intent(c, NotificationsForUserActivity.class);
		intent.putExtra("Id", id);
		intent.putExtra("Name", name);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so mId is set when the base class setup runs; a missing extra
		// yields -1.
		mId = this.getIntent().getLongExtra("Id", -1);

		mName = this.getIntent().getStringExtra("Name");
		super.onCreate(savedInstanceState);
		// For a user named Pat, the title is the localized prefix followed by " 'Pat'".
		setTitle(getString(R.string.notifications_for_user_title) + " '" + mName
				+ "'");
	}

	@Override
	public SpiceTask<Notification_Paged> getNotifications(int offset,
			int limit, String sortField, String sortOrder,
			String filterFieldValue, String searchString,
			INetListener<Notification_Paged> listener) {
		// The id from the Intent replaces the session user id used by
		// NotificationSummariesActivity.
		return K1000.getSession().getNotificationsForUser(mId, offset, limit,
				sortField, sortOrder, filterFieldValue, searchString, listener);
	}

}
