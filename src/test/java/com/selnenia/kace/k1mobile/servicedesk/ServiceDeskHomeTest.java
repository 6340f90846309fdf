/*
 * Tests the service desk home screen: ticket counts per queue, a queue choice that is kept in
 * Preferences across screens, and where tapping a count leads. A count of one opens that ticket,
 * and a larger count opens the list. Labels sent by the server rename the home button, the title
 * and the rows. On the admin home, the create button works once and then again only after the
 * activity returns through its lifecycle.
 */
package com.selnenia.kace.k1mobile.servicedesk;

import static org.junit.Assert.*;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.AllTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ServiceDeskHomeActivity;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.NewTicketActivity;
import com.selnenia.kace.k1mobile.ui.item.ItemView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appliance.Appliance;

/** The service desk home: counts per queue, the kept queue filter, and where a count leads. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDeskHomeTest extends TicketTestSupport {

    @Test
    public void countsPerQueueAndCountsOpenTicketOrList() {
        ServiceDeskHomeActivity sd = serviceDesk(home());
        // The other counts are asserted only after the open count has arrived, which shows the
        // counts have loaded.
        await(() -> "3".equals(value(sd, R.id.home_open_tickets_property)));
        assertEquals("1", value(sd, R.id.home_my_tickets_property));
        assertEquals("1", value(sd, R.id.home_unassigned_tickets_property));
        assertEquals("1", value(sd, R.id.home_closed_tickets_property));

        // A count of one opens that ticket directly, while the open count of 3 opens the ticket
        // list.
        sd.findViewById(R.id.home_my_tickets_property).performClick();
        Intent one = nextStarted();
        assertEquals(ExistingTicketActivity.class.getName(), one.getComponent().getClassName());
        assertEquals(1L, ticketId(one));
        sd.findViewById(R.id.home_open_tickets_property).performClick();
        assertEquals(AllTicketsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Choosing entry 2 switches to the Facilities queue, refreshes the counts and stores queue
        // id 2 in Preferences.
        sd.findViewById(R.id.queue_button).performClick();
        choose(2);
        await(() -> "0".equals(value(sd, R.id.home_open_tickets_property)));
        assertEquals("Facilities", value(sd, R.id.queue_button));
        assertEquals(2L, (long) Preferences.getInstance().getSelectedTicketQueueID());

        // A new activity reads the stored queue, so it shows Facilities without the choice being
        // made again.
        ServiceDeskHomeActivity again = follow(new Intent(sd, ServiceDeskHomeActivity.class));
        await(() -> "1".equals(value(again, R.id.home_closed_tickets_property)));
        assertEquals("Facilities", value(again, R.id.queue_button));
        assertEquals("0", value(again, R.id.home_my_tickets_property));
        again.findViewById(R.id.home_closed_tickets_property).performClick();
        assertEquals(4L, ticketId(nextStarted()));
    }

    @Test
    public void theServersLabelsNameTheButtonTitleAndRows() {
        // Sets the server's labels before home() starts, so the screens read the custom names.
        Appliance.set("config.labels", "{\"Title\": \"Help Corner\", \"Queue\": \"Desk\", \"QueuePlural\": \"Desks\", "
                + "\"Ticket\": \"Case\", \"TicketPlural\": \"Cases\"}");
        AdminHomeActivity home = home();
        TextView button = find(home.findViewById(AdminHomeActivity.BUTTON_ID_SERVICEDESK), TextView.class);
        await(() -> "Help Corner".equals(button.getText().toString()));

        ServiceDeskHomeActivity sd = serviceDesk(home);
        assertEquals("Help Corner", ((TextView) sd.getWindow().getDecorView().findViewById(R.id.title_text)).getText().toString());
        assertEquals("Desk", ((ItemView) sd.findViewById(R.id.queue_button)).getLabel());
        assertEquals("Cases", ((TextView) sd.findViewById(R.id.tickets_summary)).getText().toString());
        assertEquals("Create Case", ((ItemView) sd.findViewById(R.id.home_create_ticket_button)).getLabel());
    }

    @Test
    public void homePagesShowCountsRecentTicketsAndCreateWorksAgainAfterReturning() {
        home();
        // A second home is built through a controller so the test can later drive its lifecycle.
        ActivityController<AdminHomeActivity> c = Robolectric.buildActivity(AdminHomeActivity.class).setup();
        AdminHomeActivity home = c.get();
        await(() -> "1".equals(value(home, R.id.home_my_tickets_property)));
        assertEquals("1", value(home, R.id.home_unassigned_tickets_property));
        // The recent tickets row is invisible at first.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.recent_tickets_0_property).getVisibility());

        home.findViewById(R.id.home_unassigned_tickets_property).performClick();
        ExistingTicketActivity ticket = follow(nextStarted());
        await(() -> "VPN drops every hour".equals(value(ticket, R.id.ticketTitle)));

        await(() -> home.findViewById(R.id.home_create_ticket_button).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.home_create_ticket_button).performClick();
        // The create button shows a choice, and entry 1 starts a new ticket. A second tap right
        // after starts nothing.
        choose(1);
        Intent create = nextStarted();
        assertEquals(NewTicketActivity.class.getName(), create.getComponent().getClassName());
        home.findViewById(R.id.home_create_ticket_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Taking the activity through stop and restart makes create work again, and the recent
        // tickets row becomes visible.
        c.pause().stop().restart().start().resume();
        await(() -> home.findViewById(R.id.recent_tickets_0_property).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.home_create_ticket_button).performClick();
        choose(0);
        assertEquals(NewTicketActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.recent_tickets_0_property).performClick();
        assertEquals(2L, ticketId(nextStarted()));
    }
}
