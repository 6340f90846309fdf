/*
 * Tests the settings screen and its storage in Preferences. openSettings builds a new
 * SettingsActivity and returns its fragment, and click taps a preference; NotificationScheduleTest
 * uses both as well. One test registers for push so the notification items are enabled, changes
 * values and reopens the screen to see them persist. The other sets a PIN and one saved login, so
 * the PIN-only items appear, and checks what they do.
 */
package com.selnenia.kace.k1mobile.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.login.PinActivity;
import com.selnenia.kace.k1mobile.activities.settings.SettingsActivity;
import com.selnenia.kace.k1mobile.preferences.LoginCredentials;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appliance.Appliance;

/** The settings screen keeps its values in Preferences; PIN-only items. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends CfgSupport {

    /** Opens the settings screen of the logged-in app and returns its preference fragment. */
    static PreferenceFragment openSettings() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the fragment work posted during setup, so the fragment is in its container when it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static void click(PreferenceFragment f, String key) {
        // performClick is given the screen that holds the preference; the idle then runs whatever
        // the click posted.
        f.findPreference(key).performClick(f.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachPreferenceIsKeptInPreferencesAndReadBack() throws Exception {
        // Registration supplies a push token, without which allow_notifications stays disabled.
        NotificationScheduleTest.registered();
        PreferenceFragment f = openSettings();
        // The screen reads the schedule from the notification server first (it has none).
        waitFor(() -> Appliance.outsideRequests().stream().anyMatch(r -> r.optString("path").endsWith("/dnd")));
        // The request has been seen but its reply may not have been applied yet; the sleep gives
        // it time and the idle runs anything it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(f.findPreference("allow_notifications").isEnabled());
        // With no PIN set, neither of these items is on the screen.
        assertNull(f.findPreference("reset_passcode"));
        assertNull(f.findPreference("debug_settings"));

        click(f, "allow_notifications");
        assertFalse(Preferences.getInstance().isNotificationsEnabled());
        // With notifications off, the schedule item is disabled.
        assertFalse(f.findPreference("notification_schedule").isEnabled());

        // The default horizon is 7 hours; entering 14 and pressing OK stores 14, and the summary
        // follows.
        assertEquals("7 hours", f.findPreference("recent_ticket_age").getSummary());
        click(f, "recent_ticket_age");
        EditTextPreference age = (EditTextPreference) f.findPreference("recent_ticket_age");
        age.getEditText().setText("14");
        ((AlertDialog) age.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, Preferences.getInstance().getRecentTicketHorizonHours());
        assertEquals("14 hours", f.findPreference("recent_ticket_age").getSummary());

        // A second activity reads from Preferences, not from the first screen's widgets, so this
        // checks that the values persist.
        f = openSettings();
        assertFalse(((SwitchPreference) f.findPreference("allow_notifications")).isChecked());
        assertEquals("14 hours", f.findPreference("recent_ticket_age").getSummary());
    }

    @Test
    public void withAPinClearPasswordsAndResetPasscodeShowAndDoWhatTheySay() {
        startAndLogin("admin", "admin");
        Preferences prefs = Preferences.getInstance();
        // A PIN and a saved login are what bring reset_passcode and clear_saved_passwords onto the
        // screen.
        prefs.setPin("2468");
        LoginCredentials saved = new LoginCredentials();
        saved.server = "k1000.example";
        saved.user = "admin";
        saved.pass = "admin";
        prefs.addLoginCredentials(saved);
        assertEquals(1, prefs.getLoginCredentialCount());
        PreferenceFragment f = openSettings();

        click(f, "reset_passcode");
        Intent pin = nextStarted();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        // The sender extra tells PinActivity that it was opened to reset the passcode.
        assertEquals("reset_passcode", pin.getStringExtra("sender"));

        // Clearing removes the PIN and every saved login and disables both items on the open
        // screen; a fresh screen no longer lists clear_saved_passwords.
        click(f, "clear_saved_passwords");
        assertFalse(prefs.isPinSet());
        assertEquals(0, prefs.getLoginCredentialCount());
        assertFalse(f.findPreference("reset_passcode").isEnabled());
        assertFalse(f.findPreference("clear_saved_passwords").isEnabled());
        assertNull(openSettings().findPreference("clear_saved_passwords"));
    }
}
