/*
 * Robolectric tests for the login screen against the Appliance fake, which logs every request as
 * "METHOD host path -> status". The tests check the order of calls, the fallback to a legacy login
 * below API 5, the untrusted-certificate dialogs and their key store, the organization field, and
 * two-factor codes. Most tests end by checking the intent the screen starts, or the session the
 * application keeps. Dialog steps are chained through dialogAfter, which waits for a dialog other
 * than the one just handled.
 */
package com.selnenia.kace.k1mobile.login;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.selnenia.kace.common.network.ssl.CustomKeyStore;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.preferences.LoginCredentials;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import appliance.Appliance;

/** Logging in, trusting the appliance's certificate, the two-factor code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LoginScreens {

    /**
     * This checks only the class named by the next started intent; the home screen itself isn't
     * launched.
     */
    private static void assertHomeOpens() {
        assertEquals(AdminHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void serverUserAndPasswordLeadThroughVersionLoginAndUserCallsToHome() {
        login(openLogin(), "k1000.example", "admin", "admin");
        // follow launches the started intent, so the home screen's own user call is made too.
        AdminHomeActivity home = follow(nextStarted());
        assertFalse(home.isFinishing());
        List<String> r = Appliance.requests();
        assertEquals("GET k1000.example /api/version -> 200", r.get(0));
        assertEquals("POST k1000.example /login -> 200", r.get(1));
        assertEquals("GET k1000.example /api/users/me -> 200", r.get(2));
        SessionInformation s = K1MobileApplication.getSessionInfo();
        assertEquals("Ada Admin", s.user.fullName);
        // The session takes the API version, 9, from the version call's reply, and the user from
        // /api/users/me.
        assertEquals(9, s.restApiVersion);
        assertFalse(s.ssl);
    }

    @Test
    public void missingFieldAndWrongPasswordShowErrors() {
        LoginActivity a = openLogin();
        // An empty password is caught on the screen: the error shows and no request is sent.
        login(a, "k1000.example", "admin", "");
        assertEquals("This field is required", text(a, R.id.error_message));
        assertTrue(Appliance.requests().isEmpty());

        // The null arguments keep the server and user typed before, so only the password changes.
        login(a, null, null, "wrong");
        // The error appears only once the 401 reply has come back, so the test waits for it
        // instead of reading it at once.
        waitFor(() -> text(a, R.id.error_message).equals("Wrong user name or password"));
        assertTrue(Appliance.requests().contains("POST k1000.example /login -> 401"));
        assertNull(K1MobileApplication.getSession());
    }

    @Test
    public void serverBelowApi5TakesTheLegacyLogin() {
        // With the appliance reporting version 4, the login goes to /api/login, and /login is
        // never called.
        Appliance.set("config.version", "4");
        login(openLogin(), "k1000.example", "admin", "admin");
        assertHomeOpens();
        assertTrue(Appliance.requests().contains("POST k1000.example /api/login -> 200"));
        assertFalse(Appliance.requests().contains("POST k1000.example /login -> 200"));
        assertEquals(4, K1MobileApplication.getSessionInfo().restApiVersion);
    }

    @Test
    public void untrustedCertificateIsShownAcceptedSavedAndTheLoginGoesOnOverHttps() {
        LoginActivity a = openLogin();
        // Moving focus off the server field starts the probe. This appliance's certificate isn't
        // trusted, so a dialog follows.
        enterServer(a, "k1000.example");
        Dialog ssl = dialogAfter(null);
        assertEquals("Untrusted certificate", title(ssl));
        // The neutral button opens the certificate view. The negative one cancels, as the next
        // test shows.
        press(ssl, AlertDialog.BUTTON_NEUTRAL);
        Dialog cert = dialogAfter(ssl);
        assertTrue(text(cert, R.id.certAsText).contains("k1000.example"));
        cert.findViewById(R.id.btnAccept).performClick();
        // The server field is enabled again once the check is over.
        waitFor(() -> a.findViewById(R.id.server).isEnabled());
        // Accepting stores the certificate under the host name in the custom key store file.
        assertNotNull(new CustomKeyStore("K1GoCustomKeyStore.cer", "keystore").getCertificate("k1000.example"));

        login(a, null, "admin", "admin");
        assertHomeOpens();
        // Once the certificate was accepted, the session runs over HTTPS.
        assertTrue(K1MobileApplication.getSessionInfo().ssl);
    }

    @Test
    public void cancellingTheCertificateLeavesTheServerUnverified() {
        LoginActivity a = openLogin();
        enterServer(a, "k1000.example");
        press(dialogAfter(null), AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> a.findViewById(R.id.server).isEnabled());
        // After a cancel the server stays unverified, so Login stays disabled and nothing is
        // stored.
        assertFalse(a.findViewById(R.id.login).isEnabled());
        assertNull(new CustomKeyStore("K1GoCustomKeyStore.cer", "keystore").getCertificate("k1000.example"));
    }

    @Test
    public void orgFieldAppearsWhenTheServerNeedsOne() {
        Appliance.set("config.orgNeeded", "true");
        LoginActivity a = openLogin();
        // The organization field stays hidden until a server check says one is needed.
        assertEquals(View.GONE, a.findViewById(R.id.organization).getVisibility());
        enterServer(a, "k1000.example");
        press(dialogAfter(null), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> a.findViewById(R.id.organization).getVisibility() == View.VISIBLE);
        type(a, R.id.organization, "Branch");
        login(a, null, "admin", "admin");
        assertHomeOpens();
        // The appliance resolves the organization "Branch" to id 2.
        assertEquals(Long.valueOf(2), K1MobileApplication.getSessionInfo().currentOrganization);
    }

    @Test
    public void savedOrgStaysWhenTheServerCheckSaysOneIsNeeded() {
        Appliance.set("config.orgNeeded", "true");
        Preferences prefs = Preferences.getInstance();
        // With a PIN and saved credentials, the login screen probes the saved server as it opens,
        // so no server is typed here.
        prefs.setPin("1234");
        LoginCredentials c = new LoginCredentials();
        c.server = "k1000.example";
        c.user = "admin";
        c.pass = "admin";
        c.organization = "Branch";
        prefs.addLoginCredentials(c);
        LoginActivity a = openLogin();
        press(dialogAfter(null), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> a.findViewById(R.id.server).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.organization).getVisibility());
        // The saved organization is kept in the field that the check reveals.
        assertEquals("Branch", text(a, R.id.organization));
    }

    @Test
    public void twoFactorCodeIsAskedAgainWhenWrongAndTheRightOneLogsIn() {
        // The user tech has two-factor set up, so a code dialog comes before home.
        login(openLogin(), "k1000.example", "tech", "tech");
        Dialog code = dialogAfter(null);
        assertEquals("Two-factor code", title(code));
        // A wrong code brings back a new dialog with a changed title.
        Dialog again = enterCode(code, "000000");
        assertEquals("Wrong code, try again", title(again));
        enterCodeOnly(again, "123456");
        assertHomeOpens();
        assertTrue(Appliance.requests().contains("POST k1000.example /ams/shared/api/security/verify_2factor -> 200"));
    }

    @Test
    public void thirdWrongTwoFactorCodeEndsTheLogin() {
        LoginActivity a = openLogin();
        login(a, "k1000.example", "tech", "tech");
        // Codes "1", "2" and "3" are all wrong. The third is entered with enterCodeOnly, since no
        // further code dialog follows it.
        enterCodeOnly(enterCode(enterCode(dialogAfter(null), "1"), "2"), "3");
        waitFor(() -> text(a, R.id.error_message).equals("Wrong user name or password"));
        // Each wrong code is checked by the appliance, giving three 401 replies.
        assertEquals(3, Appliance.requests().stream().filter(r -> r.contains("verify_2factor -> 401")).count());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unconfiguredTwoFactorCanBeSkipped() {
        // The user newbie has no two-factor set up. The positive button skips setting it up and
        // goes on to home.
        login(openLogin(), "k1000.example", "newbie", "newbie");
        press(dialogAfter(null), AlertDialog.BUTTON_POSITIVE);
        assertHomeOpens();
        assertEquals(Long.valueOf(4), K1MobileApplication.getSessionInfo().user.id);
    }

    /**
     * This waits for a dialog other than d, so it returns the dialog shown in reply to the code.
     */
    private static Dialog enterCode(Dialog d, String code) {
        enterCodeOnly(d, code);
        return dialogAfter(d);
    }

    /**
     * This doesn't wait for a dialog; it is used where the next step is home or an error instead.
     */
    private static void enterCodeOnly(Dialog d, String code) {
        ((android.widget.EditText) d.findViewById(R.id.dialogEditText)).setText(code);
        press(d, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The title is read through the Robolectric shadow, because AlertDialog has no public getter
     * for it.
     */
    private static String title(Dialog d) {
        return String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getTitle());
    }
}
