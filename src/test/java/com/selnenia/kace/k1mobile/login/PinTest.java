/*
 * Robolectric tests for saving a login account behind a four-digit PIN and for unlocking saved
 * accounts with it. enterPin taps the keypad one digit at a time and advances the main looper, so
 * the screen has reacted before the test reads the title, a dialog or the next started activity.
 * savedAccounts writes preferences as an earlier run would leave them, and the unlocking tests
 * also call Security.clearHash before the PIN screen starts. The wrong-PIN tests rely on the
 * attempt count being kept across screens: the third wrong PIN erases the saved accounts and the
 * PIN and leads back to login.
 */
package com.selnenia.kace.k1mobile.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.InitialActivity;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginCredentialsChoiceActivity;
import com.selnenia.kace.k1mobile.activities.login.PinActivity;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.preferences.LoginCredentials;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.preferences.Security;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Remembering accounts behind a PIN, and unlocking them with it. */
@RunWith(RobolectricTestRunner.class)
public class PinTest extends LoginScreens {

    /**
     * Maps each digit character to its button by subtracting '0', so "2468" clicks button2,
     * button4, button6 and button8; a non-digit character would index outside the array.
     */
    private static void enterPin(PinActivity p, String pin) {
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : pin.toCharArray()) {
            p.findViewById(keys[c - '0']).performClick();
            // Idling after every click lets each press be handled before the next one is made.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final one-second idle also runs work the screen schedules with a delay after the
        // last digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String message(Dialog d) {
        // String.valueOf turns a null message into the text "null" instead of throwing, so a
        // missing message fails the comparison rather than the helper.
        return String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    private static String started() {
        // Class name of the next activity the app started, for comparing with the expected screen.
        return nextStarted().getComponent().getClassName();
    }

    /** Saved accounts and PIN 1234, as an earlier run left them; the PIN itself is not in memory. */
    private static void savedAccounts(String... users) {
        Preferences prefs = Preferences.getInstance();
        prefs.agreeToLicense();
        prefs.setPin("1234");
        // Every account gets the same server and serial number and uses its user name as password,
        // so the accounts differ only by user.
        for (String user : users) {
            LoginCredentials c = new LoginCredentials();
            c.server = "k1000.example";
            c.user = user;
            c.pass = user;
            c.organization = "";
            c.serialNumber = "K1SN-0001";
            prefs.addLoginCredentials(c);
        }
    }

    @Test
    public void rememberSwitchAsksForAPinTwiceThenStoresTheAccount() {
        LoginActivity a = openLogin();
        ((Switch) a.findViewById(R.id.rememberLoginSwitch)).setChecked(true);
        login(a, "k1000.example", "admin", "admin");
        // Accepts the first dialog shown after the login, which leads on to the PIN screen.
        press(dialogAfter(null), AlertDialog.BUTTON_POSITIVE);
        PinActivity p = follow(nextStarted());
        assertEquals("Enter a 4-digit PIN", text(p, R.id.titleBox));
        // The PIN is asked for twice; only after the second matching entry does the app open the
        // admin home and store the account, its password and the PIN.
        enterPin(p, "2468");
        assertEquals("Enter the PIN again", text(p, R.id.titleBox));
        enterPin(p, "2468");
        assertEquals(AdminHomeActivity.class.getName(), started());
        Preferences prefs = Preferences.getInstance();
        assertEquals(1, prefs.getLoginCredentialCount());
        assertEquals("admin", prefs.getLastUsedLoginCredential().pass);
        assertTrue(prefs.verifyPin("2468"));
    }

    @Test
    public void secondPinThatDiffersStartsTheSettingOver() {
        // Opens the PIN screen directly in setting mode through the SetPin extra, without a login
        // first.
        PinActivity p = Robolectric.buildActivity(PinActivity.class,
            new android.content.Intent().putExtra("SetPin", true)).setup().get();
        enterPin(p, "1111");
        enterPin(p, "2222");
        // Two different PINs bring a mismatch dialog; accepting it returns to the first prompt and
        // no PIN is stored.
        Dialog d = dialogAfter(null);
        assertEquals("The PINs do not match", message(d));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter a 4-digit PIN", text(p, R.id.titleBox));
        assertFalse(Preferences.getInstance().isPinSet());
    }

    @Test
    public void withTwoSavedAccountsTheChoiceListPicksOne() {
        savedAccounts("jdoe", "admin");
        LoginActivity a = openLogin();
        assertEquals(View.VISIBLE, a.findViewById(R.id.savedCredentials).getVisibility());
        a.findViewById(R.id.savedCredentials).performClick();
        LoginCredentialsChoiceActivity choice = follow(nextStarted());
        // The choice screen's list is the first child of its content view; position 1 shows the
        // jdoe entry as user @ server, and clicking it leads to the PIN screen.
        ListView list = (ListView) ((android.view.ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("jdoe @ k1000.example", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        PinActivity p = follow(nextStarted());
        enterPin(p, "1234");
        assertEquals(AdminHomeActivity.class.getName(), started());
        // The right PIN logs in as the account picked in the list, not as the other saved one.
        assertEquals("jdoe", ((User) K1MobileApplication.getSessionInfo().user).name);
    }

    @Test
    public void laterStartAsksForThePinAndTheRightOneLogsIn() {
        savedAccounts("admin");
        Security.clearHash();
        // With a saved account and PIN, starting InitialActivity leads to the PIN screen instead
        // of the login form.
        Robolectric.buildActivity(InitialActivity.class).setup();
        PinActivity p = follow(nextStarted());
        enterPin(p, "1234");
        assertEquals(AdminHomeActivity.class.getName(), started());
        assertEquals("Ada Admin", K1MobileApplication.getSessionInfo().user.fullName);
    }

    @Test
    public void wrongPinsShowTheAttemptsLeftAndTheLimitWipesStoredData() {
        savedAccounts("admin");
        Security.clearHash();
        PinActivity p = Robolectric.buildActivity(PinActivity.class).setup().get();
        // The first wrong PIN leaves two attempts, the second warns that one is left and the third
        // erases the stored data.
        enterPin(p, "9999");
        Dialog d = dialogAfter(null);
        assertEquals("Wrong PIN. 2 attempts left.", message(d));
        press(d, AlertDialog.BUTTON_POSITIVE);
        enterPin(p, "9999");
        Dialog last = dialogAfter(d);
        assertEquals("Wrong PIN. One attempt left before the stored data is erased.", message(last));
        press(last, AlertDialog.BUTTON_POSITIVE);
        enterPin(p, "9999");
        Dialog wiped = dialogAfter(last);
        assertEquals("Too many wrong PINs: the stored data was erased", message(wiped));
        press(wiped, AlertDialog.BUTTON_POSITIVE);
        // After the erase, accepting the dialog opens the login screen with no saved accounts and
        // no PIN.
        assertEquals(LoginActivity.class.getName(), started());
        assertEquals(0, Preferences.getInstance().getLoginCredentialCount());
        assertFalse(Preferences.getInstance().isPinSet());
    }

    @Test
    public void wrongPinsStillCountAfterTheAppIsStartedAgain() {
        savedAccounts("admin");
        Security.clearHash();
        // Each wrong PIN goes to a newly built PinActivity, so the warning on the second one shows
        // the count carried over from the first screen.
        enterPin(Robolectric.buildActivity(PinActivity.class).setup().get(), "9999");
        Dialog first = dialogAfter(null);
        press(first, AlertDialog.BUTTON_POSITIVE);
        enterPin(Robolectric.buildActivity(PinActivity.class).setup().get(), "9999");
        assertEquals("Wrong PIN. One attempt left before the stored data is erased.", message(dialogAfter(first)));
    }
}
