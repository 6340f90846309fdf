package com.selnenia.kace.k1mobile.servicedesk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the ticket and knowledge-base tests share: an open ticket, its tabs, and time passing. */
abstract class TicketScreens extends AppTestSupport {

    /** The activities started, the top one last; the system stops those that are covered. */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Starts the activity the intent names on top of the current one, which stops. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T go(Intent intent) throws Exception {
        // The current screen pauses before the new one is set up and stops only after it is, as
        // Android does. The stack must not be empty; home() puts the login screen on it first.
        ActivityController<? extends Activity> below = stack.peek().pause();
        // The intent must name its component explicitly; the class is loaded from that name.
        stack.push(Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup());
        below.stop();
        return (T) stack.peek().get();
    }

    /** The top activity has finished: the one below gets its result, if it asked for one, and resumes. */
    static void back() {
        Activity done = stack.pop().pause().get();
        // The screen below restarts, gets any result, and only then resumes, so its result arrives
        // before onResume.
        ActivityController<? extends Activity> below = stack.peek().restart();
        ShadowActivity.IntentForResult asked = shadowOf(below.get()).getNextStartedActivityForResult();
        if (asked != null) {
            // Hands over the finished screen's result code and intent; the request's intent is
            // reused as the one asked for.
            shadowOf(below.get()).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        below.resume();
    }

    /** Logs in (user name = password) through the login screen and returns the home screen. */
    static Activity home(String user) throws Exception {
        // Accepts the license before the login screen is built.
        Preferences.getInstance().agreeToLicense();
        // The stack is static and outlives each test, so every login starts it again from the
        // login screen.
        stack.clear();
        stack.push(Robolectric.buildActivity(LoginActivity.class).setup());
        Activity login = stack.peek().get();
        ((EditText) login.findViewById(R.id.server)).setText("k1000.example");
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.pass)).setText(user);
        login.findViewById(R.id.login).performClick();
        // Logging in starts the home screen; go() puts it on top and stops the login screen.
        return go(nextStarted());
    }

    /** Opens a ticket from the home screen, as its lists do, and waits for it to load. */
    static ExistingTicketActivity openTicket(String user, long id) throws Exception {
        ExistingTicketActivity.startActivity(home(user), id, "");
        ExistingTicketActivity ticket = go(nextStarted());
        settle(() -> ticket.getCurrentTicket() != null);
        // Drains every queued for-result start, so later checks see only starts the test itself
        // causes.
        while (shadowOf(ticket).getNextStartedActivityForResult() != null) { }
        return ticket;
    }

    /** Shows the ticket's tab at index and returns the view of its fragment of exactly that type. */
    static View tab(ExistingTicketActivity ticket, int index, Class<?> type) {
        ((ViewPager) ticket.findViewById(R.id.ticketViewPager)).setCurrentItem(index);
        // The pager creates fragments and their views later, so wait for both to exist.
        settle(() -> fragment(ticket, type) != null && fragment(ticket, type).getView() != null);
        return fragment(ticket, type).getView();
    }

    static Fragment fragment(Activity a, Class<?> type) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            // Only the exact class matches; subclasses don't count.
            if (f.getClass() == type) {
                return f;
            }
        }
        return null;
    }

    /** All views with this id under root, in layout order. */
    static List<View> all(View root, int id) {
        // Depth-first, so layout order; root itself is included when its id matches.
        List<View> l = new ArrayList<>();
        if (root.getId() == id) {
            l.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                l.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return l;
    }

    /** The texts of all text views with this id under root, one per line. */
    static String texts(View root, int id) {
        StringBuilder b = new StringBuilder();
        for (View v : all(root, id)) {
            // Each text ends in a newline, so no matching views gives "" and one view "text\n".
            b.append(((TextView) v).getText()).append('\n');
        }
        return b.toString();
    }

    /** The message of the alert shown last, or "". */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog with no message gives "null".
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Installs an app that handles intents matching the filter (a gallery, a file viewer). */
    static void install(String name, IntentFilter filter) {
        ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        // An implicit start only matches activities whose filter has the default category.
        filter.addCategory("android.intent.category.DEFAULT");
        // Adding only if not present lets the same app name be installed twice.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Like waitFor, but lets the app's delayed posts (debounces, short delays) come due too. */
    static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the main looper's clock 200 ms, enough for the app's short delays to
            // come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }
}
