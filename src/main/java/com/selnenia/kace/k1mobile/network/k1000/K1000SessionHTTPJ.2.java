package com.selnenia.kace.k1mobile.network.k1000;

import android.net.Uri;
import android.text.TextUtils;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.domain.Asset;
import com.selnenia.kace.k1mobile.domain.AssetSummary_Paged;
import com.selnenia.kace.k1mobile.domain.AssetTypeCollection;
import com.selnenia.kace.k1mobile.domain.BarcodeScan;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Abstract session that builds the REST requests for assets, barcodes, machines and tickets. Each
 * public method returns a SpiceTask whose loadData runs the request. Its getSpiceKey string names
 * the result, so two calls should share a key only when they would fetch the same data.
 */
public abstract class K1000SessionHTTPJ extends SessionImpl implements K1000.Session {
	
	@Override
	public SpiceTask<AssetSummary_Paged> getLocationAssetSummaries(final int offset, final int limit, final String filterBy, final String filterStr, final String sortBy,
			final String sortDirection, INetListener<AssetSummary_Paged> listener) {
		
		return new SpiceTask<AssetSummary_Paged>(AssetSummary_Paged.class, listener) {
			
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getLocationAssetSummaries" + spiceOptions(offset, limit, filterBy, filterStr, sortBy, sortDirection));
			}
			
			@Override
			protected AssetSummary_Paged loadData() throws Exception {
				AssetSummary_Paged assetCollection = null;
				
					// Locations are assets whose type name equals Location. That filter is fixed
					// in the base query, and the search text is added as a separate filterBy
					// option.
					Uri.Builder uri = getUriBuilder("/api/asset/assets?filtering=asset_type.asset_type_name+eq+Location");
					addCountOptions(uri, offset, limit);
					if ((filterStr != null) && (filterStr.length() > 0))
						addOptions(uri, filterBy, "* co " + filterStr);
					if (sortBy != null)
					{
						String direction = sortDirection;
						// A missing direction defaults to ascending. The sort is added only when
						// sortBy is set.
						if (direction == null)
							direction = "asc";
						addSortOptionsV5(uri, sortBy, direction);
					}

					RestResponse response = getLoginClient().get(uri.build());
					if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
					{
						// Asset types are fetched on every successful page so the converter can
						// resolve each summary's type.
						AssetTypeCollection K1000AssetTypes = getAssetTypesDirect();
					    assetCollection = JSONConverter.jsonPaginatedAssetSummariesToDomain (response.getJson(), offset, K1000AssetTypes);
					}
					else
					{
						// A non-200 status or an empty JSON body both count as failure, and the
						// listener gets the composed error message.
						throw new SpiceException(composeErrorMessage(response));
					}
				
				return assetCollection;
			}
		};
	}
	
	@Override
	public SpiceTask<AssetSummary_Paged> getAssetSummariesAssignedTo(final int offset, final int limit, final String filterBy, final String filterStr, final String sortBy,
														 final String sortDirection, final long ownerID,
														 INetListener<AssetSummary_Paged> listener)
	{
		return new SpiceTask<AssetSummary_Paged>(AssetSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey()
			{
				// This key uses the same prefix as getAssetSummariesOfType and leaves out ownerID,
				// so an owner query and a type query with equal paging, filter and sort options
				// produce the same key.
				return safeSpiceKey("getAssetSummariesOfType" + spiceOptions(offset, limit, filterBy, filterStr, sortBy, sortDirection));
			}

			@Override
			protected AssetSummary_Paged loadData() throws Exception {
				AssetSummary_Paged assetCollection = null;

				Uri.Builder uri = getUriBuilder("/api/asset/assets");
				addCountOptions(uri, offset, limit);

				// Create an array filters and then join them as a final string.
				List<String> filters = new ArrayList<String>();
				// Filter based on owner ID.
				filters.add("owner_id eq " + String.valueOf(ownerID));
				// From API version 6, archived assets (COMPLETED or PENDING) are left out of
				// normal lists.
				if (getSessionInfo().restApiVersion >= 6)
					filters.add("archive nin COMPLETED;PENDING");
				// Check for search text, and filter results by it.
				if ((filterStr != null) && (filterStr.length() > 0))
				{
					filters.add("* co " + filterStr);
				}
				// Specify the actual filters used on the list of assets.
				String finalFilters = TextUtils.join(",", filters);
				// Filters are joined with commas. For example, owner 42 on version 6 with search
				// "pc" becomes "owner_id eq 42,archive nin COMPLETED;PENDING,* co pc".
				addOptions(uri, "filtering", finalFilters);

				if (sortBy != null)
				{
					String direction = sortDirection;
					if (direction == null)
						direction = "asc";
					addSortOptionsV5(uri, sortBy, direction);
				}

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					AssetTypeCollection K1000AssetTypes = getAssetTypesDirect();
					assetCollection = JSONConverter.jsonPaginatedAssetSummariesToDomain (response.getJson(), offset, K1000AssetTypes);
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return assetCollection;
			}
		};
	}

	/**
	 * return a list of the assets of this type
	 *
	 * @param offset the index of the first result
	 * @param limit the number of results to return
	 * @param filterBy the attribute to filter on
	 * @param filterStr the text used to filter the result
	 * @param sortBy the asset summary attribute to sort by
	 */
	@Override
	public SpiceTask<AssetSummary_Paged> getAssetSummariesOfType(final int offset, final int limit, final String filterBy,
														 final String filterStr, final String sortBy,
														 final String sortDirection, final int assetType,
														 INetListener<AssetSummary_Paged> listener)
	{
		return new SpiceTask<AssetSummary_Paged>(AssetSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey()
			{
				// The key leaves out assetType, so two types with equal paging, filter and sort
				// options produce the same key.
				return safeSpiceKey("getAssetSummariesOfType" + spiceOptions(offset, limit, filterBy, filterStr, sortBy, sortDirection));
			}

			@Override
			protected AssetSummary_Paged loadData() throws Exception {
				AssetSummary_Paged assetCollection = null;

				Uri.Builder uri = getUriBuilder("/api/asset/assets");
				addCountOptions(uri, offset, limit);

				// Create an array filters and then join them as a final string.
				List<String> filters = new ArrayList<String>();
				// Filter based on asset type.
				filters.add("asset_type_id eq " + assetType);
				if (getSessionInfo().restApiVersion >= 6)
					filters.add("archive nin COMPLETED;PENDING");
				// Check for search text, and filter results by it.
				if ((filterStr != null) && (filterStr.length() > 0))
				{
					filters.add("* co " + filterStr);
				}
				// Specify the actual filters used on the list of assets.
				String finalFilters = TextUtils.join(",", filters);
				addOptions(uri, "filtering", finalFilters);

				if (sortBy != null)
				{
					String direction = sortDirection;
					if (direction == null)
						direction = "asc";
					addSortOptionsV5(uri, sortBy, direction);
				}

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					AssetTypeCollection K1000AssetTypes = getAssetTypesDirect();
					assetCollection = JSONConverter.jsonPaginatedAssetSummariesToDomain (response.getJson(), offset, K1000AssetTypes);
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return assetCollection;
			}
		};
	}

	/**
	 * return a list of the archived assets
	 *
	 * @param offset the index of the first result
	 * @param limit the number of results to return
	 * @param filterBy the attribute to filter on
	 * @param filterStr the text used to filter the result
	 * @param sortBy the asset summary attribute to sort by
	 */
	@Override
	public SpiceTask<AssetSummary_Paged> getArchivedAssetSummaries(final int offset, final int limit, final String filterBy,
															 final String filterStr, final String sortBy,
															 final String sortDirection,
															 INetListener<AssetSummary_Paged> listener)
	{
		return new SpiceTask<AssetSummary_Paged>(AssetSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("getArchivedAssetSummaries" + spiceOptions(offset, limit, filterBy, filterStr, sortBy, sortDirection));
			}

			@Override
			protected AssetSummary_Paged loadData() throws Exception {
				AssetSummary_Paged assetCollection = null;

				Uri.Builder uri = getUriBuilder("/api/asset/assets");
				addCountOptions(uri, offset, limit);

				// Create an array filters and then join them as a final string.
				List<String> filters = new ArrayList<String>();
				// Only archived assets.
				filters.add("archive in COMPLETED;PENDING");
				// Check for search text, and filter results by it.
				if ((filterStr != null) && (filterStr.length() > 0))
				{
					filters.add("* co " + filterStr);
				}
				// Specify the actual filters used on the list of assets.
				String finalFilters = TextUtils.join(",", filters);
				addOptions(uri, "filtering", finalFilters);

				if (sortBy != null)
				{
					String direction = sortDirection;
					if (direction == null)
						direction = "asc";
					addSortOptionsV5(uri, sortBy, direction);
				}

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					AssetTypeCollection K1000AssetTypes = getAssetTypesDirect();
					assetCollection = JSONConverter.jsonPaginatedAssetSummariesToDomain (response.getJson(), offset, K1000AssetTypes);
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return assetCollection;
			}
		};
	}

	@Override
	public SpiceTask<Long> createAsset(Asset assetData, INetListener<Long> listener) {
		return new SpiceTask<Long>(Long.class, listener)
		{
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("createAsset&asset=" + assetData);
			}
			
			@Override
			protected Long loadData() throws Exception
			{
				Uri uri = buildUri("/api/asset/assets");
				// toJSON(true) is used for creation and toJSON(false) for updates. The body wraps
				// one asset in an "Assets" array.
				JSONObject jsonBody = new JSONObject("{\"Assets\":[" + assetData.toJSON(true) + "]}");
				RestResponse response = getLoginClient().post(uri, jsonBody);
				if (response.getHttpResponseCode() == 200)
				{
					// A 200 reply is taken to carry an "IDs" array. The first entry is the new
					// asset's ID, and it is needed before any barcode can be linked to the asset.
					long assetID = response.getJson().getJSONArray("IDs").getLong(0);
					
					// Barcodes are written only after the asset exists. If a barcode call throws,
					// the asset is still created, but this task fails without returning its ID.
					CreateAndUpdateBarcodes(assetData.barcodes, assetID);
					return assetID;
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}
			}
		};
	}

	/**
	 * Barcodes whose id is -1 are new and get POSTed. On a 200 reply the id the server returns is
	 * stored back into the list, so a later call updates them instead of creating them again. Any
	 * other reply is ignored, the id stays -1, and the next call POSTs that barcode again. All
	 * other barcodes are sent through UpdateBarcodeDirect.
	 */
	public void CreateAndUpdateBarcodes(ArrayList<BarcodeScan> currentBarcodes, long assetID) throws Exception
	{
		for (int i = 0; i < currentBarcodes.size(); i++)
			if (currentBarcodes.get(i).id == -1)
			{
				Uri uri = buildUri("/api/asset/barcodes");
				JSONObject jsonBody = new JSONObject("{\"Barcodes\":[" + currentBarcodes.get(i).toJSON(assetID) + "]}");
				RestResponse response = getLoginClient().post(uri, jsonBody);
				if (response.getHttpResponseCode() == 200)
				{
					currentBarcodes.get(i).id = response.getJson().getJSONArray("IDs").getLong(0);
				}
			}
			else
				UpdateBarcodeDirect(currentBarcodes.get(i), assetID);
	}

	/**
	 * Only barcodes already known to the server (id other than -1) get a DELETE. A failed delete
	 * is logged and the loop carries on, so one bad reply does not stop the others.
	 */
	public void DeleteBarcodes(ArrayList<BarcodeScan> barcodesForDeletion) throws Exception
	{
		for (int i = 0; i < barcodesForDeletion.size(); i++)
			if (barcodesForDeletion.get(i).id != -1)
			{
				Uri uri = buildUri("/api/asset/barcodes/" + barcodesForDeletion.get(i).id);
				RestResponse response = getLoginClient().delete(uri);
				if (response.getHttpResponseCode() != 200)
					DebugLog.e("Error deleting barcode: " + response.toString());
			}
	}

	@Override
	public SpiceTask<Boolean> updateAsset(Asset assetData, INetListener<Boolean> listener) {
		return new SpiceTask<Boolean>(Boolean.class, listener)
		{
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("updateAsset&asset=" + assetData.id);
			}
			
			@Override
			protected Boolean loadData() throws Exception {
				Uri uri = buildUri("/api/asset/assets/" + assetData.id);
				JSONObject jsonBody = new JSONObject("{\"Assets\":[" + assetData.toJSON(false) + "]}");
				RestResponse response = getLoginClient().put(uri, jsonBody);
				if (response.getHttpResponseCode() == 200)
				{
					// Barcode changes are sent only after the asset PUT succeeds. Creates and
					// updates go first, then deletions.
					CreateAndUpdateBarcodes(assetData.barcodes, assetData.id);
					DeleteBarcodes(assetData.barcodesForDeletion);
					// The deletion list is cleared even if some deletes only logged an error, so
					// those barcodes are not tried again.
					assetData.barcodesForDeletion.clear();
					return true;
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}
			}
		};
	}
	
	
	/**
	 * return a list of the machines that are not linked to an asset.
	 *
	 * @param offset the index of the first result
	 * @param limit the number of results to return
	 * @param filterBy the attribute to filter on
	 * @param filterStr the text used to filter the result
	 * @param sortBy the machine summary attribute to sort by
	 */
	@Override
	public SpiceTask<MachineSummary_Paged> getUnmappedMachineSummaries(final int offset, final int limit, final String filterBy, final String filterStr, final String sortBy,
																  final String sortDirection,
																  INetListener<MachineSummary_Paged> listener)
	{
		return new SpiceTask<MachineSummary_Paged>(MachineSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getMachineSummaries" + spiceOptions(offset, limit, filterBy, filterStr, sortBy, sortDirection));
			}

			@Override
			protected MachineSummary_Paged loadData() throws Exception {
				MachineSummary_Paged machineCollection = null;

				// The base query already carries a filtering parameter that keeps only machines
				// with no linked asset. The filterBy/filterStr pair is added after it as a
				// separate option.
				Uri.Builder uri = getUriBuilder("/api/inventory/machines?filtering=asset.id+nex");
				addCountOptions(uri, offset,limit);
				addOptions(uri, filterBy, filterStr);

				addSortOptionsV1(uri, sortBy, sortDirection);

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());

				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					machineCollection = MachineSummary_Paged.FromJSONArray(response.getJson().getJSONArray("Machines"));
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return machineCollection;
			}
		};
	}

	/**
	 * return a list of the machines.
	 *
	 * @param offset the index of the first result
	 * @param limit the number of results to return
	 * @param filters search options ("searchQuery", "userID", "scoped")
	 * @param sortBy the machine summary attribute to sort by
	 */
	@Override
	public SpiceTask<MachineSummary_Paged> getMachineSummaries(final int offset, final int limit, Map<String, String> filters,
																  final String sortBy, final String sortDirection,
																  INetListener<MachineSummary_Paged> listener)
	{
		// A null map is swapped for an empty one, so the lookups below return null instead of
		// throwing.
		if (filters == null)
			filters = new HashMap<String, String>();
		final Map<String, String> finalFilters = filters;

		return new SpiceTask<MachineSummary_Paged>(MachineSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey() {
				// The key records which search parameter the API version uses. The same search
				// text is then cached apart for version 6 and later, and for older versions.
				String filterBy = (getSessionInfo().restApiVersion >= 6 ? "filtering" : "searchString");
				return safeSpiceKey("getMachineSummaries" + spiceOptions(offset, limit, filterBy, finalFilters.get("searchQuery"), sortBy, sortDirection));
			}

			@Override
			protected MachineSummary_Paged loadData() throws Exception {
				MachineSummary_Paged machineCollection = null;
				final int restApiVersion = getSessionInfo().restApiVersion;
				// From REST API version 6, machines come from the inventory endpoint with
				// filtering, shaping and V5 sorting. Older servers use /api/machines with
				// searchString and V1 sorting.
				final boolean newApi = (restApiVersion >= 6);

				Uri.Builder uri = getUriBuilder((newApi ? "/api/inventory/machines" : "/api/machines"));
				addCountOptions(uri, offset, limit, newApi);

				if (newApi)
				{
					List<String> filters = new ArrayList<String>();
					String searchQuery = finalFilters.get("searchQuery");
					String ownerId = finalFilters.get("userID");
					if ((ownerId != null) && (ownerId.length() > 0))
						filters.add("asset.owner_id eq " + ownerId);
					if ((searchQuery != null) && (searchQuery.length() > 0))
						filters.add("* co " + searchQuery);

					String joinedFilters = TextUtils.join(",", filters);
					addOptions(uri, "filtering", joinedFilters);

					// Create an array filters and then join them as a final string.
					List<String> filterOpts = new ArrayList<String>();
					filterOpts.add("assetLocation");
					// Scoping is requested only when "scoped" is exactly "1" and the server is at
					// version 7 or later.
					if ("1".equals(finalFilters.get("scoped")) && (restApiVersion >= 7))
						filterOpts.add("deviceScope");

					String shapingOpts = "machine regular,asset_location limited,kbsys.smmp_connection limited";
					addOptions(uri, "shaping", shapingOpts, newApi);

					String combinedFilters = TextUtils.join(",", filterOpts);
					// filterOptions is always sent, even with the single assetLocation entry. The
					// extra argument differs from the shaping call above.
					addOptions(uri, "filterOptions", combinedFilters, Boolean.valueOf(false));

					addSortOptionsV5(uri, sortBy, sortDirection);
				}
				else
				{
					addOptions(uri, "searchString", finalFilters.get("searchQuery"), newApi);
					addSortOptionsV1(uri, sortBy, sortDirection);
				}

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					machineCollection = JSONConverter.jsonPaginatedMachineSummariesToDomain (response.getJson(), newApi, "Machines");
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return machineCollection;
			}
		};
	}
	
	protected String ticketSummarySearchFilter(String filter, String searchQuery)
	{
		// A null or empty query returns null. Callers here check filterStr first, so null is never
		// added to a filter list.
		if ((searchQuery == null) || (searchQuery.length() == 0))
			return null;
		String query = "";
		// Switching on a String throws NullPointerException if filter is null. Any filter name not
		// listed falls through to the all-fields search.
		switch(filter) {
			case "owners":
				query = "owner.full_name co " + searchQuery;
				break;
			case "submitters":
				query = "submitter.full_name co " + searchQuery;
				break;
			// ticketIDs uses "in", so searchQuery is passed through as the ID list with no change.
			case "ticketIDs":
				query = "id in " + searchQuery;;
				break;
			default: // All fields.
				query = "* co " + searchQuery;
				break;
		} // switch.
		return query;
	}
	@Override
	public SpiceTask<TicketSummary_Paged> getMyTicketSummaries(final Long queueID, final int status, final int offset,
                      final int recordLimit, final String filterBy, final String filterStr, final String sortBy, final String sortDirection,
                      INetListener<TicketSummary_Paged> listener)
	{
		return new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getMyTicketSummaries&queueId=" + queueID + "&status=" + status + spiceOptions(offset, recordLimit, filterBy, filterStr, sortBy, sortDirection));
			}

			@Override
			public TicketSummary_Paged loadData() throws Exception {
				TicketSummary_Paged ticketCollection = null;
				// Tickets use version 8 as the cut-over, not 6 as machines do. ticketsUrl picks
				// the path for each side.
				final boolean newApi = (getSessionInfo().restApiVersion >= 8);

				Uri.Builder uri = getUriBuilder("/api" + ticketsUrl(newApi));
				// The new-API branch sends no offset or limit. Paging is only applied when the
				// response is read through FromJSON with offset.
				if (newApi)
				{
					List<String> filters = new ArrayList<String>();
					if (queueID > 0)
						filters.add("hd_queue_id eq " + queueID);
					if ((filterStr != null) && (filterStr.length() > 0))
						filters.add(ticketSummarySearchFilter(filterBy, filterStr));
					String statusStr = silexTicketStatusOptions(status);
					if (statusStr != null)
						filters.add(statusStr);
					// Filter by my account ID.
					filters.add("owner.id eq " + getSessionInfo().user.id);

					String finalFilters = TextUtils.join(",", filters);
					addOptions(uri, "filtering", finalFilters);
					// Use 'shaping' extra fields so the response contains other
					// referenced objects and their attributes.
					String shapingOpts = "hd_ticket regular,status limited,owner limited,submitter limited,priority limited";
					addOptions(uri, "shaping", shapingOpts, newApi);
					addSortOptionsV5(uri, sortBy, sortDirection);
				}
				else
				{
					// Older servers take queue, paging, owner=me, filter, sort and status as
					// separate parameters. Queue selection is left to addQueueOptions.
					addQueueOptions(uri, queueID);
					addCountOptions(uri, offset, recordLimit);
					addOptions(uri, "owner", "me");
					addOptions(uri, filterBy, filterStr);
					addSortOptionsV1(uri, sortBy, sortDirection);
					addTicketStatusOptions(uri, status);
				}

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					if (newApi)
						ticketCollection = TicketSummary_Paged.FromJSON(response.getJson(),  offset);
					else
						ticketCollection = JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return ticketCollection;
			}
		};
	}

	
}
