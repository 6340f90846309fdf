/*
 * Robolectric tests for how an opened ticket lays out its fields under its queue's rules.
 * openFromCount goes from the home screen through the service desk and returns the ticket only
 * once its title and queue have loaded, so later assertions see real data. The helpers find custom
 * fields by label and test whether a row is actionable, meaning editable. Changing the queue's
 * owners turns the signed-in user into a non-owner, which hides the due date and locks some
 * fields. The last test checks that the see-also list shows both related tickets, each with its
 * age.
 */
package com.selnenia.kace.k1mobile.servicedesk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ServiceDeskHomeActivity;
import android.support.v4.view.ViewPager;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A ticket opened from the service desk, shaped by its queue's field rules. */
@RunWith(RobolectricTestRunner.class)
public class TicketViewTest extends TicketTestSupport {

    /** Home, Service Desk, then the count that leads to one ticket. */
    static ExistingTicketActivity openFromCount(int count, String title) {
        // Waits until the given count reads 1, taps it, and returns the ticket screen once its
        // title matches and its queue is not empty.
        ServiceDeskHomeActivity sd = serviceDesk(home());
        await(() -> "1".equals(value(sd, count)));
        sd.findViewById(count).performClick();
        ExistingTicketActivity t = follow(nextStarted());
        await(() -> title.equals(value(t, R.id.ticketTitle)) && !TextUtils.isEmpty(value(t, R.id.ticketQueue)));
        return t;
    }

    /** The custom field view labelled so. */
    static ValueItemView custom(ExistingTicketActivity t, String label) {
        ViewGroup group = t.findViewById(R.id.ticketCustomFieldsGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // A custom field row is either a ValueItemView itself or a group whose first child is
            // one; other rows are skipped.
            ValueItemView item = v instanceof ValueItemView ? (ValueItemView) v : ((ViewGroup) v).getChildAt(0) instanceof ValueItemView
                    ? (ValueItemView) ((ViewGroup) v).getChildAt(0) : null;
            if (item != null && label.equals(item.getLabel())) {
                return item;
            }
        }
        // Throws instead of returning null, so a missing field fails the test with its label
        // named.
        throw new AssertionError("no custom field " + label);
    }

    static boolean editable(ExistingTicketActivity t, int id) {
        // Actionable rows are the ones the user can edit.
        return ((ItemView) t.findViewById(id)).isActionable();
    }

    @Test
    public void ticketShowsItsFieldsByQueueRulesWithCommentsHistoryAndWorkTabs() {
        ExistingTicketActivity t = openFromCount(R.id.home_my_tickets_property, "Printer jams on 3rd floor");
        assertEquals("The HP printer near room 301 jams on every job.", value(t, R.id.ticketSummary));
        assertEquals("Open", value(t, R.id.ticketStatus));
        assertEquals("Medium", value(t, R.id.ticketPriority));
        assertEquals("Many people cannot work", value(t, R.id.ticketImpact));
        assertEquals("Printer", value(t, R.id.ticketCategory));
        assertEquals("IT Help Desk", value(t, R.id.ticketQueue));
        assertEquals("John Doe", value(t, R.id.ticketSubmitter));
        assertEquals("MAC-JDOE", value(t, R.id.ticketMachine));
        assertEquals("1", value(t, R.id.ticketSeeAlso));
        // The int argument picks the value overload at the end of this class, which ignores it and
        // reads the field view.
        assertEquals("HQ", value(custom(t, "Building"), 0));
        assertTrue(editable(t, R.id.ticketTitle));
        assertFalse(editable(t, R.id.ticketStatus));
        assertEquals(View.VISIBLE, t.findViewById(R.id.ticketDueDate).getVisibility());

        ViewPager tabs = t.findViewById(R.id.ticketViewPager);
        // The pager holds three tabs, in this order: comments, history and work.
        assertEquals(3, tabs.getAdapter().getCount());
        assertEquals(t.getString(R.string.ticket_comments), tabs.getAdapter().getPageTitle(0).toString());
        assertEquals(t.getString(R.string.ticket_history), tabs.getAdapter().getPageTitle(1).toString());
        assertEquals(t.getString(R.string.ticket_work), tabs.getAdapter().getPageTitle(2).toString());
    }

    @Test
    public void forANonOwnerOwnerOnlyFieldsHideOrLockAndCreateOnlyFieldsLock() throws Exception {
        // Lists users 3 and 4 as the queue's owners, which leaves out the signed-in user.
        appliance.Appliance.set("queues.0.owners", "[3, 4]");
        ServiceDeskHomeActivity sd = serviceDesk(home());
        // Waits for the open tickets count to read 3, then opens that list and taps its third row.
        await(() -> "3".equals(value(sd, R.id.home_open_tickets_property)));
        sd.findViewById(R.id.home_open_tickets_property).performClick();
        android.app.Activity list = follow(nextStarted());
        assertEquals("Install design software", titles(list, 3).get(2));
        ExistingTicketActivity t = tap(list, 2);
        await(() -> "Install design software".equals(value(t, R.id.ticketTitle)) && value(t, R.id.ticketQueue) != null);

        assertTrue(editable(t, R.id.ticketTitle));
        // For this user the due date is gone, resolution and the Room field are locked, while the
        // title and the Building field stay editable.
        assertEquals(View.GONE, t.findViewById(R.id.ticketDueDate).getVisibility());
        assertFalse(editable(t, R.id.ticketResolution));
        assertFalse(custom(t, "Room").isActionable());
        assertTrue(custom(t, "Building").isActionable());
    }

    @Test
    public void seeAlsoWithTwoTicketsListsBothWithTheirAge() {
        // Makes ticket 0 relate to tickets 2 and 3, so the see-also list shows both.
        appliance.Appliance.set("tickets.0.related", "[2, 3]");
        ExistingTicketActivity t = openFromCount(R.id.home_my_tickets_property, "Printer jams on 3rd floor");
        t.findViewById(R.id.ticketSeeAlso).performClick();
        Activity related = follow(nextStarted());
        assertEquals(Arrays.asList("VPN drops every hour", "Install design software"), titles(related, 2));
        ListView lv = list(related);
        for (int i = 0; i < 2; i++) {
            // Each row's age text must contain at least one digit; the exact value is not checked.
            assertTrue(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.ticketage)).getText().toString().matches(".*\\d.*"));
        }
    }

    /**
     * Lets value(custom(...), 0) read a ValueItemView in the same call form as the inherited
     * lookup by id; the int is never used.
     */
    static String value(ValueItemView v, int unused) {
        return v.getValue();
    }
}
