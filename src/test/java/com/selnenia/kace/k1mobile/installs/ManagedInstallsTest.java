/*
 * Drives the managed install screens. It borrows navigation helpers from ScriptsTest and list and
 * row helpers from ScreenTestSupport. install picks a row by name, opens the detail screen and
 * waits until both its title and its machine count have loaded. Changes to an install's machines
 * are checked twice over. sent() counts the POSTs to the add and remove endpoints, and
 * Appliance.data() holds the "mis" array whose first entry lists the machine ids held by install
 * 1.
 */
package com.selnenia.kace.k1mobile.installs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.installs.AllManagedInstallsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.installs.CompatibleManagedInstallsActivity;
import com.selnenia.kace.k1mobile.activities.installs.ManagedInstallActivity;
import com.selnenia.kace.k1mobile.activities.installs.ManagedInstallSelectMachinesActivity;
import com.selnenia.kace.k1mobile.alert.ScreenTestSupport;
import com.selnenia.kace.k1mobile.scripts.ScriptsTest;
import com.selnenia.kace.k1mobile.ui.item.ItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import appliance.Appliance;

/** Managed installs: list, search and detail from home, those compatible with a machine, and the machines an install targets. */
@RunWith(RobolectricTestRunner.class)
public class ManagedInstallsTest extends ScreenTestSupport {

    static ManagedInstallActivity install(Activity list, String name) {
        ScriptsTest.pick(list.getWindow().getDecorView(), R.id.managedInstallationName, name);
        ManagedInstallActivity d = open(nextStarted());
        // The detail screen loads asynchronously, so the wait covers both the title and a
        // non-empty machine count.
        waitFor(() -> name.equals(d.getActivityTitle().toString()) && !machines(d).isEmpty());
        return d;
    }

    static String machines(Activity d) {
        // The view shows the number of machines the install targets, for example "2".
        return text(d.getWindow().getDecorView(), R.id.deployment_machines);
    }

    @Test
    public void installsListSearchAndDetail() {
        Activity list = ScriptsTest.home(AdminHomeActivity.BUTTON_ID_INSTALLS);
        ListView l = rows(list, 3);
        assertEquals("Drawing Studio", text(l.getChildAt(0), R.id.managedInstallationName));
        // The query "web" leaves a single row.
        ScriptsTest.search(list, "web");
        assertEquals("Web Browser", text(rows(list, 1).getChildAt(0), R.id.managedInstallationName));

        ManagedInstallActivity d = install(list, "Web Browser");
        // Web Browser targets two machines.
        assertEquals("2", machines(d));
        assertEquals("setup.exe /quiet", text(d.getWindow().getDecorView(), R.id.install_full_command_line));
    }

    @Test
    public void aMachinesMenuListsTheInstallsForItsOsAndTakesItOut() throws Exception {
        Activity m = ScriptsTest.machine("WS-ADA-01", R.id.menu_managed_install);
        shadowOf(m).clickMenuItem(R.id.menu_managed_install);
        CompatibleManagedInstallsActivity list = follow(nextStarted());
        // Two installs are compatible with this machine's OS, and Web Browser is the second.
        ListView l = rows(list, 2);
        assertEquals("Web Browser", text(l.getChildAt(1), R.id.managedInstallationName));
        ManagedInstallActivity d = install(list, "Drawing Studio");
        assertEquals("1", machines(d));

        // The install holds the machine, so its row offers to remove it, and then to add it back.
        ItemView row = d.findViewById(R.id.add_remove_machine);
        // The label is the remove string followed by a space and the machine name.
        waitFor(() -> row.getLabel().equals(d.getString(R.string.miDetailDeployToRemoveComputer) + " WS-ADA-01"));
        row.performClick();
        waitFor(() -> sent("POST", "/api/mi/1/removeMachines") == 1);
        waitFor(() -> row.getLabel().equals(d.getString(R.string.miDetailDeployToAddComputer) + " WS-ADA-01"));
        // After removal, the install's machine list in the data is empty.
        assertEquals("[]", Appliance.data().getJSONArray("mis").getJSONObject(0).getJSONArray("machines").toString());
    }

    @Test
    public void oneSaveAddsThenRemovesAndLeavingUnsavedAsksFirst() throws Exception {
        ManagedInstallActivity d = install(ScriptsTest.home(AdminHomeActivity.BUTTON_ID_INSTALLS), "Drawing Studio");
        d.findViewById(R.id.deployment_machines).performClick();
        ManagedInstallSelectMachinesActivity select = follow(nextStarted());
        // Ticking MAC-JDOE adds it, and picking WS-ADA-01 on the Selected tab takes it out, so one
        // save carries both changes.
        ScriptsTest.tick(select, "MAC-JDOE");
        ((TabHost) select.findViewById(android.R.id.tabhost)).setCurrentTabByTag(select.getString(R.string.selected));
        ScriptsTest.pick(select.findViewById(R.id.tab_1), R.id.machinename, "WS-ADA-01");

        select.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // button2 is the dialog's negative button, and choosing it keeps the unsaved screen open.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(select.isFinishing());

        shadowOf(select).clickMenuItem(R.id.menu_save);
        waitFor(() -> sent("POST", "/api/mi/1/removeMachines") == 1);
        // The wait was on the remove request, and add has already been sent once by then.
        assertEquals(1, sent("POST", "/api/mi/1/addMachines"));
        // [2] means machine 1 was removed and machine 2 was added.
        assertEquals("[2]", Appliance.data().getJSONArray("mis").getJSONObject(0).getJSONArray("machines").toString());
    }

    @Test
    public void machinesAddedToAnInstallReachTheApplianceAndShowWhenReopened() throws Exception {
        ManagedInstallActivity d = install(ScriptsTest.home(AdminHomeActivity.BUTTON_ID_INSTALLS), "Drawing Studio");
        assertEquals("1", machines(d));
        d.findViewById(R.id.deployment_machines).performClick();
        Intent asked = nextStarted();
        ManagedInstallSelectMachinesActivity select = follow(asked);
        ScriptsTest.tick(select, "MAC-JDOE");
        shadowOf(select).clickMenuItem(R.id.menu_save);
        waitFor(() -> sent("POST", "/api/mi/1/addMachines") == 1);
        // Machine 2 joins machine 1, which the install already held.
        assertEquals("[1,2]", Appliance.data().getJSONArray("mis").getJSONObject(0).getJSONArray("machines").toString());
        later(); // the app reuses an install fetched in the last 3 s
        select.onBackPressed();
        // Delivers the selection screen's result to the detail screen as the answer to the
        // captured request intent.
        shadowOf(d).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The detail screen refetches the install, and its count rises from 1 to 2.
        waitFor(() -> machines(d).equals("2"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large-land")
    public void onATabletTheInstallShowsBesideTheList() {
        AllManagedInstallsMasterDetailActivity md = ScriptsTest.home(AdminHomeActivity.BUTTON_ID_INSTALLS);
        // On a landscape tablet, tapping a row loads the detail into the container beside the list
        // instead of starting a new screen.
        tap(rows(md, 3), R.id.managedInstallationName, "Web Browser");
        View pane = md.findViewById(R.id.detailFragmentContainer);
        // The pane fills asynchronously, so the wait checks that the view exists and that its
        // count reads 2.
        waitFor(() -> pane.findViewById(R.id.deployment_machines) != null && "2".equals(text(pane, R.id.deployment_machines)));
    }
}
