/*
 * Tests the do-not-disturb schedule, which moves between the settings screens and Appliance's
 * outside.dnd entries, keyed by the device's push token. registered logs in and waits until the
 * token is both saved in Preferences and known under outside.devices. seedSchedule writes a
 * schedule directly and schedule reads one back. Settings open through SettingsTest.openSettings
 * and the schedule screen through openSchedule, and each change is checked both on screen and in
 * the stored JSON.
 */
package com.selnenia.kace.k1mobile.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.widget.TimePicker;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.settings.NotificationScheduleActivity;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.preferences.TimePickerPreference;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appliance.Appliance;

/** The do-not-disturb schedule kept by the notification server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationScheduleTest extends CfgSupport {

    /**
     * The local zone offset in the pattern "Z" form, such as +0100, taken once from the current
     * date; seeded times and the timezone field carry it, so "08:30" becomes "08:30 +0100" and the
     * zone becomes "GMT+0100".
     */
    static final String ZONE = new SimpleDateFormat("Z").format(new Date());

    /** Logs in, registers for push and returns the device's token. */
    static String registered() {
        startAndLogin("admin", "admin");
        // Runs the registration service the login started.
        runStartedServices();
        waitFor(() -> !Preferences.getInstance().getGcmRegistrationID().isEmpty()); // the service works on its own thread
        String token = Preferences.getInstance().getGcmRegistrationID();
        // The server keeps schedules by token, so the token also has to be registered there before
        // any schedule is seeded or read.
        waitFor(() -> Appliance.data().optJSONObject("outside").optJSONObject("devices").has(token));
        return token;
    }

    static JSONObject schedule(String token) {
        // Returns null when the token has no schedule; the chain assumes that outside and dnd both
        // exist.
        return Appliance.data().optJSONObject("outside").optJSONObject("dnd").optJSONObject(token);
    }

    static PreferenceFragment openSchedule(PreferenceFragment settings) {
        SettingsTest.click(settings, "notification_schedule");
        Intent i = nextStarted();
        // The sender extra tells the new screen which preference opened it.
        assertEquals("notification_schedule", i.getStringExtra("sender"));
        NotificationScheduleActivity a = follow(i);
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static boolean checked(PreferenceFragment f, String key) {
        return ((TwoStatePreference) f.findPreference(key)).isChecked();
    }

    /** Gives the notification server a schedule for this token, in the form it keeps. */
    static void seedSchedule(String token, int always, String from, String to, String days) {
        // The JSON is built by concatenation, so the token and texts must not contain quotes.
        Appliance.set("outside.dnd." + token, "{\"token\":\"" + token + "\",\"always\":" + always + ",\"from\":\"" + from + " "
                + ZONE + "\",\"to\":\"" + to + " " + ZONE + "\",\"days\":\"" + days + "\",\"timezone\":\"GMT" + ZONE + "\"}");
    }

    @Test
    public void settingsReadTheScheduleSavingSendsItAndAlwaysNotifyDeletesIt() throws Exception {
        String token = registered();
        seedSchedule(token, 0, "08:30", "17:45", "Sun,Sat");
        PreferenceFragment settings = SettingsTest.openSettings();
        // The schedule arrives asynchronously; isNotificationAlwaysOn turning false shows that the
        // seeded schedule has been applied.
        waitFor(() -> !Preferences.getInstance().isNotificationAlwaysOn());
        // Stored from 08:30 to 17:45 on Sun,Sat, the screen shows the reverse: from the stored
        // "to", 05:45 PM, to the stored "from", 08:30 AM, on the weekdays that are not stored.
        assertEquals("From 05:45 PM to 08:30 AM\nMon, Tue, Wed, Thu, Fri",
                settings.findPreference("notification_schedule").getSummary().toString());

        PreferenceFragment f = openSchedule(settings);
        assertFalse(checked(f, "always_notify"));
        assertFalse(checked(f, "enableSUN"));
        assertTrue(checked(f, "enableMON"));
        assertEquals("05:45 PM", f.findPreference("notify_from").getSummary());

        TimePickerPreference from = (TimePickerPreference) f.findPreference("notify_from");
        SettingsTest.click(f, "notify_from");
        TimePicker picker = find(from.getDialog().getWindow().getDecorView(), TimePicker.class);
        picker.setHour(18);
        picker.setMinute(15);
        ((AlertDialog) from.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Setting notify_from to 18:15 changes only the stored "to"; from, days and always stay as
        // seeded, which confirms the reversed mapping.
        waitFor(() -> schedule(token).optString("to").startsWith("18:15"));
        assertTrue(schedule(token).getString("from").startsWith("08:30"));
        assertEquals("Sun,Sat", schedule(token).getString("days"));
        assertEquals(0, schedule(token).getInt("always"));
        assertEquals("06:15 PM", f.findPreference("notify_from").getSummary());

        SettingsTest.click(f, "always_notify");
        // Turning always_notify on deletes the stored schedule and disables the weekday switches.
        waitFor(() -> schedule(token) == null);
        assertFalse(f.findPreference("enableMON").isEnabled());
    }

    @Test
    public void noWeekdayChosenMeansAlwaysNotifyAndTheWeekdaysComeBack() throws Exception {
        String token = registered();
        PreferenceFragment settings = SettingsTest.openSettings();
        // Waits until the settings screen has asked the server for a schedule before the schedule
        // screen is opened.
        waitFor(() -> Appliance.outsideRequests().stream().anyMatch(r -> r.optString("path").endsWith("/dnd")));
        PreferenceFragment f = openSchedule(settings);
        assertTrue(checked(f, "always_notify"));
        SettingsTest.click(f, "always_notify");
        // Turning always_notify off creates a schedule.
        waitFor(() -> schedule(token) != null);
        for (String day : new String[] {"MON", "TUE", "WED", "THU", "FRI"}) {
            SettingsTest.click(f, "enable" + day);
        }
        // Once all five weekdays are switched off, the app falls back to always_notify and deletes
        // the schedule.
        assertTrue(checked(f, "always_notify"));
        waitFor(() -> schedule(token) == null);

        SettingsTest.click(f, "always_notify");
        // Turning always_notify off again restores Mon to Fri, so the stored days are the
        // remaining Sun,Sat.
        assertTrue(checked(f, "enableMON") && checked(f, "enableFRI") && !checked(f, "enableSUN"));
        waitFor(() -> schedule(token) != null && schedule(token).optString("days").equals("Sun,Sat"));
    }

    @Test
    public void aScheduleThatAlwaysBlocksTurnsNotificationsOff() throws Exception {
        String token = registered();
        // always=1 with no days is expected to read as notifications off: the switch is unchecked
        // and the schedule item is disabled.
        seedSchedule(token, 1, "00:00", "00:00", "");
        PreferenceFragment settings = SettingsTest.openSettings();
        waitFor(() -> !Preferences.getInstance().isNotificationsEnabled());
        assertFalse(checked(settings, "allow_notifications"));
        assertFalse(settings.findPreference("notification_schedule").isEnabled());
    }

    @Test
    public void withoutAPushTokenTheScheduleIsNeitherReadNorSent() {
        // The started services are never run, so no push token exists; the screen disables the
        // switch, shows an AlertDialog fragment and requests no schedule.
        startAndLogin("admin", "admin");
        PreferenceFragment settings = SettingsTest.openSettings();
        assertFalse(settings.findPreference("allow_notifications").isEnabled());
        assertNotNull(settings.getFragmentManager().findFragmentByTag("AlertDialog"));
        assertFalse(Appliance.outsideRequests().stream().anyMatch(r -> r.optString("path").endsWith("/dnd")));
    }
}
