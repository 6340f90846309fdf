package com.selnenia.kace.k1mobile.activities.inventory;

import android.os.Bundle;

import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.inventory.base.AbstractRunningProcessesMasterDetailActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Activity that displays the list of running processes and detail information about each.
 */
public class AllRunningProcessesMasterDetailActivity extends AbstractRunningProcessesMasterDetailActivity
{

    /**
     * Called when the Activity is first created.
     *
     * @param savedInstanceState the Activity's previous state, or null if it's in the initial state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Needs an "EntityName" extra in the launching intent; with no extras at all, getExtras
        // returns null and this line throws.
        setTitle(getIntent().getExtras().getString("EntityName"));
    }

    /**
     * Launches task to get running process summaries.
     *
     * @param machineId     id of machine
     * @param start         The index of the first object to return in the result set.
     * @param limit         The maximum number of objects to return.
     * @param searchDomain  The name of a search domain to filter the results.
     * @param searchQuery   The search term to filter results on.
     * @param sortBy        The field to sort the result set by.
     * @param sortDirection The sort direction for the data.
     * @param listener      Listener to handle the response.
     * @return returns a task that is not executed and needs to be sent to spice manager for execution
     */
    @Override
    public SpiceTask<NamedEntity_Paged> getRunningProcessSummaries(long machineId, int start, int limit, String searchDomain, String searchQuery, String sortBy, String sortDirection, INetListener<NamedEntity_Paged> listener)
    {
        // Only the machine id is sent, so the paging, search and sort arguments have no effect;
        // the task is returned for the caller to run.
        return K1000.getSession().getMachineRunningProcesses(machineId, listener);
    }
}
