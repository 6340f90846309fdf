package com.selnenia.kace.k1mobile.alert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.time.Duration;


import appliance.Appliance;

/** Lists, rows and detail screens of the logged-in app, as the alert and script tests use them. */
public abstract class ScreenTestSupport extends AppTestSupport {

    /** The list screen's rows once n rows are in. */
    public static ListView rows(Activity a, int n) {
        // Waits until the adapter holds exactly n items, the last item has loaded, and at least n
        // row views are laid out. When n is 0 the item check is skipped, so getItem(-1) is never
        // called.
        ListView l = a.findViewById(android.R.id.list);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == n
                && (n == 0 || l.getAdapter().getItem(n - 1) != null) && l.getChildCount() >= n);
        return l;
    }

    public static String text(View v, int id) {
        View x = v.findViewById(id);
        // A ValueItemView shows its value. Any other view must be a TextView, or the cast fails.
        return x instanceof ValueItemView ? ((ValueItemView) x).getValue() : ((TextView) x).getText().toString();
    }

    /** The position of the row whose view id shows the text, or -1. */
    public static int row(ListView l, int id, String shown) {
        // Only laid-out children are searched, so a row scrolled off the screen is not found.
        for (int i = 0; i < l.getChildCount(); i++) {
            if (text(l.getChildAt(i), id).equals(shown)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row whose view id shows the text. */
    public static void tap(ListView l, int id, String shown) {
        int i = row(l, id, shown);
        if (i < 0) {
            throw new AssertionError("no row " + shown);
        }
        // The child index is used as the adapter position, which holds only while the list shows
        // its first row at the top.
        l.performItemClick(l.getChildAt(i), i, l.getItemIdAtPosition(i));
    }

    /** Starts the activity the app asked for; detail screens load after a short delay. */
    public static <T extends Activity> T open(Intent intent) {
        T a = follow(intent);
        // 300 ms of main-looper time lets the delayed load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return a;
    }

    /** How many requests of the method went to the path. */
    public static long sent(String method, String path) {
        // The space after the method keeps, for example, "PUT" from matching a longer method. The
        // path matches anywhere in the request text.
        return Appliance.requests().stream().filter(r -> r.startsWith(method + " ") && r.contains(path)).count();
    }
}
