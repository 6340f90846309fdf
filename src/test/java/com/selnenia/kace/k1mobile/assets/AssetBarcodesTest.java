/*
 * Walks one asset's barcodes end to end. The asset's Barcodes row opens a list screen for a
 * result, and an existing barcode is edited there. The add menu then adds a new barcode, and
 * saving the asset writes both barcodes to the appliance. editBarcode is the step run inside each
 * barcode screen. answer() hands each screen's result back to its caller, and storedBarcode reads
 * the stored rows for the final checks.
 */
package com.selnenia.kace.k1mobile.assets;

import static com.selnenia.kace.k1mobile.assets.AssetEditTest.dialog;
import static com.selnenia.kace.k1mobile.assets.BarcodeScanTest.storedBarcode;
import static com.selnenia.kace.k1mobile.assets.AssetScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An asset's barcodes listed, one edited and one added, then saved with the asset. */
@RunWith(RobolectricTestRunner.class)
public class AssetBarcodesTest extends AppTestSupport {

    /** On a barcode screen: types a new value, picks a format, and goes back. */
    static void editBarcode(Activity barcode, String value, String format) {
        // The barcode screen loads after a short delay, so the looper runs 300 ms before any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        barcode.findViewById(R.id.barcode_value).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.dialogEditText)).setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        barcode.findViewById(R.id.barcode_type).performClick();
        AlertDialog types = dialog();
        // Every format item is compared with the requested name, and a match is clicked. If
        // nothing matches, nothing is chosen and the assertion below fails.
        for (int i = 0; i < types.getListView().getCount(); i++) if (format.equals(types.getListView().getItemAtPosition(i))) shadowOf(types).clickOnItem(i);
        // Value and format are checked together as one string, for example "K1-0011B CODE_128".
        assertEquals(value + " " + format, ((ValueItemView) barcode.findViewById(R.id.barcode_value)).getValue() + " "
                + ((ValueItemView) barcode.findViewById(R.id.barcode_type)).getValue());
        // Going back finishes the barcode screen, which is what answer() waits for before passing
        // the result back.
        barcode.onBackPressed();
    }

    @Test
    public void barcodesListedEditedAndAddedThenSavedWithTheAsset() throws Exception {
        Activity asset = openAsset("MAC-JDOE");
        // The list opens for a result, and answer() runs it while the asset screen is stopped.
        row(asset, "Barcodes").performClick();
        answer(asset, list -> {
            // Each row's texts are joined by " / ", so "Asset Tag / K1-0011" is label and value.
            assertEquals("[Asset Tag / K1-0011]", rows(list, 1).toString());
            tapRow(list, "Asset Tag");
            answer(list, b -> editBarcode(b, "K1-0011B", "CODE_128"));
            assertEquals("[Asset Tag / K1-0011B]", rows(list, 1).toString());
            list.onBackPressed();
        });

        // The add menu offers a chooser of barcode labels. Only one, Serial, is offered here.
        shadowOf(asset).clickMenuItem(R.id.menu_add_barcode);
        AlertDialog tags = dialog();
        assertEquals("1 Serial", tags.getListView().getCount() + " " + tags.getListView().getItemAtPosition(0));
        shadowOf(tags).clickOnItem(0);
        answer(asset, b -> editBarcode(b, "C02XYZ", "CODE_39"));
        // The count covers the edited barcode plus the new one.
        assertEquals("(2)", row(asset, "Barcodes").getValue());
        shadowOf(asset).clickMenuItem(R.id.menu_save);
        waitFor(() -> "Changes saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11 Asset Tag CODE_128", storedBarcode("K1-0011B"));
        assertEquals("11 Serial CODE_39", storedBarcode("C02XYZ"));
        // The old value no longer exists in storage, so the edit replaced the barcode rather than
        // adding another.
        assertNull(storedBarcode("K1-0011"));
    }
}
