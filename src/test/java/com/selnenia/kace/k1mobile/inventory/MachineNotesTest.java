/*
 * Robolectric tests for editing a machine's notes through a dialog, and for the force-update menu
 * item. editNotes drives the dialog. Results are checked on the screen and, through firstMachine,
 * in the Appliance data the app writes to. A save or force update against a machine whose id has
 * been changed must leave the notes as they were and show an error dialog.
 */
package com.selnenia.kace.k1mobile.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.selnenia.kace.k1mobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appliance.Appliance;

/** A machine's notes are edited in a dialog and saved; a check-in can be forced from its menu. */
@RunWith(RobolectricTestRunner.class)
public class MachineNotesTest extends InventoryTestSupport {

    /** Edits the notes in the notes dialog and presses the given button. */
    static void editNotes(Activity machine, String notes, int button) {
        // The notes row opens the dialog. Idling the main looper lets it show before
        // getLatestDialog reads it.
        machine.findViewById(R.id.notes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast gives access to getButton, which plain Dialog lacks.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText(notes);
        // As the tests use it, the positive button saves and the negative one cancels.
        dialog.getButton(button).performClick();
        // settle lets the save request and the screen refresh finish before the caller reads
        // either.
        settle();
    }

    static JSONObject firstMachine() throws Exception {
        // This reads entry 0 of the Appliance's stored machines, not the screen, so a test can
        // check what was actually saved.
        return Appliance.data().getJSONArray("machines").getJSONObject(0);
    }

    @Test
    public void savedNotesShowAgainOnReopenAndACheckInCanBeForced() throws Exception {
        Activity list = inventory();
        Activity machine = pick(list, R.id.machinename, "WS-ADA-01");
        editNotes(machine, "Moved to room 12", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Moved to room 12", value(machine, R.id.notes));
        // The note must reach both the screen and the stored machine.
        assertEquals("Moved to room 12", firstMachine().getString("notes"));

        machine.finish();
        later(); // the app reuses a machine it read in the last 3 s
        Activity again = pick(list, R.id.machinename, "WS-ADA-01");
        assertEquals("Moved to room 12", value(again, R.id.notes));

        // A forced check-in shows a confirmation toast and moves last_sync away from its seeded
        // value.
        shadowOf(again).clickMenuItem(R.id.menu_force_update);
        settle();
        assertEquals(again.getString(R.string.force_update_requested), ShadowToast.getTextOfLatestToast());
        assertNotEquals("2024-05-03 07:00:00", firstMachine().getString("last_sync"));
    }

    @Test
    public void cancelledOrFailedChangesLeaveTheNotesAndReportFailures() throws Exception {
        Activity machine = pick(inventory(), R.id.machinename, "WS-ADA-01");
        editNotes(machine, "Not wanted", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Primary admin workstation", value(machine, R.id.notes));
        // Cancelling leaves the seeded note both on screen and in the stored data.
        assertEquals("Primary admin workstation", firstMachine().getString("notes"));

        // With the machine's id changed, both the save and the forced update below must fail.
        Appliance.set("machines.0.id", "99"); // the machine is removed meanwhile
        editNotes(machine, "Lost", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Primary admin workstation", value(machine, R.id.notes));
        assertTrue(dialogText().startsWith(machine.getString(R.string.error_saving_machine_notes)));

        shadowOf(machine).clickMenuItem(R.id.menu_force_update);
        settle();
        // A forced update for a machine that no longer exists is reported with the bad-server
        // error.
        assertTrue(dialogText().startsWith(machine.getString(R.string.error_bad_server)));
    }
}
