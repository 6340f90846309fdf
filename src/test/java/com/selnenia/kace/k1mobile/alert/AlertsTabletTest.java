/*
 * With a large landscape configuration, the alert and notification list activities show the chosen
 * item's detail in a pane inside the same activity. Actions taken in that pane reach the Appliance
 * server just as they do from a separate detail screen.
 */
package com.selnenia.kace.k1mobile.alert;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.AlertSummariesActivityMD;
import com.selnenia.kace.k1mobile.activities.alert.NotificationsForUserActivityMD;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a tablet the alert and notification lists show the selected one beside them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-large-land")
public class AlertsTabletTest extends ScreenTestSupport {


    @Test
    public void alertDetailBesideTheListIsDismissedThere() {
        AdminHomeActivity home = loginAs("admin", "admin");
        home.findViewById(AdminHomeActivity.BUTTON_ID_MONITORING).performClick();
        AlertSummariesActivityMD md = follow(nextStarted());
        tap(rows(md, 3), R.id.alert_message, "Disk C: below 10% free");
        View pane = md.findViewById(R.id.detailFragmentContainer);
        // The pane fills in after its request returns, so the test waits until the repeat count
        // has appeared and reads "1" before using the pane's buttons.
        waitFor(() -> pane.findViewById(R.id.alert_repeat_count) != null && "1".equals(text(pane, R.id.alert_repeat_count)));
        pane.findViewById(R.id.alert_dismiss).performClick();
        // After the dismissal, the list is expected to hold two rows instead of three.
        rows(md, 2);
        // Exactly one PUT for alert 2 shows that the pane sent a single dismissal, to the selected
        // alert.
        assertEquals(1, sent("PUT", "/api/v2/alert/2"));
    }

    @Test
    public void notificationDetailBesideTheListIsEnabledThere() throws Exception {
        NotificationsForUserActivityMD md = NotificationsTest.subscriptions();
        tap(rows(md, 2), R.id.notification_title, "Workstation warnings");
        View pane = md.findViewById(R.id.detailFragmentContainer);
        // The subscribe button appears only after the detail loads, so the test waits for it to
        // exist and be shown before clicking.
        waitFor(() -> pane.findViewById(R.id.notification_subscribe) != null && pane.findViewById(R.id.notification_subscribe).isShown());
        pane.findViewById(R.id.notification_subscribe).performClick();
        // The unsubscribe button being shown confirms that the enable call completed in the pane.
        waitFor(() -> pane.findViewById(R.id.notification_un_subscribe).isShown());
        // The Appliance's user list for notification 2 afterwards reads [3,1].
        assertEquals("[3,1]", NotificationsTest.users(2));
    }
}
