/*
 * Builds the settings screen from the preferences XML and trims it for the current session.
 * Push-notification items are enabled only when a registration token exists or on a debugged
 * emulator, the ticket-age item and its category are dropped for end users, PIN items are dropped
 * when no PIN is set, and debug items are dropped outside debug builds. Each onStart fetches the
 * Do-Not-Disturb schedule from the notification server and writes it into the shared preferences,
 * with the change listener detached while it writes. Between onResume and onPause the fragment
 * listens for preference changes, refreshes summaries and sends schedule changes back to the
 * server.
 */
package com.selnenia.kace.k1mobile.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.BaseAdapter;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.BaseSpiceActivity;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.NotificationsForUserActivity;
import com.selnenia.kace.k1mobile.activities.login.PinActivity;
import com.selnenia.kace.k1mobile.activities.settings.NotificationScheduleActivity;
import com.selnenia.kace.k1mobile.domain.DoNotDisturbSchedule;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.util.List;

/**
 * Acts as its own SharedPreferences listener; the listener is attached only while the fragment is
 * resumed and is detached briefly while server data is written.
 */
public class SettingsFragment extends AbstractSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String PUSH_NOTIFICATIONS = "push_notifications";
    public static final String NOTIFICATION_SCHEDULE = "notification_schedule";
    public static final String NOTIFICATION_SUBSCRIPTIONS = "notification_subscriptions";
    public static final String CLEAR_PASSWORDS = "clear_saved_passwords";
    public static final String RESET_PASSCODE = "reset_passcode";
    public static final String SERVICE_DESK = "service_desk";
    public static final String DEBUG_NOTIFICATION_SERVER = "debug_notification_server";
    public static final String DEBUG_TOKEN = "debug_token";
    public static final String DEBUG_DELAY = "debug_delay";
    public static final String RECENT_TICKET_AGE = "recent_ticket_age";

    /**
     * Looked up once in onCreate and reused by the change listener and the server callback;
     * onCreate calls methods on them without null checks, so the XML must define these keys.
     */
    SwitchPreference mPrefAllowNotifications;
    Preference mPrefNotificationSchedule;
    Preference mPrefNotificationSubscriptions;
    /**
     * True for anyone who is not an end user; it decides whether the ticket-age item exists and
     * whether its summary is refreshed on change.
     */
    boolean enableTicketAge;
        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// load the preferences from xml
		super.onCreate(savedInstanceState);
		 // Must run before the findPreference calls below, which find nothing until the XML is
		 // loaded.
		 addPreferencesFromResource(R.xml.preferences);

        SharedPreferences settings = getPreferenceManager().getSharedPreferences();

        PreferenceCategory serviceDeskCategory;
        Preference resetPasscodePreference = findPreference(RESET_PASSCODE);
        Preference clearPasswordsPreference = findPreference(CLEAR_PASSWORDS);

        mPrefAllowNotifications = (SwitchPreference)findPreference("allow_notifications");
        mPrefNotificationSchedule = findPreference(NOTIFICATION_SCHEDULE);
        mPrefNotificationSubscriptions = findPreference(NOTIFICATION_SUBSCRIPTIONS);

        // Check for a registration token. If we don't have a token, don't enable push notifications
        // (unless this is a debuggable build being debugged on an emulator).
        String token = getGCMToken();
        // A null or empty token both count as no registration.
        boolean enablePush = (token != null && !token.isEmpty());
        // All three debug checks must hold, so a debuggable build on a real device with no token
        // still leaves push disabled.
        if (!enablePush && Utilities.isDebuggable() && Utilities.isDebugging() && Utilities.isEmulating()) {
            enablePush = true;
        }

        // When push is unavailable, all three items start disabled, and the later steps re-enable
        // schedule and subscriptions only while the switch itself is enabled.
        mPrefAllowNotifications.setEnabled(enablePush);
        mPrefNotificationSchedule.setEnabled(enablePush);
        mPrefNotificationSubscriptions.setEnabled(enablePush);

        mPrefAllowNotifications.setOnPreferenceClickListener(mNotificationClickListener);

        // For end users, remove recent tickets option from settings
        enableTicketAge = !K1000.getSession().getSessionInfo().isEndUser;
        // The ticket-age item is removed before its category, and the category is then removed
        // from the root screen, so end users see neither.
        if(!enableTicketAge){
            serviceDeskCategory = (PreferenceCategory) findPreference(SERVICE_DESK);
	         if(serviceDeskCategory != null){
                 Preference agePref = findPreference(RECENT_TICKET_AGE);
                 if(agePref != null)
                     serviceDeskCategory.removePreference(agePref);
                 
	        	 PreferenceScreen root = getPreferenceScreen();
	        	 if(root != null)
	        		 root.removePreference(serviceDeskCategory);
        	 }
        }

        // Only users that have a PIN set as an application lock type need to see and use these settings.
        Preferences prefs = Preferences.getInstance();
        // Both PIN items go together; their click listeners below are still attached but can't
        // fire because the items are no longer shown.
        if (!prefs.isPinSet()) {
            getPreferenceScreen().removePreference(resetPasscodePreference);
            getPreferenceScreen().removePreference(clearPasswordsPreference);
        }

        clearPasswordsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Clear any passwords that the app has saved.
                Preferences prefs = Preferences.getInstance();
                // This clears the saved logins and the PIN in one call, so both items are then
                // disabled to stop a second run until the screen is rebuilt.
                prefs.clearSavedLoginCredentialsAndPin();

                // Update the text of the preference.
                String newPrompt = getResources().getString(R.string.clearedSecurityDataPrompt);
                preference.setSummary(newPrompt);

                // Disable the Clear Passwords and Reset Passcode buttons.
                getPreferenceScreen().findPreference(RESET_PASSCODE).setEnabled(false);
                getPreferenceScreen().findPreference(CLEAR_PASSWORDS).setEnabled(false);

                // Returning false lets the preference framework carry on with its default click
                // handling.
                return false;
            }
        });

        resetPasscodePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
		        Intent myIntent = new Intent();
		        // The sender extra tells the started activity which setting opened it, here the
		        // reset_passcode key.
		        myIntent.putExtra("sender", preference.getKey());
		    	myIntent.setClass(getActivity(), PinActivity.class);
		    	startActivity(myIntent);
		    	
		        return false;
			}

        });

        if(enableTicketAge)
            updateTicketAgeUI(settings);
        
        // The schedule item follows the switch only when push is available; if push was disabled
        // above, it stays disabled whatever the switch state.
        if(mPrefAllowNotifications.isEnabled())
            mPrefNotificationSchedule.setEnabled(mPrefAllowNotifications.isChecked());
        
        mPrefNotificationSchedule.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
       	    public boolean onPreferenceClick(Preference preference){
       	    	Intent myIntent = new Intent();
       	        myIntent.putExtra("sender", preference.getKey());
       	    	myIntent.setClass(getActivity(), NotificationScheduleActivity.class);
       	    	startActivity(myIntent);
      	    	
       	    	return false;
       		}
       	});

        // Only show notification filters if this user is able to configure them.
        if (K1000.getSessionInfo().isEndUser || K1000.getSession().getSessionInfo().restApiVersion < 3) {
            // Reached for end users or when the server's REST API version is below 3 (for example
            // 2); the subscriptions item is removed, so it gets neither enabling nor a click
            // handler.
            PreferenceCategory pushCategory = (PreferenceCategory)findPreference(PUSH_NOTIFICATIONS);
            if (pushCategory != null) {
                Preference pref = findPreference(NOTIFICATION_SUBSCRIPTIONS);
                if (pref != null) {
                    pushCategory.removePreference(pref);
                }
            }
        }
        else {
            if(mPrefAllowNotifications.isEnabled())
                mPrefNotificationSubscriptions.setEnabled(mPrefAllowNotifications.isChecked());

            mPrefNotificationSubscriptions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // Opens the subscription screen for the session user's id and name; the cast
                // requires the session user to be a User.
                public boolean onPreferenceClick(Preference preference){
                    // Swap to the Notification Subscription Screen activity.
                    Intent myIntent = NotificationsForUserActivity.CreateAppropriate(getActivity(), K1000.getSessionInfo().user.id, ((User)K1000.getSessionInfo().user).name);
                    myIntent.putExtra("sender", preference.getKey());
                    startActivity(myIntent);

                    return false;
                }
            });
        }
        
        // If we're not debugging, remove the debug preferences and their category entirely.
        if(!Utilities.isDebuggable() && !Utilities.isDebugging())
        {
            // Debug items are removed only when the build is neither debuggable nor being
            // debugged; either flag alone keeps them, and the else branch fills in their
            // summaries.
            PreferenceCategory debugGroup = (PreferenceCategory)findPreference("debug_settings");
            
            if(debugGroup != null)
            {
                Preference pref = findPreference(DEBUG_NOTIFICATION_SERVER);
                if(pref != null)
                    debugGroup.removePreference(pref);

                pref = findPreference(DEBUG_TOKEN);
                if(pref != null)
                    debugGroup.removePreference(pref);

                pref = findPreference(DEBUG_DELAY);
                if(pref != null)
                    debugGroup.removePreference(pref);

                PreferenceScreen root = getPreferenceScreen();

                if (root != null) {
                    root.removePreference(debugGroup);
                }
            }
        }
        else {
            updateDebugTokenUI(settings);
            updateDebugDelayUI(settings);
        }
	}

    /**
     * The fetch runs on every start, so returning to this screen re-syncs the local schedule with
     * the server.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Get DnD from server
        getDoNotDisturbSchedule();
    }
		
	/**
	 * Shows the stored recent_ticket_age value, or the resource default when unset, in the
	 * recentTicketsAge format; a stored 14 is inserted as the text "14".
	 */
	private void updateTicketAgeUI(SharedPreferences settings) {
		Preference pref = findPreference(RECENT_TICKET_AGE);
		if(pref != null)
		{
			int ageRange = settings.getInt(
					"recent_ticket_age", 
		    		getResources().getInteger(R.integer.recent_ticket_age_default));
			pref.setSummary(String.format(getResources().getString(R.string.recentTicketsAge), Integer.toString(ageRange)));
		}
	}

    private void updateDebugTokenUI(SharedPreferences settings) {
        Preference pref = findPreference(DEBUG_TOKEN);
        if (pref != null) {
            String token = settings.getString("debug_token", getResources().getString(R.string.debug_token_default));
            // A missing or empty token shows the "none" summary, and any other value is embedded
            // in the "some" summary.
            if (token == null || token.isEmpty()) {
                pref.setSummary(getResources().getString(R.string.debugTokenSummaryNone));
            }
            else {
                pref.setSummary(String.format(getResources().getString(R.string.debugTokenSummarySome), token));
            }
        }
    }

    private void updateDebugDelayUI(SharedPreferences settings) {
        Preference pref = findPreference(DEBUG_DELAY);
        if (pref != null) {
            int delay = settings.getInt("debug_delay", getResources().getInteger(R.integer.debug_delay_default));
            // A zero or negative delay reads as no delay; a stored 500 is shown as "500" in the
            // debugDelaySummarySome format.
            if (delay <= 0) {
                pref.setSummary(getResources().getString(R.string.debugDelaySummaryNone));
            }
            else {
                pref.setSummary(String.format(getResources().getString(R.string.debugDelaySummarySome), Integer.toString(delay)));
            }
        }
    }

    private void updateDoNotDisturbSettingsUI() {
        SharedPreferences settings = getPreferenceManager().getSharedPreferences();

        // A missing always_notify key counts as always notify, the same default used when the
        // change listener reads it.
        boolean alwaysEnable = settings.getBoolean("always_notify", true);
        if (alwaysEnable) {
            mPrefNotificationSchedule.setSummary(getString(R.string.alwaysNotify));
        }
        else {
            // Stored times are converted to display text by the parent's helper; absent keys fall
            // back to the parent's default start and stop times.
            String from = AbstractSettingsFragment.getTimeDisplaySummary(settings.getString("notify_from", mDefaultNotificationStartTime));
            String to = AbstractSettingsFragment.getTimeDisplaySummary(settings.getString("notify_to", mDefaultNotificationStopTime));

            String time = String.format(K1MobileApplication.getAppContext().getResources().getString(R.string.notificationTime), from, to);
            String days = Utilities.createCharacterDelimitedStringFromList(this.getDaysEnabled(), ", ");
            // The summary has two lines: the time range, then the enabled days joined with a comma
            // and a space.
            mPrefNotificationSchedule.setSummary(time + "\n" + days);
        }
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("allow_notifications")) {
            // The schedule item tracks the switch here even if push was disabled in onCreate.
            mPrefNotificationSchedule.setEnabled(mPrefAllowNotifications.isChecked());
            // Turning notifications on with always-notify set clears the server schedule; any
            // other switch change refreshes the summary and uploads the local schedule.
            if(mPrefAllowNotifications.isChecked()) {

                //Clear server's DND if we are always notifying
                boolean alwaysEnable = sharedPreferences.getBoolean("always_notify", true);
                if (alwaysEnable) {
                    clearDoNotDisturbSchedule();
                }
                else {
                    updateDoNotDisturbSettingsUI();
                    updateDoNotDisturbScheduleOnServer();
                }
            } else {
                // Refresh the schedule summary and send the schedule to the server.
                updateDoNotDisturbSettingsUI();
                updateDoNotDisturbScheduleOnServer();
            }
        }
        else if(key.equals("recent_ticket_age")){
            // Ignored for end users, whose ticket-age item was removed in onCreate.
            if(enableTicketAge)
                updateTicketAgeUI(sharedPreferences);
        }
        else if (key.equals("debug_token")) {
            // This uses the same debug condition that kept the debug items in onCreate, so only
            // items that still exist are refreshed.
            if ( Utilities.isDebuggable() || Utilities.isDebugging()) {
                updateDebugTokenUI(sharedPreferences);
            }
        }
        else if (key.equals("debug_delay")) {
            if ( Utilities.isDebuggable() || Utilities.isDebugging()) {
                updateDebugDelayUI(sharedPreferences);
            }
        }
        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so preference writes made while the screen is
        // paused trigger no server calls from this fragment.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Rebuilds the summary in case the schedule screen changed the stored values while this
        // fragment was paused.
        updateDoNotDisturbSettingsUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Gets the DND schedule from the server to allow for changing the Notification Schedule UI
     */
    private void getDoNotDisturbSchedule() {

        try {
            String gcmRegistrationID = Preferences.getInstance().getGcmRegistrationID();

            // Without a registration ID there is nothing to query, so only a warning is logged and
            // the local settings stay unchanged.
            if (gcmRegistrationID == null || gcmRegistrationID.isEmpty()) {
                DebugLog.w("Northwind Desk notification server: Unable to retrieve DnD schedule - no GCM Registration ID.");
            } else {
                OnNetListener<DoNotDisturbSchedule> listener = new OnNetListener<DoNotDisturbSchedule>(null, OnNetListener.Timeout.IGNORE, null) {
                    @Override
                    public void onNetSuccess(DoNotDisturbSchedule response) {
                        SharedPreferences settings = getPreferenceManager().getSharedPreferences();
                        // The listener is detached so that the writes below, including setChecked
                        // on the switch, don't reach onSharedPreferenceChanged and send the
                        // schedule straight back to the server; it is re-attached after the
                        // writes.
                        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(SettingsFragment.this);
                        // Read before any write, so the later cleanup decision reflects the state
                        // before this response.
                        boolean oldSettingsExist = Preferences.getInstance().doOldDndSettingsExist();

                        if(response != null) {
                            // An always-blocking schedule turns the local switch off and disables
                            // the schedule item.
                            if (response.isAlways()) {
                                // Notifications are blocked at all times; turn them off locally.
                                mPrefAllowNotifications.setChecked(false);
                                mPrefNotificationSchedule.setEnabled(false);
                            } else if (response.getFrom() != null && response.getTo() != null) {
                                // Replace our local DnD settings with the server's schedule.
                                settings.edit().putBoolean("always_notify", false)
                                        .putString("notify_to", AbstractSettingsFragment.getTimeSummaryToStoreAsPreference(response.getFrom()))
                                        .putString("notify_from", AbstractSettingsFragment.getTimeSummaryToStoreAsPreference(response.getTo())).apply();

                                List<String> daysArray = response.getDaysOfWeek();
                                // With old-style settings present, every day is enabled instead of
                                // being taken from the response.
                                if (oldSettingsExist) {
                                    // Since we can't be sure what days are enabled or not, enable them all
                                    settings.edit().putBoolean("enableSUN", true)
                                            .putBoolean("enableMON", true)
                                            .putBoolean("enableTUE", true)
                                            .putBoolean("enableWED", true)
                                            .putBoolean("enableTHU", true)
                                            .putBoolean("enableFRI", true)
                                            .putBoolean("enableSAT", true).apply();
                                } else {
                                    // Now update the days of the week based on whether or not the days of week response has specific days
                                    settings.edit().putBoolean("enableSUN", !daysArray.contains("Sun"))
                                            .putBoolean("enableMON", !daysArray.contains("Mon"))
                                            .putBoolean("enableTUE", !daysArray.contains("Tue"))
                                            .putBoolean("enableWED", !daysArray.contains("Wed"))
                                            .putBoolean("enableTHU", !daysArray.contains("Thu"))
                                            .putBoolean("enableFRI", !daysArray.contains("Fri"))
                                            .putBoolean("enableSAT", !daysArray.contains("Sat")).apply();
                                }
                            } else {
                                // Update local DnD settings to "always notify".
                                settings.edit().putBoolean("always_notify", true).apply();
                            }
                        }
                        else
                        {
                            // No DnD schedule on the server: allow notifications at all times.
                            settings.edit().putBoolean("allow_notifications", true).putBoolean("always_notify", true).apply();
                        }

                        // The old keys are removed only after the new schedule has been written.
                        if(oldSettingsExist)
                            deleteOldSettings();

                        // The listener is re-attached before the summary refresh, so later user
                        // changes are handled again.
                        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(SettingsFragment.this);
                        updateDoNotDisturbSettingsUI();
                        super.onNetSuccess(response);
                    }

                    @Override
                    public boolean onNetFailure(Throwable e) {
                        // The base handler decides whether the error is a network failure; only
                        // other errors are logged here, and the base result is returned unchanged.
                        boolean networkFailure = super.onNetFailure(e);

                        if (!networkFailure) {
                            DebugLog.e("Northwind Desk notification server: Error on GET: " + ((e != null && e.getMessage() != null) ? e.getMessage() : ""));
                        }

                        return networkFailure;
                    }
                };

                SpiceTask<DoNotDisturbSchedule> task = K1000.getNotificationSession().getDoNotDisturbSchedule(gcmRegistrationID, listener);
                // The cast requires the host activity to be a BaseSpiceActivity; otherwise the
                // ClassCastException lands in the catch below and is only logged.
                BaseSpiceActivity activity = (BaseSpiceActivity) getActivity();
                activity.getSpiceManager().execute(task, task.getSpiceKey(), -1L, listener);
            }
        }
        catch (Exception e) {
            DebugLog.e("Northwind Desk notification server: Error during registration process: " + ((e.getMessage() != null) ? e.getMessage() : ""));
        }
    }

    /**
     * Removes the four keys of the older block-notification scheme after the server schedule has
     * been stored.
     */
    private void deleteOldSettings() {
        getPreferenceManager().getSharedPreferences().edit()
                .remove("enable_block_notification")
                .remove("block_notification_always")
                .remove("block_notification_start")
                .remove("block_notification_stop").apply();
    }
}
