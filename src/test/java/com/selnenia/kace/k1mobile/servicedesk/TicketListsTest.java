/*
 * Tests the ticket lists that the service-desk home counts open. open() taps a count, follows the
 * started activity and checks its class. The first test adds 31 tickets modified now plus one old
 * closed ticket, then checks each list's length and ordering, including rows past the first page
 * of 30 that are fetched with an offset. The second checks that the sort chosen in the menu is
 * stored in Preferences and that search can match title text or a chosen person field. The third
 * uses a large landscape configuration, where a tapped ticket opens beside the list and not as a
 * new activity.
 */
package com.selnenia.kace.k1mobile.servicedesk;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.SearchView;

import com.selnenia.kace.k1mobile.preferences.Preferences;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.AllTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.AllTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ClosedTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.MyTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.NewTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ServiceDeskHomeActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.UnassignedTicketsActivity;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ticket lists the service desk home opens. */
@RunWith(RobolectricTestRunner.class)
public class TicketListsTest extends TicketTestSupport {

    /**
     * Fails the test if the tapped count starts a different list activity than type.
     */
    static <T extends Activity> T open(ServiceDeskHomeActivity sd, int count, Class<T> type) {
        sd.findViewById(count).performClick();
        T list = follow(nextStarted());
        assertTrue(type.isInstance(list));
        return list;
    }

    @Test
    public void myOpenUnassignedNewAndClosedListsPagePastTheFirstPage() throws Exception {
        // A UTC timestamp in the appliance's date format makes every bulk ticket the most recently
        // modified.
        String now = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (int i = 0; i < 31; i++) {
            // Only Bulk 30 gets 0 instead of 1, and it is the bulk ticket that appears in the
            // unassigned list.
            addTicket(5 + i, String.format("Bulk %02d", i), i == 30 ? 0 : 1, 2, now);
        }
        // The 2023 date puts this closed ticket after Broken chair in the closed list.
        addTicket(36, "Old closed", 3, 4, "2023-01-01 00:00:00");
        ServiceDeskHomeActivity sd = serviceDesk(home());
        // 34 open tickets: the 3 seeded plus the 31 bulk tickets, which is more than one page.
        await(() -> "34".equals(value(sd, R.id.home_open_tickets_property)));

        // Newest first (the stored sort, modified descending); my tickets include closed ones.
        List<String> mine = titles(open(sd, R.id.home_my_tickets_property, MyTicketsActivity.class), 32);
        // Mine holds 32 rows: Bulk 00 to Bulk 29, then the two older seeded tickets at positions
        // 30 and 31.
        assertEquals(Arrays.asList("Bulk 00", "Printer jams on 3rd floor", "Broken chair"),
                Arrays.asList(mine.get(0), mine.get(30), mine.get(31)));
        assertEquals(Arrays.asList("Bulk 30", "VPN drops every hour"),
                titles(open(sd, R.id.home_unassigned_tickets_property, UnassignedTicketsActivity.class), 2));
        // All 31 bulk tickets count as new.
        assertEquals(31, titles(open(sd, R.id.home_recent_tickets_property, NewTicketsActivity.class), 31).size());
        assertEquals(Arrays.asList("Broken chair", "Old closed"),
                titles(open(sd, R.id.home_closed_tickets_property, ClosedTicketsActivity.class), 2));

        AllTicketsActivity all = open(sd, R.id.home_open_tickets_property, AllTicketsActivity.class);
        List<String> open = titles(all, 34);
        // The list subtitle shows the total count.
        assertEquals("34 Items", all.getSubtitle());
        assertEquals(Arrays.asList("Bulk 00", "VPN drops every hour", "Printer jams on 3rd floor", "Install design software"),
                Arrays.asList(open.get(0), open.get(31), open.get(32), open.get(33)));
        // Rows 31 to 34 come from a second request asking for 30 rows starting at offset 30.
        assertTrue(appliance.Appliance.requests().stream().anyMatch(r -> r.contains("paging=limit%2030%20offset%2030")));
    }

    @Test
    public void chosenSortIsKeptAndSearchMatchesTextOrOwner() {
        ServiceDeskHomeActivity sd = serviceDesk(home());
        await(() -> "3".equals(value(sd, R.id.home_open_tickets_property)));
        AllTicketsActivity all = open(sd, R.id.home_open_tickets_property, AllTicketsActivity.class);
        titles(all, 3);
        shadowOf(all).clickMenuItem(R.id.menu_sortby);
        // Sort field 2 is picked first, then direction 0; Preferences stores both.
        choose(2);
        choose(0);
        // With this sort, Printer comes first and Install design software comes last.
        assertEquals(Arrays.asList("Printer jams on 3rd floor", "VPN drops every hour", "Install design software"), titles(all, 3));
        assertEquals(2, Preferences.getInstance().getTicketListSortBy());
        assertEquals(0, Preferences.getInstance().getTicketListSortDirection());

        MenuItem search = shadowOf(all).getOptionsMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("printer", true);
        assertEquals(Arrays.asList("Printer jams on 3rd floor"), titles(all, 1));
        shadowOf(all).clickMenuItem(R.id.filter_mode);
        // Filter mode 1 switches which field the search matches.
        choose(1);
        // "Ada" is the owner of ticket 1 and the submitter of ticket 3: only the latter counts here.
        ((SearchView) search.getActionView()).setQuery("Ada", true);
        assertEquals(Arrays.asList("Install design software"), titles(all, 1));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large-land")
    public void tabletShowsTheTappedTicketBesideTheList() {
        // The third ticket, Install design software, is given tickets 1 and 2 as related.
        appliance.Appliance.set("tickets.2.related", "[1, 2]");
        ServiceDeskHomeActivity sd = serviceDesk(home());
        await(() -> "3".equals(value(sd, R.id.home_open_tickets_property)));
        AllTicketsMasterDetailActivity md = open(sd, R.id.home_open_tickets_property, AllTicketsMasterDetailActivity.class);
        assertEquals("Install design software", titles(md, 3).get(2));
        android.widget.ListView lv = list(md);
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        await(() -> md.findViewById(R.id.ticketTitle) != null && "Install design software".equals(value(md, R.id.ticketTitle)));
        // No activity was started, so the ticket shows in the detail pane beside the list.
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        md.findViewById(R.id.ticketSeeAlso).performClick();
        // See Also opens a list of the two related tickets.
        assertEquals(Arrays.asList("Printer jams on 3rd floor", "VPN drops every hour"), titles(follow(nextStarted()), 2));
    }
}
