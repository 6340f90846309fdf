/*
 * Robolectric tests of the work tab of ticket 1, where work entries are added, deleted and sent
 * with the ticket's save. The tab starts with one saved entry, tagged 1, worth 0.42 hours. Added
 * or deleted entries stay pending until the save, and the total line shows the saved total plus
 * the pending change, as in "0.42 + 1.58". After a save the tab is reloaded, and the appliance
 * data holds what was sent. The tests also cover a repeated add press, a deletion that fails on
 * save, and a pending deletion that is still counted once after the tab is rebuilt.
 */
package com.selnenia.kace.k1mobile.servicedesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.fragments.servicedesk.TicketWorkFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appliance.Appliance;

/** Work on a ticket: an entry added with the pickers and an old one deleted, sent with the save. */
@RunWith(RobolectricTestRunner.class)
public class TicketWorkTest extends TicketScreens {

    /** The work tab of ticket 1, once its one entry shows. */
    static View work(ExistingTicketActivity ticket) {
        // Tab index 2 is the work tab; it is returned once its single saved note shows.
        View work = tab(ticket, 2, TicketWorkFragment.class);
        settle(() -> texts(work, R.id.workNoteValue).equals("Cleared paper path\n"));
        return work;
    }

    /**
     * Opens the time picker by tapping the field, waits until it is on screen, sets the hour and
     * minute, then closes it to apply them.
     */
    static void pickTime(ExistingTicketActivity ticket, View field, int hour, int minute) {
        field.performClick();
        settle(() -> ticket.findViewById(R.id.time_picker) != null);
        TimePicker picker = ticket.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        ticket.findViewById(R.id.close_picker).performClick();
    }

    static void type(View field, String text) {
        ((EditText) field.findViewById(R.id.edit_value)).setText(text);
    }

    @Test
    public void workEntryAddedAndOldOneDeletedAreSavedAndListed() throws Exception {
        ExistingTicketActivity ticket = openTicket("admin", 1);
        View work = work(ticket);
        assertEquals("0.42\n", texts(work.findViewById(R.id.totalHours), R.id.value));

        work.findViewById(R.id.ticketAddNewWork).performClick();
        work.findViewById(R.id.modifiedDateWork).performClick();
        settle(() -> ticket.findViewById(R.id.date_picker) != null);
        ((DatePicker) ticket.findViewById(R.id.date_picker)).updateDate(2024, 4, 6);
        ticket.findViewById(R.id.close_picker).performClick();
        pickTime(ticket, work.findViewById(R.id.startWorkTime), 9, 0);
        pickTime(ticket, work.findViewById(R.id.endWorkTime), 11, 30);
        type(work.findViewById(R.id.adjustmentHours), "-0.5");
        type(work.findViewById(R.id.workNote), "Replaced fuser");
        // Marks the saved entry, tagged 1, for deletion alongside the new one.
        work.findViewWithTag(1L).findViewById(R.id.deleteIcon).performClick();
        settle(() -> "Replaced fuser".equals(ticket.getCurrentTicket().newWork.note));
        // 9:00 to 11:30 is 2.5 hours; minus the 0.5 adjustment that is 2.00, and minus the deleted
        // 0.42 the net change is 1.58, shown after the saved 0.42.
        assertEquals("0.42 + 1.58\n", texts(work.findViewById(R.id.totalHours), R.id.value));

        assertTrue(shadowOf(ticket).clickMenuItem(R.id.menu_save));
        settle(() -> texts(work, R.id.workNoteValue).equals("Replaced fuser\n"));
        assertEquals("09:00\n", texts(work, R.id.workStartValue));
        assertEquals("11:30\n", texts(work, R.id.workStopValue));
        assertEquals("2.00\n", texts(work.findViewById(R.id.totalHours), R.id.value));
        JSONArray saved = Appliance.data().getJSONArray("tickets").getJSONObject(0).getJSONArray("work");
        // The save replaced the old entry, so only the new one is stored.
        assertEquals(1, saved.length());
        JSONObject entry = saved.getJSONObject(0);
        assertEquals("2024-05-06 09:00:00", entry.getString("start"));
        assertEquals("2024-05-06 11:30:00", entry.getString("stop"));
        assertEquals(-0.5, entry.getDouble("adjustment_hours"), 0);
        assertEquals("Replaced fuser", entry.getString("note"));
    }

    @Test
    public void secondAddPressDiscardsTheEntryAndAFailedDeletionIsReported() throws Exception {
        ExistingTicketActivity ticket = openTicket("admin", 1);
        View work = work(ticket), add = work.findViewById(R.id.ticketAddNewWork);
        add.performClick();
        assertEquals(View.VISIBLE, work.findViewById(R.id.newWorkDetails).getVisibility());
        // The first press opens the new-entry form and creates a pending entry.
        assertNotNull(ticket.getCurrentTicket().newWork);
        shadowOf(Looper.getMainLooper()).idle(); // a press right after another is ignored
        add.performClick();
        // A second press hides the form and discards the pending entry.
        assertEquals(View.GONE, work.findViewById(R.id.newWorkDetails).getVisibility());
        assertNull(ticket.getCurrentTicket().newWork);

        // Empties the stored work before entry 1 is deleted, so the save reports an error and the
        // save item stays visible.
        Appliance.set("tickets.0.work", "[]");
        work.findViewWithTag(1L).findViewById(R.id.deleteIcon).performClick();
        assertTrue(shadowOf(ticket).clickMenuItem(R.id.menu_save));
        settle(() -> alert().startsWith(string(R.string.error_saving_ticket)));
        assertTrue(TicketCommentsTest.save(ticket).isVisible());
    }

    @Test
    public void aPendingDeletionCountsOnceWhenTheTabIsShownAgain() throws Exception {
        ExistingTicketActivity ticket = openTicket("admin", 1);
        work(ticket).findViewWithTag(1L).findViewById(R.id.deleteIcon).performClick();
        ((ViewPager) ticket.findViewById(R.id.ticketViewPager)).setCurrentItem(0);
        // Switching to the first tab and waiting until the work fragment or its view is gone makes
        // the work tab rebuild when it is shown again.
        settle(() -> fragment(ticket, TicketWorkFragment.class) == null || fragment(ticket, TicketWorkFragment.class).getView() == null);
        View work = tab(ticket, 2, TicketWorkFragment.class);
        // After the rebuild the pending deletion is subtracted once, giving 0.42 - 0.42, not
        // twice.
        assertEquals("0.42 - 0.42\n", texts(work.findViewById(R.id.totalHours), R.id.value));
    }
}
