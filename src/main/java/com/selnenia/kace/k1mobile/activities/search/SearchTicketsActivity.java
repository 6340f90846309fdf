package com.selnenia.kace.k1mobile.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsActivity;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Activity represents search results for tickets.
 */
public class SearchTicketsActivity extends AbstractTicketsActivity {

    /**
     * Starts activity with given query.
     *
     * @param context context to start activity from.
     * @param serverQuery query string to be passed with current search
     */
    public static void startActivity(Activity context, String serverQuery) {
        // The extra key "query" must match the key read in onCreate.
        Intent searchTicketsIntent = new Intent(context, SearchTicketsActivity.class);
        searchTicketsIntent.putExtra("query", serverQuery);
        context.startActivity(searchTicketsIntent);
    }

    /**
     * Method will be invoked on activity creation.
     *
     * @param savedInstanceState
     *         If the activity is being re-initialized after
     *         previously being shut down then this
     *         Bundle contains the data it most
     *         recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String query = getIntent().getStringExtra("query");
        // A missing extra is formatted as the text "null" in the title.
        setTitle(String.format(getString(R.string.search_results), query));
        // The title and disableSearch use the same query read from the intent.
        disableSearch(query);
    }

    @Override
    public SpiceTask<TicketSummary_Paged> getTicketSummaries(final Long mQueueId,
            final int startIndex, final int itemsRequested, final String searchColumn,
            final String searchQuery, final String sortBy, final String direction,
            final INetListener<TicketSummary_Paged> listener) {
        // The second argument is fixed at 7, where the all-tickets lists pass 5 and the closed
        // lists pass 2; the remaining arguments are forwarded unchanged.
        return K1000.getSession().getTicketSummaries(mQueueId, 7,
                startIndex, itemsRequested, searchColumn, searchQuery, sortBy, direction, listener);
    }
}
