package com.selnenia.kace.k1mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import appliance.Appliance;

/**
 * What the host does for the app's tests: the stand-in servers run, and RoboSpice's service binds
 * (Robolectric binds no real service by itself).
 */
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
}
