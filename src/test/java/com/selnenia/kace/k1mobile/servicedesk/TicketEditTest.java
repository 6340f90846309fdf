/*
 * Tests editing an existing ticket through the dialogs each field opens, then saving it. dialog()
 * waits for the newest dialog that is showing, type() fills and confirms a field's text dialog,
 * and stored() reads a ticket back from the Appliance's data by id. The tests cover a full edit
 * that survives reopening, a checkbox toggled back, refused title and CC input, a close that is
 * blocked by required fields, and a custom text field with no stored value. Saves are checked by
 * polling the stored record, since they finish after the menu click returns.
 */
package com.selnenia.kace.k1mobile.servicedesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import appliance.Appliance;

/** Editing a ticket through its field dialogs, saving it, and what a save refuses. */
@RunWith(RobolectricTestRunner.class)
public class TicketEditTest extends TicketTestSupport {

    /** The dialog shown last, once it shows. */
    static AlertDialog dialog() {
        // Requiring isShowing keeps a dialog that was dismissed earlier from being returned before
        // the new one appears.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the text dialog that the tap on field id opens, and confirms it. */
    static void type(ExistingTicketActivity t, int id, String text) {
        t.findViewById(id).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.dialogEditText)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm click posted, so the field shows the new text when the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject stored(long id) {
        try {
            // Ticket id n sits at index n - 1, so id 1 reads element 0; this holds only while the
            // seed stores tickets in id order.
            return Appliance.data().getJSONArray("tickets").getJSONObject((int) id - 1);
        } catch (org.json.JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to let the await lambdas call
            // this method directly.
            throw new AssertionError(e);
        }
    }

    @Test
    public void fieldDialogsChangeTheTicketSaveSendsItAndReopeningShowsIt() throws Exception {
        // Field definition 19 becomes a user-editable date field named Warranty, stored in
        // custom_3.
        Appliance.set("enums.fields.19", "[\"custom_3\", \"Warranty\", \"usermodify\", \"date\", \"none\"]");
        Appliance.set("tickets.0.custom_3", "\"2025-01-01\"");
        ExistingTicketActivity t = TicketViewTest.openFromCount(R.id.home_my_tickets_property, "Printer jams on 3rd floor");
        TicketViewTest.custom(t, "Warranty").performClick();
        AlertDialog warranty = dialog();
        // DatePicker months count from zero, so (2026, 5, 30) is June 30, which is stored as
        // "2026-06-30".
        find(warranty.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 5, 30);
        warranty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(t, R.id.ticketTitle, "Printer jams on every floor");
        t.findViewById(R.id.ticketPriority).performClick();
        // Row 0 of the priority chooser is "High", which is saved as priority_id 1.
        choose(0);
        t.findViewById(R.id.ticketDueDate).performClick();
        AlertDialog due = dialog();
        ((DatePicker) due.findViewById(R.id.datePicker)).updateDate(2031, 2, 4);
        // The due-date dialog is closed with its negative button here, and the save still carries
        // the picked date.
        due.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("High", value(t, R.id.ticketPriority));
        // The displayed form is captured rather than written out, because it only has to match
        // what the reopened ticket shows.
        String dueShown = value(t, R.id.ticketDueDate);

        shadowOf(t).clickMenuItem(R.id.menu_save);
        // Waiting on the new title shows that the save reached the stored record before its other
        // fields are read.
        await(() -> stored(1).optString("title").endsWith("every floor"));
        JSONObject saved = stored(1);
        assertEquals("Printer jams on every floor", saved.getString("title"));
        assertEquals(1, saved.getInt("priority_id"));
        assertTrue(saved.getString("due_date"), saved.getString("due_date").startsWith("2031-03-04"));
        assertEquals("2026-06-30", saved.getString("custom_3"));

        // A second activity loads ticket 1 again, so the assertions below read the saved record
        // and not the edited screen's state.
        ExistingTicketActivity.startActivity(t, 1L, "");
        ExistingTicketActivity again = follow(nextStarted());
        await(() -> "Printer jams on every floor".equals(value(again, R.id.ticketTitle)));
        assertEquals("High", value(again, R.id.ticketPriority));
        assertEquals(dueShown, value(again, R.id.ticketDueDate));
        assertEquals("2026-06-30", TicketViewTest.custom(again, "Warranty").getValue());
    }

    @Test
    public void aCustomCheckboxCheckedThenUncheckedIsSavedUnchecked() throws Exception {
        Appliance.set("enums.fields.19", "[\"custom_3\", \"Approved\", \"usermodify\", \"checkbox\", \"none\"]");
        // An empty stored value starts the checkbox unchecked, so two taps return it to unchecked.
        Appliance.set("tickets.0.custom_3", "\"\"");
        ExistingTicketActivity t = TicketViewTest.openFromCount(R.id.home_my_tickets_property, "Printer jams on 3rd floor");
        CheckBox approved = find(t.findViewById(R.id.ticketCustomFieldsGroup), CheckBox.class);
        approved.performClick();
        approved.performClick();
        // Changing the title gives the wait below a marker that this save has landed.
        type(t, R.id.ticketTitle, "Printer jams on every floor");
        shadowOf(t).clickMenuItem(R.id.menu_save);
        await(() -> stored(1).optString("title").endsWith("every floor"));
        // An unchecked box is saved as the empty string.
        assertEquals("", stored(1).getString("custom_3"));
    }

    static boolean saveOffered(ExistingTicketActivity t) {
        // Whether the options menu currently offers Save.
        return shadowOf(t).getOptionsMenu().findItem(R.id.menu_save).isVisible();
    }

    @Test
    public void blankTitleAndBadCcAddressAreRefusedAndTheCcEditorComesBack() {
        ExistingTicketActivity t = TicketViewTest.openFromCount(R.id.home_my_tickets_property, "Printer jams on 3rd floor");
        type(t, R.id.ticketTitle, "   ");
        assertEquals(t.getString(R.string.error_ticket_title_invalid), TicketScreens.alert());
        // The refused input leaves the ticket's name as it was.
        assertEquals("Printer jams on 3rd floor", t.getCurrentTicket().name);

        // Confirming the refusal alert reopens the title editor, which still holds the old title.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog title = dialog();
        assertEquals("Printer jams on 3rd floor", ((EditText) title.findViewById(R.id.dialogEditText)).getText().toString());
        title.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // One valid and one invalid address, separated by a comma.
        type(t, R.id.ticketCCList, "facilities@k1000.example, not an address");
        assertEquals(t.getString(R.string.error_invalid_email), TicketScreens.alert());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog again = dialog();
        // The CC editor comes back with the rejected text, so the user can correct it.
        assertEquals("facilities@k1000.example, not an address", ((EditText) again.findViewById(R.id.dialogEditText)).getText().toString());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The ticket's CC list holds only the valid address.
        assertEquals(java.util.Arrays.asList("facilities@k1000.example"), t.getCurrentTicket().ccList);
        assertFalse(saveOffered(t));
    }

    @Test
    public void closingWithRequiredOnCloseFieldsEmptyListsThemAndSendsNothing() throws Exception {
        Appliance.set("enums.fields.4", "[\"status\", \"Status\", \"usermodify\", \"select\", \"all\"]");
        // The last element, "closed", makes CC required when the ticket is closed.
        Appliance.set("enums.fields.11", "[\"cc_list\", \"CC\", \"usermodify\", \"text\", \"closed\"]");
        ExistingTicketActivity t = TicketViewTest.openFromCount(R.id.home_unassigned_tickets_property, "VPN drops every hour");
        t.findViewById(R.id.ticketStatus).performClick();
        // Row 3 of the status chooser is "Closed".
        choose(3);
        assertEquals("Closed", value(t, R.id.ticketStatus));
        shadowOf(t).clickMenuItem(R.id.menu_save);
        android.widget.ListView missing = dialog().getListView();
        // Two fields are listed as missing: CC from the definition above, and Resolution.
        assertEquals(2, missing.getAdapter().getCount());
        assertEquals("CC", missing.getAdapter().getItem(0).toString());
        assertEquals("Resolution", missing.getAdapter().getItem(1).toString());
        // No PUT or POST for ticket 2 appears in the Appliance's request log.
        assertTrue(Appliance.requests().stream().noneMatch(r -> r.matches("(PUT|POST) .*tickets/2 .*")));
        // The stored status remains 1, so the close was never saved.
        assertEquals(1, stored(2).getInt("status_id"));
    }

    @Test
    public void aCustomTextFieldWithoutAStoredValueTakesTypedText() throws Exception {
        // Only the field is defined; ticket 1 gets no custom_3 value, so the dialog starts empty.
        Appliance.set("enums.fields.19", "[\"custom_3\", \"Asset Tag\", \"usermodify\", \"text\", \"none\"]");
        ExistingTicketActivity t = TicketViewTest.openFromCount(R.id.home_my_tickets_property, "Printer jams on 3rd floor");
        TicketViewTest.custom(t, "Asset Tag").performClick();
        AlertDialog tag = dialog();
        ((EditText) tag.findViewById(R.id.dialogEditText)).setText("PR-301");
        tag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(t).clickMenuItem(R.id.menu_save);
        await(() -> "PR-301".equals(stored(1).optString("custom_3")));
    }
}
