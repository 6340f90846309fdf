package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Tablet twin of SubmitterRelatedTicketsActivity with the same request logic; the title goes on
 * the master pane instead of the activity.
 */
public class SubmitterRelatedTicketsMasterDetailActivity extends AbstractTicketsMasterDetailActivity {
    /**
     * The key prefix differs from the phone activity, so an Intent built by one class cannot be
     * read by the other.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.SubmitterRelatedTicketsMasterDetailActivity.";
    private static final String TITLE = BASE + "TITLE";
    private static final String OWNER_NAME = BASE + "OWNER_NAME";
    private static final String SUBMITTER_NAME = BASE + "SUBMITTER_NAME";
    private static final String TICKET_STATE = BASE + "TICKET_STATE";

    // The sort option for related tickets to an owner or submitter is "age".
    private static final String SORT_BY_AGE = "age";

    /**
     * Factory for creating SubmitterRelatedTicketsMasterDetailActivity instances with all of the required parameters set in the Intent.
     *
     * @param context     A context that is used to create the Intent.
     * @param title       This string will be displayed in the title bar of the activity.
     * @param ownerName   This client's username who owns the tickets.
     * @param SubmitterName   This client's username who submitted the tickets.
     * @param ticketState This string can be "open", "closed", or any of K1000 ticket states
     * @return            A new intent that can be used to launch SubmitterRelatedTicketsMasterDetailActivity.
     */
    public static Intent Create(Context context, String title, String ownerName, String SubmitterName, String ticketState) {
        Intent intent = new Intent(context, SubmitterRelatedTicketsMasterDetailActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(OWNER_NAME, ownerName);
        intent.putExtra(SUBMITTER_NAME, SubmitterName);
        intent.putExtra(TICKET_STATE, ticketState);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored sort options are ignored here too, matching the phone version.
        setUseStoredSortOption(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Intent intent = getIntent();
        // The title goes on the master pane, not the activity's own title bar.
        setMasterTitle(intent.getStringExtra(TITLE));
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long queueId, int pageNumber, int pageSize,
                                                                 String sortKey, String sortOrder, String customFields, String searchText,
                                                                 INetListener<TicketSummary_Paged> listener) {
        final String ownerName = getIntent().getStringExtra(OWNER_NAME);
        final String SubmitterName = getIntent().getStringExtra(SUBMITTER_NAME);
        // A missing state key becomes an empty string; a stored null stays null.
        final String ticketState = getIntent().hasExtra(TICKET_STATE) ? getIntent().getStringExtra(TICKET_STATE) : "";

        // Fall back to sorting by age when no sort is given.
        return K1000.getSession().getOwnerOrSubmitterTicketSummaries(ownerName, SubmitterName, ticketState,
                pageNumber, pageSize, sortKey, sortOrder, TextUtils.isEmpty(customFields) ? SORT_BY_AGE : customFields, searchText, listener);
    }
}
