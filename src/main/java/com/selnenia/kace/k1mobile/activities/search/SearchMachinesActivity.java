package com.selnenia.kace.k1mobile.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.inventory.base.AbstractMachinesActivity;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.inventory.MachineListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.util.HashMap;

/**
 * Activity represents search results for machines.
 */
public class SearchMachinesActivity extends AbstractMachinesActivity {

    /**
     * Starts activity with given query.
     *
     * @param context context to start activity from.
     * @param serverQuery query string to be passed with current search
     */
    public static void startActivity(Activity context, String serverQuery) {
        // Key "query" is shared with onCreate; both must change together.
        Intent searchMachinesIntent = new Intent(context, SearchMachinesActivity.class);
        searchMachinesIntent.putExtra("query", serverQuery);
        context.startActivity(searchMachinesIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected MachineListFragment createListFragment() {
        return new MachineListFragment();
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
        // A missing extra makes the title read with the literal text "null" in place of the query.
        setTitle(String.format(getString(R.string.search_results), query));
        // The title and disableSearch both use the query read from the intent, so what is shown
        // and what is searched stay the same.
        disableSearch(query);
    }

    @Override
    public SpiceTask<MachineSummary_Paged> getMachineSummaries(final int startIndex,
            final int itemsRequested, final String searchColumn, final String searchQuery,
            final String sortBy, final String direction, final INetListener<MachineSummary_Paged> listener) {

        // Unlike the other search activities, machines take their filter as a map; searchColumn is
        // not put into it and so never reaches the server.
        final HashMap<String, String> params = new HashMap<String, String>();
        // A null searchQuery is stored as a null value under "searchQuery"; HashMap accepts null
        // values.
        params.put("searchQuery", searchQuery);

        return K1000.getSession().getMachineSummaries(startIndex, itemsRequested, params, sortBy, direction, listener);
    }

}
