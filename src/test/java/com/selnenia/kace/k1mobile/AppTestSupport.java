package com.selnenia.kace.k1mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import appliance.Appliance;

/**
 * What the host does for the app's tests: the stand-in servers run, and RoboSpice's service binds
 * (Robolectric binds no real service by itself). The JVM's own TLS serves both ends of the stand-in
 * connections, as it does on a desktop.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestSupport {

    @Before
    public void startHost() {
        Appliance.start();
        Appliance.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JacksonSpringAndroidSpiceService.class),
                Robolectric.setupService(JacksonSpringAndroidSpiceService.class).onBind(null));
    }

    /** Runs the main looper until the condition holds: requests run on background threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app starts, waiting for it when a request is still under way. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts, as the system would, the activity that the app asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the login screen, past the licence, and returns the screen that opens. */
    public static <T extends Activity> T loginAs(String user, String password) {
        Preferences.getInstance().agreeToLicense();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.server)).setText("k1000.example");
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.login).performClick();
        return follow(nextStarted());
    }
}
