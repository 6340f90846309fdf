/*
 * Robolectric tests for the preference export and import. export starts ImportPreferencesActivity
 * with a given calling package and returns the result it sets. In the first test, that result
 * carries the app's settings and the certificate file accepted at login. The test then clears both
 * and imports them back.
 */
package com.selnenia.kace.k1mobile.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import com.selnenia.kace.common.network.ssl.CustomKeyStore;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.activities.settings.ImportPreferencesActivity;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Preference import: the app hands its settings and accepted certificates to a caller that holds
 * PREF_IMPORT, and another build reads such a hand-off back. (This package never offers the import
 * on its login screen: it counts as the released app.)
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceImportTest extends LoginScreens {

    /** What the app answers a caller that asks for its settings for a result. */
    static Intent export(String caller, int resultCode) {
        ActivityController<ImportPreferencesActivity> c = Robolectric.buildActivity(ImportPreferencesActivity.class);
        // The calling package must be set before setup, so it is in place when the activity checks
        // its caller while starting.
        shadowOf(c.get()).setCallingPackage(caller);
        c.setup();
        // The activity answers at once and finishes without showing anything.
        assertTrue(c.get().isFinishing());
        assertEquals(resultCode, shadowOf(c.get()).getResultCode());
        return shadowOf(c.get()).getResultIntent();
    }

    @Test
    public void settingsAndAcceptedCertificateGoToAPermittedCallerAndComeBackOnImport() {
        LoginActivity a = openLogin();
        enterServer(a, "k1000.example");
        Dialog ssl = dialogAfter(null);
        press(ssl, AlertDialog.BUTTON_NEUTRAL);
        dialogAfter(ssl).findViewById(R.id.btnAccept).performClick();
        waitFor(() -> a.findViewById(R.id.server).isEnabled());
        // A non-default ticket sort, 2, lets the test see that settings come back after the
        // import.
        Preferences.getInstance().setTicketListSortBy(2);

        // The app's own package is the permitted caller here, so the result is RESULT_OK.
        Intent data = export(a.getPackageName(), Activity.RESULT_OK);
        ClipData sent = data.getClipData();
        ClipData.Item cert = null;
        // Item 0 is left out of the search. The certificate is the later item whose text is the
        // key store's file name.
        for (int i = 1; i < sent.getItemCount(); i++) {
            if ("K1GoCustomKeyStore.cer".contentEquals(sent.getItemAt(i).getText())) {
                cert = sent.getItemAt(i);
            }
        }
        assertNotNull(cert.getUri());

        // The importing build starts with nothing; the released app's certificate file is its own.
        File released = new File(a.getFilesDir(), "released.cer");
        // Renaming the key store file removes it where the app looks for it, as in a build with
        // nothing saved. The renamed file still serves as the source to import from.
        assertTrue(new File(a.getFilesDir(), "K1GoCustomKeyStore.cer").renameTo(released));
        PreferenceManager.getDefaultSharedPreferences(a).edit().clear().commit();
        assertNull(new CustomKeyStore("K1GoCustomKeyStore.cer", "keystore").getCertificate("k1000.example"));
        // The rebuilt clip keeps item 0 as sent. It adds a certificate item whose URI points at
        // the renamed file through the app's FileProvider authority.
        ClipData received = new ClipData(sent.getDescription(), sent.getItemAt(0));
        received.addItem(new ClipData.Item(cert.getText(), null,
                FileProvider.getUriForFile(a, "com.selnenia.kace.k1mobile.fileprovider", released)));
        Intent imported = new Intent();
        imported.setClipData(received);
        Preferences.getInstance().importPreferences(imported);
        // Both the sort setting and the certificate come back from the hand-off.
        assertEquals(2, Preferences.getInstance().getTicketListSortBy());
        assertNotNull(new CustomKeyStore("K1GoCustomKeyStore.cer", "keystore").getCertificate("k1000.example"));
    }

    @Test
    public void aCallerWithoutThePermissionGetsNothing() {
        // A package without the permission gets RESULT_CANCELED and no result intent.
        assertNull(export("com.example.other", Activity.RESULT_CANCELED));
    }
}
