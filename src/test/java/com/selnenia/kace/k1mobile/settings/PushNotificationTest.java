/*
 * Exercises push notifications from registration at login through to tapping them. push builds a
 * receive intent carrying the extras the app reads. deliver broadcasts it, waits for a service to
 * be started, runs it and waits for a notification with the given id. tap follows the
 * notification's saved intent and skips past home screens. The single test checks the device
 * record on the server, a ticket message opening the ticket screen, and alert messages adding
 * their counts to the home badge.
 */
package com.selnenia.kace.k1mobile.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selnenia.kace.common.ui.BadgeView;

import com.selnenia.kace.k1mobile.activities.alert.AlertSummariesForNotificationActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.notifications.GCMIntentService;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appliance.Appliance;

/** Push registration after login, delivered messages as notifications, tapping them. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends CfgSupport {

    /**
     * The id goes under idKey, and the title joins type and id, so push("ticket_status", "ticket",
     * "2") gives "ticket_status 2".
     */
    static Intent push(String type, String idKey, String id) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.selnenia.kace.k1mobile")
                .putExtra("type", type).putExtra(idKey, id).putExtra("title", type + " " + id).putExtra("count", "3")
                .putExtra("org", "1").putExtra("user", "admin").putExtra("serial", "K1SN-0001");
    }

    /** Delivers a message the way Google's push service does, and returns the notification it made. */
    static Notification deliver(Intent message, int id) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver starts a service rather than notifying directly, hence the wait for a
        // started service before running it.
        app.sendOrderedBroadcast(message, null);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedServices();
        // The ids the test passes match the ticket or query id in the message, such as 2 for
        // ticket 2.
        waitFor(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    /** Taps the notification and returns the screen the app opens over its home screen. */
    static Intent tap(Notification n) {
        follow(shadowOf(n.contentIntent).getSavedIntent());
        Intent next;
        do {
            next = nextStarted();
        } while (next.getComponent().getClassName().contains(".home."));
        return next;
    }

    @Test
    public void loginRegistersThePushTokenAndMessagesOpenTheTicketOrTheAlerts() throws Exception {
        Intent home = startAndLogin("admin", "admin");
        runStartedServices();
        waitFor(() -> !Preferences.getInstance().getGcmRegistrationID().isEmpty()); // the service works on its own thread
        String token = Preferences.getInstance().getGcmRegistrationID();
        waitFor(() -> Appliance.data().optJSONObject("outside").optJSONObject("devices").has(token));
        JSONObject device = Appliance.data().getJSONObject("outside").getJSONObject("devices").getJSONObject(token);
        assertEquals("admin", device.getString("user"));
        assertEquals("K1SN-0001", device.getString("serial"));
        // The stored value is the string "false", because admin logs in as an administrator and
        // not as an end user.
        assertEquals("false", device.getString("end_user"));

        Notification ticket = deliver(push("ticket_status", "ticket", "2"), 2);
        assertEquals("ticket_status 2", ticket.extras.getString(Notification.EXTRA_TITLE));
        Intent opened = tap(ticket);
        assertEquals(ExistingTicketActivity.class.getName(), opened.getComponent().getClassName());

        Notification alert = deliver(push("monitor_query", "query", "1"), 1);
        // The count is kept per appliance serial.
        assertEquals(3, Preferences.getInstance().getMonitoringAlertsCount("K1SN-0001"));
        Activity homeScreen = follow(home);
        // find returns the first BadgeView in the home screen's view tree.
        BadgeView badge = find(homeScreen.getWindow().getDecorView(), BadgeView.class);
        assertEquals("3", badge.getText().toString());
        // A second query with count 2 adds to the 3 already held, so the badge reaches 5; it
        // updates asynchronously, hence the wait.
        deliver(push("monitor_query", "query", "4").putExtra("count", "2"), 4);
        waitFor(() -> badge.getText().toString().equals("5"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The first alert notification is tapped only now, after the home screen was followed.
        opened = tap(alert);
        assertEquals(AlertSummariesForNotificationActivity.class.getName(), opened.getComponent().getClassName());

        // A message without a type is passed over.
        Robolectric.buildIntentService(GCMIntentService.class, push(null, "ticket", "3")).create().handleIntent();
    }
}
