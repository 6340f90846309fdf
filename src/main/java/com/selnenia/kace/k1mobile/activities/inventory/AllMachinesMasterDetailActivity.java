package com.selnenia.kace.k1mobile.activities.inventory;

import android.content.Context;
import android.content.Intent;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.inventory.base.AbstractMachinesMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.util.HashMap;

/**
 * Activity that dispays all discovered machines.
 */
public class AllMachinesMasterDetailActivity extends AbstractMachinesMasterDetailActivity
{

    /**
     * Creates Intent to load this activity.
     *
     * @param context Context
     * @return Instance to the newly created intent.
     */
    public static Intent Create(Context context)
    {
        // Built directly by AllMachinesActivity.CreateAppropriate on tablets.
        return new Intent(context, AllMachinesMasterDetailActivity.class);
    }

    /**
     * Called after onCreate, onRestart, or after this Activity was paused.
     */
    @Override
    public void onStart()
    {
        // Delegate to the super class.
        super.onStart();

        // The title is set on every start, after super.onStart; the helper chooses between the
        // machines and devices titles.
        setTitle(Utilities.getVersionDependentResource(R.string.all_machines_title, R.string.all_devices_title, 2));
    }

    /**
     * The network call to get machines summary data
     *
     * @param start         - index into the data set to start at.
     * @param limit         - number of items to load starting at 'start'.
     * @param searchDomain  - Search domain name to filter the results.
     * @param searchQuery   - search query string to filter the results.
     * @param sortBy        - a field to sort the content by.
     * @param sortDirection - the sorting order for the sortBy argument.
     * @param listener      the listener that will be used to return the result of this query.
     * @return spice request
     */
    @Override
    public SpiceTask<MachineSummary_Paged> getMachineSummaries(int start, int limit, String searchDomain,
            String searchQuery, String sortBy, String sortDirection, INetListener<MachineSummary_Paged> listener)
    {
        HashMap<String, String> filters = new HashMap<String, String>();
        filters.put("searchQuery", searchQuery);
        // Only searchQuery is sent as a filter; searchDomain is not passed to the session.
        return K1000.getSession().getMachineSummaries(start, limit, filters, sortBy, sortDirection, listener);
    }
}
