/*
 * Tests search as it is launched from the home screen. Helpers open a search activity with a
 * "query" extra and flatten each list row into its texts joined by "|". They also wait until
 * Appliance has received no new requests for half a second before reading the results. The global
 * search groups its results under one header per kind. A kind with many matches collapses into a
 * "See all" row. A single match overall opens at once, and no match shows one message row. The
 * per-kind screens list only their matches. The printers helper adds data to Appliance and must
 * run before the search it feeds.
 */
package com.selnenia.kace.k1mobile.search;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchAlertsActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchGlobalActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchMachinesActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchScriptsActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchTicketsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appliance.Appliance;

/** Searching from the home screen: all kinds at once, and one kind at a time. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    /**
     * Walks the view tree depth first and appends each non-empty TextView text, with "|" between
     * texts. A title "A" above a subtitle "B" gives "A|B". Empty texts are skipped so that blank
     * labels add no empty segments.
     */
    static void texts(View v, StringBuilder out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(out.length() > 0 ? "|" : "").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** What each row of the screen's list shows, its texts joined by "|". */
    static List<String> rows(Activity a) {
        ListView l = find(a.getWindow().getDecorView(), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            StringBuilder b = new StringBuilder();
            // Each row view is built fresh from the adapter, with no recycled view, so every row
            // reflects its current item.
            texts(l.getAdapter().getView(i, null, l), b);
            rows.add(b.toString());
        }
        return rows;
    }

    static <T extends Activity> T open(Class<T> type, String query) {
        // setup() takes the activity through create, start and resume, so a search that starts on
        // creation is already under way when this returns.
        return Robolectric.buildActivity(type, new Intent().putExtra("query", query)).setup().get();
    }

    /** A printer alert, and more printers than the global search lists one by one. */
    static void printers() {
        // Adds 26 machines at indexes 3 to 28, with ids 100 to 125 and names PRINTER-0 to
        // PRINTER-25. The global search then shows these as the row "See all 26".
        for (int i = 0; i < 26; i++) Appliance.set("machines." + (3 + i), "{\"id\": " + (100 + i) + ", \"name\": \"PRINTER-" + i + "\"}");
        Appliance.set("alerts.3", "{\"KMON_ALERT_ID\": 4, \"MESSAGE\": \"Printer offline\", \"DEVICE_ID\": 1, \"DEVICE_NAME\": \"WS-ADA-01\", "
                + "\"SEVERITY\": \"WARNING\", \"SERVER_CREATE_TIME\": \"2024-05-03 07:00:00\", \"ACKNOWLEDGED\": 0}");
    }

    /** The rows a search screen lists once the stand-in has answered all it was asked. */
    static List<String> listed(Class<? extends Activity> type, String query) {
        Activity screen = open(type, query);
        // seen[0] holds the last request count seen and seen[1] the time it last changed. Starting
        // seen[0] at -1 makes the first poll record the current time.
        long[] seen = {-1, 0};
        waitFor(() -> {
            int n = Appliance.requests().size();
            if (n != seen[0]) {
                seen[0] = n;
                seen[1] = System.currentTimeMillis();
            }
            // The wait ends once the count has stayed the same for over 500 ms. If requests are
            // seen at t=0 and t=200 and none after, rows are read after t=700.
            return System.currentTimeMillis() - seen[1] > 500;
        });
        return rows(screen);
    }

    /** The screen lists one row, and it names the match. */
    static void listsOnly(String match, List<String> rows) {
        assertEquals(rows.toString(), 1, rows.size());
        // Wrapping the row in "|" means the match must be a whole segment, so "WS-ADA-01" would
        // not match a row showing "WS-ADA-010".
        assertTrue(rows.get(0), ("|" + rows.get(0) + "|").contains("|" + match + "|"));
    }

    static String started() {
        // The greedy pattern removes everything up to the last dot, turning
        // ".activities.search.SearchTicketsActivity" into "SearchTicketsActivity".
        return nextStarted().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    static void submit(AdminHomeActivity home, String query) {
        ((SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, true);
    }

    @Test
    public void globalSearchFromHomeShowsEachKindWithSeeAllRows() {
        AdminHomeActivity home = loginAs("admin", "admin");
        printers();
        submit(home, "print");
        Intent search = nextStarted();
        assertEquals("print", search.getStringExtra("query"));
        SearchGlobalActivity results = follow(search);
        // Eight rows means one header and one result row for each of the four kinds.
        waitFor(() -> rows(results).size() == 8);
        assertEquals(List.of(results.getString(R.string.search_header_tickets), "Printer jams on 3rd floor|Title matches",
                results.getString(R.string.search_header_devices), "See all 26",
                results.getString(R.string.search_header_scripts), "Restart print spooler|" + results.getString(R.string.script_script) + " matches",
                results.getString(R.string.search_header_alerts), "Printer offline|" + results.getString(R.string.alert_detail_message) + " matches"),
                rows(results));

        ListView list = find(results.getWindow().getDecorView(), ListView.class);
        // Positions follow the expected rows: 3 is the devices "See all" row, 1 the ticket, 5 the
        // script and 7 the alert. No view is passed, so only the position decides what opens.
        list.performItemClick(null, 3, 0);
        Intent all = nextStarted();
        assertEquals(SearchMachinesActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("print", all.getStringExtra("query"));
        list.performItemClick(null, 1, 0);
        assertEquals("ExistingTicketActivity", started());
        list.performItemClick(null, 5, 0);
        assertEquals("ScriptDetailActivity", started());
        list.performItemClick(null, 7, 0);
        assertEquals("AlertDetailActivity", started());
    }

    @Test
    public void searchFollowsTheHomePageALoneMatchOpensAndNoMatchSaysSo() {
        AdminHomeActivity home = loginAs("admin", "admin");
        // The home's pages are the service desk, recent tickets and recent devices; the search
        // looks for the kind the page shows, once until the home screen starts again.
        ViewPager pager = home.findViewById(R.id.pager);
        // Page 1 makes the search hint and the searched kind the service desk's, and page 2 makes
        // them machines.
        pager.setCurrentItem(1);
        SearchView searchView = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        assertEquals(home.getString(R.string.search_hint_servicedesk), searchView.getQueryHint());
        submit(home, "jams");
        assertEquals("SearchTicketsActivity", started());
        submit(home, "jams");
        // A second submit starts nothing until the home screen is started again, which
        // callActivityOnStart does next.
        assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
        getInstrumentation().callActivityOnStart(home);
        pager.setCurrentItem(2);
        submit(home, "ws-");
        assertEquals("SearchMachinesActivity", started());

        // A lone match opens at once; no match at all shows one row that says so.
        SearchGlobalActivity lone = open(SearchGlobalActivity.class, "jams");
        // "jams" matches one ticket and nothing else, so the global screen opens that ticket and
        // finishes itself.
        assertEquals("ExistingTicketActivity", started());
        assertTrue(lone.isFinishing());
        SearchGlobalActivity none = open(SearchGlobalActivity.class, "zzz");
        waitFor(() -> rows(none).size() == 1);
        assertEquals(List.of(none.getString(R.string.search_no_results)), rows(none));
    }

    @Test
    public void aLoneMatchBesideAKindWithTooManyToListIsNotOpened() {
        loginAs("admin", "admin");
        // 26 machines named JAMS-n join the one matching ticket. Because the devices collapse into
        // a "See all" row, the four rows are two headers, the ticket and "See all", and the lone
        // ticket is not opened.
        for (int i = 0; i < 26; i++) Appliance.set("machines." + (3 + i), "{\"id\": " + (100 + i) + ", \"name\": \"JAMS-" + i + "\"}");
        SearchGlobalActivity results = open(SearchGlobalActivity.class, "jams");
        waitFor(() -> rows(results).size() == 4);
        assertFalse(results.isFinishing());
    }

    @Test
    public void searchByKindListsOnlyTheMatches() {
        loginAs("admin", "admin");
        listsOnly("Printer jams on 3rd floor", listed(SearchTicketsActivity.class, "print"));
        listsOnly("WS-ADA-01", listed(SearchMachinesActivity.class, "ws-"));
        listsOnly("Restart print spooler", listed(SearchScriptsActivity.class, "spool"));
        listsOnly("Disk C: below 10% free", listed(SearchAlertsActivity.class, "disk"));
        for (Class<? extends Activity> kind : List.of(SearchTicketsActivity.class, SearchMachinesActivity.class,
                SearchScriptsActivity.class, SearchAlertsActivity.class)) {
            // A search by kind with no match lists no rows at all, unlike the global search, which
            // shows a message row.
            assertEquals(List.of(), listed(kind, "zzz"));
        }
    }
}
