/*
 * Drives the app from its start screen through login and settings into the notification
 * subscriptions list, then turns subscriptions on and off from a detail screen and from a list
 * row. After each change it reads the appliance's notification data back to check the stored
 * subscribers. subscriptions() first accepts the license and runs the push registration service by
 * hand, and only then logs in and navigates, so the settings screen finds registration already
 * done. The ScreenTestSupport helpers rows, tap, open and text wait for the screens' asynchronous
 * loads before the test reads any views.
 */
package com.selnenia.kace.k1mobile.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.InitialActivity;
import com.selnenia.kace.k1mobile.activities.alert.NotificationDetailActivity;
import com.selnenia.kace.k1mobile.activities.alert.NotificationsForUserActivity;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.settings.SettingsActivity;
import com.selnenia.kace.k1mobile.notifications.GCMRegistrationService;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appliance.Appliance;

/** Notification subscriptions of the user: list, detail, enable and disable. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends ScreenTestSupport {


    /** The user ids subscribed to the stand-in's notification. */
    static String users(int notification) throws Exception {
        // Notifications are numbered from 1, so notification n is array element n-1. The users
        // array is returned as compact JSON text: users(2) gives "[3]" before the subscribe below
        // and "[3,1]" after it.
        JSONArray u = Appliance.data().getJSONArray("notifications").getJSONObject(notification - 1).getJSONArray("users");
        return u.toString();
    }

    /**
     * The returned activity is whatever the subscriptions preference starts, and the caller names
     * its type through T.
     */
    static <T extends Activity> T subscriptions() {
        // The app's start registers for push, which the notification settings need.
        Preferences.getInstance().agreeToLicense();
        // setup() takes the start screen through create, start and resume. The nextStarted() call
        // below fetches the intent it started, and that intent is dropped rather than followed.
        Robolectric.buildActivity(InitialActivity.class).setup();
        nextStarted();
        Intent i;
        // Robolectric records started services without running them. This loop drains every
        // recorded start, and only the registration service is built and given one start command
        // (flags 0, start id 1); any other service intent is discarded.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(GCMRegistrationService.class.getName())) {
                Robolectric.buildService(GCMRegistrationService.class, i).create().startCommand(0, 1);
            }
        }
        AdminHomeActivity home = loginAs("admin", "admin");
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        SettingsActivity s = follow(nextStarted());
        // The preferences live in a PreferenceFragment inside fragmentContainer. Clicking the
        // "notification_subscriptions" preference acts as a tap, and it starts the screen that
        // follow() opens.
        PreferenceFragment f = (PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        f.findPreference("notification_subscriptions").performClick(f.getPreferenceScreen());
        return follow(nextStarted());
    }

    @Test
    public void subscriptionsFromSettingsAreEnabledAndDisabledInDetailAndList() throws Exception {
        NotificationsForUserActivity list = subscriptions();
        // rows() waits until the adapter holds exactly two items and both child views exist, so
        // getChildAt(0) and getChildAt(1) are not null.
        ListView l = rows(list, 2);
        View critical = l.getChildAt(0), workstation = l.getChildAt(1);
        assertEquals("Critical server alerts", text(critical, R.id.notification_title));
        assertEquals(View.VISIBLE, critical.findViewById(R.id.notification_subscribed).getVisibility());
        assertEquals(View.VISIBLE, workstation.findViewById(R.id.notification_un_subscribed).getVisibility());

        tap(l, R.id.notification_title, "Workstation warnings");
        NotificationDetailActivity d = open(nextStarted());
        // The detail screen fills in after a delay, so the name is polled rather than read once.
        waitFor(() -> "Workstation warnings".equals(text(d.getWindow().getDecorView(), R.id.notification_name)));
        // While the user is not subscribed, only the subscribe button shows.
        assertEquals(View.GONE, d.findViewById(R.id.notification_un_subscribe).getVisibility());
        d.findViewById(R.id.notification_subscribe).performClick();
        waitFor(() -> d.findViewById(R.id.notification_un_subscribe).getVisibility() == View.VISIBLE);
        // Subscribing appends id 1 after the existing subscriber 3 on the appliance.
        assertEquals("[3,1]", users(2));
        // The detail screen sets a result carrying the subscription id, and the calling list can
        // read it when it comes back.
        assertTrue(shadowOf(d).getResultIntent().hasExtra(NotificationDetailActivity.DATA_SUBSCRIBE_ID));
        d.findViewById(R.id.notification_un_subscribe).performClick();
        waitFor(() -> d.findViewById(R.id.notification_subscribe).getVisibility() == View.VISIBLE);
        assertEquals("[3]", users(2));

        // The list row's swipe button changes the subscription on the appliance too.
        critical.findViewById(R.id.notification_un_subscribe).performClick();
        // Unsubscribing through the row removes the only subscriber of notification 1, which
        // leaves an empty array.
        waitFor(() -> critical.findViewById(R.id.notification_un_subscribed).getVisibility() == View.VISIBLE);
        assertEquals("[]", users(1));
    }
}
