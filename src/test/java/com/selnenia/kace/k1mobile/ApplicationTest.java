/*
 * Runs without the host setup that the other screen tests share. It checks that Robolectric builds
 * the application named in the manifest, and that an account saved in preferences can be read back
 * only after the PIN it was stored under is verified.
 */
package com.selnenia.kace.k1mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.selnenia.kace.k1mobile.preferences.LoginCredentials;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.preferences.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application starts from its manifest, and saved accounts live behind the PIN. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void applicationStartsWithItsManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof K1MobileApplication);
        assertNotNull(K1MobileApplication.getAppContext());
        assertNotNull(K1MobileApplication.getQueuesSettings());
    }

    @Test
    public void savedAccountSurvivesStoreAndLoadOnlyWithTheRightPin() {
        Preferences prefs = Preferences.getInstance();
        assertTrue(prefs.setPin("1234"));
        LoginCredentials account = new LoginCredentials();
        account.server = "k1000.example";
        account.user = "admin";
        account.pass = "secret";
        account.organization = "";
        prefs.addLoginCredentials(account);

        // Clearing the hash acts like a restart with no PIN entered. Until a PIN is verified, the
        // saved accounts read as empty and there is no last account, and a wrong PIN changes
        // neither.
        Security.clearHash();
        assertTrue(prefs.getLoginCredentials().isEmpty());
        assertFalse(prefs.verifyPin("9999"));
        assertNull(prefs.getLastUsedLoginCredential());

        assertTrue(prefs.verifyPin("1234"));
        LoginCredentials loaded = prefs.getLastUsedLoginCredential();
        assertEquals("k1000.example", loaded.server);
        assertEquals("admin", loaded.user);
        assertEquals("secret", loaded.pass);
        // The preference under that key is not the plain password, so the account is not readable
        // from the stored values alone.
        assertNotEquals("secret", prefs.getStringValue("account_0_password"));
    }
}
