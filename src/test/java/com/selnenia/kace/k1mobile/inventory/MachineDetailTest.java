/*
 * Robolectric tests that open a machine from the inventory list and walk down through its detail
 * screens, comparing each field's text with the data that the Appliance class serves. Each step
 * either taps a row on the current screen to reach the next activity, or picks a list row by its
 * text. Two tests change that data with Appliance.set. In one the change comes before the list is
 * read. In the other it comes after the list has loaded, so the list and the machine screen see
 * different data.
 */
package com.selnenia.kace.k1mobile.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.selnenia.kace.k1mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appliance.Appliance;

/** A machine and its parts: hardware with Dell service info and warranties, OS, network, user, agent. */
@RunWith(RobolectricTestRunner.class)
public class MachineDetailTest extends InventoryTestSupport {

    @Test
    public void eachPartOfAMachineOpensWithItsValues() {
        // WS-ADA-01 is entry 0 of the machines data, which is why the other tests here reach it by
        // setting keys under machines.0.
        Activity machine = pick(inventory(), R.id.machinename, "WS-ADA-01");
        assertEquals("Connected", value(machine, R.id.connection));
        assertEquals("16384 MB", value(machine, R.id.ram));

        Activity hardware = tap(machine, R.id.hardware);
        assertEquals("Dell Inc.", value(hardware, R.id.manufacturer));
        assertEquals("ABC1234", value(hardware, R.id.biosSerial));
        Activity dell = tap(hardware, R.id.dellServiceInfo);
        assertEquals("ABC1234", value(dell, R.id.serviceTag));
        Activity warranties = tap(dell, R.id.warrantyInfo);
        // Opens the first warranty row by whatever text it shows, so the test doesn't depend on
        // the warranty's title.
        Activity warranty = pick(warranties, R.id.simpleListItemText, rows(warranties, R.id.simpleListItemText).get(0));
        assertEquals("Next Business Day", value(warranty, R.id.description));
        assertEquals("600", value(warranty, R.id.daysLeft));

        Activity os = tap(machine, R.id.os);
        assertEquals("Windows 11 Pro", value(os, R.id.osName));
        assertEquals("22631", value(os, R.id.build));
        // The network screen is a list: the Ethernet row is picked by name before its MAC address
        // can be read.
        Activity nic = pick(tap(machine, R.id.network), R.id.name, "Ethernet");
        assertEquals("00:11:22:33:44:00", value(nic, R.id.mac));
        assertEquals("Ada Admin", value(tap(machine, R.id.user), R.id.userFullname));
        assertEquals("K-0001", value(tap(machine, R.id.agent), R.id.kaceId));
    }

    @Test
    public void anAppleLaptopOffersNoDellRowsAndShowsItsConnection() {
        Activity machine = pick(inventory(), R.id.machinename, "MAC-JDOE");
        assertEquals("Disconnected", value(machine, R.id.connection));
        // For this Apple machine the qrl_locator view is gone, not just empty.
        assertEquals(View.GONE, machine.findViewById(R.id.qrl_locator).getVisibility());
        Activity hardware = tap(machine, R.id.hardware);
        assertEquals("Apple", value(hardware, R.id.manufacturer));
        // The Dell row is still there but can't be clicked, while the monitor row beside it can,
        // so only the Dell entry is switched off.
        assertFalse(hardware.findViewById(R.id.dellServiceInfo).isClickable());
        assertTrue(hardware.findViewById(R.id.monitor).isClickable());
    }

    @Test
    public void aDiskThatReportsNoSizesStillLetsTheMachineOpen() {
        // The second disk has only a name, with no free, used or size keys. The first disk keeps
        // all four, so only the missing values are under test.
        Appliance.set("machines.0.disks", "[{\"name\": \"C:\", \"free\": 201.5, \"used\": 310.5, \"size\": 512.0}, {\"name\": \"E:\"}]");
        Activity machine = pick(inventory(), R.id.machinename, "WS-ADA-01");
        // A machine screen that failed to load would be finishing, as in the last test; this one
        // must stay open.
        assertFalse(machine.isFinishing());
        assertEquals("Connected", value(machine, R.id.connection));
    }

    @Test
    public void aMachineGoneFromTheApplianceShowsAnErrorAndCloses() {
        Activity list = inventory();
        // The list has already loaded, so it still shows WS-ADA-01, but fetching that machine's
        // detail by its old id now finds nothing.
        Appliance.set("machines.0.id", "99"); // WS-ADA-01 is removed meanwhile
        Activity machine = pick(list, R.id.machinename, "WS-ADA-01");
        assertTrue(machine.isFinishing());
        // startsWith is used because further text may follow the error string in the dialog.
        assertTrue(dialogText().startsWith(machine.getString(R.string.error_loading_machine)));
    }
}
