/*
 * Lists the tickets for one machine. onCreate sets the title from the TITLE extra and turns off
 * the stored sort option. getTicketSummaries builds a paged request from the MACHINE_ID and
 * TICKET_STATE extras and returns the current K1000 session task that fetches the summaries.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.os.Bundle;
import android.text.TextUtils;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Displays tickets related to a machine
 */
public class MachineRelatedTicketsActivity extends AbstractTicketsActivity {

    /**
     * Every extra key starts with the fully qualified class name, so these keys stay distinct from
     * the extra keys other activities define.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.inventory.MachineRelatedTicketsActivity.";
    public static final String TITLE = BASE + "TITLE";
    public static final String MACHINE_ID = BASE + "MACHINE_ID";
    public static final String TICKET_STATE = BASE + "TICKET_STATE";

    public static final String SORT_BY_AGE = "age";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and passes false, so this ticket list does not pick up the
        // stored sort option.
        setUseStoredSortOption(false);
        setTitle(getIntent().getStringExtra(TITLE));
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long machineId, int pageNum,
                                                             int pageSize, String orderBy,
                                                             String orderHow,
                                                             String searchTerm,
                                                             String filter,
                                                             INetListener<TicketSummary_Paged> listener) {
        // The machine id is read from the launching intent rather than from the machineId
        // argument, and it defaults to -1 when the MACHINE_ID extra is absent.
        final long machineID = getIntent().getLongExtra(MACHINE_ID, -1L);
        // When no TICKET_STATE extra was supplied, the state is an empty string rather than null.
        final String state = getIntent().hasExtra(TICKET_STATE) ?
                getIntent().getStringExtra(TICKET_STATE) : "";
        return K1000.getSession().getMachineRelatedTicketSummaries(machineID, state,
                pageNum, pageSize, orderBy, orderHow, TextUtils.isEmpty(searchTerm) ?
                        SORT_BY_AGE : searchTerm, filter, listener);
    }
}
