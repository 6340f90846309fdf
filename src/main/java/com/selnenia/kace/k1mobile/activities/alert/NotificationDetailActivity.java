/*
 * Loads one notification for the signed-in user and reports subscription changes back to the
 * activity that started this one. loadEntity builds a network task for the given id, wraps the
 * caller's listener in an OnNetListener and runs the task on the spice manager. handleError shows
 * an error dialog. The fragment reports changes through onNotificationSubscribed or
 * onNotificationUnSubscribed, and each sets RESULT_OK with the notification id under its own extra
 * key, so the caller can tell which change happened.
 */
package com.selnenia.kace.k1mobile.activities.alert;

import android.content.Intent;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.domain.Notification;
import com.selnenia.kace.k1mobile.fragments.alert.NotificationDetailFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class NotificationDetailActivity
		extends
		AbstractEntityActivity<Notification, NotificationDetailFragment.EventListener>
		implements NotificationDetailFragment.EventListener {

	private static final String BASE =
			"com.selnenia.kace.k1mobile.activities.alert.NotificationDetailActivity.";

	/**
	 * Both result keys carry the fully qualified class-name prefix, which keeps them apart from
	 * extras set by other activities.
	 */
	public static final String DATA_UN_SUBSCRIBE_ID = BASE + "un_subscribe_id";
	public static final String DATA_SUBSCRIBE_ID = BASE + "subscribe_id";

	@Override
	protected AbstractEntityFragment<Notification, NotificationDetailFragment.EventListener> createFragment() {
		return new NotificationDetailFragment();
	}

	@Override
	protected void loadEntity(Long id, INetListener<Notification> listener) {
		// The notification is always requested for the session's own user, never for a user passed
		// in.
		Long user =
				K1000.getSessionInfo().user.id;

		// The caller's listener is wrapped in an OnNetListener bound to this activity with timeout
		// detection enabled.
		SpiceTask<Notification> task =
				K1000.getSession()
						.getNotificationForUser(
								user,
								id,
								new OnNetListener<Notification>(
										NotificationDetailActivity.this,
										OnNetListener.Timeout.DETECT, listener));

		// -1: cached results are always treated as expired
		getSpiceManager().execute(task, task.getSpiceKey(),
				-1L, task.getListener());
	}

	@Override
	protected boolean handleError(Throwable e) {
		// Shows an error dialog with an OK button and the throwable. The method then returns true
		// to tell the base class the error was handled here.
		error(R.string.error, R.string.error_loading_notification,
				android.R.string.ok, e, false);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selnenia.kace.k1mobile.fragments.alert.
	 * NotificationDetailFragment.EventListener
	 * #onNotificationSubscribed(com.selnenia.kace.k1mobile.domain.Notification)
	 */
	@Override
	public void onNotificationSubscribed(Notification n) {
		Intent data = new Intent();
		data.putExtra(DATA_SUBSCRIBE_ID,
				n.id);

		// setResult replaces any earlier result. If the user subscribes and then unsubscribes,
		// only the DATA_UN_SUBSCRIBE_ID extra reaches the caller.
		setResult(RESULT_OK,
				data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selnenia.kace.k1mobile.fragments.alert.
	 * NotificationDetailFragment.EventListener
	 * #onNotificationUnSubscribed(com.selnenia.kace.k1mobile.domain.Notification)
	 */
	@Override
	public void onNotificationUnSubscribed(Notification n) {
		Intent data = new Intent();
		data.putExtra(DATA_UN_SUBSCRIBE_ID,
				n.id);

		// The caller must check which of the two keys is present, because both paths return
		// RESULT_OK.
		setResult(RESULT_OK,
				data);
	}
}
