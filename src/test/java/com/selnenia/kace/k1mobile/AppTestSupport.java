package com.selnenia.kace.k1mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.fragments.login.LoginFragment;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.preferences.Security;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.After;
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
    public void startHost() throws Exception {
        Appliance.start();
        Appliance.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The app's static state is reset before the RoboSpice service is bound, so nothing from
        // an earlier test reaches the new binding.
        freshProcess(app);
        // Android calls onServiceDisconnected only when a bound service dies, not on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Every bindService call for the RoboSpice service gets this one binder, so requests run
        // in the test process.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JacksonSpringAndroidSpiceService.class),
                Robolectric.setupService(JacksonSpringAndroidSpiceService.class).onBind(null));
    }

    /** The first view of that class under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first and checks a parent before its children. It returns null when
        // nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** Lets the requests of this test end here, so that none answers into the next test. */
    @After
    public void letRequestsEnd() {
        untilRequestsEnd();
    }

    /** Waits until the stand-in has had no new request for a while, running the main looper meanwhile. */
    public static void untilRequestsEnd() {
        // seen[0] is the last request count and seen[1] the number of polls in a row it stayed the
        // same. Starting at -1 makes the first poll count as a change. At least four polls of 100
        // ms are needed, about 400 ms. Requests that never stop fail on the 20 s limit in waitFor.
        int[] seen = {-1, 0};
        waitFor(() -> {
            sleep(100);
            int now = Appliance.requests().size();
            seen[1] = seen[0] == now ? seen[1] + 1 : 0;
            seen[0] = now;
            return seen[1] == 3;
        });
    }

    /** Lets the 3 s pass for which the app reuses what it fetched, as for a user who comes back later. */
    public static void later() {
        // This waits 100 ms past 3 s, so the reuse window has surely run out.
        sleep(3100);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A fresh install in a fresh process: empty preferences, and the app's static memory
     * (preferences object, PIN hash, last server, session, the event bus that holds the screens of
     * earlier tests, the click debounce that an earlier test's end can leave shut, the images and
     * answers cached before) cleared, as the JVM keeps it between tests.
     */
    static void freshProcess(Application app) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        Preferences.initialize(app);
        Security.clearHash();
        for (String f : new String[] {"mServerTested", "mServerUntested", "mTestedServerUsesSsl", "mTestedServerNeedsOrg"}) {
            Field field = LoginFragment.class.getDeclaredField(f);
            field.setAccessible(true);
            // String fields go back to empty and all others to false. A field of any other type
            // than String or boolean would make set throw.
            field.set(null, field.getType() == String.class ? "" : (Object) false);
        }
        K1MobileApplication.setLastServerLogin("");
        K1MobileApplication.setLastServerUsesSsl(false);
        K1MobileApplication.setLastServerNeedsOrg(false);
        K1MobileApplication.setRequiresPinScreen(false);
        K1MobileApplication.setSession(null);
        K1MobileApplication.setSessionInfo(null);
        // Nulling the static default instance makes getDefault() build a new bus. The application
        // registers again because it was registered only on the old bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.getDefault().register(app);
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        FileUtils.cleanDirectory(app.getCacheDir());
    }

    /** Runs the main looper until the condition holds: requests run on background threads. */
    public static void waitFor(BooleanSupplier condition) {
        // After 20 s a condition that never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check, so main-thread callbacks of finished requests
            // have run.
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
        // peek leaves the intent queued and get then removes it, so each started activity is
        // returned once.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts, as the system would, the activity that the app asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Intent intent) {
        try {
            // The component must name a class on the test classpath. Otherwise the test fails with
            // an AssertionError.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the login screen, past the licence, and returns the screen that opens. */
    public static <T extends Activity> T loginAs(String user, String password) {
        // The licence is agreed to first, so logging in starts straight from the login screen.
        Preferences.getInstance().agreeToLicense();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.server)).setText("k1000.example");
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.login).performClick();
        return follow(nextStarted());
    }
}
