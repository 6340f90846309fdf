package com.selnenia.kace.k1mobile.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.base.AbstractAlertSummariesActivity;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * An activity that can display list of all alerts from k1000 that match
 * search query.
 */
public class SearchAlertsActivity extends AbstractAlertSummariesActivity {

    /**
     * Starts activity with given query.
     *
     * @param context context to start activity from.
     * @param serverQuery query string to be passed with current search
     */
    public static void startActivity(Activity context, String serverQuery) {
        // The extra key "query" must match the key read back in onCreate; renaming one side alone
        // leaves the title and search filter with a null query.
        Intent searchKBArticlesIntent = new Intent(context, SearchAlertsActivity.class);
        searchKBArticlesIntent.putExtra("query", serverQuery);
        context.startActivity(searchKBArticlesIntent);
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
        // If the launching intent carried no "query" extra, String.format renders the null as the
        // text "null" in the title.
        setTitle(String.format(getString(R.string.search_results), query));
        // The same query string used for the title is handed to disableSearch, so the title always
        // names the term the list was filtered by.
        disableSearch(query);
    }

    @Override
    public SpiceTask<AlertSummary_Paged> getAlertSummaries(final int startIndex,
            final int itemsRequested, final String searchColumn, final String searchQuery,
            final String sortBy, final String direction, final INetListener<AlertSummary_Paged> listener) {
        // Every paging, search and sort argument is passed to the session unchanged; this activity
        // adds no filtering of its own.
        return K1000.getSession().getAlertSummaries(startIndex, itemsRequested, searchColumn, searchQuery,
                sortBy, direction, listener);
    }
}
