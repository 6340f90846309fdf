package com.selnenia.kace.k1mobile.servicedesk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the ticket and knowledge-base tests share: an open ticket, its tabs, and time passing. */
abstract class TicketScreens extends AppTestSupport {

    /** The activity on top; the system stops it when another covers it. */
    private static ActivityController<? extends Activity> top;

    /** Starts the activity the intent names on top of the current one, which stops. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T go(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = top.pause();
        top = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        below.stop();
        return (T) top.get();
    }

    /** Logs in (user name = password) through the login screen and returns the home screen. */
    static Activity home(String user) throws Exception {
        Preferences.getInstance().agreeToLicense();
        top = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = top.get();
        ((EditText) login.findViewById(R.id.server)).setText("k1000.example");
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.pass)).setText(user);
        login.findViewById(R.id.login).performClick();
        return go(nextStarted());
    }

    /** Opens a ticket from the home screen, as its lists do, and waits for it to load. */
    static ExistingTicketActivity openTicket(String user, long id) throws Exception {
        ExistingTicketActivity.startActivity(home(user), id, "");
        ExistingTicketActivity ticket = go(nextStarted());
        settle(() -> ticket.getCurrentTicket() != null);
        while (shadowOf(ticket).getNextStartedActivityForResult() != null) { }
        return ticket;
    }

    /** Shows the ticket's tab at index and returns the view of its fragment of exactly that type. */
    static View tab(ExistingTicketActivity ticket, int index, Class<?> type) {
        ((ViewPager) ticket.findViewById(R.id.ticketViewPager)).setCurrentItem(index);
        settle(() -> fragment(ticket, type) != null && fragment(ticket, type).getView() != null);
        return fragment(ticket, type).getView();
    }

    static Fragment fragment(Activity a, Class<?> type) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return f;
            }
        }
        return null;
    }

    /** The texts of all text views with this id under root, one per line. */
    static String texts(View root, int id) {
        StringBuilder b = new StringBuilder();
        collect(root, id, b);
        return b.toString();
    }

    private static void collect(View v, int id, StringBuilder b) {
        if (v.getId() == id && v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, b);
            }
        }
    }

    /** Installs an app that handles intents matching the filter (a gallery, a file viewer). */
    static void install(String name, IntentFilter filter) {
        ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        filter.addCategory("android.intent.category.DEFAULT");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Like waitFor, but lets the app's delayed posts (debounces, short delays) come due too. */
    static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }
}
