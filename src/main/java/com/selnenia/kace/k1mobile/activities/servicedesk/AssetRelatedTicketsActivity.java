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
 * Displays asset-related tickets for a given asset.
 */
public class AssetRelatedTicketsActivity extends AbstractTicketsActivity {
    /**
     * Base for extra keys.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.AssetRelatedTicketsActivity.";

    /**
     * Extra key for the asset id.
     */
    private static final String ASSET_ID = BASE + "ASSET_ID";

    /**
     * Extra key for the ticket state filter.
     */
    private static final String TICKET_STATE = BASE + "TICKET_STATE";

    /**
     * Extra key for the activity title.
     */
    private static final String TITLE = BASE + "TITLE";

    /**
     * Default sort column.
     */
    private static final String SORT_BY_AGE = "age";

    /**
     * @param context
     *     The Activity context.
     * @return An intent for the tablet or phone version of this activity.
     */
    public static Intent CreateAppropriate(final Context context, final String title, final Long assetId,
                                           final String state) {
        // On a tablet the intent targets the master-detail class; title, asset id and state are
        // passed through to either Create.
        return VersionDependent.deviceIsTablet(context)
                ? AssetRelatedTicketsMasterDetailActivity.Create(context, title, assetId, state)
                : Create(context, title, assetId, state);
    }

    /**
     * @param context
     *     The Activity context.
     * @return Whether a submitter-related tickets activity (tablet or phone version) is already showing.
     */
    public static boolean AlreadyShowing(final Context context) {
        // This checks the submitter-related ticket activities, not the asset-related ones, so an
        // open asset-related list is not reported by this method.
        return VersionDependent.deviceIsTablet(context)
                ? context instanceof SubmitterRelatedTicketsMasterDetailActivity
                : context instanceof SubmitterRelatedTicketsActivity;
    }

    /**
     * Get an Intent to start this activity. The extra id needs to be an asset's id.
     *
     * @param context
     *     The Activity context.
     * @param title
     *     The activity's title.
     * @param id
     *     The id of the relevant asset.
     * @param state
     *     The comma-separated string of state labels for the ticket state filter.
     * @return An Intent to start this activity for the asset with the given id.
     */
    public static Intent Create(final Context context, final String title, final Long id, final String state) {
        // The extra keys are prefixed with this class name; the master-detail class uses its own
        // prefix, so an intent built for one class will not carry the keys the other reads.
        final Intent intent = new Intent(context, AssetRelatedTicketsActivity.class);
        intent.putExtra(TITLE, title);
        // A Long id is stored as a long extra; a null id stores no usable value and the reader
        // falls back to -1.
        intent.putExtra(ASSET_ID, id);
        intent.putExtra(TICKET_STATE, state);
        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(TITLE));

        // Stored sort preferences are skipped, so an empty sortBy falls through to the "age"
        // default when tickets are requested.
        setUseStoredSortOption(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title is reapplied on each start, on top of the one set in onCreate.
        setTitle(getIntent().getStringExtra(TITLE));
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(final Long queueId, final int startIndex,
            final int itemsRequested, final String searchColumn, final String searchQuery, final String sortBy,
            final String direction, final INetListener<TicketSummary_Paged> listener) {
        // If the intent has no asset id, the request is sent with asset id -1.
        final long assetId = getIntent().getLongExtra(ASSET_ID, -1);

        // A missing state extra becomes an empty string rather than null.
        final String stateLabels = getIntent().hasExtra(TICKET_STATE)
                ? getIntent().getStringExtra(TICKET_STATE)
                : "";

        return K1000.getSession()
                .getAssetRelatedTicketSummaries(
                        assetId,
                        stateLabels,
                        startIndex,
                        itemsRequested,
                        searchColumn,
                        searchQuery,
                        TextUtils.isEmpty(sortBy) ? SORT_BY_AGE : sortBy,
                        direction,
                        listener
                );
    }
}
