/*
 * Creates assets two ways and checks that each opens on its new id: a fresh asset of a type picked
 * from a chooser, and a clone of an existing asset. stored(id) looks the new record up in the
 * appliance data. The first test also shows that saving with a blank name is refused before any
 * create request is sent.
 */
package com.selnenia.kace.k1mobile.assets;

import static com.selnenia.kace.k1mobile.assets.AssetEditTest.dialog;
import static com.selnenia.kace.k1mobile.assets.AssetEditTest.editText;
import static com.selnenia.kace.k1mobile.assets.AssetScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import appliance.Appliance;

/** A new asset of a chosen type, and a clone of an asset, are created and then open on their new ids. */
@RunWith(RobolectricTestRunner.class)
public class AssetCreateTest extends AppTestSupport {

    /**
     * Linear search of the stored assets by id. It returns null when no asset has that id.
     */
    static JSONObject stored(long id) throws Exception {
        JSONArray a = Appliance.data().getJSONArray("assets");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getLong("id") == id) return a.getJSONObject(i);
        return null;
    }

    @Test
    public void newAssetOfChosenTypeIsCreatedAndOpens() throws Exception {
        assetsHome().findViewById(R.id.add_new_asset_button).performClick();
        Activity types = open(nextStarted());
        tapRow(types, "Monitor");
        Activity asset = loaded(open(nextStarted()));
        // A fresh Monitor asset shows empty text fields, subtype None, no barcodes and an
        // unassigned location.
        assertEquals("[Name=, Asset subtype=None, Barcodes=(0), Asset location=Unassigned, Size=]", fields(asset).toString());

        shadowOf(asset).clickMenuItem(R.id.menu_save);
        assertEquals("The name may not be blank", shadowOf(dialog()).getTitle().toString());
        // The blank-name refusal happens in the app, so no create request is logged at the
        // appliance.
        assertFalse(Appliance.requests().toString().contains("POST k1000.example /api/asset/assets"));

        editText(asset, "Name", "Monitor 24in #8");
        editText(asset, "Size", "24\"");
        shadowOf(asset).clickMenuItem(R.id.menu_save);
        Activity created = loaded(open(nextStarted()));
        // The saved asset reopens on a new screen whose EntityID extra is the id the appliance
        // assigned, 22.
        assertEquals(22L, created.getIntent().getLongExtra("EntityID", 0));
        assertEquals("[Name=Monitor 24in #8, Asset subtype=None, Barcodes=(0), Asset location=Unassigned, Size=24\"]",
                fields(created).subList(0, 5).toString());
        // The chosen Monitor type is stored as type id 3.
        assertEquals(3, stored(22).getInt("asset_type_id"));
    }

    /**
     * Runs with large-screen resources.
     */
    @Test
    @Config(qualifiers = "large")
    public void cloneIsCreatedAndOpensOnItsNewId() throws Exception {
        Activity asset = openAsset("WS-ADA-01");
        shadowOf(asset).clickMenuItem(R.id.menu_clone);
        // Cloning happens only in the app: the toast and the " clone" name suffix appear before
        // anything is sent, and the clone gets an id only when it is saved.
        assertEquals("Asset cloned", ShadowToast.getTextOfLatestToast());
        assertEquals("WS-ADA-01 clone", row(asset, "Name").getValue());

        shadowOf(asset).clickMenuItem(R.id.menu_save);
        Activity clone = loaded(open(nextStarted()));
        assertEquals(22L, clone.getIntent().getLongExtra("EntityID", 0));
        assertEquals("WS-ADA-01 clone", row(clone, "Name").getValue());
        // subList(3, 9) skips name, subtype and barcodes. It checks that location, owner, serial,
        // device, purchase date and condition were copied.
        assertEquals("[Asset location=HQ 3rd Floor, Asset owner=admin, Serial Number=ABC1234, Device=WS-ADA-01, Purchase Date=2023-01-02, "
                + "Condition=Used]", fields(clone).subList(3, 9).toString());
        // The source asset, id 10, keeps its original name.
        assertEquals("WS-ADA-01", stored(10).getString("name"));
    }
}
