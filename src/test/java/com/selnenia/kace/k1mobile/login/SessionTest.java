/*
 * Robolectric tests for an expired session, and for logging out through the menu, with and without
 * the navigation drawer open. Each test logs in first, then acts on the home screen. Logout checks
 * are shared in confirmLogout, which confirms the dialog, then checks that the login screen is
 * started, the session is cleared and the logout request reaches the appliance.
 */
package com.selnenia.kace.k1mobile.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;

import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appliance.Appliance;

/** An expired session, and logging out from the menu, also with the drawer open. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends LoginScreens {

    @Test
    public void expiredSessionShowsTheDialogAndLeadsBackToLogin() {
        login(openLogin(), "k1000.example", "admin", "admin");
        // The home intent is kept and the sessions are expired before it is followed, so the home
        // screen's first call finds the session expired.
        Intent home = nextStarted();
        Appliance.expireSessions();
        follow(home);
        Dialog expired = dialogAfter(null);
        assertEquals("Your session has expired. Please log in again.", String.valueOf(shadowOf((AlertDialog) expired).getMessage()));
        press(expired, AlertDialog.BUTTON_POSITIVE);
        // The login screen comes back with the server filled in, so only the user and password are
        // typed again.
        LoginActivity again = follow(nextStarted());
        assertEquals("k1000.example", text(again, R.id.server));
        login(again, null, "admin", "admin");
        // The login screen finishes once the second login has gone through.
        waitFor(again::isFinishing);
        // Two successful POST /login calls: the first login and the one after expiry.
        assertEquals(2, Appliance.requests().stream().filter(r -> r.equals("POST k1000.example /login -> 200")).count());
    }

    @Test
    public void logoutFromTheMenuEndsTheSession() {
        Activity home = loginAs("admin", "admin");
        shadowOf(home).clickMenuItem(R.id.menu_logout);
        confirmLogout(home);
    }

    @Test
    public void logoutStaysInTheMenuWhileTheDrawerIsOpen() {
        Activity home = loginAs("admin", "admin");
        // The home button opens the navigation drawer.
        shadowOf(home).clickMenuItem(android.R.id.home);
        View drawer = home.findViewById(R.id.drawer_view);
        // The drawer only moves when frames are drawn. Twenty steps of 50 ms with a draw each give
        // its slide-in about one second on this 800 by 1200 canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            // the drawer slides in as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            home.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) drawer.getParent()).isDrawerOpen(drawer));
        Menu menu = shadowOf(home).getOptionsMenu();
        // While the drawer is open, search is hidden but logout stays in the menu.
        assertFalse(menu.findItem(R.id.menu_search).isVisible());
        assertTrue(menu.findItem(R.id.menu_logout).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_logout);
        confirmLogout(home);
    }

    private static void confirmLogout(Activity home) {
        Dialog d = dialogAfter(null);
        assertEquals("Do you want to log out?", String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(K1MobileApplication.getSession());
        // The logout request may arrive after the screen has changed, so the test waits for it to
        // appear in the log.
        waitFor(() -> Appliance.requests().contains("PUT k1000.example /ams/shared/api/security/logout -> 200"));
    }
}
