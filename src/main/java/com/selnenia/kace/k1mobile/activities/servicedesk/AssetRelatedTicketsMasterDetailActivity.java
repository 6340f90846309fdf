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
 * Master-detail activity to show a list of asset-related ticket summaries for an asset.
 */
public class AssetRelatedTicketsMasterDetailActivity extends AbstractTicketsMasterDetailActivity {
    /**
     * Base for extra keys.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.AssetRelatedTicketsMasterDetailActivity.";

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
        // The keys are prefixed with this class name, so they differ from the phone activity's
        // keys; only this class's Create builds a matching intent.
        final Intent intent = new Intent(context, AssetRelatedTicketsMasterDetailActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(ASSET_ID, id);
        intent.putExtra(TICKET_STATE, state);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored sort preferences are skipped, so an empty sortBy falls through to the "age"
        // default.
        setUseStoredSortOption(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The master title comes from the TITLE extra and is applied on every start; a missing
        // extra gives a null title.
        setMasterTitle(getIntent().getStringExtra(TITLE));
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
