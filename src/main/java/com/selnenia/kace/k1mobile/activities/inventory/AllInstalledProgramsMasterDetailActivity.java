package com.selnenia.kace.k1mobile.activities.inventory;

import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.inventory.base.AbstractInstalledProgramsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.SoftwareSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Activity that displays the list of all installed programs for a machine and detail information about each.
 */
public class AllInstalledProgramsMasterDetailActivity extends AbstractInstalledProgramsMasterDetailActivity
{

    /**
     * Called when the Activity is first created.
     *
     * @param savedInstanceState the Activity's previous state, or null if it's in the initial state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs the base setup before the title is set, so the base class cannot overwrite the
        // title afterwards.
        super.onCreate(savedInstanceState);

        // Needs an "EntityName" extra in the launching intent; with no extras at all, getExtras
        // returns null and this line throws.
        setTitle(getIntent().getExtras().getString("EntityName"));
    }

    /**
     * Gets all software installed on a given machine.
     *
     * @param machineId     the ID of the machine to load software for.
     * @param start         The start index of the item to return.
     * @param limit         The number of items to return.
     * @param searchDomain  A search domain name to filter the results.
     * @param searchQuery   A search query string to filter the results.
     * @param sortBy        A field to sort the content by.
     * @param sortDirection A sorting order for the sortBy argument.
     * @param listener      Listener that will receive the results asynchronously.
     * @return spice request
     */
    @Override
    public SpiceTask<SoftwareSummary_Paged> getSoftwareSummariesForMachine(long machineId, int start, int limit,
            String searchDomain, String searchQuery, String sortBy, String sortDirection,
            INetListener<SoftwareSummary_Paged> listener)
    {
        // All arguments are passed through unchanged; paging, search and sort are applied by the
        // session call.
        return K1000.getSession().getSoftwareSummariesForMachine(machineId, start, limit, searchDomain, searchQuery,
                sortBy, sortDirection, listener);
    }
}
