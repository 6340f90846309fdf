package com.selnenia.kace.k1mobile.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.InitialActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the settings, push and crash tests share: the app's start, the login, its services. */
public abstract class CfgSupport extends AppTestSupport {

    /** Starts the app past the licence and logs in; returns the intent of the screen that opens. */
    public static Intent startAndLogin(String user, String password) {
        // With the licence already accepted, the first screen InitialActivity starts is expected
        // to be the login screen; the cast in follow fails otherwise.
        Preferences.getInstance().agreeToLicense();
        Robolectric.buildActivity(InitialActivity.class).setup();
        LoginActivity login = follow(nextStarted());
        ((EditText) login.findViewById(R.id.server)).setText("k1000.example");
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        // The server name is fixed, so every test logs in to the same appliance, whatever user and
        // password it passes.
        login.findViewById(R.id.login).performClick();
        return nextStarted();
    }

    /** Runs, as the system would, every service the app started so far, in order. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent i;
        // The queue is read until empty, so services started by a service run here are run in the
        // same call.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                // Only explicit intents work: an intent without a component fails here with a
                // NullPointerException.
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                // Flags 0 and start id 1, the same for every service.
                Robolectric.buildService(type, i).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }
}
