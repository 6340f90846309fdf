package com.selnenia.kace.k1mobile.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.script.base.AbstractScriptSummariesActivity;
import com.selnenia.kace.k1mobile.domain.ScriptSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Activity represents search results for scripts.
 */
public class SearchScriptsActivity extends AbstractScriptSummariesActivity{

    /**
     * Starts activity with given query.
     *
     * @param context context to start activity from.
     * @param serverQuery query string to be passed with current search
     */
    public static void startActivity(Activity context, String serverQuery) {
        // The extra key "query" must match the key read in onCreate.
        Intent searchScriptsIntent = new Intent(context, SearchScriptsActivity.class);
        searchScriptsIntent.putExtra("query", serverQuery);
        context.startActivity(searchScriptsIntent);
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
        // The query shown in the title is the one passed on to disableSearch.
        disableSearch(query);
    }

    @Override
    public SpiceTask<ScriptSummary_Paged> getScriptSummaries(final int startIndex,
            final int itemsRequested, final String searchColumn, final String searchQuery,
            final String sortBy, final String direction, final INetListener<ScriptSummary_Paged> listener) {
        // All paging, search and sort arguments are forwarded to the session unchanged.
        return K1000.getSession().getScriptSummaries(startIndex, itemsRequested, searchColumn, searchQuery, sortBy,
                direction, listener);
    }
}
