package com.selnenia.kace.k1mobile.activities.inventory;

import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.inventory.base.AbstractStartupProgramsActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Activity that displays the list of startup programs for a machine.
 */
public class AllStartupProgramsActivity extends AbstractStartupProgramsActivity
{

	/**
	 * Makes server call to get a list of startup programs
	 * @param machineId the ID of the machine to load running startup programs for.
	 * @param start     The start index of the item to return.
	 * @param limit     The number of items to return.
	 * @param listener  Listener that will receive the results asynchronously.
     * @return spice request
	 */
	@Override
	public SpiceTask<NamedEntity_Paged> getStartupPrograms(long machineId, int start, int limit, String searchDomain, String searchQuery, String sortBy, String sortDirection, INetListener<NamedEntity_Paged> listener)
	{
		// Only the machine id is sent; paging, search and sort arguments have no effect on the
		// request.
		return K1000.getSession().getMachineStartupPrograms(machineId, listener);
	}
}
