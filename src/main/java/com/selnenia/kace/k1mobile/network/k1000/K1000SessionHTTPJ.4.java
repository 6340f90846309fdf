package com.selnenia.kace.k1mobile.network.k1000;

import android.net.Uri;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.domain.Machine;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.domain.TicketComment;
import com.selnenia.kace.k1mobile.domain.TicketComment_Paged;
import com.selnenia.kace.k1mobile.domain.TicketWork;
import com.selnenia.kace.k1mobile.domain.TicketWork_Paged;
import com.selnenia.kace.k1mobile.domain.User_Paged;
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the K1000 session calls over HTTP. Each method returns a SpiceTask whose key
 * identifies the request for caching, and whose loadData performs the request and throws
 * SpiceException on any non-200 or unexpected body.
 */
public abstract class K1000SessionHTTPJ extends SessionImpl implements K1000.Session {

    @Override
    public SpiceTask<Long> changeTicketQueue(final Long ticketId, final Long queueId,
        INetListener<Long> listener) {
        return new SpiceTask<Long>(Long.class, listener) {
            @Override
            public String getSpiceKey() {
                // The cache key includes both ids, so moves of the same ticket to different queues
                // are cached separately.
                return safeSpiceKey("changeQueue" + "&ticketId=" + ticketId + "&queueId=" + queueId);
            }

            @Override
            protected Long loadData() throws Exception {
                // Servers reporting REST API version 8 or higher use the newer ticket path and
                // response format; ticketUrl picks the path from this flag.
                boolean isNewK1000Api = getSessionInfo().restApiVersion >= 8;
                Uri uri = buildUri("/api" + ticketUrl(isNewK1000Api) + "/" + ticketId + "/move_to_queue/" + queueId);
                // The move is a PUT with no body; all parameters travel in the path.
                RestResponse response = getLoginClient().put(uri, null);
                if (response.getHttpResponseCode() != 200) {
                    //Ticket was not moved to the queue successfully
                    throw new SpiceException(composeErrorMessage(response));
                }
                // The task's result is the target queue id supplied by the caller, not a value
                // read from the response body.
                return queueId;
            }
        };
    }

    @Override
    public SpiceTask<TicketComment_Paged> getTicketComments(final Long ticketId, INetListener<TicketComment_Paged> listener) {
        return new SpiceTask<TicketComment_Paged>(TicketComment_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                // Comments are cached per ticket.
                return safeSpiceKey("getTicketComments" + "&ticketId=" + ticketId);
            }

            @Override
            protected TicketComment_Paged loadData() throws Exception {
                boolean isNewK1000Api = getSessionInfo().restApiVersion >= 8;
                Uri.Builder uriBuilder = getUriBuilder("/api" + ticketUrl(isNewK1000Api) + "/" + ticketId + "/changes");
                if (isNewK1000Api) {
                    // The shaping parameter exists only on the newer API. It asks for regular
                    // attachment data and limited user data for each change entry.
                    uriBuilder.appendQueryParameter("shaping", "hd_attachment regular,user limited");
                }
                RestResponse response = getLoginClient().get(uriBuilder.build());
                //Check for success
                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    //Error occurred / unexpected result
                    throw new SpiceException(composeErrorMessage(response));
                }
                //Parse the resulting JSON
                List<TicketComment> items = new ArrayList<TicketComment>();

                // The array key differs only in case between API generations: "Changes" on version
                // 8 and above, "changes" below. A wrong key makes getJSONArray throw.
                String resultKey;
                if (isNewK1000Api)
                    resultKey = "Changes";
                else
                    resultKey = "changes";
                JSONArray objResults = response.getJson().getJSONArray(resultKey);
                for (int i = 0; i < objResults.length(); i++) {
                    if (isNewK1000Api) {
                        // Newer responses are parsed by the domain class itself, older ones by the
                        // generic reflective converter; the two JSON shapes are not
                        // interchangeable.
                        items.add(TicketComment.FromJSON(objResults.getJSONObject(i)));
                    } else {
                        items.add(JSONConverter.jsonToDomain(objResults.getJSONObject(i),
                            new TicketComment()));
                    }
                }
                //Return the result
                TicketComment_Paged dResult = new TicketComment_Paged();
                // The server returns every change at once, so the page always starts at 0 and the
                // total equals the number of parsed items. An empty array gives a total of 0.
                dResult.totalCount = items.size();
                dResult.start = 0;
                dResult.result = items;
                return dResult;
            }
        };
    }

    @Override
    public SpiceTask<TicketWork_Paged> getTicketWorkList(final Long ticketId, INetListener<TicketWork_Paged> listener) {
        return new SpiceTask<TicketWork_Paged>(TicketWork_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                // Work lists are cached per ticket.
                return safeSpiceKey("getTicketWorks" + "&ticketId=" + ticketId);
            }

            @Override
            protected TicketWork_Paged loadData() throws Exception {
                boolean isNewRestApi = getSessionInfo().restApiVersion >= 8;
                Uri uri = buildUri("/api" + ticketUrl(isNewRestApi) + "/" + ticketId + "/work");
                RestResponse response = getLoginClient().get(uri);
                //Check for success
                if (response.getHttpResponseCode() != 200) {
                    //Error occurred / unexpected result
                    throw new SpiceException(composeErrorMessage(response));
                }
                //Parse the resulting JSON
                List<TicketWork> items = new ArrayList<TicketWork>();
                String resultKey = "";
                JSONArray objResults = null;
                // The newer API wraps the work entries in an object under "Work", while the older
                // API returns a bare JSON array as the body.
                if (isNewRestApi) {
                    resultKey = "Work";
                    objResults = response.getJson().getJSONArray(resultKey);
                } else {
                    objResults = response.getJsonArray();
                }
                // The older body may not be an array, in which case getJsonArray yields null; this
                // check turns that into a task failure instead of a null dereference in the loop.
                if (objResults == null) {
                    throw new SpiceException("Unexpected response");
                }
                for (int i = 0; i < objResults.length(); i++) {
                    if (isNewRestApi) {
                        items.add(TicketWork.FromJSON(objResults.getJSONObject(i)));
                    } else {
                        items.add(JSONConverter.jsonToDomain(objResults.getJSONObject(i), new TicketWork()));
                    }
                }
                //Return the result
                TicketWork_Paged dResult = new TicketWork_Paged();
                // All work entries arrive in one response, so start is 0 and totalCount is the
                // item count.
                dResult.totalCount = items.size();
                dResult.start = 0;
                dResult.result = items;
                return dResult;
            }
        };
    }

    @Override
    public SpiceTask<Void> createTicketWork(final long ticketId, final TicketWork work, INetListener<Void> listener) {
        return new SpiceTask<Void>(Void.class, listener) {
            @Override
            public String getSpiceKey() {
                // The cache key is built from the work object's string form, so two submissions
                // that render to the same text share a key.
                return safeSpiceKey("createTicketWork" + "&ticketWork=" + work);
            }

            @Override
            protected Void loadData() throws Exception {
                boolean isNewRestApi = getSessionInfo().restApiVersion >= 8;
                String urlPathForApi = "/api" + ticketUrl(isNewRestApi) + "/" + ticketId + "/work";
                Uri uri = buildUri(urlPathForApi);
                JSONObject parameters;
                // The request body must match the server generation: the domain object's own
                // serializer for version 8 and above, the generic converter below.
                if (isNewRestApi) {
                    parameters = work.toJSON();
                } else {
                    parameters = JSONConverter.domainToJson(work);
                }
                RestResponse response = getLoginClient().post(uri, parameters);
                //Check for success
                if (response.getHttpResponseCode() != 200) {
                    //Error occurred / unexpected result
                    throw new SpiceException(composeErrorMessage(response));
                }
                // A successful post yields no payload; the listener only learns that the request
                // succeeded.
                return null;
            }
        };
    }

    @Override
    public SpiceTask<Long> deleteTicketWork(final Long ticketId, final Long workId, INetListener<Long> listener) {
        return new SpiceTask<Long>(Long.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("removeMachinesFromManagedInstall" + "&ticketId=" + ticketId + "&workId=" + workId);
            }

            @Override
            public Long loadData() throws Exception {
                boolean isNewK1000Api = getSessionInfo().restApiVersion >= 8;
                Uri uri = buildUri("/api" + ticketUrl(isNewK1000Api) + "/" + ticketId + "/work/" + workId);
                RestResponse response = getLoginClient().delete(uri);
                //Check for success
                if (response.getHttpResponseCode() != 200) {
                    //Error occurred / unexpected result
                    throw new SpiceException(composeErrorMessage(response));
                }
                //Return the result
                return workId;
            }
        };
    }

    /* Queues */
    @Override
    public SpiceTask<User_Paged> getTicketSubmitters(final int start, final int count, final Long queueId, INetListener<User_Paged> listener) {
        return new SpiceTask<User_Paged>(User_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                // Paging options are part of the cache key, so each page of submitters is cached
                // separately.
                return safeSpiceKey("getTicketSubmitters" + "&queueId=" + queueId + spiceOptions(start, count));
            }

            @Override
            protected User_Paged loadData() throws Exception {
                // The queue path is always built with false, so these three user lists do not vary
                // with the server's API version.
                Uri.Builder uriBuilder = getUriBuilder("/api" + queueUrl(false) + "/" + queueId + "/ticket_submitters");
                addCountOptions(uriBuilder, start, count);
                RestResponse response = getLoginClient().get(uriBuilder.build());
                // A 200 response may carry either a paged JSON object or a bare array; both shapes
                // go to the matching converter overload. Anything else, including 200 with no
                // JSON, fails the task.
                if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJson());
                } else if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJsonArray());
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<User_Paged> getTicketApprovers(final int start, final int count, final Long queueId, INetListener<User_Paged> listener) {
        return new SpiceTask<User_Paged>(User_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                // Approver pages are cached per queue, start and count.
                return safeSpiceKey("getTicketApprovers" + "&queueId=" + queueId + spiceOptions(start, count));
            }

            @Override
            protected User_Paged loadData() throws Exception {
                Uri.Builder uriBuilder = getUriBuilder("/api" + queueUrl(false) + "/" + queueId + "/ticket_approvers");
                addCountOptions(uriBuilder, start, count);
                RestResponse response = getLoginClient().get(uriBuilder.build());
                // The same object-or-array handling as the submitter list applies here.
                if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJson());
                } else if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJsonArray());
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<User_Paged> getTicketOwners(final int start, final int count, final Long queueId, INetListener<User_Paged> listener) {
        return new SpiceTask<User_Paged>(User_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                // Owner pages are cached per queue, start and count.
                return safeSpiceKey("getTicketOwners" + "&queueId=" + queueId + spiceOptions(start, count));
            }

            @Override
            protected User_Paged loadData() throws Exception {
                Uri.Builder uriBuilder = getUriBuilder("/api" + queueUrl(false) + "/" + queueId + "/ticket_owners");
                addCountOptions(uriBuilder, start, count);
                RestResponse response = getLoginClient().get(uriBuilder.build());
                // The same object-or-array handling as the submitter list applies here.
                if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJson());
                } else if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJsonArray());
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<QueuesSettings> getQueuesSettings(INetListener<QueuesSettings> listener) {
        return new SpiceTask<QueuesSettings>(QueuesSettings.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getQueuesSettings");
            }

            @Override
            protected QueuesSettings loadData() throws Exception {
                Uri uri = buildUri("/api" + queuesUrl() + "/settings");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                    // The response is converted into the application's shared settings instance
                    // rather than a new object, so the parsed values land in that instance.
                    return JSONConverter.jsonToDomain(response.getJson(), K1MobileApplication.getQueuesSettings());
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }
    /* /Queues */

    //region Machine
    @Override
    public SpiceTask<Machine> getMachine(final Long machineId, INetListener<Machine> listener) {
        return new SpiceTask<Machine>(Machine.class, listener) {
            @Override
            public String getSpiceKey() {
                // Machine details are cached per machine id.
                return safeSpiceKey("getMachine" + "&machineId=" + machineId);
            }

            @Override
            protected Machine loadData() throws Exception {
                // Version 6 is the threshold for machine details, unlike the ticket calls, which
                // switch at REST API version 8; the two thresholds are independent.
                Boolean isNewRestApi = getSessionInfo().restApiVersion >= 6;
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId));
                // GET /machine/{ID}
                // Throws unless the HTTP code is 200 with a JSON body
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                    if (isNewRestApi) {
                        // On newer servers a second request to the inventory endpoint asks for
                        // limited machine and asset location data, which the converter merges with
                        // the basic machine JSON.
                        Uri uriMachEx = buildUri("/api/inventory/machines/" + String.valueOf(machineId) + // GET /api/inventory/machines/{ID}?shaping
                            "?shaping=machine+limited,asset_location+limited");
                        RestResponse responseMachEx = getLoginClient().get(uriMachEx);
                        if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                            return JSONConverter.jsonToDomain(response.getJson(), responseMachEx.getJson(), new Machine());
                        } else {
                            throw new SpiceException(composeErrorMessage(response));
                        }
                    }
                    // Older servers get only the basic machine record; the converter receives null
                    // in place of the extended inventory JSON.
                    return JSONConverter.jsonToDomain(response.getJson(), null, new Machine());
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<Boolean> forceMachineCheckin(final Long machineId, INetListener<Boolean> listener) {

        return new SpiceTask<Boolean>(Boolean.class, listener) {

            @Override
            public String getSpiceKey() {
                // Cached per machine, so repeated check-in requests for the same machine share a
                // key.
                return safeSpiceKey("forceMachineCheckin" + "&machineId=" + machineId);
            }

            @Override
            protected Boolean loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + machineId + "/forcecheckin");
                // The check-in is triggered by a PUT with no body; success is judged only by the
                // 200 status.
                RestResponse response = getLoginClient().put(uri, null);
                //Check result
                if (response.getHttpResponseCode() == 200)
                //Success! Return result

                    return true;
                else {
                    //Failed to check in / unexpected result
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    /**
     * get list of patches installed
     */
    @Override
    public SpiceTask<NamedEntity_Paged> getMachineInstalledPatches(final Long machineId, INetListener<NamedEntity_Paged> listener) {
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineInstalledPatches" + "&machineId=" + machineId);
            }

            @Override
            public NamedEntity_Paged loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId) + "/installedpatches");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    // Installed patches come back as a bare array; each entry's title is taken
                    // from its DISPLAY_NAME field.
                    return JSONConverter.jsonPaginatedToListOfTitledEntities(response.getJsonArray(), "DISPLAY_NAME");
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<NamedEntity_Paged> getMachineServices(final Long machineId, INetListener<NamedEntity_Paged> listener) {
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineServices" + "&machineId=" + machineId);
            }

            @Override
            protected NamedEntity_Paged loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId) + "/services");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    // Services arrive as one unpaged array, so the page wrapper is filled by hand
                    // with start 0 and the full count.
                    List<NamedEntity> nEntity = JSONConverter.jsonToListOfTitledEntities(response.getJsonArray(), "DISPLAY_NAME");
                    NamedEntity_Paged nEntityPaged = new NamedEntity_Paged();
                    nEntityPaged.result = nEntity;
                    nEntityPaged.start = 0;
                    nEntityPaged.totalCount = nEntity.size();
                    return nEntityPaged;
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<NamedEntity_Paged> getMachineStartupPrograms(final Long machineId, INetListener<NamedEntity_Paged> listener) {
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineStartupPrograms" + "&machineId=" + machineId);
            }

            @Override
            protected NamedEntity_Paged loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId) + "/startupprograms");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    // Startup programs arrive as one unpaged array; the wrapper is filled with
                    // start 0 and the list size.
                    List<NamedEntity> nEntity = JSONConverter.jsonToListOfTitledEntities(response.getJsonArray(), "DISPLAY_NAME");
                    NamedEntity_Paged nEntityPaged = new NamedEntity_Paged();
                    nEntityPaged.result = nEntity;
                    nEntityPaged.start = 0;
                    nEntityPaged.totalCount = nEntity.size();
                    return nEntityPaged;
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    /**
     * get machine custom fields
     */
    @Override
    public SpiceTask<NamedEntity_Paged> getMachineCustomFields(final Long machineId, INetListener<NamedEntity_Paged> listener) {
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineCustomFields" + "&machineId=" + machineId);
            }

            @Override
            protected NamedEntity_Paged loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId) + "/custominventory");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    // Custom inventory entries carry no id; the entity name comes from
                    // DISPLAY_NAME and its value from VALUE.
                    return JSONConverter.jsonPaginatedToListOfEntitiesWithNoID(response.getJsonArray(), "DISPLAY_NAME", "VALUE");
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<NamedEntity_Paged> getMachineUploadedFiles(final Long machineId, INetListener<NamedEntity_Paged> listener) {
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineUploadedFiles" + "&machineId=" + machineId);
            }

            @Override
            public NamedEntity_Paged loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId) + "/uploadedfiles");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    // Uploaded files carry no id; only DISPLAY_NAME is mapped.
                    return JSONConverter.jsonPaginatedToListOfEntitiesWithNoID(response.getJsonArray(), "DISPLAY_NAME");
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }
    //endregion
}
