package com.selnenia.kace.k1mobile.inventory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selnenia.kace.common.ui.AbstractActionBarActivity;
import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Ways through the inventory screens: from the home screen, by their rows and lists. */
public abstract class InventoryTestSupport extends AppTestSupport {

    /**
     * Lets delayed posts run (a detail screen loads 250 ms after it starts), then waits until the
     * stand-in has had no new request for a while and the main looper has taken the answers.
     */
    static void settle() {
        // Advancing the clock 300 ms runs posts delayed by up to that long; with less, the 250 ms
        // detail load would not even start before the request wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Returns only once no new request has come for a while, so chains of requests (list, then
        // detail) are all covered.
        untilRequestsEnd();
        // Answers reach the screen as posts to the main looper, so without this last idle the
        // views would still show the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the admin and opens Inventory from the home screen. */
    static <T extends Activity> T inventory() {
        Activity home = loginAs("admin", "admin");
        return tap(home, AdminHomeActivity.BUTTON_ID_INVENTORY);
    }

    /** Taps the view and follows the screen it opens. */
    static <T extends Activity> T tap(Activity a, int id) {
        a.findViewById(id).performClick();
        T next = follow(nextStarted());
        settle();
        return next;
    }

    /** Taps the list row with the given text in its view textId. */
    static void click(Activity a, int textId, String text) {
        ListView list = a.findViewById(android.R.id.list);
        // The text must match a whole row exactly; with no match the index is -1.
        int row = rows(a, textId).indexOf(text);
        // The row view comes straight from the adapter, so a row scrolled off screen can still be
        // clicked; its index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settle();
    }

    /** Taps the list row with the given text and follows the screen it opens. */
    static <T extends Activity> T pick(Activity a, int textId, String text) {
        click(a, textId, text);
        T next = follow(nextStarted());
        settle();
        return next;
    }

    /** Submits a query in the list's search field. */
    static void search(Activity a, String query) {
        MenuItem item = shadowOf(a).getOptionsMenu().findItem(R.id.menu_search);
        // The search view exists only once the action item is expanded; setQuery with true then
        // submits the query as the keyboard would.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        settle();
    }

    /** Picks a choice in each of the dialogs the app shows one after the other. */
    static void choose(int... choices) {
        for (int choice : choices) {
            // Each choice may post the next dialog, so idling first makes getLatestDialog return
            // that one and not the one just answered.
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        }
        settle();
    }

    /** The text each list row shows in its view textId. */
    static List<String> rows(Activity a, int textId) {
        ListView list = a.findViewById(android.R.id.list);
        // Lists fill after their requests, so an empty list never passes this wait; this cannot be
        // used to check that a list is empty.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds every row, even those a real screen would not show yet,
            // which can make the list ask for more pages.
            texts.add(text(adapter.getView(i, null, list), textId));
        }
        return texts;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The value an item row (label and value) shows. */
    static String value(Activity a, int id) {
        // The id is that of the whole row; the text is in its child R.id.value.
        return text(a.findViewById(id), R.id.value);
    }

    /** The message of the dialog shown last. */
    static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    static String subtitle(Activity a) {
        return ((AbstractActionBarActivity) a).getSubtitle();
    }
}
