/*
 * Shows one notification's details and lets the user subscribe to it, unsubscribe from it, or open
 * its recent alerts. Creating the view binds the widgets and builds all click and network
 * listeners. fill stores the notification, sets the texts and decides which subscription button
 * shows. A subscription click sends an enable or disable request for the session's user. On
 * success the matching listener updates the stored flag, swaps the buttons and reports to an
 * EventListener. fill must run before any click, since every action reads the stored notification.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.AlertSummariesForNotificationActivity;
import com.selnenia.kace.k1mobile.domain.Notification;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class NotificationDetailFragment extends
    AbstractEntityFragment<Notification, NotificationDetailFragment.EventListener> {

  /**
   * Prefix that places the key strings below under this class's name.
   */
  private static final String BASE = "com.selnenia.kace.k1mobile.fragments.alert.NotificationDetailFragment.";
  private static final String REQUEST_CODE = BASE + "RequestCode";

  // Result Codes
  public static final String RESULT_CODE = BASE + "ResultCode";
  /**
   * sendResult matches on these two codes and ignores any other value.
   */
  public static final int RESULT_SUBSCRIBE_NOTIFICATION   = 0;
  public static final int RESULT_UN_SUBSCRIBE_NOTIFICATION = 1;


  ///////////////////////////////////////////////////////////////////////////
  // View Binding
  ///////////////////////////////////////////////////////////////////////////

  @BindView(R.id.notification_name)        ValueItemView notification_name;
  @BindView(R.id.notification_frequency)   ValueItemView notification_frequency;
  @BindView(R.id.notification_description) ValueItemView notification_description;
  @BindView(R.id.notification_next_run)    ValueItemView notification_next_run;

  @BindView(R.id.notification_subscribe)   Button notification_subscribe;
  @BindView(R.id.notification_un_subscribe) Button notification_un_subscribe;
  @BindView(R.id.alerts) CountValueItemView alerts;

  ///////////////////////////////////////////////////////////////////////////
  // Fragment Lifecycle & Creation
  ///////////////////////////////////////////////////////////////////////////

  Notification notification = null;

  @Override
  protected View onCreateDetailView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_notification_detail, container, false);
    ButterKnife.bind(this, view);

    // The alerts row is made actionable and active with an empty value; clicking it opens the
    // recent alerts screen.
    alerts.setActionable(true);
    alerts.setValue("");
    alerts.setActive(true);

    alerts_listener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        view.requestFocus();
        // Each click handler does nothing while getEventListener() returns null. So no action runs
        // without an attached event listener, even though visitRecentAlerts itself never uses that
        // listener.
        if (getEventListener() != null) {
          visitRecentAlerts();
        }
      }
    };
    alerts.setOnClickListener(alerts_listener);

    subscribe_click_listener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        view.requestFocus();
        if (getEventListener() != null) {
          enableNotificationForUser();
        }
      }
    };
    notification_subscribe.setOnClickListener(subscribe_click_listener);

    un_subscribe_click_listener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        view.requestFocus();
        if (getEventListener() != null) {
          disableNotificationForUser();
        }
      }
    };
    notification_un_subscribe.setOnClickListener(un_subscribe_click_listener);

    // The net listeners are built here because they need the activity and string resources. An
    // enable or disable call made before view creation would pass a null listener to execute.
    subscribe_net_listener = new OnNetUIListener<Boolean>(getActivity(), OnNetListener.Timeout.DETECT, true, getString(R.string.notification_subscribing)) {
      @Override
      protected void onNetUISuccess(final Boolean isEnabledForUser) {
        // Stores the Boolean the server returned, so a false result shows the subscribe button
        // again.
        notification.isEnabledForUser = isEnabledForUser;
        updateSubscriptionStatus();
        sendResult(RESULT_SUBSCRIBE_NOTIFICATION);
      }
    };

    un_subscribe_net_listener = new OnNetUIListener<Boolean>(getActivity(), OnNetListener.Timeout.DETECT, true, getString(R.string.notification_un_subscribing)) {
      @Override
      protected void onNetUISuccess(final Boolean result) {
        // Sets the flag to false whatever value the server returned.
        notification.isEnabledForUser = false;
        updateSubscriptionStatus();
        sendResult(RESULT_UN_SUBSCRIBE_NOTIFICATION);
      }
    };

    return view;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Entity fill
  ///////////////////////////////////////////////////////////////////////////

  @Override
  protected void fill(Notification notification) {
    // Kept for the click actions and sendResult, which all read this field rather than taking a
    // parameter.
    this.notification = notification;
    notification_name.setValue(notification.title);
    notification_frequency.setValue(Notification.Frequency.getFriendlyName(notification.frequency));
    notification_next_run.setValue(notification.dateNextRun);
    notification_description.setValue(notification.notes);
    updateSubscriptionStatus();
  }


  ///////////////////////////////////////////////////////////////////////////
  // launching other activities
  ///////////////////////////////////////////////////////////////////////////

  public void visitRecentAlerts() {
    // Passes the notification's id and name to the alert list activity's factory method.
    startActivity(AlertSummariesForNotificationActivity.CreateAppropriate(getActivity(), notification.id, notification.name));
  }

  ///////////////////////////////////////////////////////////////////////////
  // RPC Invocation for Subscribing Alerts
  ///////////////////////////////////////////////////////////////////////////

  public void updateSubscriptionStatus() {
    // Exactly one of the two buttons is visible. For example, when enabled is true, subscribe is
    // hidden and unsubscribe is shown.
    if (notification.getIsEnabledForUser()) {
      notification_subscribe.setVisibility(View.GONE);
      notification_un_subscribe.setVisibility(View.VISIBLE);
    } else {
      notification_un_subscribe.setVisibility(View.GONE);
      notification_subscribe.setVisibility(View.VISIBLE);
    }
  }

  public void enableNotificationForUser() {
    // The session call gets null where the alert list holder passes its net listener. Here the
    // result reaches subscribe_net_listener only through execute.
    SpiceTask task = K1000.getSession().enableNotificationForUser(K1000.getSessionInfo().user.id, notification.id, null);
    getSpiceManager().execute(task, task.getSpiceKey(), -1L, subscribe_net_listener);
  }

  public void disableNotificationForUser() {
    SpiceTask task = K1000.getSession().disableNotificationForUser(K1000.getSessionInfo().user.id, notification.id, null);
    getSpiceManager().execute(task, task.getSpiceKey(), -1L, un_subscribe_net_listener);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Listeners
  ///////////////////////////////////////////////////////////////////////////

  View.OnClickListener alerts_listener;
  View.OnClickListener subscribe_click_listener;
  OnNetUIListener<Boolean> subscribe_net_listener;
  View.OnClickListener un_subscribe_click_listener;
  OnNetUIListener<Boolean> un_subscribe_net_listener;

  protected void sendResult(int result_code) {
    EventListener e_listener = getEventListener();
    // Falls back to the hosting activity when no event listener is set and the activity implements
    // EventListener; with neither, the result is dropped.
    if(e_listener == null && getActivity() instanceof EventListener) {
      e_listener = (EventListener) getActivity();
    }

    if(e_listener != null) {
      // For example, a result_code of 1 calls onNotificationUnSubscribed with the stored
      // notification.
      if (result_code == RESULT_SUBSCRIBE_NOTIFICATION) {
        e_listener.onNotificationSubscribed(notification);
      } else if (RESULT_UN_SUBSCRIBE_NOTIFICATION == result_code) {
        e_listener.onNotificationUnSubscribed(notification);
      }
    }
  }

  /**
   * Subscription callbacks added on top of the base fragment's listener contract.
   */
  public interface EventListener extends AbstractEntityFragment.EventListener {
    void onNotificationSubscribed(Notification notification);

    void onNotificationUnSubscribed(Notification notification);
  }

}
