package com.selnenia.kace.k1mobile.activities.search;

import android.app.ListFragment;
import android.os.Bundle;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.SimpleListActivity;
import com.selnenia.kace.k1mobile.fragments.search.SearchGlobalFragment;

/**
 * Global search results list; the concrete fragment comes from createFragment and the title from
 * the "query" extra.
 */
public class SearchGlobalActivity extends SimpleListActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected ListFragment createFragment() {
        return new SearchGlobalFragment();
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
        // No static starter is shown for this class, so whoever launches it must put the query
        // under the key "query" or the title shows "null".
        final String query = getIntent().getStringExtra("query");
        setTitle(String.format(getString(R.string.search_results), query));
    }
}
