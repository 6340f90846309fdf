/*
 * Shared base for the notification settings screens. It reads the schedule stored in the
 * fragment's SharedPreferences and converts times between three forms: stored 24-hour "HH:mm"
 * text, Calendar objects and 12-hour display text. It also sends the Do Not Disturb schedule to
 * the notification server or clears it there. Each server call first needs a non-empty GCM
 * registration ID from Preferences; without one it logs and returns. Both calls run on the host
 * activity's spice manager, so the fragment must be attached to a BaseSpiceActivity. The two
 * default times are static and are rewritten by every new instance.
 */
package com.selnenia.kace.k1mobile.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.BaseSpiceActivity;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.DoNotDisturbSchedule;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A base class for the settings fragments.
 */
public abstract class AbstractSettingsFragment extends PreferenceFragment {
    /**
     * Keys under which the schedule is stored in SharedPreferences; NOTIFY_FROM and NOTIFY_TO hold
     * 24-hour "HH:mm" text, and the ENABLE_ keys hold one boolean per day.
     */
    public static final String BLOCK_NOTIFICATION_FROM = "block_notification_start";
    public static final String BLOCK_NOTIFICATION_TO = "block_notification_stop";
    public static final String NOTIFY_FROM = "notify_from";
    public static final String NOTIFY_TO = "notify_to";
    public static final String ENABLE_SUN = "enableSUN";
    public static final String ENABLE_MON = "enableMON";
    public static final String ENABLE_TUE = "enableTUE";
    public static final String ENABLE_WED = "enableWED";
    public static final String ENABLE_THU = "enableTHU";
    public static final String ENABLE_FRI = "enableFRI";
    public static final String ENABLE_SAT = "enableSAT";
    /**
     * Day labels collected into the day lists; the disabled-day list is the one handed to the
     * schedule sent to the server.
     */
    public static final String SUN = "Sun";
    public static final String MON = "Mon";
    public static final String TUE = "Tue";
    public static final String WED = "Wed";
    public static final String THU = "Thu";
    public static final String FRI = "Fri";
    public static final String SAT = "Sat";
    public static final String ALERT_DIALOG = "AlertDialog";
    /**
     * Fallback times used when no time is stored yet; because they are static, each constructed
     * instance overwrites them from resources.
     */
    public static String mDefaultNotificationStartTime;
    public static String mDefaultNotificationStopTime;
    /**
     * Click handler for preferences that should warn when the device has no GCM registration ID.
     */
    protected Preference.OnPreferenceClickListener mNotificationClickListener;

    public AbstractSettingsFragment() {
        // Uses the application context because a fragment under construction is not yet attached
        // to an activity.
        Context ctx = K1MobileApplication.getAppContext();
        mDefaultNotificationStartTime = ctx.getResources()
                .getString(R.string.notifyStartValue);
        mDefaultNotificationStopTime = ctx.getResources()
                .getString(R.string.notifyStopValue);
        mNotificationClickListener = new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Called only for its side effect of showing the no-token dialog; the returned ID
                // is discarded.
                getGCMToken();
                // Returning true marks the click as handled.
                return true;
            }
        };
    }

    /**
     * Gets the GCM Token, showing an error dialog when there is none.
     */
    protected String getGCMToken() {
        String gcmRegistrationID = Preferences.getInstance()
                .getGcmRegistrationID();
        // On an emulator a missing ID is tolerated silently, with no warning and no dialog.
        if ((gcmRegistrationID == null || gcmRegistrationID.isEmpty())
                && !Utilities.isEmulating()) {
            DebugLog.w("Dell KACE notification server: "
                    + "Unable to clear DnD schedule - no GCM Registration ID.");
            // The dialog is shown through this fragment's fragment manager under the ALERT_DIALOG
            // tag.
            AlertDialogFragment.newInstance(R.string.error,
                    R.string.error_no_gcm_services, R.string.ok,
                    android.R.drawable.ic_dialog_alert, null).show(
                    getFragmentManager(), ALERT_DIALOG);
        }
        // The ID is returned even when null or empty, so every caller must check it again.
        return gcmRegistrationID;
    }

    /**
     * Restores a calendar instance from a stored hour and minute.
     *
     * @param storedTime
     *            the time as a string of hours and minutes
     * @return the time as a calender object
     */
    protected static Calendar restoreCalendarFromStoredTime(String storedTime) {
        // Expects text such as "17:30", giving splits[0]=17 and splits[1]=30; text without a colon
        // throws ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
        String[] splits = storedTime.split(":");
        int hour = Integer.valueOf(splits[0]);
        int minute = Integer.valueOf(splits[1]);
        // Starts from the current moment, so the date is today and seconds and milliseconds keep
        // their current values; only hour and minute are replaced.
        Calendar notificationTime = Calendar.getInstance();
        notificationTime.set(Calendar.HOUR_OF_DAY, hour);
        notificationTime.set(Calendar.MINUTE, minute);
        return notificationTime;
    }

    /**
     * Gets a preferences summary given a stored time preference summary.
     *
     * @param storedTime
     *            the time stored as a string.
     * @return the time formatted in hour:minute AM/PM
     */
    protected static String getTimeDisplaySummary(final String storedTime) {
        // Locale.US fixes the AM/PM marker, so "17:30" displays as "05:30 PM" and "00:05" as
        // "12:05 AM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa",
                Locale.US);
        return dateFormat.format(
                restoreCalendarFromStoredTime(storedTime).getTime());
    }

    /**
     * Gets the string to store as a time preference.
     *
     * @param calendar
     *            the time to store.
     * @return the time formatted in 24-hour hour:minute
     */
    protected static String getTimeSummaryToStoreAsPreference(
            final Calendar calendar) {
        // Two-digit 24-hour output such as "09:05" is the form restoreCalendarFromStoredTime
        // parses back.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Gets the list of days enabled for updating the server.
     *
     * @return the list disabled.
     */
    protected List<String> getDaysEnabledForUpdatingServer() {
        // Collects the days whose checkbox is off, which is the list
        // updateDoNotDisturbScheduleOnServer gives the schedule.
        List<String> daysDisabled = new ArrayList<String>();
        SharedPreferences setting = getPreferenceManager()
                .getSharedPreferences();
        // Defaults match getDaysEnabled, with weekend days off and weekdays on, so with nothing
        // stored the result is [Sun, Sat].
        if (!setting.getBoolean(ENABLE_SUN, false)) {
            daysDisabled.add(SUN);
        }
        if (!setting.getBoolean(ENABLE_MON, true)) {
            daysDisabled.add(MON);
        }
        if (!setting.getBoolean(ENABLE_TUE, true)) {
            daysDisabled.add(TUE);
        }
        if (!setting.getBoolean(ENABLE_WED, true)) {
            daysDisabled.add(WED);
        }
        if (!setting.getBoolean(ENABLE_THU, true)) {
            daysDisabled.add(THU);
        }
        if (!setting.getBoolean(ENABLE_FRI, true)) {
            daysDisabled.add(FRI);
        }
        if (!setting.getBoolean(ENABLE_SAT, false)) {
            daysDisabled.add(SAT);
        }
        return daysDisabled;
    }

    /**
     * Gets the list of days enabled.
     *
     * @return the list enabled.
     */
    protected List<String> getDaysEnabled() {
        // Complement of getDaysEnabledForUpdatingServer with the same defaults; with nothing
        // stored it returns [Mon, Tue, Wed, Thu, Fri].
        List<String> daysEnabled = new ArrayList<String>();
        SharedPreferences setting = getPreferenceManager()
                .getSharedPreferences();
        if (setting.getBoolean(ENABLE_SUN, false)) {
            daysEnabled.add(SUN);
        }
        if (setting.getBoolean(ENABLE_MON, true)) {
            daysEnabled.add(MON);
        }
        if (setting.getBoolean(ENABLE_TUE, true)) {
            daysEnabled.add(TUE);
        }
        if (setting.getBoolean(ENABLE_WED, true)) {
            daysEnabled.add(WED);
        }
        if (setting.getBoolean(ENABLE_THU, true)) {
            daysEnabled.add(THU);
        }
        if (setting.getBoolean(ENABLE_FRI, true)) {
            daysEnabled.add(FRI);
        }
        if (setting.getBoolean(ENABLE_SAT, false)) {
            daysEnabled.add(SAT);
        }
        return daysEnabled;
    }

    /**
     * Updates the server's Do Not Disturb schedule with the user preferences.
     */
    @SuppressWarnings("unchecked")
    protected void updateDoNotDisturbScheduleOnServer() {
        try {
            DoNotDisturbSchedule schedule = new DoNotDisturbSchedule();
            SharedPreferences setting = getPreferenceManager()
                    .getSharedPreferences();
            // Always is the inverse of allow_notifications, which defaults to true, so with
            // nothing stored always is false.
            schedule.setAlways(!setting.getBoolean("allow_notifications", true));
            // The blocked window is the gap outside the notify window: it starts at the stored
            // notify-to time and ends at the notify-from time, using the resource defaults when
            // nothing is stored.
            schedule.setFrom(restoreCalendarFromStoredTime(setting.getString(
                    NOTIFY_TO, mDefaultNotificationStopTime)));
            schedule.setTo(restoreCalendarFromStoredTime(setting.getString(
                    NOTIFY_FROM, mDefaultNotificationStartTime)));
            schedule.setDaysOfWeek(getDaysEnabledForUpdatingServer());

            // Unlike clearDoNotDisturbSchedule, a missing ID here only logs and returns, without a
            // dialog.
            String gcmRegistrationID = Preferences.getInstance()
                    .getGcmRegistrationID();
            if (gcmRegistrationID == null || gcmRegistrationID.isEmpty()) {
                DebugLog.w("Dell KACE notification server: "
                        + "Unable to set DnD schedule - no GCM Registration "
                        + "ID.");
                return;
            }
            schedule.setToken(gcmRegistrationID);

            OnNetListener<Boolean> listener = new OnNetListener<Boolean>(null,
                    OnNetListener.Timeout.IGNORE, null) {
                @Override
                public void onNetSuccess(Boolean result) {
                    DebugLog.v("Dell KACE notification server: "
                            + "Do Not Disturb schedule set.");
                    // Records the device's current time zone once the server has accepted the
                    // schedule.
                    Preferences.getInstance().setTimeZone(
                            TimeZone.getDefault());
                    super.onNetSuccess(result);
                }

                @Override
                public boolean onNetFailure(Throwable exception) {
                    // The error is logged here only when the base listener returns false; its
                    // result is passed on unchanged.
                    boolean fail = super.onNetFailure(exception);
                    if (!fail) {
                        DebugLog.e("Dell KACE notification server: "
                                + "Error on POST: "
                                + ((exception != null
                                && exception.getMessage() != null)
                                ? exception.getMessage() : ""));
                    }
                    return fail;
                }
            };
            // The notification session builds the request, which then runs on the host activity's
            // spice manager under the task's own key. A host that is not a BaseSpiceActivity, or a
            // detached fragment, throws, and the catch below logs it.
            SpiceTask task = K1000.getNotificationSession()
                    .setDoNotDisturbSchedule(schedule, listener);
            ((BaseSpiceActivity) this.getActivity()).getSpiceManager()
                    .execute(task, task.getSpiceKey(), -1L,
                            listener);
        } catch (Exception e) {
            // Any exception, including one from parsing a stored time, is logged, and the schedule
            // is not sent.
            DebugLog.e("Dell KACE notification server: "
                    + "Error during registration process: "
                    + (e.getMessage() == null ? "" : e.getMessage()));
        }
    }

    /**
     * Clears the Do-Not-Disturb schedule so that a notification will be set out
     * regardless of the schedule.
     */
    @SuppressWarnings("unchecked")
    protected void clearDoNotDisturbSchedule() {
        try {
            // getGCMToken has already shown the error dialog when the ID is missing (except on an
            // emulator), so this only returns.
            String gcmToken = getGCMToken();
            if (gcmToken == null || gcmToken.isEmpty()) {
                return;
            }
            OnNetListener<Boolean> listener = new OnNetListener<Boolean>(null,
                    OnNetListener.Timeout.IGNORE, null) {
                @Override
                public void onNetSuccess(Boolean result) {
                    DebugLog.v("Dell KACE notification server: "
                            + "Do Not Disturb schedule cleared.");
                    super.onNetSuccess(result);
                }

                @Override
                public boolean onNetFailure(Throwable exception) {
                    boolean fail = super.onNetFailure(exception);
                    // As in the set path, only failures the base listener leaves unhandled are
                    // logged.
                    if (!fail) {
                        DebugLog.e("Dell KACE notification server: "
                                + "Error on DELETE: "
                                + ((exception != null
                                && exception.getMessage() != null)
                                ? exception.getMessage() : ""));
                    }
                    return fail;
                }
            };
            // Only the token is sent; the stored schedule is not read.
            SpiceTask task = K1000.getNotificationSession()
                    .clearDoNotDisturbSchedule(gcmToken, listener);
            ((BaseSpiceActivity) this.getActivity()).getSpiceManager()
                    .execute(task, task.getSpiceKey(), -1L,
                            listener);
        } catch (Exception e) {
            // Failures are logged and not rethrown, so callers cannot tell that the clear never
            // started.
            DebugLog.e("Dell KACE notification server: "
                    + "Error during registration process: "
                    + (e.getMessage() == null ? "" : e.getMessage()));
        }
    }
}
