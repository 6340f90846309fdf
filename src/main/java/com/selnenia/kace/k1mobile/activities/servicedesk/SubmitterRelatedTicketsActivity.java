package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Phone version of the owner or submitter ticket list; CreateAppropriate picks between this and
 * the master-detail activity by device type.
 */
public class SubmitterRelatedTicketsActivity extends AbstractTicketsActivity {
    /**
     * Extra keys are prefixed with the full class name so they cannot clash with extras other
     * components put on the same Intent.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.SubmitterRelatedTicketsActivity.";
    private static final String TITLE = BASE + "TITLE";
    private static final String OWNER_NAME = BASE + "OWNER_NAME";
    private static final String SUBMITTER_NAME = BASE + "SUBMITTER_NAME";
    private static final String TICKET_STATE = BASE + "TICKET_STATE";

    // The sort option for related tickets to an owner or submitter is "age".
    private static final String SORT_BY_AGE = "age";

    /**
     * Factory for creating SubmitterRelatedTicketsActivity instances with all of the required parameters set in the Intent.
     *
     * @param context     A context that is used to create the Intent.
     * @param title       This string will be displayed in the title bar of the activity.
     * @param ownerName   This client's username who owns the tickets.
     * @param SubmitterName   This client's username who submitted the tickets.
     * @param ticketState This string can be "open", "closed", or any of K1000 ticket states
     * @return            A new intent that can be used to launch SubmitterRelatedTicketsActivity.
     */
    public static Intent CreateAppropriate(Context context, String title, String ownerName, String SubmitterName, String ticketState) {
        // Callers should use this rather than Create, so tablets get the master-detail layout
        // whose extras use that class's own key prefix.
        return VersionDependent.deviceIsTablet(context)?
                SubmitterRelatedTicketsMasterDetailActivity.Create(context, title, ownerName, SubmitterName, ticketState):
                Create(context, title, ownerName, SubmitterName, ticketState);
    }

    /**
     * Returns true if an instance of SubmitterRelatedTicketsActivity (or the MD equivalent) is already launched.
     *
     * @param context   A context to use to retrieve the current activity
     * @return          True if an instance of SubmitterRelatedTicketsActivity (or the MD equivalent) is already launched
     */
    public static boolean AlreadyShowing(Context context) {
        // The context must be the activity itself for this check to work; an application context
        // always yields false.
        return VersionDependent.deviceIsTablet(context)?
                context instanceof SubmitterRelatedTicketsMasterDetailActivity:
                context instanceof SubmitterRelatedTicketsActivity;
    }

    /**
     * Factory for creating SubmitterRelatedTicketsActivity instances with all of the required parameters set in the Intent.
     *
     * @param context     A context that is used to create the Intent.
     * @param title       This string will be displayed in the title bar of the activity.
     * @param ownerName   This client's username who owns the tickets.
     * @param SubmitterName   This client's username who submitted the tickets.
     * @param ticketState This string can be "open", "closed", or any of K1000 ticket states
     * @return            A new intent that can be used to launch SubmitterRelatedTicketsActivity.
     */
    public static Intent Create(Context context, String title, String ownerName, String SubmitterName, String ticketState) {
        // Every extra is written even when null, so the receiving side cannot rely on hasExtra to
        // tell a null value from a missing one.
        Intent intent = new Intent(context, SubmitterRelatedTicketsActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(OWNER_NAME, ownerName);
        intent.putExtra(SUBMITTER_NAME, SubmitterName);
        intent.putExtra(TICKET_STATE, ticketState);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sort is not taken from the user's stored choice, so this list always starts from the
        // sort chosen in getTicketSummaries.
        setUseStoredSortOption(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Intent intent = getIntent();
        // Read in onStart rather than onCreate, so the title is reapplied each time the activity
        // becomes visible.
        setTitle(intent.getStringExtra(TITLE));
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long queueId, int pageNumber, int pageSize,
                                                                 String sortKey, String sortOrder, String customFields, String searchText,
                                                                 INetListener<TicketSummary_Paged> listener) {
        // A null owner or submitter name is passed on as is.
        final String ownerName = getIntent().getStringExtra(OWNER_NAME);
        final String SubmitterName = getIntent().getStringExtra(SUBMITTER_NAME);
        // The hasExtra check only covers a missing key; Create always stores the key, so a null
        // state can still reach the request.
        final String ticketState = getIntent().hasExtra(TICKET_STATE) ? getIntent().getStringExtra(TICKET_STATE) : "";

        // Fall back to sorting by age when no sort is given.
        return K1000.getSession().getOwnerOrSubmitterTicketSummaries(ownerName, SubmitterName, ticketState,
                pageNumber, pageSize, sortKey, sortOrder, TextUtils.isEmpty(customFields) ? SORT_BY_AGE : customFields, searchText, listener);
    }
}
