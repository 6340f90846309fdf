package com.selnenia.kace.k1mobile.servicedesk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ServiceDeskHomeActivity;
import com.selnenia.kace.k1mobile.ui.item.ImageValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the service desk tests share: the way in from home, and reading lists and dialogs. */
public abstract class TicketTestSupport extends AppTestSupport {

    /** Like waitFor, but the main looper's clock moves on too, so delayed posts run. */
    static void await(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the main looper's clock 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    static AdminHomeActivity home() {
        return loginAs("admin", "admin");
    }

    /** Home, then its Service Desk button. */
    static ServiceDeskHomeActivity serviceDesk(AdminHomeActivity home) {
        home.findViewById(AdminHomeActivity.BUTTON_ID_SERVICEDESK).performClick();
        return follow(nextStarted());
    }

    static String value(Activity a, int id) {
        Object v = a.findViewById(id);
        // Views that aren't ImageValueItemView must be ValueItemView, or the cast fails.
        return v instanceof ImageValueItemView ? ((ImageValueItemView) v).getValue() : ((ValueItemView) v).getValue();
    }

    /** Picks the item at index in the choice dialog, once it shows. */
    static void choose(int index) {
        // The dialog must be showing and have a list, so an older, dismissed dialog isn't picked.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Runs what the click posts before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long ticketId(Intent intent) {
        // 0 when the intent has no ticket id.
        return intent.getLongExtra("EntityID", 0);
    }

    static ListView list(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    /** Taps a row of the list, and returns the screen it opens. */
    static <T extends Activity> T tap(Activity a, int row) {
        ListView lv = list(a);
        // The row is passed as both position and id.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        return follow(nextStarted());
    }

    /** The titles of all rows of a list of count rows, scrolling (fetching) as far as needed. */
    static List<String> titles(Activity a, int count) {
        ListView lv = list(a);
        // Waits for exactly count rows; a list that ends with more never settles.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int row = i;
            // Asking for later rows fetches further pages; wait until each row's item is there.
            await(() -> lv.getAdapter().getView(row, null, lv) != null && lv.getAdapter().getItem(row) != null);
            l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tickettitle)).getText().toString());
        }
        return l;
    }

    /** Adds a ticket to the stand-in's data. */
    static void addTicket(long id, String title, long owner, long status, String created) throws Exception {
        // Appends to the end of the tickets array: the next index equals its length.
        int at = appliance.Appliance.data().getJSONArray("tickets").length();
        // created is used as modified too. The title goes into the JSON as it is, so it must not
        // contain a quote or a backslash.
        appliance.Appliance.set("tickets." + at, String.format("{\"id\": %d, \"title\": \"%s\", \"summary\": \"\", \"hd_queue_id\": 1, "
                + "\"owner_id\": %d, \"submitter_id\": 1, \"status_id\": %d, \"priority_id\": 2, \"impact_id\": 3, \"category_id\": 0, "
                + "\"machine_id\": 0, \"asset_id\": 0, \"due_date\": \"\", \"resolution\": \"\", \"cc_list\": \"\", \"related\": [], "
                + "\"created\": \"%s\", \"modified\": \"%s\", \"changes\": [], \"work\": []}", id, title, owner, status, created, created));
    }
}
