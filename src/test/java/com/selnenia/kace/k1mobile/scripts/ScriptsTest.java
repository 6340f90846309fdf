/*
 * Drives the scripts screens the way a user would, with the screens running under Robolectric.
 * Small helpers log in, open a screen from a home button, tap a list row once its adapter has
 * filled, and tick a machine in a selection screen. The tests chain these helpers, and each helper
 * returns the activity it started so the next step can work on it. Script data comes from
 * Appliance. A selection made in one screen reaches the script detail only through receiveResult.
 * Run requests are checked by counting what sent() recorded.
 */
package com.selnenia.kace.k1mobile.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.script.ScriptDetailActivity;
import com.selnenia.kace.k1mobile.activities.script.ScriptMachineSelectActivity;
import com.selnenia.kace.k1mobile.activities.script.ScriptSummariesActivityMD;
import com.selnenia.kace.k1mobile.alert.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import appliance.Appliance;

/** Scripts: list, search and detail from home; running one now on machines picked or preset by the machine's menu. */
@RunWith(RobolectricTestRunner.class)
public class ScriptsTest extends ScreenTestSupport {

    /**
     * Logs in as admin, taps the given home button and follows the activity it started. T is
     * inferred from the caller's assignment, so if the activity has a different type, the cast
     * fails at the call site.
     */
    public static <T extends Activity> T home(int button) {
        AdminHomeActivity home = loginAs("admin", "admin");
        home.findViewById(button).performClick();
        return follow(nextStarted());
    }

    /** Taps the row of the list under root whose view textId shows the text, once it is in. */
    public static void pick(View root, int textId, String shown) {
        // Only the list under android.R.id.list is searched, so the caller must pass the view that
        // holds the wanted list, such as a tab's content.
        ListView l = root.findViewById(android.R.id.list);
        // A one-element array lets the lambda record the matching position, because a lambda
        // cannot assign a local variable.
        int[] at = {-1};
        // Retries until a row showing the text appears, so rows that load late are still found.
        waitFor(() -> {
            ListAdapter a = l.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                // Rows whose item is still null are skipped. A fresh view is built for each row,
                // so its text reflects the adapter's current data.
                if (a.getItem(i) != null && text(a.getView(i, null, l), textId).equals(shown)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Clicks with the row's real view, position and id. The main looper is then idled so any
        // activity the click starts is queued before the caller reads nextStarted().
        l.performItemClick(l.getAdapter().getView(at[0], null, l), at[0], l.getItemIdAtPosition(at[0]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The machine's screen, opened from Inventory, once its menu knows the machine. */
    public static Activity machine(String name, int menuItem) {
        // Returns only once the given menu item is visible, so the caller can click it without
        // waiting again.
        Activity list = home(AdminHomeActivity.BUTTON_ID_INVENTORY);
        pick(list.getWindow().getDecorView(), R.id.machinename, name);
        Activity m = open(nextStarted());
        waitFor(() -> shadowOf(m).getOptionsMenu().findItem(menuItem).isVisible());
        return m;
    }

    /** Ticks the machine in the Compatible tab of a machine selection screen. */
    public static void tick(Activity select, String name) {
        ((TabHost) select.findViewById(android.R.id.tabhost)).setCurrentTabByTag(select.getString(R.string.compatible));
        pick(select.findViewById(R.id.tab_2), R.id.machinename, name);
    }

    /**
     * Passing true as the second argument submits the query, not just typing it, so the screen's
     * submit handling runs.
     */
    public static void search(Activity a, String query) {
        ((SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, true);
    }

    static ScriptDetailActivity detail(Activity list, String script) {
        pick(list.getWindow().getDecorView(), R.id.script_name, script);
        ScriptDetailActivity d = open(nextStarted());
        // Waits until the title equals the script name, which shows the detail has loaded the
        // chosen script.
        waitFor(() -> script.equals(d.getActivityTitle().toString()));
        return d;
    }

    static String devices(Activity d) {
        // The select-devices view shows the number of chosen machines as text, for example "1".
        return text(d.getWindow().getDecorView(), R.id.script_select_devices);
    }

    @Test
    public void scriptsListSearchAndDetail() {
        Activity list = home(AdminHomeActivity.BUTTON_ID_SCRIPTS);
        ListView l = rows(list, 2);
        assertEquals("Clear temp files", text(l.getChildAt(0), R.id.script_name));
        search(list, "spooler");
        assertEquals("Restart print spooler", text(rows(list, 1).getChildAt(0), R.id.script_name));

        ScriptDetailActivity d = detail(list, "Restart print spooler");
        View v = d.getWindow().getDecorView();
        waitFor(() -> text(v, R.id.script_description).equals("Restarts the spooler service"));
        assertEquals("Production", text(v, R.id.script_status));
    }

    @Test
    public void runScriptFromTheMachineMenuOnItAndOnAPickedMachine() throws Exception {
        // Opening scripts from a machine's menu presets that machine, so the detail starts with
        // one device counted.
        Activity m = machine("WS-ADA-01", R.id.menu_run_script);
        shadowOf(m).clickMenuItem(R.id.menu_run_script);
        ScriptDetailActivity d = detail(follow(nextStarted()), "Clear temp files");
        waitFor(() -> devices(d).equals("1"));

        d.findViewById(R.id.script_select_devices).performClick();
        Intent asked = nextStarted();
        ScriptMachineSelectActivity select = follow(asked);
        tick(select, "MAC-JDOE");
        assertTrue(shadowOf(select).clickMenuItem(R.id.menu_save));
        // Saving and then going back finishes the selection screen with its result set.
        // Robolectric does not deliver that result to the detail by itself, so the next line hands
        // it over.
        select.onBackPressed();
        shadowOf(d).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("2", devices(d));

        d.findViewById(R.id.script_run_now).performClick();
        waitFor(() -> sent("POST", "/api/script/1/actions/run") == 1);
        String ran = Appliance.data().getJSONArray("runs").getJSONObject(0).getJSONArray("machines").toString();
        // The order of the machines in the stored run is not fixed, so both orders are accepted.
        assertTrue(ran, ran.equals("[1,2]") || ran.equals("[2,1]"));
    }

    @Test
    public void runIsRefusedWithNoMachineAndAbandonedChangesKeepNone() {
        // Opened from home, no machine is preset, so the count is 0 and Run now stays disabled.
        ScriptDetailActivity d = detail(home(AdminHomeActivity.BUTTON_ID_SCRIPTS), "Clear temp files");
        waitFor(() -> devices(d).equals("0"));
        assertFalse(d.findViewById(R.id.script_run_now).isEnabled());

        d.findViewById(R.id.script_select_devices).performClick();
        Intent asked = nextStarted();
        ScriptMachineSelectActivity select = follow(asked);
        tick(select, "MAC-JDOE");
        // Going back without saving brings up a dialog. Button1 is its positive button, and
        // pressing it finishes the screen while dropping the ticked machine.
        select.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(select.isFinishing());
        shadowOf(d).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("0", devices(d));
        assertFalse(d.findViewById(R.id.script_run_now).isEnabled());
        // Because the run button is disabled, no run request is counted for any script.
        assertEquals(0, sent("POST", "/actions/run"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large-land")
    public void onATabletTheMachineMenuOpensScriptsWithTheDetailBeside() {
        Activity machines = home(AdminHomeActivity.BUTTON_ID_INVENTORY);
        pick(machines.getWindow().getDecorView(), R.id.machinename, "WS-ADA-01");
        waitFor(() -> shadowOf(machines).getOptionsMenu().findItem(R.id.menu_run_script).isVisible());
        shadowOf(machines).clickMenuItem(R.id.menu_run_script);
        ScriptSummariesActivityMD md = follow(nextStarted());
        pick(md.getWindow().getDecorView(), R.id.script_name, "Clear temp files");
        View pane = md.findViewById(R.id.detailFragmentContainer);
        // The fragment may not be attached yet, so the view is checked for null before its text is
        // read. The preset machine gives a count of 1.
        waitFor(() -> pane.findViewById(R.id.script_select_devices) != null && "1".equals(text(pane, R.id.script_select_devices)));
        assertTrue(pane.findViewById(R.id.script_run_now).isEnabled());
    }
}
