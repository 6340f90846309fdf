/*
 * Robolectric tests for the inventory machine list: the item count in the subtitle,
 * case-insensitive search, a chosen sort order that outlasts the activity, and rows loaded page by
 * page. A tablet configuration is also covered, where choosing a machine shows its detail in the
 * same activity. Machines are added through Appliance.set before inventory() opens the list, so
 * the list reads them on its first load.
 */
package com.selnenia.kace.k1mobile.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.inventory.AllMachinesMasterDetailActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import appliance.Appliance;

/** Inventory's machine list: counted, searched, sorted, paged; on a tablet with the machine beside it. */
@RunWith(RobolectricTestRunner.class)
public class MachineListTest extends InventoryTestSupport {

    @Test
    public void machinesAreCountedSearchedAndSortedAndTheSortIsKept() {
        Activity list = inventory();
        // With no sort chosen, the three seeded machines come in name order.
        assertEquals(List.of("MAC-JDOE", "SRV-FILE-01", "WS-ADA-01"), rows(list, R.id.machinename));
        // A single match gives the singular "1 Item" below.
        assertEquals("3 Items", subtitle(list));

        // The lower-case query still matches WS-ADA-01, so search ignores case.
        search(list, "ws-");
        assertEquals(List.of("WS-ADA-01"), rows(list, R.id.machinename));
        assertEquals("1 Item", subtitle(list));
        // Collapsing the search view clears the filter. settle lets the list reload before all
        // three rows are counted.
        shadowOf(list).getOptionsMenu().findItem(R.id.menu_search).collapseActionView();
        settle();
        assertEquals(3, rows(list, R.id.machinename).size());

        shadowOf(list).clickMenuItem(R.id.menu_sortby);
        choose(3, 1); // operating system, descending
        List<String> byOsDown = List.of("SRV-FILE-01", "WS-ADA-01", "MAC-JDOE");
        assertEquals(byOsDown, rows(list, R.id.machinename));

        // Finishing the list and opening a new one still shows the operating-system order, so the
        // chosen sort is kept outside the activity.
        list.finish();
        assertEquals(byOsDown, rows(inventory(), R.id.machinename));
    }

    @Test
    public void laterPagesFillTheirOwnRows() {
        // Indexes 3 to 39 add 37 machines with ids 4 to 40 and names PC-103 to PC-139, giving 40
        // machines in all.
        for (int i = 3; i < 40; i++) {
            Appliance.set("machines." + i, "{\"id\": " + (i + 1) + ", \"name\": \"PC-" + (100 + i) + "\"}");
        }
        Activity list = inventory();
        assertEquals("40 Items", subtitle(list));
        rows(list, R.id.machinename); // shows every row, which asks for the second page
        settle();
        List<String> names = rows(list, R.id.machinename);
        // In name order MAC-JDOE comes first and PC-103 to PC-139 fill indexes 1 to 37. For
        // example, PC-131 lands at 1 + (131 - 103) = 29, and SRV-FILE-01 and WS-ADA-01 take 38 and
        // 39.
        assertEquals(List.of("MAC-JDOE", "PC-103"), names.subList(0, 2));
        assertEquals(List.of("PC-131", "PC-132"), names.subList(29, 31));
        assertEquals(List.of("SRV-FILE-01", "WS-ADA-01"), names.subList(38, 40));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large-land")
    public void tabletShowsTheChosenMachineBesideTheList() {
        Activity md = inventory();
        assertTrue(md instanceof AllMachinesMasterDetailActivity);
        // click rather than pick: nothing new is started, and the detail fields are read from the
        // same activity.
        click(md, R.id.machinename, "WS-ADA-01");
        assertEquals("WS-ADA-01", value(md, R.id.name));
        assertEquals("10.0.0.11", value(md, R.id.ip));

        search(md, "mac-"); // a single match opens by itself
        assertEquals("MAC-JDOE", value(md, R.id.name));
    }
}
