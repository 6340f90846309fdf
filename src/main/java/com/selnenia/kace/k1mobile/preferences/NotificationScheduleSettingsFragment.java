/*
 * Shows the notification schedule preferences and mirrors every edit to the server. Stored changes
 * arrive at onSharedPreferenceChanged, which redraws the time summaries and control states, then
 * clears the server schedule when always_notify is on or sends the current schedule otherwise.
 * Change handling exists only between onResume and onPause, where the listener is registered and
 * removed. The screen never keeps all seven days unchecked: it flips always_notify on, or
 * re-checks Monday to Friday when another setting changes.
 */
package com.selnenia.kace.k1mobile.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.BaseAdapter;

import com.selnenia.kace.k1mobile.R;

/**
 * Class to allow managing of notification preferences.
 */
public class NotificationScheduleSettingsFragment extends AbstractSettingsFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * An preference to get whether or not the all schedules preference is
     * toggled. This ignores the actual schedule and always notifies.
     */
    SwitchPreference mAlwaysNotify;

    /**
     * A preference to get the initial notification time.
     */
    Preference mNotificationFrom;

    /**
     * A preference to get the time the notification will block to.
     */
    Preference mNotificationTo;

    /**
     * One checkbox per ENABLE_ key, read together by areAllDaysUnchecked and toggled together by
     * enableDisableDaysSettings.
     */
    CheckBoxPreference mEnableSun;
    CheckBoxPreference mEnableMon;
    CheckBoxPreference mEnableTue;
    CheckBoxPreference mEnableWed;
    CheckBoxPreference mEnableThu;
    CheckBoxPreference mEnableFri;
    CheckBoxPreference mEnableSat;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notification_schedule_preferences);
        // The casts and later calls assume each key is present in the XML, since findPreference
        // gives null for an unknown key.
        mAlwaysNotify = (SwitchPreference) findPreference("always_notify");
        mNotificationFrom = findPreference(NOTIFY_FROM);
        mNotificationTo = findPreference(NOTIFY_TO);
        mEnableSun = (CheckBoxPreference) findPreference(ENABLE_SUN);
        mEnableMon = (CheckBoxPreference) findPreference(ENABLE_MON);
        mEnableTue = (CheckBoxPreference) findPreference(ENABLE_TUE);
        mEnableWed = (CheckBoxPreference) findPreference(ENABLE_WED);
        mEnableThu = (CheckBoxPreference) findPreference(ENABLE_THU);
        mEnableFri = (CheckBoxPreference) findPreference(ENABLE_FRI);
        mEnableSat = (CheckBoxPreference) findPreference(ENABLE_SAT);

        // A missing GCM ID leaves the switch and both time pickers disabled and shows the error
        // dialog; the days stay editable.
        String gcmToken = getGCMToken();
        if (gcmToken == null || gcmToken.isEmpty()) {
            mAlwaysNotify.setEnabled(false);
            mNotificationFrom.setEnabled(false);
            mNotificationTo.setEnabled(false);
        }
        // The listener is not registered yet, so forcing always_notify on here sends nothing to
        // the server.
        if (areAllDaysUnchecked()) {
            mAlwaysNotify.setChecked(true);
        }
        mAlwaysNotify.setOnPreferenceClickListener(mNotificationClickListener);
        // The to-time preference gets no click listener; only these two recheck the GCM ID when
        // clicked.
        mNotificationFrom.setOnPreferenceClickListener(mNotificationClickListener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The switch turned on, so the schedule controls are disabled and the server schedule is
        // cleared.
        if (key.equals("always_notify") && sharedPreferences.getBoolean(key, true)) {
            updateDoNotDisturbSettingsUI();
            clearDoNotDisturbSchedule();
        } else {
            final boolean allDaysUnchecked = areAllDaysUnchecked();
            if (key.equals(ENABLE_SUN) || key.equals(ENABLE_MON)
                    || key.equals(ENABLE_TUE) || key.equals(ENABLE_WED)
                    || key.equals(ENABLE_THU) || key.equals(ENABLE_FRI)
                    || key.equals(ENABLE_SAT)) {
                // Checking always_notify stores it and triggers this method again with that key,
                // which clears the server schedule.
                if (allDaysUnchecked) {
                    mAlwaysNotify.setChecked(true);
                } else {
                    updateDoNotDisturbSettingsUI();
                    updateDoNotDisturbScheduleOnServer();
                }
            } else {
                // Reached for time changes and for always_notify turned off. If no day is checked,
                // the five weekdays are re-checked, and each write comes back here as a day change
                // that sends the schedule.
                if (allDaysUnchecked) {
                    mEnableMon.setChecked(true);
                    mEnableTue.setChecked(true);
                    mEnableWed.setChecked(true);
                    mEnableThu.setChecked(true);
                    mEnableFri.setChecked(true);
                }
                updateDoNotDisturbSettingsUI();
                updateDoNotDisturbScheduleOnServer();
            }
        }
        ((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
    }

    /**
     * Enables or disables the day preferences.
     */
    private void enableDisableDaysSettings(boolean enable) {
        mEnableSun.setEnabled(enable);
        mEnableMon.setEnabled(enable);
        mEnableTue.setEnabled(enable);
        mEnableWed.setEnabled(enable);
        mEnableThu.setEnabled(enable);
        mEnableFri.setEnabled(enable);
        mEnableSat.setEnabled(enable);
    }

    private boolean areAllDaysUnchecked() {
        // Seven minus one per unchecked box; zero means every day is unchecked, while only Sat
        // checked leaves 1.
        int unchecked = 7;
        if (!mEnableSun.isChecked()) {
            unchecked--;
        }
        if (!mEnableMon.isChecked()) {
            unchecked--;
        }
        if (!mEnableTue.isChecked()) {
            unchecked--;
        }
        if (!mEnableWed.isChecked()) {
            unchecked--;
        }
        if (!mEnableThu.isChecked()) {
            unchecked--;
        }
        if (!mEnableFri.isChecked()) {
            unchecked--;
        }
        if (!mEnableSat.isChecked()) {
            unchecked--;
        }
        return (unchecked == 0);
    }

    /**
     * Updates the user interface for the Do Not Disturb schedule based on the
     * current preference settings.
     */
    private void updateDoNotDisturbSettingsUI() {
        SharedPreferences setting = getPreferenceManager().getSharedPreferences();
        String notificationFromSummary = getTimeDisplaySummary(setting.getString(
                NOTIFY_FROM, mDefaultNotificationStartTime));
        String notificationToSummary = getTimeDisplaySummary(setting.getString(
                NOTIFY_TO, mDefaultNotificationStopTime));
        mNotificationFrom.setSummary(notificationFromSummary);
        mNotificationTo.setSummary(notificationToSummary);
        // The pickers and days are enabled exactly when always_notify is off.
        mNotificationFrom.setEnabled(!mAlwaysNotify.isChecked());
        mNotificationTo.setEnabled(!mAlwaysNotify.isChecked());
        enableDisableDaysSettings(!mAlwaysNotify.isChecked());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so edits are handled only while the screen is in
        // front.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // Redraws summaries on return, because edits made while paused produced no callback.
        updateDoNotDisturbSettingsUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }
}
