package com.selnenia.kace.k1mobile.network.k1000;

import android.net.Uri;
import android.text.TextUtils;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.Notification;
import com.selnenia.kace.k1mobile.domain.Notification_Paged;
import com.selnenia.kace.k1mobile.domain.ScriptDetail;
import com.selnenia.kace.k1mobile.domain.ScriptMachine_Paged;
import com.selnenia.kace.k1mobile.domain.ScriptStatus;
import com.selnenia.kace.k1mobile.domain.ScriptSummary_Paged;
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public abstract class K1000SessionHTTPJ extends SessionImpl implements K1000.Session {

	@Override
	public SpiceTask<Boolean> deleteAlert(final Long alertId, 
			INetListener<Boolean> listener) {
		return new SpiceTask<Boolean>(Boolean.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("deleteAlert" + "&alertId=" + String.valueOf(alertId));
			}

			@Override
			public Boolean loadData() throws Exception {
				Uri uri = buildUri("/api" + alertUrl() + "/" + String.valueOf(alertId));		
				RestResponse response = getLoginClient().delete(uri);		
				// Any other status code gives false rather than an exception.
				boolean success = response.getHttpResponseCode() == 200;			
				return success;
			}
		};
	}

	@Override
	public SpiceTask<Notification_Paged> getNotifications(final int start, 
			final int count,
			final String searchDomain, 
			final String searchQuery, 
			final String sortBy, 
			final String sortDir, 
			INetListener<Notification_Paged> listener) {

		return new SpiceTask<Notification_Paged>(Notification_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getNotifications" + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
			}

			@Override
			public Notification_Paged loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder("/api" + alertNotificationsUrl() + "/");
				
				addCountOptions(uriBuilder, start, count);
				
				addOptions(uriBuilder, searchDomain, searchQuery);
				
				addSortOptionsV1(uriBuilder, sortBy, sortDir);

				try {
					RestResponse response = getLoginClient().get(uriBuilder.build());
					if ((response.getHttpResponseCode() == 200) && (response.getJson() != null)) {
						return JSONConverter.parseNotifications(response.getJson());
					}
					else if ((response.getHttpResponseCode() == 200) && (response.getJsonArray() != null)) {
						return JSONConverter.parseNotifications(response.getJsonArray());
					}
					else {
						throw new SpiceException(composeErrorMessage(response));
					}
				}
				catch (Exception ex) {
					throw ex;
				}
			}
		};
	}
	
	private Notification_Paged getNotificationsForUser(Long userId) throws Exception {
		
		// count -1 asks for no page limit, and spiceOptions leaves out start and count for this
		// case.
		return getNotificationsForUser(userId, 0, -1, null, null, null, null);
		
	}
	
	private Notification_Paged getNotificationsForUser(Long userId,
			final int start, 
			final int count,
			final String searchDomain, 
			final String searchQuery, 
			final String sortBy, 
			final String sortDir) throws Exception {
		
		Uri.Builder uriBuilder = getUriBuilder("/api" + alertNotificationsUrl() + "/");
		
		uriBuilder.appendQueryParameter("userId", String.valueOf(userId));
		
		addCountOptions(uriBuilder, start, count);
		
		addOptions(uriBuilder, searchDomain, searchQuery);

		addSortOptionsV1(uriBuilder, sortBy, sortDir);
		
		try {
			RestResponse response = getLoginClient().get(uriBuilder.build());
			if ((response.getHttpResponseCode() == 200) && (response.getJson() != null)) {
				return JSONConverter.parseNotifications(response.getJson());
			}
			else if ((response.getHttpResponseCode() == 200) && (response.getJsonArray() != null)) {
				return JSONConverter.parseNotifications(response.getJsonArray());
			}
			else {
				throw new SpiceException(composeErrorMessage(response));
			}
		}
		catch (Exception ex) {
			throw ex;
		}
	}
	
	@Override
	public SpiceTask<Notification_Paged> getNotificationsForUser(final Long userId, final int start, 
			final int count,
			final String searchDomain, 
			final String searchQuery, 
			final String sortBy, 
			final String sortDir, 
			INetListener<Notification_Paged> listener) {

		return new SpiceTask<Notification_Paged>(Notification_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getNotificationsForUser" + "&userId=" + String.valueOf(userId) + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
			}

			@Override
			public Notification_Paged loadData() throws Exception {
				return getNotificationsForUser(userId, start, count, searchDomain, searchQuery, sortBy, sortDir);
			}
		};
	}
	
	@Override
	public SpiceTask<Notification_Paged> getNotificationsForAlert(final Long userId, final Long alertId, final int start, 
			final int count,
			final String searchDomain, 
			final String searchQuery, 
			final String sortBy, 
			final String sortDir, 
			INetListener<Notification_Paged> listener) {

		return new SpiceTask<Notification_Paged>(Notification_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				// This key is built the same way as getNotificationsForUser's and does not include
				// alertId, so requests for different alerts with the same other arguments get the
				// same key.
				return safeSpiceKey("getNotificationsForUser" + "&userId=" + String.valueOf(userId) + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
			}

			@Override
			public Notification_Paged loadData() throws Exception {
				// 1.  Get all notifications for user.
				// 2.  Get alerts for each notification.
				// 3.  Return all notifications that have the specified alertId matching an alert in the notification.
				Notification_Paged result;
				
				try {
					result = new Notification_Paged();
					
					result.start = start;
					
					result.result = new ArrayList<Notification>();
					
					// Fetches every notification for the user (start 0, count -1) and then one
					// alert list per notification, so the cost grows with the number of
					// notifications; start and count only set result.start and do not page this
					// filter.
					Notification_Paged allNotifications = getNotificationsForUser(userId);
					
					for (Notification notification : allNotifications.result) {
						
						for (AlertSummary alertSummary : getAlertsForNotification(notification.id).result) {
							// Stops at the first matching alert so a notification is added at most
							// once even if it lists the alert twice; a null alertSummary.id would
							// throw here.
							if (alertSummary.id.equals(alertId)) {
								result.result.add(notification);
								break;
							}
						}
						
					}
					
					// totalCount is the number of matches found, not the server's total, because
					// the filtering happens here on the client.
					result.totalCount = result.result.size();
					
					return result;
				}
				catch (Exception ex) {
					throw ex;
				}
			}
		};
	}
	
	@Override
	public SpiceTask<Notification> getNotificationForUser(final long userId, final long notificationId, INetListener<Notification> listener) {
		
		return new SpiceTask<Notification>(Notification.class, listener) {

			@Override
			public String getSpiceKey() {
				// The key holds only notificationId, so the same notification fetched for
				// different users shares one key.
				return safeSpiceKey("getNotificationDetail" + "&notificationId=" + notificationId);
			}

			@Override
			public Notification loadData() throws Exception {
				Uri uri = buildUri("/api" + alertNotificationUrl() + "/" + notificationId);
				RestResponse response = getLoginClient().get(uri);
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null)) {
					Notification notification = JSONConverter.jsonToDomain(response.getJson(), new Notification());
					// The detail endpoint may leave isEnabledForUser unset; in that case, and only
					// when a real userId is given (-1 means none), the flag is copied from the
					// user's full notification list.
					if ((notification.isEnabledForUser == null) && (userId != -1)) {
						Notification_Paged notifications = getNotificationsForUser(Long.valueOf(userId));
						for (Notification n : notifications.result) {
							if (n.id.equals(notification.id)) {
								notification.isEnabledForUser = n.isEnabledForUser;
								break;
							}
						}
					}
					return notification;
				}
				else {
					throw new SpiceException(composeErrorMessage(response));
				}				
			}
		};
		
	}
	
	@Override
	public SpiceTask<Boolean> enableNotificationForUser(final long userId, final long notificationId, 
			INetListener<Boolean> listener) {		
		return new SpiceTask<Boolean>(Boolean.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("enableNotificationForUser" + "&userId=" + userId + "&notificationId=" + notificationId);
			}

			@Override
			public Boolean loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder("/api" + alertNotificationUrl() + "/" + notificationId);
				uriBuilder.appendQueryParameter("userId", String.valueOf(userId));
				try {
					// Enabling sends a PUT with an empty JSON body, and disabling below sends a
					// DELETE to the same URI; only a 200 counts as success.
					RestResponse response = getLoginClient().put(uriBuilder.build(), new JSONObject());
					boolean result = (response.getHttpResponseCode() == 200);
					return result;
				}
				catch (Exception ex) {
					throw ex;
				}				
			}
		};		
		
	}
	
	@Override
	public SpiceTask<Boolean> disableNotificationForUser(final long userId, final long notificationId,
			INetListener<Boolean> listener) {	
		return new SpiceTask<Boolean>(Boolean.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("disableNotificationForUser" + "&userId=" + userId + "&notificationId=" + notificationId);
			}

			@Override
			public Boolean loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder("/api" + alertNotificationUrl() + "/" + notificationId);
				uriBuilder.appendQueryParameter("userId", String.valueOf(userId));
				try {
					RestResponse response = getLoginClient().delete(uriBuilder.build());
					boolean result = (response.getHttpResponseCode() == 200);
					return result;
				}
				catch (Exception ex) {
					throw ex;
				}			
			}
		};			
	}
	
	@Override
	public SpiceTask<ScriptSummary_Paged> getScriptSummaries(final int start, 
			final int count,
			final String searchDomain,
			final String searchQuery, 
			final String sortBy, 
			final String sortDir,
			INetListener<ScriptSummary_Paged> listener) {

		return new SpiceTask<ScriptSummary_Paged>(ScriptSummary_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getScriptSummaries" + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
			}

			@Override
			public ScriptSummary_Paged loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder("/api" + scriptsUrl() + "/");
				
				addCountOptions(uriBuilder, start, count);

				addOptions(uriBuilder, searchDomain, searchQuery);
				// Here the sort goes under the "sorting" parameter as sortBy alone, and sortDir is
				// not sent.
				addOptions(uriBuilder, "sorting", sortBy);
				uriBuilder.appendQueryParameter("type", "public");
				
				try {
					RestResponse response = getLoginClient().get(uriBuilder.build());
					if ((response.getHttpResponseCode() == 200) && (response.getJsonArray() != null)){
						// The page's total comes from the totalCount response header, and is 0
						// when the header is missing.
						int totalCount = response.getHeaderFieldInt("totalCount", 0);
						return JSONConverter.parseScriptSummaries(response.getJsonArray(), start, totalCount);
					}
					else {
						throw new SpiceException(composeErrorMessage(response));		
					}
				}
				catch (Exception ex) {
					throw ex;
				}
			}
		};
	}
	
	@Override
	public SpiceTask<ScriptSummary_Paged> getScriptSummariesForDevice(final Long deviceId, final int start, 
			final int count,
			final String searchDomain,
			final String searchQuery, 
			final String sortBy, 
			final String sortDir,
			INetListener<ScriptSummary_Paged> listener) {

		return new SpiceTask<ScriptSummary_Paged>(ScriptSummary_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getScriptSummariesForDevice" 
						+ "&deviceId=" + String.valueOf(deviceId)
						+ spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
			}

			@Override
			public ScriptSummary_Paged loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder("/api" + scriptsUrl() + "/");
				
				uriBuilder.appendQueryParameter("compatibleForMachineId", String.valueOf(deviceId));
				
				addCountOptions(uriBuilder, start, count);

				addOptions(uriBuilder, searchDomain, searchQuery);
				addOptions(uriBuilder, "sorting", sortBy);
				
				RestResponse response = getLoginClient().get(uriBuilder.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJsonArray() != null)){
					int totalCount = response.getHeaderFieldInt("totalCount", 0);
					return JSONConverter.parseScriptSummaries(response.getJsonArray(), start, totalCount);
				}
				else {
					throw new SpiceException(composeErrorMessage(response));		
				}			
			}
		};
	}
	
	@Override
	public SpiceTask<ScriptDetail> getScriptDetail(final Long scriptId, 
			INetListener<ScriptDetail> listener) {
		
		return new SpiceTask<ScriptDetail>(ScriptDetail.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getScriptDetail" + "&scriptId=" + String.valueOf(scriptId));
			}

			@Override
			public ScriptDetail loadData() throws Exception {
				Uri uri = buildUri("/api" + scriptUrl() + "/" + String.valueOf(scriptId));
				RestResponse response = getLoginClient().get(uri);
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null)) {
					return JSONConverter.parseScriptDetail(response.getJson());
				}
				else {
					throw new SpiceException(composeErrorMessage(response));
				}				
			}
		};
		
	}
	
	@Override
	public SpiceTask<Integer> runScriptNow(final Long scriptId, 
			final List<Long> machineIds,
			INetListener<Integer> listener) {

		return new SpiceTask<Integer>(Integer.class, listener) {

			@Override
			public String getSpiceKey() {
				// Both branches start with the same prefix; machine ids are added only when a list
				// is given, so "all machines" and a given list get different keys.
				String result = machineIds == null ? "runScriptNow" + "&scriptId=" + String.valueOf(scriptId) 
						: "runScriptNow" + "&scriptId=" + String.valueOf(scriptId) + "&machineIds=" + TextUtils.join(",", machineIds);				
				return safeSpiceKey(result);
			}

			@Override
			public Integer loadData() throws Exception {
				Integer scriptRunId = -1;
				
				// A null list means run on all machines; an empty list sends no request and
				// returns -1.
				if ((machineIds == null) || !machineIds.isEmpty()) {
					Uri.Builder uriBuilder = getUriBuilder("/api" + scriptUrl() + "/" + String.valueOf(scriptId) + "/actions/run");
					JSONObject json = new JSONObject();
					if (machineIds == null) {
						addOptions(uriBuilder, "machineIDs", "all");
					}
					else {
						addOptions(uriBuilder, "machineIDs", TextUtils.join(",", machineIds));
					}
					try {
						RestResponse response = getLoginClient().post(uriBuilder.build(), json);
						// The run id is taken from the first line of the plain-text body; a 200
						// with an empty body is treated as an error, while a first line that is
						// not a number returns -1.
						if ((response.getHttpResponseCode() == 200) && (response.response != null) && !response.response.isEmpty()) {
							String[] lines = response.response.split("\n");
							if (lines.length > 0) {
								try {
									scriptRunId = Integer.parseInt(lines[0]);
								}
								catch (Exception ex) {
									// Not a number: keep -1.
								}
							}
						}					
						else {
							throw new SpiceException(composeErrorMessage(response));		
						}				
					}
					catch (Exception ex) {
						throw ex;
					}
				}
				return scriptRunId;
			}
		};
	}
	
	@Override
	public SpiceTask<ScriptStatus> getScriptStatus(final Long scriptRunId, 
			INetListener<ScriptStatus> listener) {
		
		return new SpiceTask<ScriptStatus>(ScriptStatus.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getScriptStatus" + "&scriptRunId=" + String.valueOf(scriptRunId));
			}

			@Override
			public ScriptStatus loadData() throws Exception {
				Uri uri = buildUri("/api" + scriptUrl() + "/runStatus/" + String.valueOf(scriptRunId));
				RestResponse response = getLoginClient().get(uri);
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null)) {
					return JSONConverter.parseScriptStatus(response.getJson());
				}
				else {
					throw new SpiceException(composeErrorMessage(response));
				}				
			}
		};
		
	}
	
	@Override
	public SpiceTask<ScriptMachine_Paged> getScriptMachinesForScript(final Long scriptId, final int start, final int count, 
			INetListener<ScriptMachine_Paged> listener) {

		return new SpiceTask<ScriptMachine_Paged>(ScriptMachine_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getMachineSummariesForScript" + "&scriptId=" + String.valueOf(scriptId) + spiceOptions(start, count));
			}

			@Override
			public ScriptMachine_Paged loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder("/api" + scriptUrl() + "/" + String.valueOf(scriptId));
				
				// compatibleForMachineId is given the scriptId here, while
				// getScriptSummariesForDevice passes a deviceId under the same name.
				uriBuilder.appendQueryParameter("compatibleForMachineId", String.valueOf(scriptId));

				addCountOptions(uriBuilder, start, count);
				
				RestResponse response = getLoginClient().get(uriBuilder.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJsonArray() != null)){
					int totalCount = response.getHeaderFieldInt("totalCount", 0);
					return JSONConverter.parseScriptMachines(response.getJsonArray(), start, totalCount);
				}
				else {
					throw new SpiceException(composeErrorMessage(response));		
				}				
			}
		};
	}

	/**
	 * sortDir is added only when sortBy was added, so a direction is never sent without a column.
	 */
	public boolean addSortOptionsV1(Uri.Builder uri, String sortBy, String sortDir) {
		
		boolean result = addOptions(uri, "sortBy", sortBy);
		
		if (result) {
			addOptions(uri, "sortDir", sortDir);
		}
		
		return result;
		
	}

	public boolean addSortOptionsV5(Uri.Builder uri, String sortBy, String sortDir) {

		// "age" is sent as "modified" for this API; the value becomes "column direction", for
		// example "modified desc", under the "sorting" parameter.
		if ("age".equals(sortBy)) {
			sortBy = "modified";
		}
		// An empty or null sortBy adds nothing and returns false, even when a sortDir is given.
		if ((sortBy == null) || (sortBy.length() == 0)) {
			return false;
		}
		else {
			sortBy += " " + sortDir;
			return addOptions(uri, "sorting", sortBy);
		}
	}

	// ticketStatus is a bit set: 1 = opened, 2 = closed, 4 = stalled; 0 means no filter.
	protected void addTicketStatusOptions(Uri.Builder uri, int ticketStatus) {

		if (ticketStatus != 0) {
			// Before REST API version 3 only the closed bit matters: when it is clear, closed
			// tickets are excluded, and the opened and stalled bits have no effect.
			if (K1000.getSession().getSessionInfo().restApiVersion < 3) {
				if ((ticketStatus & 2) != 2) {
					addOptions(uri, "status", "excludeClosed");
				}
			}
			else {
				// From version 3 the set bits are sent as a list, for example ticketStatus 5
				// becomes "opened,stalled"; bits above 4 alone add nothing.
				List<String> states = new ArrayList<String>();
				if ((ticketStatus & 1) == 1) {
					states.add("opened");
				}
				if ((ticketStatus & 2) == 2) {
					states.add("closed");
				}
				if ((ticketStatus & 4) == 4) {
					states.add("stalled");
				}
				if (!states.isEmpty()) {
					addOptions(uri, "ticketState", TextUtils.join(",", states));
				}
			}
		}
	}

	/**
	 * Builds a filter text such as "status.state in opened;closed" for ticketStatus 3, or null
	 * when no known bit is set.
	 */
	protected String silexTicketStatusOptions(int ticketStatus) {

		List<String> states = new ArrayList<String>();
		
		if (ticketStatus != 0) {
			if ((ticketStatus & 1) == 1) {
				states.add("opened");
			}
			if ((ticketStatus & 2) == 2) {
				states.add("closed");
			}
			if ((ticketStatus & 4) == 4) {
				states.add("stalled");
			}
		}
		return states.isEmpty() ? null : "status.state in " + TextUtils.join(";", states);
	}

	/**
	 * Builds the paging part of a cache key; count -1 means no limit, so start is added only when
	 * it is not 0, and start 0 with count -1 gives an empty string.
	 */
	protected static String spiceOptions(int start, int count) {
		String result = "";
		if (count == -1) {
			if (start != 0) result = "&start=" + start;
		}
		else {
			result = "&start=" + start + "&count=" + count;
		}
		return result;
	}
	
	/**
	 * Search and column are added only when searchQuery is not empty, so a domain without a query
	 * does not change the key.
	 */
	protected static String spiceOptions(int start, int count, String searchDomain, String searchQuery, String sortBy, String sortDir) {
		String result = spiceOptions(start, count);
		if ((searchQuery != null) && !searchQuery.isEmpty()) {
			if ((searchDomain != null) && !searchDomain.isEmpty()) {
				result += "&col=" + searchDomain;
			}
			result += "&search=" + searchQuery;
		}
		if ((sortBy != null) && !sortBy.isEmpty()) {
			result += "&sort=" + sortBy;
		}
		if ((sortDir != null) && !sortDir.isEmpty()) {
			result += "&dir=" + sortDir;
		}
		return result;
	}
	
	/**
	 * When flagged as a search string, "searchString" is turned into the filter "filtering=* co
	 * value"; a null isASearchString would throw while unboxing.
	 */
	public boolean addOptions(Uri.Builder uri, String col, String value, Boolean isASearchString) {
		if (isASearchString && col.equals("searchString") && (value != null)) {
			col = "filtering";
			value = "* co " + value;
		}
		return super.addOptions(uri, col, value);
	}
	
	// Support methods
	private String alertNotificationUrl() {
		return "/v2/alertnotification";
	}
	
	private String alertNotificationsUrl() {
		return "/v2/alertnotifications";
	}
	
	private String alertUrl() {
		return "/v2/alert";
	}
	
	private String alertsUrl() {
		return "/v2/alerts";
	}
	
	private String scriptUrl() {
		return "/script";
	}

	private String scriptsUrl() {
		return "/scripts";
	}

}
