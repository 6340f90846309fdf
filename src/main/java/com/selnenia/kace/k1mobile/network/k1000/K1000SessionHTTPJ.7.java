package com.selnenia.kace.k1mobile.network.k1000;

import android.net.Uri;
import android.text.TextUtils;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.domain.AlertDetail;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.domain.Asset;
import com.selnenia.kace.k1mobile.domain.AssetTypeCollection;
import com.selnenia.kace.k1mobile.domain.AssetType_Paged;
import com.selnenia.kace.k1mobile.domain.BarcodeScan;
import com.selnenia.kace.k1mobile.domain.BarcodeScan_Paged;
import com.selnenia.kace.k1mobile.domain.Machine;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.domain.User_Paged;
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Session that uses the RestClient to do API requests against
 * raw resources (e.g. asset/assets/22) then converts the JSONObject result to
 * domain objects
 * 
 * Members suffixed with "Direct" (i.e. getAssetTypesDirect()) run the request
 * synchronously and return a domain object; they are meant to be called from
 * other tasks.
 */
public abstract class K1000SessionHTTPJ extends SessionImpl implements K1000.Session {
	
	@Override
	public SpiceTask<Boolean> deleteAsset(final Long assetId, INetListener<Boolean> callback)
	{
		return new SpiceTask<Boolean>(Boolean.class, callback)
		{
			@Override
			public String getSpiceKey()
			{
				// The spice key holds the asset id so requests for different assets are kept apart
				// in the request cache.
				return safeSpiceKey("deleteAsset&Id=" + String.valueOf(assetId));
			}

			@Override
			protected Boolean loadData() throws Exception
			{
				Uri uri = buildUri("/api/asset/assets/" + String.valueOf(assetId));
				RestResponse response = getLoginClient().delete(uri);
				// Only HTTP 200 counts as success; other 2xx codes such as 204 are reported as
				// errors.
				if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK)
				{
					// something went wrong
					throw new SpiceException(composeErrorMessage(response));
				}
				else
					return true;
			}
		};

	}


	@Override
	public SpiceTask<Boolean> archiveAsset(final Long assetId, final String archiveReason, INetListener<Boolean> callback) {
		return new SpiceTask<Boolean>(Boolean.class, callback) 
		{
			@Override
			public String getSpiceKey() 
			{
				return safeSpiceKey("archiveAsset&Id=" + String.valueOf(assetId));
			}

			@Override
			protected Boolean loadData() throws Exception {
				Uri uri = buildUri("/api/asset/assets/" + String.valueOf(assetId) + "/archive");
				JSONObject body = new JSONObject();
				// The reason is sent as given; a null archiveReason makes put store nothing for
				// that key.
				body.put("archiveReason", archiveReason);
				RestResponse response = getLoginClient().post(uri, body);
				if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK) {
					// something went wrong
					throw new SpiceException(composeErrorMessage(response));
				} else
					return true;
			}
		};
	}


	@Override
	public SpiceTask<Boolean> cancelAssetArchive(final Long assetId, INetListener<Boolean> callback) {
		return new SpiceTask<Boolean>(Boolean.class, callback) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("cancelAssetArchive&Id=" + String.valueOf(assetId));
			}

			@Override
			protected Boolean loadData() throws Exception {
				Uri uri = buildUri("/api/asset/assets/" + String.valueOf(assetId) + "/cancel_archive");
				// A null body is passed because the cancel request carries no payload.
				RestResponse response = getLoginClient().post(uri, null);
				if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK) {
					// something went wrong
					throw new SpiceException(composeErrorMessage(response));
				} else
					return true;
			}
			
		};
	}


	@Override
	public SpiceTask<Machine> fetchArchivedDevice(final Long archivedDeviceId, INetListener<Machine> callback) {
		return new SpiceTask<Machine>(Machine.class, callback) 
		{
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getArchivedDevice&archivedId=" + String.valueOf(archivedDeviceId));
			}

			@Override
			protected Machine loadData() throws Exception {
				// The shaping parameter is passed inside the path string, so buildUri receives it
				// as part of the path text.
				Uri uri = buildUri("/api/asset/archived_devices/" + String.valueOf(archivedDeviceId) + "?shaping=archive_asset_device+all");
				RestResponse response = getLoginClient().get(uri);
				if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) 
				{
					// Only the first ArchiveAssetDevice entry is used; an empty array throws a
					// JSONException, which fails the task.
					return Machine.fromJSON(response.getJson().getJSONArray("ArchiveAssetDevice").getJSONObject(0).getJSONObject("machine"));
				} else {
					throw new SpiceException(composeErrorMessage(response));	
				}
			}
		};
	}

	
	@Override
	public SpiceTask<Asset> findAssetByBarcode(final String barcode, final boolean updateScanned, INetListener<Asset> callback) 
	{
		return new SpiceTask<Asset>(Asset.class, callback) {
			
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("findAssetByBarcode&barcode=" + barcode);
			}
		
			@Override
			public Asset loadData() throws Exception 
			{
				// The barcode is appended unencoded into the filter expression, so characters that
				// are special in a query string reach the server as they are.
				Uri uri = buildUri("/api/asset/assets?filtering=barcode.barcode_data+eq+" + barcode);
				RestResponse response = getLoginClient().get(uri);
				// Any non-200 status or non-object body yields null here, the same as "not found",
				// so a server failure is indistinguishable from a missing barcode to the caller.
				if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK || response.getJson() == null) 
				{
					return null;
				} 
				else 
				{
					// An empty "Assets" array means no asset carries this barcode; null is
					// returned rather than an exception so callers can treat it as "not found".
					if(response.getJson().getJSONArray("Assets").length() <= 0)
						return null; // no assets found
					
					// More than one match is only logged; the first asset in the array is used.
					if(response.getJson().getJSONArray("Assets").length() > 1)
						DebugLog.w("returned multiple assets for barcode: " + barcode); // use the first result
				
					// Asset types are fetched on every lookup because Asset.fromJSON needs them to
					// resolve the asset's type; this costs one extra request per call.
					AssetTypeCollection assetTypes = getAssetTypesDirect();
					Asset asset = Asset.fromJSON(response.getJson().getJSONArray("Assets").getJSONObject(0), assetTypes);
					// Barcodes are only loaded for types that support them; for other types
					// asset.barcodes keeps whatever Asset.fromJSON left there.
					if(asset.assetType != null && asset.assetType.supportsBarcodes())
					{
						asset.barcodes = getBarcodesDirect(asset.id);
						// Each barcode is re-sent one by one with a PUT; failures are logged
						// inside UpdateBarcodeDirect and never stop the loop or fail the lookup.
						if(updateScanned && asset.barcodes.size() > 0)
						{
							for(int i = 0; i < asset.barcodes.size(); i++)
							{
								UpdateBarcodeDirect(asset.barcodes.get(i), asset.id);
							}
						}
					}
					return asset;
				}
			}
		};
	}
	
	@Override
	public SpiceTask<BarcodeScan_Paged> getBarcodes(final Long assetId, INetListener<BarcodeScan_Paged> callback)
	{
		return new SpiceTask<BarcodeScan_Paged>(BarcodeScan_Paged.class, callback)
		{
			@Override
			public String getSpiceKey()
			{
				return  K1000SessionHTTPJ.this.safeSpiceKey("getAssetBarcodes&assetId=" + String.valueOf(assetId));
			}

			@Override
			public BarcodeScan_Paged loadData() throws Exception
			{
				return BarcodeScan_Paged.fromArrayList(getBarcodesDirect(assetId));
			}
		};
	}
	
	/**
	 * Sends a single barcode back to the server wrapped as {"Barcodes":[...]}. Errors are
	 * swallowed and only logged, so callers cannot tell whether the update took effect.
	 */
	public void UpdateBarcodeDirect(BarcodeScan barcode, Long assetId)
	{
		try {
			Uri uri = buildUri("/api/asset/barcodes/" + barcode.id);
			// The body is built by string concatenation, so barcode.toJSON(assetId) must produce
			// valid JSON text or the JSONObject constructor throws and the update is skipped.
			JSONObject body = new JSONObject("{\"Barcodes\":[" + barcode.toJSON(assetId) + "]}");
			RestResponse response = getLoginClient().put(uri, body);
			if (response.getHttpResponseCode() != 200) {
				DebugLog.e("Error updating barcode: " + response.toString());
			}
		}
		catch(Exception e){
			DebugLog.e("Exception updating barcode: " + e.toString());
		}		
	}

	/**
	 * Synchronous fetch of an asset's barcodes for use inside other tasks; throws on a non-200
	 * status or a non-object body.
	 */
	public ArrayList<BarcodeScan> getBarcodesDirect(Long assetId) throws Exception
	{	
		Uri uri = buildUri("/api/asset/assets/" + assetId + "/barcodes");
		RestResponse response = getLoginClient().get(uri);
		if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) 
		{
			// The barcode list is read from the first element of "Barcodes", which is itself
			// expected to be an array; an empty outer array throws a JSONException.
			return BarcodeScan.arrayFromJSON(response.getJson().getJSONArray("Barcodes").getJSONArray(0));
		}
		else
		{
			throw new SpiceException(composeErrorMessage(response));
		}

	}
	@Override
	public SpiceTask<Asset> getAsset(final Long assetId, INetListener<Asset> callback) {
		return new SpiceTask<Asset>(Asset.class, callback) {
			
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getAsset&assetId=" + String.valueOf(assetId));
			}
		
			@Override
			public Asset loadData() throws Exception {
				Uri uri;
				
				// Servers below REST API version 5 only expose the legacy /api/asset/{id} route
				// and its legacy JSON shape, handled by fromLegacyJSON further down.
				if (getSessionInfo().restApiVersion < 5) {
					uri = buildUri("/api/asset/" + String.valueOf(assetId));
				} else {
					String extra = "";
					// The archive_asset_device shaping is only requested from version 8 on;
					// versions 5 to 7 get the plain asset route.
					if (getSessionInfo().restApiVersion >= 8) {
						extra = "?shaping=archive_asset_device+limited";
					}
					uri = buildUri("/api/asset/assets/" + String.valueOf(assetId) + extra);
				}
				
				RestResponse response = getLoginClient().get(uri);
				if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK || response.getJson() == null) {
					throw new SpiceException(composeErrorMessage(response));
				} else {
					
					// This version check must match the one used to build the URI, since the
					// legacy and current routes return different JSON shapes.
					if (getSessionInfo().restApiVersion < 5) {
						return Asset.fromLegacyJSON(response.getJson());
					} else {
						AssetTypeCollection assetTypes = getAssetTypesDirect();
						Asset asset = Asset.fromJSON(response.getJson().getJSONArray("Assets").getJSONObject(0), assetTypes);
						if(asset.assetType != null && asset.assetType.supportsBarcodes())
							asset.barcodes = getBarcodesDirect(asset.id);
						return asset;
					}
				}
			}
		};
	}
	
	
	/**
	 * Synchronous fetch of the asset type collection shared by the asset lookups and the type
	 * listings; throws on a non-200 status or a non-object body.
	 */
	private AssetTypeCollection getAssetTypesDirect() throws Exception
	{
		Uri uri = buildUri("/api/asset/assets/types");
		RestResponse response = getLoginClient().get(uri);
		if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null)
		{
			return AssetTypeCollection.fromJSON(response.getJson());
		}
		else
		{
			throw new SpiceException(composeErrorMessage(response));
		}
	}
	
	@Override
	public SpiceTask<AssetTypeCollection> getAssetTypeCollection(INetListener<AssetTypeCollection> callback)
	{
		return new SpiceTask<AssetTypeCollection>(AssetTypeCollection.class, callback)
		{
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("getAssetTypeCollection");
			}

			@Override
			public AssetTypeCollection loadData() throws Exception
			{
				return getAssetTypesDirect();
			}
		};
	}
	
	@Override
	public SpiceTask<AssetType_Paged> getAssetTypes(INetListener<AssetType_Paged> callback)
	{
		return new SpiceTask<AssetType_Paged>(AssetType_Paged.class, callback)
		{
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("getAssetTypes");
			}

			@Override
			public AssetType_Paged loadData() throws Exception
			{
				return getAssetTypesDirect().toPaginatedResult();
			}
		};
	}

	@Override
	public SpiceTask<AssetType_Paged> getAssetTypesWithBarcodeSupport(INetListener<AssetType_Paged> callback)
	{
		return new SpiceTask<AssetType_Paged>(AssetType_Paged.class, callback)
		{
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("getAssetTypesWithBarcodeSupport");
			}

			@Override
			public AssetType_Paged loadData() throws Exception
			{
				return getAssetTypesDirect().withBarcodeSupport().toPaginatedResult();
			}
		};
	}

	/**
	 * Returns a User. 
	 */
	@Override
	public SpiceTask<User> getUser(final Long userId, INetListener<User> callback) {
		return new SpiceTask<User>(User.class, callback) 
		{
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("getUser&userId=" + String.valueOf(userId));
			}

			@Override
			public User loadData() throws Exception {
				Uri.Builder builder = getUriBuilder("/api/user/" + String.valueOf(userId));
				RestResponse response = getLoginClient().get(builder.build());
				if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
					return JSONConverter.jsonToDomain(response.getJson(), new User());
				} else {
					throw new SpiceException(composeErrorMessage(response));
				}
			}

		};
	}

	/**
	 * Returns a User_Paged. 
	 */
	@Override
	public SpiceTask<User_Paged> getUsers(final int start, final int count, final String searchDomain, final String searchValue, final String sortField, final String sortDir, INetListener<User_Paged> callback) {
		return new SpiceTask<User_Paged>(User_Paged.class, callback) {

			@Override
			public String getSpiceKey() {
				// The key includes every paging, search and sort option so that different queries
				// are never served from each other's cache entry.
				return safeSpiceKey("getUsers" + spiceOptions(start, count, searchDomain, searchValue, sortField, sortDir));
			}

			@Override
			public User_Paged loadData() throws Exception {
				Uri.Builder builder = getUriBuilder("/api/users");
				addCountOptions(builder, start, count);
				addOptions(builder, searchDomain, searchValue);
				addSortOptionsV1(builder, sortField, sortDir);
				RestResponse response = getLoginClient().get(builder.build());
				if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
					return JSONConverter.jsonPaginatedUsersToDomain(response.getJson());
				} else if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
					return JSONConverter.jsonPaginatedUsersToDomain(response.getJsonArray());
				} else {
					throw new SpiceException(composeErrorMessage(response));
				}
			}

		};
	}

	@Override
	public SpiceTask<AlertSummary_Paged> getAlertSummaries(final int start, final int count, final String searchField, final String searchValue, final String sortField, final String sortDir,
			INetListener<AlertSummary_Paged> callback) 
			{
		return new SpiceTask<AlertSummary_Paged>(AlertSummary_Paged.class, callback) {

			@Override
			public String getSpiceKey() 
			{
				return safeSpiceKey("getAlertSummaries" + spiceOptions(start, count, searchField, searchValue, sortField, sortDir));
			}

			@Override
			public AlertSummary_Paged loadData() throws Exception 
			{
				Uri.Builder builder = getUriBuilder("/api" + alertsUrl() + "/");
				addCountOptions(builder, start, count);
				// don't use the search options if no fields/strings specified
				if(TextUtils.isEmpty(searchField) == false && TextUtils.isEmpty(searchValue) == false) 
				{
					// support old servers
					if((K1000.getSession().getSessionInfo().restApiVersion < 4) && searchField.equals("searchString"))
					{
						addOptions(builder, "message", searchValue);//convert to searchable field for old servers.
					}
					else
					{
						addOptions(builder, searchField, searchValue);
					}
				}
				addSortOptionsV1(builder, sortField, sortDir);
				try
				{
					RestResponse response = getLoginClient().get(builder.build());
					if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
						return JSONConverter.parseAlertSummaries(response.getJson());
					} else if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
						return JSONConverter.parseAlertSummaries(response.getJsonArray());
					} else {
						throw new SpiceException(composeErrorMessage(response));
					}
				}
				catch(Exception ex)
				{
					throw ex;
				}
			}
		};
	}

	@Override
	public SpiceTask<AlertSummary_Paged> getAlertSummariesForDevice(final Long deviceId, final int start, final int count, final String searchField, final String searchValue, 
			final String sortField, final String sortDir, INetListener<AlertSummary_Paged> callback) 
			{
		return new SpiceTask<AlertSummary_Paged>(AlertSummary_Paged.class, callback) {

			@Override
			public String getSpiceKey() 
			{
				return safeSpiceKey("getAlertSummariesForDevice&deviceId=" + String.valueOf(deviceId) + spiceOptions(start, count, searchField, searchValue, sortField, sortDir));
			}

			@Override
			public AlertSummary_Paged loadData() throws Exception 
			{
				Uri.Builder builder = getUriBuilder("/api" + alertsUrl() + "/machine/" + String.valueOf(deviceId));

				addCountOptions(builder, start, count);
				addOptions(builder, searchField, searchValue);
				addSortOptionsV1(builder, sortField, sortDir);
				RestResponse response = getLoginClient().get(builder.build());
				if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
					return JSONConverter.parseAlertSummaries(response.getJson());
				} else if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
					return JSONConverter.parseAlertSummaries(response.getJsonArray());
				} else {
					throw new SpiceException(composeErrorMessage(response));
				}
			}
		};
	}

	@Override
	public SpiceTask<AlertSummary_Paged> getAlertSummariesForNotification(final Long notificationId, final int start, final int count, final String searchField, final String searchValue, final String sortField, final String sortDir,
			INetListener<AlertSummary_Paged> callback) 
			{
		return new SpiceTask<AlertSummary_Paged>(AlertSummary_Paged.class, callback) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getAlertSummariesForNotification&notificationId=" + String.valueOf(notificationId) + spiceOptions(start, count, searchField, searchValue, sortField, sortDir));
			}

			@Override
			public AlertSummary_Paged loadData() throws Exception {
				return getAlertsForNotification(notificationId, start, count, searchField, searchValue, sortField, sortDir);
			}
		};
	}

	/**
	 * Returns an AlertSummary_Paged of alerts associated to a given notification id.
	 * Retrieves all of them, without paging. 
	 */
	private AlertSummary_Paged getAlertsForNotification(final Long notificationId) throws Exception {
		// A count of -1 with start 0 asks addCountOptions for every alert, with no search or sort
		// options.
		return getAlertsForNotification(notificationId, 0, -1, null, null, null, null);
	}

	/**
	 * Returns an AlertSummary_Paged of alerts associated to a given notification id, with paging, search and sort options.
	 */
	private AlertSummary_Paged getAlertsForNotification(final Long notificationId, final int start, final int count, final String searchField, final String searchValue,
			final String sortField, final String sortDir) throws Exception {
		Uri.Builder builder = getUriBuilder("/api" + alertsUrl() + "/notification/" + String.valueOf(notificationId));
		addCountOptions(builder, start, count);
		addOptions(builder, searchField, searchValue);
		addSortOptionsV1(builder, sortField, sortDir);
		RestResponse response = getLoginClient().get(builder.build());
		if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
			return JSONConverter.parseAlertSummaries(response.getJson());
		} else if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
			return JSONConverter.parseAlertSummaries(response.getJsonArray());
		} else {
			throw new SpiceException(composeErrorMessage(response));
		}
	}

	@Override
	public SpiceTask<AlertDetail> getAlertDetail(final Long alertId, INetListener<AlertDetail> callback) {
		return new SpiceTask<AlertDetail>(AlertDetail.class, callback) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getAlertDetail&alertId=" + String.valueOf(alertId));
			}

			@Override
			public AlertDetail loadData() throws Exception {
				Uri uri = buildUri("/api" + alertUrl() + "/" + String.valueOf(alertId));
				RestResponse response = getLoginClient().get(uri);
				if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
					return JSONConverter.jsonToDomain(response.getJson(), new AlertDetail());
				} else {
					throw new SpiceException(composeErrorMessage(response));
				}
			}
		};
	}

	@Override
	public SpiceTask<Boolean> dismissAlert(final Long alertId, final INetListener<Boolean> listener) {
		return new SpiceTask<Boolean>(Boolean.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("dismissAlert&alertId=" + String.valueOf(alertId));
			}

			@Override
			public Boolean loadData() throws Exception {
				Uri uri = buildUri("/api" + alertUrl() + "/" + String.valueOf(alertId));
				// sent with an empty JSON body
				JSONObject object = new JSONObject();
				RestResponse response = getLoginClient().put(uri, object);
				// Any non-200 status returns false instead of throwing, unlike the other mutating
				// calls, so the listener sees a result rather than an error.
				return response.getHttpResponseCode() == HttpURLConnection.HTTP_OK;
			}
		};
	}

}
