/*
 * Tests ticket creation from the service-desk home screen. create() taps Create, picks a queue
 * from the chooser unless told not to, follows the started NewTicketActivity and waits until both
 * its ticket and its queue field have loaded. Each test then fills fields, saves from the menu and
 * checks the Appliance's stored tickets, where a new ticket lands after the four seeded ones.
 */
package com.selnenia.kace.k1mobile.servicedesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.AllTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.NewTicketActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ServiceDeskHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appliance.Appliance;

/** Creating a ticket from the service desk: the queue, the template, the category, the title rule. */
@RunWith(RobolectricTestRunner.class)
public class TicketCreateTest extends TicketTestSupport {

    /** The service desk's Create, then the queue at index, once the template has loaded. */
    static NewTicketActivity create(ServiceDeskHomeActivity sd, int queue) {
        await(() -> sd.findViewById(R.id.home_create_ticket_button).getVisibility() == View.VISIBLE);
        sd.findViewById(R.id.home_create_ticket_button).performClick();
        // A negative index skips the chooser; the third test passes -1 because its queue was
        // already picked on the home screen.
        if (queue >= 0) {
            choose(queue);
        }
        NewTicketActivity n = follow(nextStarted());
        // The ticket and the queue field fill in separately, so both must be set before callers
        // read the subtitle or fields.
        await(() -> n.getCurrentTicket() != null && value(n, R.id.ticketQueue) != null);
        return n;
    }

    @Test
    public void newTicketWithTitleAndCategoryAppearsInTheLists() throws Exception {
        ServiceDeskHomeActivity sd = serviceDesk(home());
        NewTicketActivity n = create(sd, 0);
        assertEquals("IT Help Desk", n.getSubtitle());
        TicketEditTest.type(n, R.id.ticketTitle, "Laptop will not boot");
        n.findViewById(R.id.ticketCategory).performClick();
        ListView categories = TicketEditTest.dialog().findViewById(R.id.fragmentListView);
        // Position 2 is the third category row; the next assertion shows it as "Software", and the
        // saved record carries category_id 3.
        categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
        assertEquals("Software", value(n, R.id.ticketCategory));

        shadowOf(n).clickMenuItem(R.id.menu_save);
        await(() -> n.isFinishing());
        // Index 4 is the fifth ticket: the seed holds four, as the refusal test's length check
        // shows, so a successful save appends exactly here.
        JSONObject made = Appliance.data().getJSONArray("tickets").getJSONObject(4);
        assertEquals("Laptop will not boot", made.getString("title"));
        assertEquals(3, made.getInt("category_id"));
        assertEquals(1, made.getInt("submitter_id"));

        later(); // the app reuses counts fetched in the last 3 s
        // A fresh home instance is built so the open count is read again; it must rise from the
        // seeded 3 to 4.
        ServiceDeskHomeActivity again = follow(new Intent(sd, ServiceDeskHomeActivity.class));
        await(() -> "4".equals(value(again, R.id.home_open_tickets_property)));
        again.findViewById(R.id.home_open_tickets_property).performClick();
        AllTicketsActivity all = follow(nextStarted());
        assertTrue(titles(all, 4).contains("Laptop will not boot"));
    }

    @Test
    public void unchangedOrBlankTitleIsRefusedAndNothingIsSent() throws Exception {
        NewTicketActivity n = create(serviceDesk(home()), 0);
        shadowOf(n).clickMenuItem(R.id.menu_save);
        // Dismissing does not hide the message from alert(), which reads the latest alert dialog
        // whether it is still showing or not.
        TicketEditTest.dialog().dismiss();
        assertEquals(n.getString(R.string.error_ticket_title_change_required), TicketScreens.alert());
        // A title of only spaces counts as blank and is refused by the title dialog itself, with a
        // different message than an untouched title.
        TicketEditTest.type(n, R.id.ticketTitle, "   ");
        assertEquals(n.getString(R.string.error_ticket_title_invalid), TicketScreens.alert());
        shadowOf(n).clickMenuItem(R.id.menu_save);
        // Running queued work first means a save that had been sent would already show up in the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(n.isFinishing());
        assertEquals(4, Appliance.data().getJSONArray("tickets").length());
    }

    @Test
    public void aQueueWithAnIdAbove127OffersCreateAndCreatesInIt() throws Exception {
        // Replaces the queue at index 2 with one whose id, 200, lies above 127, as the test name
        // requires.
        Appliance.set("queues.2", "{\"id\": 200, \"name\": \"Lab\", \"owners\": [1], \"submitters\": [1], \"approvers\": [1]}");
        ServiceDeskHomeActivity sd = serviceDesk(home());
        await(() -> value(sd, R.id.home_open_tickets_property) != null);
        sd.findViewById(R.id.queue_button).performClick();
        // Lab is picked at position 3 of the home screen's queue chooser.
        choose(3);
        await(() -> "Lab".equals(value(sd, R.id.queue_button)));
        NewTicketActivity n = create(sd, -1);
        assertEquals("Lab", n.getSubtitle());
        TicketEditTest.type(n, R.id.ticketTitle, "Scope calibration");
        shadowOf(n).clickMenuItem(R.id.menu_save);
        await(() -> n.isFinishing());
        // The full id 200 must reach the stored ticket's hd_queue_id unchanged.
        assertEquals(200, Appliance.data().getJSONArray("tickets").getJSONObject(4).getInt("hd_queue_id"));
    }
}
