/*
 * Robolectric tests for the ticket screen's choosers: owner, submitter, machine and asset. The
 * helpers go from the admin home to ticket 1, open the chooser a field starts, and pick a row by
 * matching the text it renders. Because lists and values load asynchronously, each read sits in
 * settle with a condition that only holds once the data has shown. Tests change appliance data
 * with Appliance.set before the ticket opens, so field rules and records differ per test. They
 * then check what the ticket shows, what the save stores, and what the submitter info screen lists
 * before and after the change.
 */
package com.selnenia.kace.k1mobile.servicedesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.assets.AssetChooseAssetActivity;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.TicketSubmitterInfoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appliance.Appliance;

/** Choosing the owner, submitter, machine and asset of a ticket on the screens the ticket opens. */
@RunWith(RobolectricTestRunner.class)
public class TicketChoiceTest extends TicketScreens {

    /** Home, Service Desk, then the count of my tickets, which opens ticket 1. */
    static ExistingTicketActivity myTicket() throws Exception {
        // Waits for the My Tickets count to read 1 before tapping it, so the tap opens that single
        // ticket; the screen is returned once a ticket and a queue value are loaded.
        home("admin").findViewById(AdminHomeActivity.BUTTON_ID_SERVICEDESK).performClick();
        Activity sd = go(nextStarted());
        settle(() -> "1".equals(TicketTestSupport.value(sd, R.id.home_my_tickets_property)));
        sd.findViewById(R.id.home_my_tickets_property).performClick();
        ExistingTicketActivity t = go(nextStarted());
        settle(() -> t.getCurrentTicket() != null && TicketTestSupport.value(t, R.id.ticketQueue) != null);
        return t;
    }

    /** The texts shown under v, joined by " / ". */
    static String text(android.view.View v) {
        // A TextView gives its own text.
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        // Any other view gives its children's texts, found recursively, each followed by " / ", so
        // a row with texts A and B yields "A / B / "; a view without children yields an empty
        // string.
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            b.append(text(((android.view.ViewGroup) v).getChildAt(i))).append(" / ");
        }
        return b.toString();
    }

    /** The first texts of the rows of a chooser's list, once that many have loaded. */
    static List<String> rows(Activity a, int count) {
        ListView lv = a.findViewById(android.R.id.list);
        List<String> l = new ArrayList<>();
        settle(() -> {
            // Cleared on each settle pass so that a retry does not add the rows a second time.
            l.clear();
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                // Each row view is built fresh from the adapter with getView(i, null, lv) rather
                // than read from the screen.
                l.add(text(lv.getAdapter().getView(i, null, lv)));
            }
            // Done only when exactly count rows are present and no row still says Loading.
            return l.size() == count && !l.toString().contains("Loading");
        });
        return l;
    }

    /** Opens the chooser that the tap on field id starts, picks the row showing text, and returns. */
    static void pick(ExistingTicketActivity t, int id, String text) throws Exception {
        // Tapping the field starts the chooser activity that pickRow then works on.
        t.findViewById(id).performClick();
        pickRow(go(nextStarted()), text);
    }

    /**
     * Clicks the first row whose text contains the given text, so a partial text such as Tina
     * would also match Tina Tech. The chooser must then be finishing, and back() returns to the
     * ticket.
     */
    static void pickRow(Activity chooser, String text) {
        ListView lv = chooser.findViewById(android.R.id.list);
        settle(() -> {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                if (text(lv.getAdapter().getView(i, null, lv)).contains(text)) {
                    lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
                    return true;
                }
            }
            return false;
        });
        assertTrue(chooser.isFinishing());
        back();
    }

    /** Taps the image of the ticket's Submitter row and returns the info screen it opens. */
    static TicketSubmitterInfoActivity submitterInfo(ExistingTicketActivity t) throws Exception {
        ((com.selnenia.kace.k1mobile.ui.item.ImageValueItemView) t.findViewById(R.id.ticketSubmitter)).findViewById(R.id.image).performClick();
        return go(nextStarted());
    }

    /** The titles that the info screen's row (open tickets or history) lists, once it counts that many (the counts come after the person's details). */
    static List<String> listed(TicketSubmitterInfoActivity info, int row, int count) throws Exception {
        // Waits until the row's count equals the expected number, since the counts arrive after
        // the person's details. It then opens the list and reads that many titles.
        settle(() -> String.valueOf(count).equals(TicketTestSupport.value(info, row)));
        info.findViewById(row).performClick();
        List<String> l = TicketTestSupport.titles(go(nextStarted()), count);
        back();
        return l;
    }

    static JSONObject stored(long id) {
        return TicketEditTest.stored(id);
    }

    @Test
    public void ownerSubmitterMachineAndAssetChosenOnTheirScreensAreSaved() throws Exception {
        // Sets the owner and submitter field definitions at indexes 6 and 7 to the rules this test
        // needs before the ticket opens.
        Appliance.set("enums.fields.6", "[\"owner\", \"Owner\", \"usermodify\", \"user\", \"closed\"]");
        Appliance.set("enums.fields.7", "[\"submitter\", \"Submitter\", \"usermodify\", \"user\", \"all\"]");
        ExistingTicketActivity t = myTicket();
        TicketSubmitterInfoActivity john = submitterInfo(t);
        // Before any change, the submitter John's open tickets and history list these titles.
        assertEquals(Arrays.asList("VPN drops every hour", "Printer jams on 3rd floor"), listed(john, R.id.open_tickets, 2));
        assertEquals(Arrays.asList("VPN drops every hour", "Printer jams on 3rd floor", "Broken chair"), listed(john, R.id.ticket_history, 3));
        back();
        pick(t, R.id.ticketAssignedTo, "Tina Tech");
        pick(t, R.id.ticketSubmitter, "Ada Admin");
        pick(t, R.id.ticketMachine, "SRV-FILE-01");
        pick(t, R.id.ticketAsset, "Monitor 27in #7");
        // The owner field shows the value tech although the row picked read Tina Tech.
        assertEquals("tech", TicketTestSupport.value(t, R.id.ticketAssignedTo));
        assertEquals("Ada Admin", TicketTestSupport.value(t, R.id.ticketSubmitter));
        assertEquals("SRV-FILE-01", TicketTestSupport.value(t, R.id.ticketMachine));
        assertEquals("Monitor 27in #7", TicketTestSupport.value(t, R.id.ticketAsset));

        shadowOf(t).clickMenuItem(R.id.menu_save);
        // Waits for the saved owner_id to become 3; the other picks are stored as submitter 1,
        // machine 3 and asset 12.
        settle(() -> stored(1).optLong("owner_id") == 3);
        assertEquals(1, stored(1).getLong("submitter_id"));
        assertEquals(3, stored(1).getLong("machine_id"));
        assertEquals(12, stored(1).getLong("asset_id"));

        // After the save the submitter is Ada Admin, so the info screen now lists her history and
        // her contact details; the email is waited for on its own before the name and phone are
        // read.
        TicketSubmitterInfoActivity info = submitterInfo(t);
        assertEquals(Arrays.asList("Printer jams on 3rd floor", "Install design software"), listed(info, R.id.ticket_history, 2));
        assertEquals("2", TicketTestSupport.value(info, R.id.open_tickets));
        settle(() -> "admin@k1000.example".equals(TicketTestSupport.value(info, R.id.submitterEmail)));
        assertEquals("Ada Admin", TicketTestSupport.value(info, R.id.submitterName));
        assertEquals("555-0100", TicketTestSupport.value(info, R.id.submitterWorkPhone));
    }

    @Test
    public void readOnlyOwnerOpensNoChooserMachinesNarrowToTheSubmittersAndRepickingIsNoChange() throws Exception {
        // Adds a fourth machine, LAB-200, with no user, and points ticket 0 at it, so the ticket
        // starts with LAB-200 as its machine.
        Appliance.set("machines.3", "{\"id\": 200, \"name\": \"LAB-200\", \"os_name\": \"Ubuntu\", \"user_name\": \"\", \"owner_id\": 0, "
                + "\"location_id\": 20, \"last_sync\": \"2024-05-03 07:00:00\", \"connected\": 1, \"notes\": \"\", \"software\": [], "
                + "\"processes\": [], \"services\": [], \"startup\": [], \"patches\": [], \"custom\": [], \"files\": []}");
        Appliance.set("tickets.0.machine_id", "200");
        ExistingTicketActivity t = myTicket();
        t.findViewById(R.id.ticketAssignedTo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With these rules the owner field is read-only: tapping it starts no activity.
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        t.findViewById(R.id.ticketMachine).performClick();
        Activity machines = go(nextStarted());
        // The machine chooser first lists four machines; filter option 1 narrows them to the
        // submitter's MAC-JDOE, and option 0 brings back all four.
        rows(machines, 4);
        shadowOf(machines).clickMenuItem(R.id.filter_mode);
        TicketTestSupport.choose(1);
        assertTrue(rows(machines, 1).get(0).contains("MAC-JDOE"));
        shadowOf(machines).clickMenuItem(R.id.filter_mode);
        TicketTestSupport.choose(0);
        rows(machines, 4);
        // LAB-200 is the machine the ticket already has, so picking it again changes nothing and
        // save stays hidden.
        pickRow(machines, "LAB-200");
        assertEquals("LAB-200", TicketTestSupport.value(t, R.id.ticketMachine));
        assertFalse(shadowOf(t).getOptionsMenu().findItem(R.id.menu_save).isVisible());
    }

    @Test
    public void withTheSubmitterClearedTheMachineAndAssetChoosersOpenUnfiltered() throws Exception {
        ExistingTicketActivity t = myTicket();
        // A long press opens the field's context menu, and its clear item sets the submitter to
        // null.
        t.findViewById(R.id.ticketSubmitter).performLongClick();
        t.getWindow().getDecorView().findViewById(R.id.context_clear).performClick();
        assertNull(t.getCurrentTicket().submitter);
        t.findViewById(R.id.ticketMachine).performClick();
        Activity machines = go(nextStarted());
        // Without a submitter the machine chooser lists three machines and offers no filter, and
        // the asset field opens the plain asset chooser.
        rows(machines, 3);
        assertFalse(shadowOf(machines).getOptionsMenu().findItem(R.id.filter_mode).isVisible());
        back();
        t.findViewById(R.id.ticketAsset).performClick();
        assertEquals(AssetChooseAssetActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
