/*
 * Edits asset fields through text dialogs, list choosers, a date picker and chooser screens, then
 * checks the refusals, a failed save, undo and redo, and a save that survives reopening the asset.
 * dialog() and editText() are also used by the barcode and create tests. Each edit idles the main
 * looper, so the screen reflects it before the next assertion.
 */
package com.selnenia.kace.k1mobile.assets;

import static com.selnenia.kace.k1mobile.assets.AssetScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.assets.AssetActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appliance.Appliance;

/** An asset's fields edited through their dialogs and choosers, undone, redone and saved. */
@RunWith(RobolectricTestRunner.class)
public class AssetEditTest extends AppTestSupport {

    /**
     * A tapped row shows its dialog through posted work, so the looper is idled before the latest
     * dialog is read.
     */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void editText(Activity asset, String label, String text) {
        row(asset, label).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.dialogEditText)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blankNameAndMissingRequiredFieldAreRefused() {
        Activity asset = openAsset("MAC-JDOE");
        // A name of only spaces counts as blank. An alert explains the refusal, and the name keeps
        // its old value.
        editText(asset, "Name", "  ");
        assertEquals("The name may not be blank", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("MAC-JDOE", row(asset, "Name").getValue());

        // An empty serial is accepted while editing and refused only at save, with a toast. After
        // a second of idling, the request log holds no PUT.
        editText(asset, "Serial Number", "");
        shadowOf(asset).clickMenuItem(R.id.menu_save);
        assertEquals("Serial Number is required", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(Appliance.requests().toString().contains("PUT"));
    }

    @Test
    public void failedSaveShowsTheErrorAndKeepsTheChangeToSaveAgain() {
        Activity asset = openAsset("MAC-JDOE");
        editText(asset, "Serial Number", "C02-NEW");
        // Setting the stored asset to null makes the save fail on the appliance.
        Appliance.set("assets.1", "null"); // the asset is gone from the server meanwhile
        shadowOf(asset).clickMenuItem(R.id.menu_save);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error saving ticket"));
        // After the failure, the save item stays visible and the edited value is kept, so the same
        // change can be saved again.
        assertTrue(shadowOf(asset).getOptionsMenu().findItem(R.id.menu_save).isVisible());
        assertEquals("C02-NEW", row(asset, "Serial Number").getValue());
    }

    @Test
    public void editUndoRedoAndSave() throws Exception {
        Activity asset = openAsset("WS-ADA-01");

        editText(asset, "Serial Number", "XYZ-9");

        row(asset, "Condition").performClick();
        // Item 2 of the condition chooser is Broken, as the expected fields below show.
        shadowOf(dialog()).clickOnItem(2);

        row(asset, "Purchase Date").performClick();
        AlertDialog d = dialog();
        // DatePicker months start at 0, so month 1 with day 29 is 29 February 2024, shown as
        // 2024-02-29.
        find(d.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 1, 29);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        row(asset, "Asset owner").performClick();
        // Picking John Doe in the owner chooser shows the field as jdoe.
        answer(asset, c -> tapRow(c, "John Doe"));
        row(asset, "Asset location").performClick();
        answer(asset, c -> tapRow(c, "Branch Office"));
        row(asset, "Device").performClick();
        answer(asset, c -> tapRow(c, "SRV-FILE-01"));
        String edited = "[Name=WS-ADA-01, Asset subtype=Desktop, Barcodes=(2), Asset location=Branch Office, Asset owner=jdoe, "
                + "Serial Number=XYZ-9, Device=SRV-FILE-01, Purchase Date=2024-02-29, Condition=Broken]";
        assertEquals(edited, fields(asset).subList(0, 9).toString());

        // Undo reverts the latest edit first: the device goes back, then the location. The two
        // redos then reapply both.
        shadowOf(asset).clickMenuItem(R.id.menu_undo);
        assertEquals("WS-ADA-01", row(asset, "Device").getValue());
        shadowOf(asset).clickMenuItem(R.id.menu_undo);
        assertEquals("HQ 3rd Floor", row(asset, "Asset location").getValue());
        shadowOf(asset).clickMenuItem(R.id.menu_redo);
        shadowOf(asset).clickMenuItem(R.id.menu_redo);
        assertEquals(edited, fields(asset).subList(0, 9).toString());

        shadowOf(asset).clickMenuItem(R.id.menu_save);
        waitFor(() -> "Changes saved".equals(ShadowToast.getTextOfLatestToast()));
        // The first stored asset is the one edited. Serial, date and condition land in field_10 to
        // field_12, and the chosen owner, location and device are stored as ids.
        JSONObject saved = Appliance.data().getJSONArray("assets").getJSONObject(0);
        assertEquals("XYZ-9 2024-02-29 Broken 2 21 3", saved.getString("field_10") + " " + saved.getString("field_11") + " "
                + saved.getString("field_12") + " " + saved.get("owner_id") + " " + saved.get("location_id") + " " + saved.get("mapped_id"));
        later();
        // The asset is opened afresh from its id, so the fields come back from the appliance and
        // prove the save persisted.
        AssetActivity.startActivity(asset, 10L, "WS-ADA-01");
        assertEquals(edited, fields(loaded(open(nextStarted()))).subList(0, 9).toString());
    }
}
