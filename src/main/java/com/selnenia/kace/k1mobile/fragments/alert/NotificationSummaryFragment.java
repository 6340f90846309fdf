/*
 * Shows the list of notifications, one swipeable row per item, and lets the user turn each one on
 * or off for the signed-in user. onCreateListItemFactory returns a HolderFactory, which inflates
 * item_notification_summary rows and wraps each in a NotificationHolder. fill stores the
 * Notification and draws its title, frequency and subscription icons. Either swipe button sends an
 * enable or disable request through the spice manager. The holder changes the stored flag and
 * redraws its icons and buttons only in the success callback.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.Notification;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * A fragment to display a list of notifications
 *
 */
public class NotificationSummaryFragment extends AbstractEntityListFragment<Notification> {

	// ===========================================================
	// Inner Classes
	// ===========================================================

	public class NotificationHolder implements ListAdapterHolderFactory.Holder<Notification> {

		/**
		 * Set by fill and null until then. onToggleSubscription and setEnableForUser read it, so
		 * both need fill to have run first.
		 */
		private Notification notification = null;

		@BindView(R.id.notification_title) TextView notification_title;
		@BindView(R.id.notification_frequency) TextView notification_frequency;

		@BindView(R.id.notification_subscribed) ImageView notification_subscribed;
		@BindView(R.id.notification_un_subscribed) ImageView notification_un_subscribed;
		@BindView(R.id.notification_subscribe) Button notification_subscribe;
		@BindView(R.id.notification_un_subscribe) Button notification_un_subscribe;

		@BindView(R.id.swipe_layout)
		SwipeLayout swipe_layout;

		/**
		 * Kept so that updateSubscriptionStatus can invalidate the row after it changes
		 * visibilities.
		 */
		private View item_view;

		public NotificationHolder(View item_view) {
			this.item_view = item_view;
			// Must run before the lines below, because they use the bound views.
			ButterKnife.bind(this, item_view);

			swipe_layout.setShowMode(SwipeLayout.ShowMode.LayDown);
			swipe_layout.setShowMode(SwipeLayout.ShowMode.PullOut);

			notification_subscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onToggleSubscription();
				}
			});

			notification_un_subscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onToggleSubscription();
				}
			});

			// Starting state until fill runs: the subscribe button is shown and the unsubscribe
			// button is hidden. The first fill replaces this through updateSubscriptionStatus.
			notification_subscribed.setVisibility(View.GONE);
			notification_subscribe.setVisibility(View.VISIBLE);
			notification_un_subscribe.setVisibility(View.GONE);
		}

		/**
		 * Both swipe buttons call this. It sends the flipped flag, and the row is redrawn once the
		 * server answers.
		 */
		public void onToggleSubscription() {
			Toast.makeText(getActivity(), "Toggle Subscription", Toast.LENGTH_SHORT).show();

			// Close the swipe toolbar
			swipe_layout.close();

			// Nothing local changes here. While the request is pending, the stored flag keeps its
			// old value, so a second tap sends the same request again.
			setEnableForUser(! notification.getIsEnabledForUser());
		}

		@Override
		public void setLoading() {
			// Only the texts are cleared. Icon and button visibility keep whatever the previous
			// fill set.
			notification_title.setText("");
			notification_frequency.setText("");
		}

		@Override
		public void fill(Notification notification) {
			this.notification = notification;

			notification_title.setText(this.notification.title);
			notification_frequency.setText(Notification.Frequency.getFriendlyName(this.notification.frequency));

			updateSubscriptionStatus();
		}

		public void updateSubscriptionStatus() {
			// A subscribed notification shows the subscribed icon and the unsubscribe button.
			// Otherwise the row shows the un-subscribed icon and the subscribe button. After this
			// runs, exactly one icon and one button are visible.
			if (this.notification.getIsEnabledForUser()) {
				notification_subscribed.setVisibility(View.VISIBLE);
				notification_un_subscribed.setVisibility(View.GONE);

				notification_subscribe.setVisibility(View.GONE);
				notification_un_subscribe.setVisibility(View.VISIBLE);
			} else {
				notification_subscribed.setVisibility(View.GONE);
				notification_un_subscribed.setVisibility(View.VISIBLE);

				notification_subscribe.setVisibility(View.VISIBLE);
				notification_un_subscribe.setVisibility(View.GONE);
			}
			item_view.invalidate();
		}

		public void setEnableForUser(final boolean enable) {
			// The anonymous listener captures enable, so the success callback knows which request
			// it is answering.
			OnNetUIListener<Boolean> onNetUIListener = new OnNetUIListener<Boolean>(getActivity(), OnNetListener.Timeout.DETECT) {

				@Override
				protected void onNetUISuccess(Boolean result) {
					// Stores enable && result. Enabling with result true stores true, and enabling
					// with result false stores false. Disabling always stores false, whatever the
					// server returns.
					NotificationHolder.this.notification.setIsEnabledForUser(enable && result);

					updateSubscriptionStatus();
				}

			};

			SpiceTask spiceTask = null;
			if (enable) {
				// Both branches pass the signed-in user's id from K1000.getSessionInfo() and this
				// row's notification id as longs, with null as the third argument.
				spiceTask = K1000.getSession().enableNotificationForUser(K1000.getSessionInfo().user.id.longValue(), notification.id.longValue(), null);
			} else {
				spiceTask = K1000.getSession().disableNotificationForUser(K1000.getSessionInfo().user.id.longValue(), notification.id.longValue(), null);
			}
			// Runs the task under its own spice key and hands the outcome to onNetUIListener.
			getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), -1L, onNetUIListener);
		}
	}

	/**
	 * Supplies the list's rows: getNewItemView inflates a row and getNewHolder wraps a row view in
	 * a NotificationHolder.
	 */
	private class HolderFactory implements ListAdapterHolderFactory<Notification> {

		@Override
		public Holder<Notification> getNewHolder(View itemView) {
			return new NotificationHolder(itemView);
		}

		@Override
		public View getNewItemView(ViewGroup parent) {
			// With attachToRoot false, parent only supplies layout parameters, and the returned
			// view is not added to it here.
			return getActivity().getLayoutInflater().inflate(R.layout.item_notification_summary, parent, false);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Paints the whole list view with the light background colour through VersionDependent.
		VersionDependent.setViewBackground(view, getActivity(), R.color.light_background);

		return view;
	}

	@Override
	public com.selnenia.kace.common.ui.ListAdapterHolderFactory<Notification> onCreateListItemFactory() {
		// Returns a new factory on each call. It is an inner class, so its methods reach this
		// fragment's getActivity().
		return new HolderFactory();
	}
}
