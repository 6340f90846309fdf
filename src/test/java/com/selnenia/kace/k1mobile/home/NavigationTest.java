/*
 * Checks the navigation drawer and the options menu. titles reads each drawer adapter item as a
 * string. select clicks a row and names the screen it starts, or returns null. visible requires a
 * menu item to exist and be visible. select reads the next started activity from the application
 * shadow directly, so a row that starts nothing yields null. Each select consumes exactly one
 * started intent, which lets the admin test map all eight rows in turn.
 */
package com.selnenia.kace.k1mobile.home;

import static com.selnenia.kace.k1mobile.home.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The navigation drawer and the options menu every screen shares. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

    static List<String> titles(ListView drawer) {
        List<String> titles = new ArrayList<>();
        // The cast assumes the drawer adapter holds strings; any other item type throws.
        for (int i = 0; i < drawer.getCount(); i++) titles.add((String) drawer.getItemAtPosition(i));
        return titles;
    }

    /** The simple name of the screen the drawer row opens, or null when it opens none. */
    static String select(ListView drawer, int position) {
        drawer.performItemClick(drawer.getChildAt(position), position, drawer.getItemIdAtPosition(position));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // This is null when the click started nothing, as with the Home row on the home screen.
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    static boolean visible(Activity activity, int item) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // findItem returns null when the menu lacks the item, so existence is checked before
        // visibility.
        return menu.findItem(item) != null && menu.findItem(item).isVisible();
    }

    @Test
    public void adminDrawerOpensEveryAreaAndMenuOffersHelpSettingsLogoutAndHome() {
        AdminHomeActivity home = loginAs("admin", "admin");
        ListView drawer = home.findViewById(R.id.list_slider_menu);
        assertEquals(List.of(home.getString(R.string.menu_home), home.getString(R.string.inventory_home_title),
                home.getString(R.string.install_home_title), K1MobileApplication.getQueuesSettings().getServiceDeskTitleLabel(),
                home.getString(R.string.knowledge_base_articles_activity_title), home.getString(R.string.alerts_title),
                home.getString(R.string.scripts_title), home.getString(R.string.assets_home_title)), titles(drawer));
        // The Home row on the home screen starts no activity.
        assertNull(select(drawer, 0));
        // Rows 1 to 7 open these screens in drawer order, each select taking its own intent.
        assertEquals(List.of("AllMachinesActivity", "AllManagedInstallsActivity", "ServiceDeskHomeActivity",
                "AllKnowledgeBaseArticlesActivity", "AlertSummariesActivity", "ScriptSummariesActivity", "AssetsHomeActivity"),
                List.of(select(drawer, 1), select(drawer, 2), select(drawer, 3), select(drawer, 4), select(drawer, 5),
                        select(drawer, 6), select(drawer, 7)));

        // The home screen hides its own Home item; the other screens offer it.
        assertFalse(visible(home, R.id.menu_home));
        assertTrue(visible(home, R.id.menu_help) && visible(home, R.id.menu_settings) && visible(home, R.id.menu_logout));
        // Row 1, Inventory, is clicked again and followed to reach a screen other than home.
        drawer.performItemClick(drawer.getChildAt(1), 1, drawer.getItemIdAtPosition(1));
        Activity inventory = follow(nextStarted());
        assertTrue(visible(inventory, R.id.menu_home) && visible(inventory, R.id.menu_help));

        shadowOf(inventory).clickMenuItem(R.id.menu_home);
        Intent back = nextStarted();
        assertEquals(AdminHomeActivity.class.getName(), back.getComponent().getClassName());
        // Home is reached with FLAG_ACTIVITY_CLEAR_TOP, so the existing home screen is brought
        // back rather than another one being stacked on top.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        shadowOf(inventory).clickMenuItem(R.id.menu_help);
        assertEquals("HelpActivity", nextStarted().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        shadowOf(inventory).clickMenuItem(R.id.menu_settings);
        assertEquals("SettingsActivity", nextStarted().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        shadowOf(inventory).clickMenuItem(R.id.menu_logout);
        // Logout first shows a dialog instead of logging out at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
