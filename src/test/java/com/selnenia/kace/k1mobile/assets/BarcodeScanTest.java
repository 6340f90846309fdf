/*
 * Exercises the barcode scan flow end to end. The first scan helper clicks the home screen's scan
 * button, sets up ScanBarcodeActivity from the intent that click starts, and follows the scanner
 * request it makes. It then hands a result back to that request and resumes the activity. The
 * string overload wraps contents and format in a successful result and opens whatever screen comes
 * next. Tests read Appliance.data() to see which asset each barcode is stored against, and
 * Appliance.requests() to see what was sent. Every helper consumes started intents through
 * nextStarted, so calls must follow the order in which the app starts screens.
 */
package com.selnenia.kace.k1mobile.assets;

import static com.selnenia.kace.k1mobile.assets.AssetEditTest.dialog;
import static com.selnenia.kace.k1mobile.assets.AssetEditTest.editText;
import static com.selnenia.kace.k1mobile.assets.AssetScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.barcode.ScanBarcodeActivity;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import appliance.Appliance;

/** Scanned barcodes: one that matches opens its asset; one that does not starts a new asset or goes onto an existing one. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest extends AppTestSupport {

    /** Opens the scanner from the home screen; its screen shows the app's prompt (no camera here), then it answers as the scanner does. */
    static ScanBarcodeActivity scan(Activity home, int resultCode, Intent data) {
        home.findViewById(AdminHomeActivity.BUTTON_ID_SCAN_BARCODE).performClick();
        // setup() runs create, start and resume, and during those the activity starts the scanner.
        // That request is taken on the next line and kept so the result can be matched to it.
        ActivityController<ScanBarcodeActivity> c = Robolectric.buildActivity(ScanBarcodeActivity.class, nextStarted()).setup();
        Intent request = nextStarted();
        // Pausing first mirrors the real lifecycle, where the result arrives while paused and
        // resume follows.
        c.pause(); // the scanner covers the screen while it scans
        Activity scanner = follow(request);
        assertEquals("Scan a barcode.", ((TextView) scanner.findViewById(com.google.zxing.client.android.R.id.zxing_status_view)).getText().toString());
        // Following the scanner makes it start a permission request. Taking that intent here keeps
        // a later nextStarted from mistaking it for the next screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction()); // it asks for the camera
        // receiveResult delivers resultCode and data as the answer to the exact request intent
        // captured above; a different intent would not match.
        shadowOf(c.get()).receiveResult(request, resultCode, data);
        c.resume();
        return c.get();
    }

    /**
     * Succeeds with the given contents and format, then opens the screen the activity starts: the
     * asset on a match, or the no-match choices otherwise.
     */
    static Activity scan(Activity home, String contents, String format) {
        scan(home, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, format));
        return open(nextStarted());
    }

    /** The stored barcode with that data, as "asset_id name format". */
    static String storedBarcode(String data) throws Exception {
        JSONArray a = Appliance.data().getJSONArray("barcodes");
        // Linear search in which the first barcode with equal data wins. The method returns null
        // when none matches, which is how the replace test proves an old tag is gone.
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i).getString("barcode_data").equals(data))
                return a.getJSONObject(i).get("asset_id") + " " + a.getJSONObject(i).getString("barcode_name") + " " + a.getJSONObject(i).getString("barcode_format");
        return null;
    }

    @Test
    public void matchOpensAssetAndNoMatchCreatesNewAssetOfBarcodeType() throws Exception {
        Activity home = loginAs("admin", "admin");
        // K1-0011 matches a stored barcode, so the scan goes straight to its asset, whose Name row
        // reads MAC-JDOE.
        assertEquals("MAC-JDOE", row(loaded(scan(home, "K1-0011", "QR_CODE")), "Name").getValue());

        Activity noMatch = scan(home, "NEW-777", "CODE_128");
        assertEquals("NEW-777", ((ValueItemView) noMatch.findViewById(R.id.contents)).getValue());
        noMatch.findViewById(R.id.create_new_asset).performClick();
        // Monitor is picked as the asset type, then the first item of the dialog that follows.
        answer(noMatch, c -> tapRow(c, "Monitor"));
        shadowOf(dialog()).clickOnItem(0);
        Activity asset = loaded(open(nextStarted()));
        // The new asset form already carries the scanned barcode, shown as Barcodes=(1), before
        // anything is saved.
        assertEquals("[Name=, Asset subtype=None, Barcodes=(1), Asset location=Unassigned, Size=]", fields(asset).toString());
        editText(asset, "Name", "Monitor 24in #9");
        shadowOf(asset).clickMenuItem(R.id.menu_save);
        assertEquals("Monitor 24in #9", row(loaded(open(nextStarted())), "Name").getValue());
        // The barcode is stored on the new asset 22 as Asset Tag, keeping CODE_128, the format
        // given at scan time.
        assertEquals("22 Asset Tag CODE_128", storedBarcode("NEW-777"));
    }

    @Test
    public void noMatchAddsBarcodeToAnExistingAssetReplacingItsTagOnConfirm() throws Exception {
        Activity noMatch = scan(loginAs("admin", "admin"), "NEW-888", "EAN_13");
        noMatch.findViewById(R.id.add_barcode_to_asset).performClick();
        answer(noMatch, c -> {
            // The picker lists the three assets in this order.
            assertEquals("[MAC-JDOE, Monitor 27in #7, WS-ADA-01]", rows(c, 3).toString());
            tapRow(c, "WS-ADA-01");
        });
        shadowOf(dialog()).clickOnItem(0);
        // The positive button confirms replacing the asset's existing tag with the scanned one.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity asset = loaded(open(nextStarted()));
        shadowOf(asset).clickMenuItem(R.id.menu_save);
        // The save is asynchronous, so the stored data is read only after the success toast
        // appears.
        waitFor(() -> "Changes saved".equals(ShadowToast.getTextOfLatestToast()));
        // On asset 10 the new EAN_13 tag takes the Asset Tag place and K1-0010 disappears. The
        // Serial barcode ABC1234 on the same asset is kept.
        assertEquals("10 Asset Tag EAN_13", storedBarcode("NEW-888"));
        assertNull(storedBarcode("K1-0010"));
        assertEquals("10 Serial CODE_39", storedBarcode("ABC1234"));
    }

    @Test
    public void cancelledScanClosesWithoutSearching() {
        // A cancelled result with null data makes the activity finish, and no request body carries
        // barcode_data, so no search was sent.
        assertTrue(scan(loginAs("admin", "admin"), Activity.RESULT_CANCELED, null).isFinishing());
        assertFalse(Appliance.requests().toString().contains("barcode_data"));
    }
}
