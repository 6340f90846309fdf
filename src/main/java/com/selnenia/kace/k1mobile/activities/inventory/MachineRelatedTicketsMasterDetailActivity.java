/*
 * This is the master-detail form of the machine ticket list. onCreate puts the TITLE extra on the
 * master pane and turns off the stored sort option. getTicketSummaries reads the MACHINE_ID and
 * TICKET_STATE extras from the intent and returns the K1000 session task that loads one page of
 * ticket summaries. Its keys are separate from the single-pane activity's because their prefix is
 * this class's own name.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.os.Bundle;
import android.text.TextUtils;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Displays tickets related to a machine.  The master-detail version.
 */
public class MachineRelatedTicketsMasterDetailActivity extends AbstractTicketsMasterDetailActivity {

    /**
     * The prefix makes each extra key unique to this activity, so callers must use these
     * constants, not the keys of the single-pane class.
     */
    private static final String BASE =
            "com.selnenia.kace.k1mobile.activities.inventory.MachineRelatedTicketsMasterDetailActivity.";
    public static final String TITLE = BASE + "TITLE";
    public static final String MACHINE_ID = BASE + "MACHINE_ID";
    public static final String TICKET_STATE = BASE + "TICKET_STATE";

    public static final String SORT_BY_AGE = "age";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With false, the stored sort option is not applied to this list. This is set after the
        // base onCreate has run.
        setUseStoredSortOption(false);
        // The title goes through setMasterTitle, which sets the master pane's title, not the plain
        // activity title.
        setMasterTitle(getIntent().getStringExtra(TITLE));
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long machineId, int pageNum,
                                                             int pageSize, String orderBy,
                                                             String orderHow,
                                                             String searchTerm,
                                                             String filter,
                                                             INetListener<TicketSummary_Paged> listener) {
        // The id comes from the intent extra, and -1 is used when MACHINE_ID is missing.
        final long machineID = getIntent().getLongExtra(MACHINE_ID, -1L);
        // A missing TICKET_STATE extra becomes an empty string instead of null.
        final String state = getIntent().hasExtra(TICKET_STATE) ?
                getIntent().getStringExtra(TICKET_STATE) : "";
        return K1000.getSession().getMachineRelatedTicketSummaries(machineID, state,
                pageNum, pageSize, orderBy, orderHow, TextUtils.isEmpty(searchTerm) ?
                        SORT_BY_AGE : searchTerm, filter, listener);
    }
}
