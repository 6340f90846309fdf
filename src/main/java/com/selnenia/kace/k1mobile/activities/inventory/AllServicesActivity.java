package com.selnenia.kace.k1mobile.activities.inventory;

import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.inventory.base.AbstractServicesActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Activity that displays services being run on a given machine.
 */
public class AllServicesActivity extends AbstractServicesActivity
{
	/**
	 * Gets a list of all services running on a given machine.
	 *
	 * @param machineId the ID of the machine to load services for.
	 * @param start         The start index of the item to return.
	 * @param limit         The number of items to return.
	 * @param searchDomain  A search domain name to filter the results.
	 * @param searchQuery   A search query string to filter the results.
	 * @param sortBy        A field to sort the content by.
	 * @param sortDirection A sorting order for the sortBy argument.
	 * @param listener Listener that will receive the results asynchronously.
     * @return spice request
	 */
	@Override
	public SpiceTask<NamedEntity_Paged> getServices(Long machineId, int start, int limit, String searchDomain, String searchQuery, String sortBy, String sortDirection, INetListener<NamedEntity_Paged> listener)
	{
		// Only the machine id is sent; paging, search and sort arguments have no effect on the
		// request.
		return K1000.getSession().getMachineServices(machineId, listener);
	}
}
