/*
 * Tablet (MD) list of the signed-in user's notifications. It takes no extras, and getNotifications
 * builds each page query from the session's user id.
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

public class NotificationSummariesActivityMD extends
		AbstractNotificationSummariesActivityMD {

	public static Intent Create(Context c) {
		return new Intent(c, NotificationSummariesActivityMD.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title goes on the master pane through setMasterTitle, where the phone variant uses
		// setTitle.
		setMasterTitle(R.string.notifications_title);
	}

	@Override
	public SpiceTask<Notification_Paged> getNotifications(int offset,
			int limit, String sortField, String sortOrder,
			String filterFieldValue, String searchString,
			INetListener<Notification_Paged> listener) {
		// Same query as the phone variant: offset, limit, sort, filter and search pass through
		// unchanged.
		return K1000.getSession().getNotificationsForUser(
				K1000.getSessionInfo().user.id, offset, limit, sortField,
				sortOrder, filterFieldValue, searchString, listener);
	}

}
