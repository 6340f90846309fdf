/*
 * Covers the alert screens an admin reaches from the home screen's Monitoring button, checked
 * against the Appliance's data and its request log. A push message sets the badge count on that
 * button, and leaving the list clears it. From a detail screen the user can dismiss the alert,
 * open its device and notification, and start a ticket in a chosen queue. Lists filtered by device
 * and by notification show only matching alerts. An end user's home screen has no Monitoring
 * button.
 */
package com.selnenia.kace.k1mobile.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.AlertDetailActivity;
import com.selnenia.kace.k1mobile.activities.alert.AlertSummariesActivity;
import com.selnenia.kace.k1mobile.activities.alert.AlertSummariesForDeviceActivity;
import com.selnenia.kace.k1mobile.activities.alert.AlertSummariesForNotificationActivity;
import com.selnenia.kace.k1mobile.activities.alert.NotificationsForAlertActivity;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.NewTicketActivity;
import com.selnenia.kace.k1mobile.domain.AlertDetail;
import com.selnenia.kace.k1mobile.notifications.GCMIntentService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import appliance.Appliance;

/** Alerts: the list from home's Monitoring button, its badge, search, detail and dismissal. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest extends ScreenTestSupport {

    /**
     * Logs in as admin, taps Monitoring and starts the alert list from the intent that tap
     * produced.
     */
    static AlertSummariesActivity alerts() {
        AdminHomeActivity home = loginAs("admin", "admin");
        home.findViewById(AdminHomeActivity.BUTTON_ID_MONITORING).performClick();
        return follow(nextStarted());
    }

    /**
     * Waits for a row with that message to load, taps it and opens the detail screen. Because the
     * detail loads by request, it also waits until the detail shows the same message before
     * returning.
     */
    static AlertDetailActivity detail(Activity list, String message) {
        ListView l = list.findViewById(android.R.id.list);
        waitFor(() -> row(l, R.id.alert_message, message) >= 0);
        tap(l, R.id.alert_message, message);
        AlertDetailActivity d = open(nextStarted());
        waitFor(() -> text(d.findViewById(R.id.alert_message).getRootView(), R.id.alert_message).equals(message));
        return d;
    }

    @Test
    public void monitoringOpensTheAlertsWithTheBadgeAndSearch() {
        // A push of type monitor_query with count 2 is handled before login, so the home screen
        // built afterwards shows 2 on its badge.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "monitor_query")
                .putExtra("query", "1").putExtra("count", "2").putExtra("serial", "K1SN-0001").putExtra("title", "Critical server alerts");
        Robolectric.buildIntentService(GCMIntentService.class, push).handleIntent();
        AdminHomeActivity home = loginAs("admin", "admin");
        ViewGroup monitoring = home.findViewById(AdminHomeActivity.BUTTON_ID_MONITORING);
        // The badge is taken as the Monitoring button's last child view.
        TextView badge = (TextView) monitoring.getChildAt(monitoring.getChildCount() - 1);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        monitoring.performClick();
        // The list is built through a kept controller, not follow, so the test can later pause and
        // stop it.
        ActivityController<AlertSummariesActivity> c = Robolectric.buildActivity(AlertSummariesActivity.class, nextStarted()).setup();
        ListView l = rows(c.get(), 3);
        assertEquals("Agent reconnected", text(l.getChildAt(0), R.id.alert_message));
        assertEquals("MAC-JDOE", text(l.getChildAt(0), R.id.alert_device_name));
        assertEquals("3 Items", text(c.get().getWindow().getDecorView(), R.id.count_text));
        SearchView search = (SearchView) shadowOf(c.get()).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // Submitting "disk" filters the three alerts down to the one whose message contains it.
        search.setQuery("disk", true);
        l = rows(c.get(), 1);
        assertEquals("Disk C: below 10% free", text(l.getChildAt(0), R.id.alert_message));

        // Leaving the alerts clears the count the badge shows.
        c.pause().stop();
        // Advancing the clock 100 ms lets delayed main-looper work run after the stop, and it is
        // this work that hides the badge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void detailLinksToTheDeviceAndNotificationsAndMakesATicket() {
        AlertDetailActivity d = detail(alerts(), "CPU above 95% for 10 minutes");
        assertEquals("3", text(d.getWindow().getDecorView(), R.id.alert_repeat_count));

        d.findViewById(R.id.alert_device_name).performClick();
        Intent machine = nextStarted();
        assertEquals(MachineActivity.class.getName(), machine.getComponent().getClassName());
        // The device screen receives entity id 3 in its extras.
        assertEquals(3L, machine.getLongExtra("EntityID", 0));

        d.findViewById(R.id.alert_notification).performClick();
        NotificationsForAlertActivity n = follow(nextStarted());
        assertEquals("Critical server alerts", text(rows(n, 1).getChildAt(0), R.id.notification_title));

        // Closing the queue dialog without a choice (back, or a tap outside) opens nothing.
        d.findViewById(R.id.alert_create_ticket).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Cancelling stands for back or a tap outside the dialog. The idle lets any follow-up run,
        // and the checks show that no activity started and that neither queue path was requested.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(0, sent("GET", "/queues/0/") + sent("GET", "/queue/0/"));

        d.findViewById(R.id.alert_create_ticket).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog queues = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists two queues. Picking index 1 passes queue id 2 and its name to the new
        // ticket screen, together with alert 1's detail.
        assertEquals(2, queues.getListView().getCount());
        shadowOf(queues).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent ticket = nextStarted();
        assertEquals(NewTicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(2L, ticket.getLongExtra("QueueID", 0));
        assertEquals("Facilities", ticket.getStringExtra("QueueName"));
        assertEquals(1L, (long) ((AlertDetail) ticket.getSerializableExtra("AlertDetail")).id);
    }

    @Test
    public void dismissFromTheListRowAndFromTheDetail() throws Exception {
        AlertSummariesActivity list = alerts();
        ListView l = rows(list, 3);
        // The first row, "Agent reconnected", is alert 3. Dismissing it from the row removes it,
        // leaving two rows, and sends one PUT for that id.
        l.getChildAt(0).findViewById(R.id.alert_dismiss).performClick();
        l = rows(list, 2);
        assertEquals(1, sent("PUT", "/api/v2/alert/3"));

        AlertDetailActivity d = detail(list, "CPU above 95% for 10 minutes");
        d.findViewById(R.id.alert_dismiss).performClick();
        // A successful dismissal finishes the detail screen, hides its dismiss and ticket buttons,
        // and returns id 1 in the result. The Appliance then records alert 1 as acknowledged.
        waitFor(d::isFinishing);
        assertEquals(View.GONE, d.findViewById(R.id.alert_dismiss).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.alert_create_ticket).getVisibility());
        assertEquals(1L, shadowOf(d).getResultIntent().getLongExtra(AlertDetailActivity.DATA_DISMISS_ID, 0));
        assertEquals(1, Appliance.data().getJSONArray("alerts").getJSONObject(0).getInt("ACKNOWLEDGED"));
    }

    @Test
    public void aDismissTheApplianceRefusesLeavesTheAlertOpen() throws Exception {
        AlertDetailActivity d = detail(alerts(), "Agent reconnected");
        // Emptying the Appliance's alerts makes the dismissal of alert 3 fail on the server side.
        Appliance.set("alerts", "[]");
        d.findViewById(R.id.alert_dismiss).performClick();
        waitFor(() -> sent("PUT", "/alert/3") == 1);
        // The extra second gives the failed reply time to be handled. The screen must then still
        // be open and its dismiss button still visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(d.isFinishing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.alert_dismiss).getVisibility());
    }

    @Test
    public void alertsForAMachineAndForANotification() {
        // The device screen's alert list contains only this disk alert. The notification's alert
        // list contains two alerts, in the order asserted below.
        AlertDetailActivity d = detail(alerts(), "Disk C: below 10% free");
        d.findViewById(R.id.alert_device_name).performClick();
        MachineActivity m = open(nextStarted());
        waitFor(() -> m.findViewById(R.id.alerts) != null && m.findViewById(R.id.alerts).isShown());
        m.findViewById(R.id.alerts).performClick();
        AlertSummariesForDeviceActivity forDevice = follow(nextStarted());
        assertEquals("Disk C: below 10% free", text(rows(forDevice, 1).getChildAt(0), R.id.alert_message));

        d.findViewById(R.id.alert_notification).performClick();
        NotificationsForAlertActivity n = follow(nextStarted());
        tap(rows(n, 2), R.id.notification_title, "Workstation warnings");
        Activity nd = open(nextStarted());
        waitFor(() -> nd.findViewById(R.id.alerts) != null && nd.findViewById(R.id.alerts).isShown());
        nd.findViewById(R.id.alerts).performClick();
        AlertSummariesForNotificationActivity forNotification = follow(nextStarted());
        ListView l = rows(forNotification, 2);
        assertEquals("Agent reconnected", text(l.getChildAt(0), R.id.alert_message));
        assertEquals("Disk C: below 10% free", text(l.getChildAt(1), R.id.alert_message));
    }

    @Test
    public void anEndUserGetsNoMonitoring() {
        // An end user's home screen has no Monitoring button, so the lookup returns null.
        AdminHomeActivity home = loginAs("jdoe", "jdoe");
        assertNull(home.findViewById(AdminHomeActivity.BUTTON_ID_MONITORING));
    }
}
