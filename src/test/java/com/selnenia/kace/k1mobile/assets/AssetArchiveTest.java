/*
 * Robolectric tests that drive the asset screen through its archive, cancel-archive and delete
 * menu actions, checking the toast, whether the screen finishes and the record stored for asset
 * 10. Each action is confirmed in a dialog, and the test waits for the matching toast before it
 * reads storage. The first test chains three steps on one record, so each step depends on what the
 * one before stored. Because each confirmed action finishes its screen, reopen starts a new one
 * before the next step. A completed archive is reached separately, through the archived-assets
 * list.
 */
package com.selnenia.kace.k1mobile.assets;

import static com.selnenia.kace.k1mobile.assets.AssetCreateTest.stored;
import static com.selnenia.kace.k1mobile.assets.AssetEditTest.dialog;
import static com.selnenia.kace.k1mobile.assets.AssetScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.EditText;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.assets.AssetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An asset archived with a reason, its archive cancelled, then the asset deleted. */
@RunWith(RobolectricTestRunner.class)
public class AssetArchiveTest extends AppTestSupport {

    /**
     * Starts the asset screen for id 10 and tag WS-ADA-01 from the given activity, then passes the
     * started screen through open and loaded, so the caller sees whatever the previous step
     * stored.
     */
    static AssetActivity reopen(Activity from) {
        later();
        AssetActivity.startActivity(from, 10L, "WS-ADA-01");
        return loaded(open(nextStarted()));
    }

    /**
     * Clicks the menu item, accepts its dialog with the positive button and waits until the latest
     * toast equals the expected text; the closing check requires that the action also finished the
     * screen.
     */
    static void confirm(Activity asset, int menuItem, String toast) {
        shadowOf(asset).clickMenuItem(menuItem);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(asset.isFinishing());
    }

    @Test
    public void archiveWithReasonThenCancelArchiveThenDelete() throws Exception {
        Activity asset = openAsset("WS-ADA-01");
        shadowOf(asset).clickMenuItem(R.id.menu_archive_device);
        AlertDialog d = dialog();
        // The positive button starts disabled while the reason field is empty; typing the reason
        // is what lets the click below go through.
        assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) d.findViewById(R.id.dialogEditText)).setText("Broken screen");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Asset archived".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(asset.isFinishing());
        // Archiving only marks the record: archive reads PENDING and the typed reason is kept,
        // joined here with a space so one assertion checks both fields.
        assertEquals("PENDING Broken screen", stored(10).getString("archive") + " " + stored(10).getString("archive_reason"));

        AssetActivity pending = reopen(asset);
        // A pending archive is shown in the title and makes rows such as Serial Number read-only.
        assertEquals("WS-ADA-01 (archive pending)", pending.getActivityTitle().toString());
        assertFalse(row(pending, "Serial Number").isActionable());
        confirm(pending, R.id.menu_cancel_archive, "Asset archive canceled");
        // Cancelling leaves the archive field present but empty, since getString would throw on a
        // missing key.
        assertEquals("", stored(10).getString("archive"));

        // Deleting removes the record itself, so stored(10) returns null.
        confirm(reopen(pending), R.id.menu_delete_asset, "Asset deleted");
        assertNull(stored(10));
    }

    @Test
    public void reasonTypedAfterTheScreenIsRecreatedStillArchives() throws Exception {
        Activity asset = openAsset("WS-ADA-01");
        shadowOf(asset).clickMenuItem(R.id.menu_archive_device);
        AlertDialog before = dialog();
        // Recreating the activity shows a new dialog instance, as assertNotSame checks; the reason
        // typed into that new dialog must still reach the archive.
        CONTROLLERS.get(asset).recreate();
        AlertDialog d = dialog();
        assertNotSame(before, d);
        ((EditText) d.findViewById(R.id.dialogEditText)).setText("Broken screen");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Asset archived".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("PENDING Broken screen", stored(10).getString("archive") + " " + stored(10).getString("archive_reason"));
    }

    @Test
    public void completedArchiveIsReadOnlyAndCannotBeCancelled() {
        // Opens the archived-assets list from the assets home and taps Old laptop, an asset whose
        // archive is already complete.
        assetsHome().findViewById(R.id.archived_assets_button).performClick();
        Activity list = open(nextStarted());
        tapRow(list, "Old laptop");
        AssetActivity asset = loaded(open(nextStarted()));
        assertEquals("Old laptop (archived)", asset.getActivityTitle().toString());
        assertFalse(row(asset, "Serial Number").isActionable());
        Menu menu = shadowOf(asset).getOptionsMenu();
        // Each editing action, cancel archive included, is hidden on a completed archive, while
        // delete stays visible.
        for (int item : new int[] {R.id.menu_archive_device, R.id.menu_cancel_archive, R.id.menu_clone, R.id.menu_add_barcode, R.id.menu_save})
            assertFalse(menu.findItem(item).isVisible());
        assertTrue(menu.findItem(R.id.menu_delete_asset).isVisible());
    }
}
