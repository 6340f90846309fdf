/*
 * Tablet (MD) list of the notifications for a given user id, started through
 * NotificationsForUserActivity.CreateAppropriate on tablets. The id and name travel as extras.
 * onCreate stores them before the base class setup, and getNotifications queries by the stored id.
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

public class NotificationsForUserActivityMD extends
		AbstractNotificationSummariesActivityMD {

	/**
	 * Defaults to -1 until onCreate reads the "Id" extra.
	 */
	private Long mId = -1L;
	private String mName = "";

	public static Intent Create(Context c, Long id, String name) {
		Intent intent = new Intent(c, NotificationsForUserActivityMD.class);
		intent.putExtra("Id", id);
		intent.putExtra("Name", name);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras must be read before super.onCreate so the fields are set during the base
		// class setup.
		mId = this.getIntent().getLongExtra("Id", -1);

		mName = this.getIntent().getStringExtra("Name");
		super.onCreate(savedInstanceState);
		// The title goes on the master pane through setMasterTitle instead of setTitle.
		setMasterTitle(getString(R.string.notifications_for_user_title) + " '"
				+ mName + "'");
	}

	@Override
	public SpiceTask<Notification_Paged> getNotifications(int offset,
			int limit, String sortField, String sortOrder,
			String filterFieldValue, String searchString,
			INetListener<Notification_Paged> listener) {
		// Paging, sort, filter and search arguments pass through unchanged; only the user id comes
		// from this activity.
		return K1000.getSession().getNotificationsForUser(mId, offset, limit,
				sortField, sortOrder, filterFieldValue, searchString, listener);
	}

}
