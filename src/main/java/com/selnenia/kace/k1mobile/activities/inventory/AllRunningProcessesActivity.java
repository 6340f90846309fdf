package com.selnenia.kace.k1mobile.activities.inventory;

import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.inventory.base.AbstractRunningProcessesActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Activity that displays running processes on a given machine.
 */
public class AllRunningProcessesActivity extends AbstractRunningProcessesActivity
{
    /**
     * Gets the running processes of a given machine.
     *
     * @return spice request
     */
    @Override
    public SpiceTask<NamedEntity_Paged> getRunningProcesses(long machineId, int start, int limit, String searchDomain, String searchQuery, String sortBy, String sortDirection, INetListener<NamedEntity_Paged> listener)
    {
        // Only the machine id is sent; paging, search and sort arguments have no effect on the
        // request.
        return K1000.getSession().getMachineRunningProcesses(machineId, listener);
    }
}
