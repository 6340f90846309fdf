/*
 * Checks the home screen that follows login for an admin, an end user, a restricted admin and a
 * tablet. Each test compares the button grid, the drawer titles and the screens buttons open. grid
 * walks the action_grid rows and asserts that each label fits vertically inside its button. It
 * returns the button ids in row order, so both which buttons appear and their order are compared.
 * opens clicks a view and reduces the started intent to a simple class name. Roles and licence
 * flags are set with Appliance.set before login so the session picks them up. Dashboard counts,
 * recent items, queue state and badges arrive asynchronously and are awaited with waitFor.
 */
package com.selnenia.kace.k1mobile.home;

import static com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity.*;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.kace.common.ui.BadgeView;
import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.notifications.GCMIntentService;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import appliance.Appliance;

/**
 * The home screen the app opens after login: its button grid, dashboard pages and alert badge.
 * Native graphics give the grid's labels the heights of real text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTestSupport {

    /** The ids of the grid's buttons, row by row; each button must show its label whole. */
    static List<Integer> grid(Activity home) {
        List<Integer> ids = new ArrayList<>();
        ViewGroup rows = home.findViewById(R.id.action_grid);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int b = 0; b < row.getChildCount(); b++) {
                View button = row.getChildAt(b), label = button.findViewById(ACTION_BUTTON_TEXT);
                // A label with zero height, a negative top or a bottom below the button's height
                // fails here. Only the vertical fit is checked.
                assertTrue(((TextView) label).getText() + " lies outside its button", label.getHeight() > 0
                        && label.getTop() >= 0 && label.getBottom() <= button.getHeight());
                ids.add(button.getId());
            }
        }
        return ids;
    }

    /** The simple name of the screen a click on the view starts. */
    static String opens(View view) {
        view.performClick();
        Intent next = nextStarted();
        // The regex drops everything up to the last dot, so ".activities.home.HelpActivity"
        // becomes "HelpActivity"; a fully qualified name reduces the same way.
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    static String value(Activity a, int id) {
        // The cast fails if the id names a view that is not a ValueItemView.
        return ((ValueItemView) a.findViewById(id)).getValue();
    }

    @Test
    public void adminHomeShowsPermittedButtonsDashboardAndBadge() {
        AdminHomeActivity home = loginAs("admin", "admin");
        // An admin with full rights gets eight buttons in exactly this row order.
        assertEquals(List.of(BUTTON_ID_SERVICEDESK, BUTTON_ID_INVENTORY, BUTTON_ID_INSTALLS, BUTTON_ID_MONITORING,
                BUTTON_ID_ASSETS, BUTTON_ID_SCRIPTS, BUTTON_ID_CREATE_TICKET, BUTTON_ID_SCAN_BARCODE), grid(home));

        // Dashboard counts of the stand-in's tickets: ticket 1 is the admin's, ticket 2 unassigned.
        waitFor(() -> "1".equals(value(home, R.id.home_unassigned_tickets_property)));
        assertEquals("1", value(home, R.id.home_my_tickets_property));

        // Recently viewed items come back from the server on the next refresh.
        Preferences.getInstance().addRecentTicket(1L);
        Preferences.getInstance().addRecentMachine(3L);
        shadowOf(home).clickMenuItem(R.id.menu_refresh);
        ItemView ticket = home.findViewById(R.id.recent_tickets_0_property);
        waitFor(() -> ticket.getVisibility() == View.VISIBLE);
        // A ticket row's label joins the ticket number and title as "TICK:0001: title".
        assertEquals("TICK:0001: Printer jams on 3rd floor", ticket.getLabel());
        assertEquals("SRV-FILE-01 (root)", ((ItemView) home.findViewById(R.id.recent_machines_0_property)).getLabel());

        assertEquals("ServiceDeskHomeActivity", opens(home.findViewById(BUTTON_ID_SERVICEDESK)));
        assertEquals("AllMachinesActivity", opens(home.findViewById(BUTTON_ID_INVENTORY)));
        assertEquals("AllManagedInstallsActivity", opens(home.findViewById(BUTTON_ID_INSTALLS)));
        assertEquals("AlertSummariesActivity", opens(home.findViewById(BUTTON_ID_MONITORING)));
        assertEquals("AssetsHomeActivity", opens(home.findViewById(BUTTON_ID_ASSETS)));
        assertEquals("ScriptSummariesActivity", opens(home.findViewById(BUTTON_ID_SCRIPTS)));
        assertEquals("ScanBarcodeActivity", opens(home.findViewById(BUTTON_ID_SCAN_BARCODE)));

        // The admin may create tickets in both queues, so the button asks which one.
        View create = home.findViewById(BUTTON_ID_CREATE_TICKET);
        // The create button is enabled only once the queues have loaded, so clicking earlier would
        // do nothing.
        waitFor(create::isEnabled);
        create.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The list has two items, one per queue the admin may create tickets in.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

        // A monitoring push: the badge shows when the user comes back to the home screen, and
        // later pushes add to it.
        View monitoring = home.findViewById(BUTTON_ID_MONITORING);
        // No badge exists before any push.
        assertNull(find(monitoring, BadgeView.class));
        push(3);
        // Pause followed by resume runs the home screen's resume path without recreating it.
        getInstrumentation().callActivityOnPause(home);
        getInstrumentation().callActivityOnResume(home);
        assertEquals("3", find(monitoring, BadgeView.class).getText().toString());
        push(2);
        // The second push of 2 adds to the first push of 3, giving 5. It arrives while the screen
        // is resumed, so the badge updates without another resume and the check must wait.
        waitFor(() -> "5".equals(find(monitoring, BadgeView.class).getText().toString()));
        assertEquals(View.VISIBLE, find(monitoring, BadgeView.class).getVisibility());
    }

    /** A monitoring alert push for the stand-in appliance, as Play services delivers it. */
    static void push(int count) {
        // The count travels as a string extra, and the serial and title accompany the type
        // monitor_query.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "monitor_query")
                .putExtra("count", String.valueOf(count)).putExtra("serial", "K1SN-0001").putExtra("title", "Disk alerts");
        // handleIntent runs the service's handler synchronously on this thread with the push
        // intent.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
    }

    @Test
    public void endUserHomeOffersServiceDeskKnowledgeBaseHelpAndSettings() {
        // The end user is also returned as AdminHomeActivity, but with a different grid.
        AdminHomeActivity home = loginAs("jdoe", "jdoe");
        assertEquals(List.of(BUTTON_ID_SERVICEDESK, BUTTON_ID_KNOWLEDGE_BASE, BUTTON_ID_CREATE_TICKET,
                BUTTON_ID_KNOWLEDGE_BASE_POPULAR, BUTTON_ID_HELP, BUTTON_ID_SETTINGS), grid(home));

        // The end user's own tickets of the first queue, by status.
        ViewGroup statuses = home.findViewById(R.id.ticketStatusFields);
        waitFor(() -> statuses.getChildCount() == 2);
        assertEquals("IT Help Desk", value(home, R.id.queue_button));
        // Comparing sets checks both status rows without fixing their order.
        assertEquals(Set.of("New 1", "Open 1"), Set.of(row(statuses, 0), row(statuses, 1)));

        assertEquals("AllKnowledgeBaseArticlesActivity", opens(home.findViewById(BUTTON_ID_KNOWLEDGE_BASE)));
        home.findViewById(BUTTON_ID_KNOWLEDGE_BASE_POPULAR).performClick();
        // The popular button opens the knowledge base with the extra popular set to true; only the
        // extra is checked here.
        assertTrue(nextStarted().getBooleanExtra("popular", false));
        assertEquals("HelpActivity", opens(home.findViewById(BUTTON_ID_HELP)));
        assertEquals("SettingsActivity", opens(home.findViewById(BUTTON_ID_SETTINGS)));
        View create = home.findViewById(BUTTON_ID_CREATE_TICKET);
        waitFor(create::isEnabled);

        // The drawer offers the end user no admin areas; its Service Desk is the end user's own.
        ListView drawer = home.findViewById(R.id.list_slider_menu);
        // The end user's drawer has three rows: home, the Service Desk title from the queue
        // settings, and the knowledge base.
        assertEquals(List.of(home.getString(R.string.menu_home), K1MobileApplication.getQueuesSettings().getServiceDeskTitleLabel(),
                home.getString(R.string.knowledge_base_articles_activity_title)), NavigationTest.titles(drawer));
        assertEquals("EndUserHomeActivity", NavigationTest.select(drawer, 1));

        home.findViewById(BUTTON_ID_SERVICEDESK).performClick();
        // The Service Desk button on the end user home opens EndUserHomeActivity, the same screen
        // the drawer row gives.
        Activity serviceDesk = follow(nextStarted());
        assertEquals("EndUserHomeActivity", serviceDesk.getClass().getSimpleName());
        waitFor(() -> ((ViewGroup) serviceDesk.findViewById(R.id.ticketStatusFields)).getChildCount() == 2);
        // The title's bottom must lie within the my_tickets view's height, so the title is not
        // clipped.
        assertTrue(serviceDesk.findViewById(R.id.my_tickets_title).getBottom() <= serviceDesk.findViewById(R.id.my_tickets).getHeight());
        assertEquals("MyTicketsActivity", opens(serviceDesk.findViewById(R.id.my_tickets)));

        // Another queue chosen: once its counts are in, the row names it.
        serviceDesk.findViewById(R.id.queue_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Item 1 of the queue dialog is the second queue, Facilities, which holds one closed
        // ticket of the end user's.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ViewGroup facilities = serviceDesk.findViewById(R.id.ticketStatusFields);
        waitFor(() -> facilities.getChildCount() == 1);
        assertEquals("Closed 1", row(facilities, 0));
        assertEquals("Facilities", value(serviceDesk, R.id.queue_button));
    }

    @Test
    public void gridAndDrawerFollowRoleAndLicence() {
        // These are set before login so the session reads them. With these roles and licence
        // flags, Inventory, Installs and Scripts drop out of both the grid and the drawer.
        Appliance.set("roles.admin.machines", "\"NONE\"");
        Appliance.set("roles.admin.queues", "\"READ\"");
        Appliance.set("config.licensedFeatures", "{\"rf_adminui_scripting\": false, \"rf_adminui_distribution\": false}");
        AdminHomeActivity home = loginAs("admin", "admin");
        assertEquals(List.of(BUTTON_ID_SERVICEDESK, BUTTON_ID_MONITORING, BUTTON_ID_ASSETS, BUTTON_ID_CREATE_TICKET,
                BUTTON_ID_SCAN_BARCODE), grid(home));
        assertEquals(List.of(home.getString(R.string.menu_home), K1MobileApplication.getQueuesSettings().getServiceDeskTitleLabel(),
                home.getString(R.string.knowledge_base_articles_activity_title), home.getString(R.string.alerts_title),
                home.getString(R.string.assets_home_title)), NavigationTest.titles(home.findViewById(R.id.list_slider_menu)));

        // Read-only queues: once the queues are in, the create button shows itself disabled.
        View create = home.findViewById(BUTTON_ID_CREATE_TICKET);
        // The disabled look is the button image at alpha 0.5, set once the queues load. The wait
        // is on that alpha, and the enabled flag is checked after.
        waitFor(() -> create.findViewById(ACTION_BUTTON_IMAGE).getAlpha() == 0.5f);
        assertFalse(create.isEnabled());
    }

    static String row(ViewGroup rows, int i) {
        // Returns "label value", for example "New 1".
        ValueItemView item = (ValueItemView) rows.getChildAt(i);
        return item.getLabel() + " " + item.getValue();
    }

    @Test
    @Config(qualifiers = "w1024dp-h1366dp-large-port")
    public void tabletHomeSplitsGridAndPagesAndOpensMasterDetailScreens() {
        AdminHomeActivity home = loginAs("admin", "admin");
        ViewGroup rows = home.findViewById(R.id.action_grid);
        // At this tablet size the grid fits in two rows, and the dashboard pager sits in the
        // detail pane.
        assertEquals(2, rows.getChildCount());
        assertNotNull(home.findViewById(R.id.detail_pane).findViewById(R.id.pager));
        // On a tablet, Inventory, Installs and Monitoring open their master-detail screens instead
        // of the phone list screens.
        assertEquals("AllMachinesMasterDetailActivity", opens(home.findViewById(BUTTON_ID_INVENTORY)));
        assertEquals("AllManagedInstallsMasterDetailActivity", opens(home.findViewById(BUTTON_ID_INSTALLS)));
        assertEquals("AlertSummariesActivityMD", opens(home.findViewById(BUTTON_ID_MONITORING)));
    }
}
