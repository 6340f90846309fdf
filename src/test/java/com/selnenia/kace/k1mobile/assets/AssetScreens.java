package com.selnenia.kace.k1mobile.assets;

import static com.selnenia.kace.k1mobile.AppTestSupport.loginAs;
import static com.selnenia.kace.k1mobile.AppTestSupport.nextStarted;
import static com.selnenia.kace.k1mobile.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps through the asset screens shared by the asset tests. */
final class AssetScreens {

    /** Logs in as admin and opens the assets home from the home screen. */
    static Activity assetsHome() {
        loginAs("admin", "admin").findViewById(AdminHomeActivity.BUTTON_ID_ASSETS).performClick();
        return open(nextStarted());
    }

    /** Taps the row of the list screen whose first text is the given one, once loaded. */
    static void tapRow(Activity list, String text) {
        ListView lv = list.findViewById(android.R.id.list);
        // An array, so the lambda can record the row it finds.
        int[] at = {-1};
        waitFor(() -> {
            // getView() builds a fresh view for every adapter item, so rows off the screen are
            // found too. Without a break, the last row starting with the text wins.
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
                if (text(lv.getAdapter().getView(i, null, lv)).startsWith(text)) at[0] = i;
            return at[0] >= 0;
        });
        lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], 0);
    }

    /** The texts shown under v, joined by " / ". */
    static String text(View v) {
        // Text views give their own text. Groups join their children's non-empty texts, and any
        // other view gives "".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        List<String> l = new ArrayList<>();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) l.add(t);
        }
        return String.join(" / ", l);
    }

    /** The rows of a list screen once that many are loaded. */
    static List<String> rows(Activity a, int count) {
        ListView lv = a.findViewById(android.R.id.list);
        List<String> l = new ArrayList<>();
        waitFor(() -> {
            l.clear();
            // The list is rebuilt on each poll. The wait ends only at the exact count, once no row
            // shows the "Loading..." placeholder.
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) l.add(text(lv.getAdapter().getView(i, null, lv)));
            return l.size() == count && !l.toString().contains("Loading...");
        });
        return l;
    }

    /** Home, Assets, All assets, then the asset of that name, once its fields show. */
    static Activity openAsset(String name) {
        assetsHome().findViewById(R.id.all_assets_button).performClick();
        Activity all = open(nextStarted());
        tapRow(all, name);
        return loaded(open(nextStarted()));
    }

    /** An entity screen once its delayed load has run and its fields show. */
    static <T extends Activity> T loaded(T a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> !fields(a).isEmpty());
        return a;
    }

    /** The field rows of an asset screen, as "label=value". */
    static List<String> fields(Activity a) {
        ViewGroup holder = a.findViewById(R.id.asset_fields_holder);
        List<String> l = new ArrayList<>();
        // A missing holder gives an empty list, so loaded() keeps waiting.
        for (int i = 0; holder != null && i < holder.getChildCount(); i++)
            if (holder.getChildAt(i) instanceof ValueItemView) {
                ValueItemView v = (ValueItemView) holder.getChildAt(i);
                l.add(v.getLabel() + "=" + v.getValue());
            }
        return l;
    }

    static ValueItemView row(Activity a, String label) {
        ViewGroup holder = a.findViewById(R.id.asset_fields_holder);
        for (int i = 0; i < holder.getChildCount(); i++)
            if (holder.getChildAt(i) instanceof ValueItemView && ((ValueItemView) holder.getChildAt(i)).getLabel().equals(label))
                return (ValueItemView) holder.getChildAt(i);
        // The error lists the fields that are present, to show which label was missed.
        throw new AssertionError("no row " + label + " in " + fields(a));
    }

    /**
     * Holds each opened screen's controller, so answer() can stop and restart the caller.
     */
    static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    /** Starts, as the system would, the activity of that intent, keeping its lifecycle at hand. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name its component. setup() runs the screen through create, start
            // and resume.
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            CONTROLLERS.put(c.get(), c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the screen that the app started for a result while the caller is stopped, lets the step
     * pick there, and hands the result back to the caller as it comes back to the front.
     */
    static void answer(Activity from, Consumer<Activity> pick) {
        // The next started intent must be the chooser the caller asked for.
        Intent request = nextStarted();
        Activity chooser = open(request);
        // The caller must have been opened through open(), or it has no controller here. It is
        // paused and stopped while the chooser is in front.
        ActivityController<?> caller = CONTROLLERS.get(from).pause().stop();
        pick.accept(chooser);
        // The step must finish the chooser, or the wait does not end.
        waitFor(chooser::isFinishing);
        // The result reaches the caller before it restarts and resumes.
        shadowOf(from).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        caller.restart().resume();
    }
}
