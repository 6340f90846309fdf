/*
 * Robolectric tests for the lists reached from one machine's screen: patches, custom fields,
 * uploaded files, installed programs, running processes, services, startup programs and tickets.
 * Each test opens WS-ADA-01 through firstMachine and taps one of its rows to reach a list. Where a
 * list leads further, it then picks an entry to open a detail screen, or taps again for a
 * sub-list. Ticket tests first change the ticket data or the reported version with Appliance.set.
 * The last test repeats some steps on a tablet, where the chosen entry shows in the same activity
 * as its list.
 */
package com.selnenia.kace.k1mobile.inventory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.selnenia.kace.k1mobile.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import appliance.Appliance;

/** A machine's lists: patches, custom fields, files, programs, processes, services, startup, tickets. */
@RunWith(RobolectricTestRunner.class)
public class MachineListsTest extends InventoryTestSupport {

    /**
     * Each call opens a new inventory list and the WS-ADA-01 machine from it, so every test starts
     * from a freshly loaded machine.
     */
    static Activity firstMachine() {
        return pick(inventory(), R.id.machinename, "WS-ADA-01");
    }

    /**
     * The text rows of the shared list layout that most of these lists use. Programs and tickets
     * use their own row ids instead.
     */
    static List<String> names(Activity list) {
        return rows(list, R.id.simpleListItemText);
    }

    @Test
    public void patchesCustomFieldsAndUploadedFilesAreListed() {
        Activity machine = firstMachine();
        Activity patches = tap(machine, R.id.patches);
        assertEquals(List.of("2024-04 Cumulative Update for Windows 11", "Servicing Stack Update"), names(patches));
        // The patches row on the machine screen shows the count, 2, matching the two patches
        // listed.
        assertEquals("2", value(machine, R.id.patches));
        assertEquals(patches.getString(R.string.patches_reported_installed), subtitle(patches));
        // Each custom field is shown as its name and value joined by " : ".
        assertEquals(List.of("Department : IT"), names(tap(machine, R.id.custom)));
        assertEquals(List.of("C:\\logs\\setup.log"), names(tap(machine, R.id.uploaded)));
    }

    @Test
    public void anInstalledProgramOpensWithItsLicencesFilesAndSystems() {
        Activity programs = tap(firstMachine(), R.id.installed);
        // The expected order isn't alphabetical, so this also pins down the order in which the
        // screen lists programs.
        assertEquals(List.of("Office Suite", "Web Browser", "Drawing Studio"), rows(programs, R.id.softwarename));
        Activity office = pick(programs, R.id.softwarename, "Office Suite");
        assertEquals("Contoso", value(office, R.id.vendor));
        Activity licences = tap(office, R.id.licenses);
        assertEquals(List.of("Office site license"), names(licences));
        // The licence's copy count is shown in the row's second line, below the licence name.
        assertEquals(List.of("Copies: 50"), rows(licences, R.id.simpleListItemSubscript));
        // The associated file's size is shown in bytes: 1048576 B.
        assertEquals(List.of("1048576 B"), rows(tap(office, R.id.associatedFiles), R.id.simpleListItemSubscript));
        assertEquals(List.of("Windows 11"), names(tap(office, R.id.operatingSystems)));
    }

    @Test
    public void processesServicesAndStartupProgramsOpenTheirDetail() {
        Activity machine = firstMachine();
        Activity process = pick(tap(machine, R.id.running), R.id.simpleListItemText, "explorer.exe");
        assertEquals("Microsoft Corporation", value(process, R.id.companyName));
        Activity service = pick(tap(machine, R.id.services), R.id.simpleListItemText, "Print Spooler");
        assertEquals("Queues print jobs", value(service, R.id.description));
        Activity startup = pick(tap(machine, R.id.startup), R.id.simpleListItemText, "OneDrive");
        assertEquals("/background", value(startup, R.id.commandArgs));
    }

    @Test
    public void openTicketsLeaveOutClosedOnesWhichTheHistoryKeeps() {
        // This attaches the closed ticket to machine id 1, WS-ADA-01. The open count then stays at
        // 1 while the history counts both tickets, 2.
        Appliance.set("tickets.3.machine_id", "1"); // the closed "Broken chair" ticket
        Activity machine = firstMachine();
        assertEquals("1", value(machine, R.id.open_tickets));
        assertEquals(List.of("Install design software"), rows(tap(machine, R.id.open_tickets), R.id.tickettitle));
        assertEquals("2", value(machine, R.id.ticket_history));
        assertEquals(2, rows(tap(machine, R.id.ticket_history), R.id.tickettitle).size());
    }

    @Test
    public void aServerBelowApi8ListsTheMachinesAssignedTicketsToo() {
        // With the appliance reporting version 7, the open-tickets list must still hold the
        // machine's one assigned ticket.
        Appliance.set("config.version", "7");
        assertEquals(List.of("Install design software"), rows(tap(firstMachine(), R.id.open_tickets), R.id.tickettitle));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large-land")
    public void tabletListsShowTheChosenEntryBesideThem() {
        Activity machine = inventory();
        // On the tablet, a machine chosen with click opens beside the list. Its rows are then
        // tapped from the same activity.
        click(machine, R.id.machinename, "WS-ADA-01");
        Activity processes = tap(machine, R.id.running);
        // Lists opened from the machine are master-detail too: the process's fields are read from
        // the list activity itself.
        click(processes, R.id.simpleListItemText, "explorer.exe");
        assertEquals("Microsoft Corporation", value(processes, R.id.companyName));
        Activity programs = tap(machine, R.id.installed);
        click(programs, R.id.softwarename, "Drawing Studio");
        assertEquals("Sketch Ltd", value(programs, R.id.vendor));
        Activity tickets = tap(machine, R.id.open_tickets); // its single ticket opens by itself
        assertEquals(List.of("Install design software"), rows(tickets, R.id.tickettitle));
    }
}
