package com.selnenia.kace.k1mobile.network.k1000;

import android.net.Uri;
import android.text.TextUtils;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Each method returns a SpiceTask whose loadData runs the request and whose getSpiceKey identifies
 * it for caching. A restApiVersion below 8 selects the older query parameters, and 8 or above uses
 * filtering, shaping and V5 sorting.
 */
abstract public class K1000SessionHTTPJ extends SessionImpl implements K1000.Session {

        @Override
        public SpiceTask<TicketSummary_Paged> getNewTicketSummaries(
                final Long queueID,
                final int hours,
                final int start,
                final int count,
                final String searchDomain,
                final String searchValue,
                final String sort,
                final String sortOrder,
                final INetListener<TicketSummary_Paged> listener) {

            // The spice key must change whenever any argument that shapes the request changes.
            // Otherwise two different queries share a key and one may be served the other's
            // result.
            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                // hours is part of the key because it picks the created-after cutoff, so different
                // windows must not collide.
                @Override public String getSpiceKey() { return safeSpiceKey("getNewTicketSummaries" +
                        "&queueId=" + String.valueOf(queueID) +
                        "&age=" + hours + spiceOptions(start, count, searchDomain, searchValue, sort, sortOrder)
                ); }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    Uri.Builder uri_b;

                    // this flag switches API to use tickets/new (api < 8) versus tickets (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    if (priorToVersion8) {
                        uri_b = getUriBuilder("/api/tickets/new");
                        addQueueOptions(uri_b, queueID);
                        addCountOptions(uri_b, start, count);
                        addOptions(uri_b, searchDomain, searchValue);
                        addSortOptionsV1(uri_b, sort, sortOrder);
                        // createdWithin carries the raw hour count. The newer API has no such
                        // option, so that branch computes a date cutoff instead.
                        uri_b.appendQueryParameter("createdWithin", String.valueOf(hours));
                    }
                    else {
                        // ticketsUrl gets !priorToVersion8, which is always true here because this
                        // branch runs only for api >= 8.
                        uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));
                        List<String> filterList = new ArrayList<>();
                        // A null, zero or negative queueID adds no queue filter, so every queue is
                        // searched.
                        if (queueID != null && queueID > 0)
                            filterList.add("hd_queue_id eq " + String.valueOf(queueID));
                        if (searchValue != null && searchValue.length() > 0)
                            filterList.add(ticketSummarySearchFilter(searchDomain, searchValue));
                        // calculate time period based on hours to use as filter
                        Date time_now = new Date();
                        // The cutoff is now minus hours in device time, then formatted in the
                        // server time zone, so "created gt" compares like with like. With hours =
                        // 24 at 10:00, only tickets created after 10:00 the day before pass.
                        Calendar time_checkpoint = Calendar.getInstance();
                        time_checkpoint.setTime(time_now);
                        time_checkpoint.add(Calendar.HOUR, -hours);

                        filterList.add("created gt " + DateUtilities.getDateTimeStringInServerTimeZone(time_checkpoint.getTime()));
                        // The filters are joined with commas, so all of them must hold for a
                        // ticket to be returned. If the list is empty the filtering value is an
                        // empty string.
                        addOptions(uri_b, "filtering", TextUtils.join(",", filterList));
                        addOptions(uri_b, "shaping", "hd_ticket regular,status limited,owner limited, submitter limited, priority limited", !priorToVersion8);
                        addSortOptionsV5(uri_b, sort, sortOrder);
                    }
                    RestResponse response = getLoginClient().get(uri_b.build());
                    // A 200 status with no JSON body is an error too. Every failure ends in the
                    // SpiceException below rather than a null page.
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        // The old and new endpoints return different JSON layouts, so each version
                        // needs its own converter. The new one gets start so the page records its
                        // offset.
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getUnassignedTicketSummaries(
                final Long queueID,
                final int start,
                final int count,
                final String searchDomain,
                final String searchValue,
                final String sort,
                final String sortOrder,
                final INetListener<TicketSummary_Paged> listener) {

            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                @Override public String getSpiceKey() { return safeSpiceKey("getUnassignedTicketSummaries" +
                        "&queueId=" + String.valueOf(queueID) + spiceOptions(start, count, searchDomain, searchValue, sort, sortOrder)
                ); }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    // this flag switches between the older query options (api < 8) and filtering/shaping (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    Uri.Builder uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));

                    if (priorToVersion8) {
                        addQueueOptions(uri_b, queueID);
                        addCountOptions(uri_b, start, count);
                        // The old API marks unassigned tickets with the owner keyword instead of a
                        // filter.
                        addOptions(uri_b, "owner", "unassigned");
                        addOptions(uri_b, searchDomain, searchValue);
                        addSortOptionsV1(uri_b, sort, sortOrder);
                    }
                    else {
                        List<String> filterList = new ArrayList<>();
                        if (queueID != null && queueID > 0)
                            filterList.add("hd_queue_id eq " + String.valueOf(queueID));
                        if (searchValue != null && searchValue.length() > 0)
                            filterList.add(ticketSummarySearchFilter(searchDomain, searchValue));
                        // An owner_id of 0 marks a ticket with no owner; this is the api >= 8 form
                        // of owner=unassigned.
                        filterList.add("owner_id eq 0");
                        addOptions(uri_b, "filtering", TextUtils.join(",", filterList));
                        addOptions(uri_b, "shaping", "hd_ticket regular,status limited,owner limited, submitter limited, priority limited", !priorToVersion8);
                        addSortOptionsV5(uri_b, sort, sortOrder);
                    }
                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getEndUserStatusTicketSummaries(
                final Long queue_id,
                final Long status_id,
                final int start,
                final int count,
                final String search_domain,
                final String search_value,
                final String sort,
                final String sort_order,
                final INetListener<TicketSummary_Paged> listener) {

            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                @Override public String getSpiceKey() { return safeSpiceKey("getEndUserStatusTicketSummaries" +
                        "&queueId=" + String.valueOf(queue_id) +
                        "&statusId=" + String.valueOf(status_id) +
                        spiceOptions(start, count, search_domain, search_value, sort, sort_order)
                ); }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    // this flag switches between the older query options (api < 8) and filtering/shaping (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    Uri.Builder uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));
                    if (priorToVersion8) {
                        addQueueOptions(uri_b, queue_id);
                        addCountOptions(uri_b, start, count);
                        uri_b.appendQueryParameter("submitter", "me");
                        // A null or zero status_id means no single status was picked, so every
                        // ticket that is not closed is listed instead.
                        if (status_id != null && status_id != 0)
                            uri_b.appendQueryParameter("status_id", String.valueOf(status_id));
                        else
                            uri_b.appendQueryParameter("status", "excludeClosed");

                        addOptions(uri_b, search_domain, search_value);
                        addSortOptionsV1(uri_b, sort, sort_order);
                    }
                    else {
                        List<String> filterList = new ArrayList<>();
                        if (queue_id != null && queue_id > 0)
                            filterList.add("hd_queue_id eq " + String.valueOf(queue_id));
                        if (search_value != null && search_value.length() > 0)
                            filterList.add(ticketSummarySearchFilter(search_domain, search_value));

                        // The user is matched by id from the session, while the old API used the
                        // "me" keyword. getSessionInfo().user must be set before this runs.
                        filterList.add("submitter.id eq " + getSessionInfo().user.id);
                        // The rule is the same as the old branch: only a non-null, non-zero
                        // status_id narrows to one status, and otherwise closed tickets are
                        // dropped.
                        if (((status_id!= null) && (status_id != 0)))
                            filterList.add("hd_status_id eq " + String.valueOf(status_id));
                        else
                            filterList.add("status.state neq closed");
                        addOptions(uri_b, "filtering", TextUtils.join(",", filterList));
                        addOptions(uri_b, "shaping", "hd_ticket regular,status limited,owner limited, submitter limited, priority limited", !priorToVersion8);
                        addSortOptionsV5(uri_b, sort, sort_order);
                    }
                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getOwnerOrSubmitterTicketSummaries(
                final String owner,
                final String submitter,
                final String ticket_state,
                final int start,
                final int count,
                final String search_domain,
                final String search_value,
                final String sort,
                final String sort_order,
                final INetListener<TicketSummary_Paged> listener) {

            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                @Override public String getSpiceKey() {
                    // ticket_state is added to the key only when it is non-empty, so null and ""
                    // give the same key. Owner and submitter are always added, even as "null".
                    String ticket_state_option = TextUtils.isEmpty(ticket_state) ? "" : ("&ticketState=" + ticket_state);
                    return safeSpiceKey("getOwnerOrSubmitterTicketSummaries" +
                            "&owner=" + owner +
                            "&submitter=" + submitter +
                            ticket_state_option +
                            spiceOptions(start, count, search_domain, search_value, sort, sort_order)
                    );
                }

                // The same old-style query options are built whatever the API version. Only the
                // ticketsUrl path and the response converter depend on the version.
                @Override public TicketSummary_Paged loadData() throws Exception {
                    // this flag switches API to use tickets (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    Uri.Builder uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));
                    addCountOptions(uri_b, start, count);
                    addOptions(uri_b, search_domain, search_value);
                    addSortOptionsV1(uri_b, sort, sort_order);
                    if (!TextUtils.isEmpty(owner))
                        uri_b.appendQueryParameter("owner", owner);
                    if (!TextUtils.isEmpty(submitter))
                        uri_b.appendQueryParameter("submitter", submitter);
                    if (!TextUtils.isEmpty(ticket_state))
                        uri_b.appendQueryParameter("ticketState", ticket_state);

                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getMachineRelatedTicketSummaries(
                final Long machine_id,
                final String ticket_state,
                final int start,
                final int count,
                final String search_domain,
                final String search_value,
                final String sort,
                final String sort_order,
                final INetListener<TicketSummary_Paged> listener) {

            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                @Override public String getSpiceKey() {
                    String ticket_state_option = TextUtils.isEmpty(ticket_state) ? "" : ("&ticketState=" + ticket_state);
                    return safeSpiceKey("getMachineRelatedTicketSummaries" +
                            "&machineID=" + String.valueOf(machine_id) +
                            ticket_state_option +
                            spiceOptions(start, count, search_domain, search_value, sort, sort_order)
                    );
                }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    // this flag switches API to use tickets (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    Uri.Builder uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));
                    if (priorToVersion8) {
                        addCountOptions(uri_b, start, count);
                        addOptions(uri_b, "owner", "unassigned");
                        addOptions(uri_b, search_domain, search_value);
                        addSortOptionsV1(uri_b, sort, sort_order);
                        // Only a null or -1 machine_id skips the parameter on the old API. Other
                        // values are sent as they are, including 0 and other negatives.
                        if ((machine_id != null) && (machine_id != -1))
                            uri_b.appendQueryParameter("machineID", String.valueOf(machine_id));
                        if (!TextUtils.isEmpty(ticket_state))
                            uri_b.appendQueryParameter("ticketState", ticket_state);
                    }
                    else {
                        List<String> filterList = new ArrayList<>();
                        // On api >= 8 the test is stricter: any machine_id that is not above 0
                        // adds no machine filter.
                        if (machine_id != null && machine_id > 0)
                            filterList.add("machine.id eq " + machine_id);
                        // A null ticket_state adds no state filter; an empty one hides closed
                        // tickets; "all" adds none; any other value must equal a status state
                        // exactly.
                        if ((ticket_state != null) && ticket_state.length() == 0)
                            filterList.add("status.state neq closed");
                        else if ((ticket_state != null) && !ticket_state.equals("all"))
                            filterList.add("status.state eq " + ticket_state);
                        if ((search_value != null) && (search_value.length() > 0))
                            filterList.add("* co " + search_value);
                        addOptions(uri_b, "filtering", TextUtils.join(",", filterList));
                        // This shaping has no priority section, unlike the new, unassigned and
                        // end-user queries.
                        addOptions(uri_b, "shaping", "hd_ticket regular,status limited,owner limited, submitter limited", !priorToVersion8);
                        addSortOptionsV5(uri_b, sort, sort_order);
                    }
                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getAssetRelatedTicketSummaries (
                final Long asset_id,
                final String ticket_state,
                final int start,
                final int count,
                final String search_domain,
                final String search_value,
                final String sort,
                final String sort_order,
                final INetListener<TicketSummary_Paged> listener) {

            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                @Override public String getSpiceKey() {
                    String ticket_state_option = TextUtils.isEmpty(ticket_state) ? "" : ("&ticketState=" + ticket_state);
                    return safeSpiceKey("getAssetRelatedTicketSummaries" +
                            "&assetID=" + String.valueOf(asset_id) +
                            ticket_state_option +
                            spiceOptions(start, count, search_domain, search_value, sort, sort_order)
                    );
                }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    // this flag switches API to use tickets (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    Uri.Builder uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));
                    if (priorToVersion8) {
                        addCountOptions(uri_b, start, count);
                        addOptions(uri_b, "owner", "unassigned");
                        addOptions(uri_b, search_domain, search_value);
                        addSortOptionsV1(uri_b, sort, sort_order);
                        // Only a null or -1 asset_id skips the parameter on the old API. Other
                        // values are sent as they are.
                        if ((asset_id != null) && (asset_id != -1))
                            uri_b.appendQueryParameter("assetID", String.valueOf(asset_id));
                        if (!TextUtils.isEmpty(ticket_state))
                            uri_b.appendQueryParameter("ticketState", ticket_state);
                    }
                    else {
                        List<String> filterList = new ArrayList<>();
                        // On api >= 8 any asset_id that is not above 0 adds no asset filter.
                        if (asset_id != null && asset_id > 0)
                            filterList.add("asset.id eq " + asset_id);
                        // A null ticket_state adds no state filter; an empty one hides closed
                        // tickets; "all" adds none; any other value must equal a status state
                        // exactly.
                        if ((ticket_state != null) && ticket_state.length() == 0)
                            filterList.add("status.state neq closed");
                        else if ((ticket_state != null) && !ticket_state.equals("all"))
                            filterList.add("status.state eq " + ticket_state);
                        if ((search_value != null) && (search_value.length() > 0))
                            filterList.add("* co " + search_value);
                        addOptions(uri_b, "filtering", TextUtils.join(",", filterList));
                        addOptions(uri_b, "shaping", "hd_ticket regular,status limited,owner limited, submitter limited", !priorToVersion8);
                        addSortOptionsV5(uri_b, sort, sort_order);
                    }
                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getTicketRelatedTicketSummaries(
                final long ticketIDList[],
                final INetListener<TicketSummary_Paged> listener) {

            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                // The ids are joined with commas and no spaces, for example {5, 12} gives "5,12"
                // and an empty array gives "". The same string feeds both the key and the query,
                // so they always match.
                public String longArrayToString(long [] list) {
                    String result = "";
                    for (int i=0; i<list.length; ++i) {
                        if (i != 0)
                            result += ",";
                        result += String.valueOf(list[i]);
                    }
                    return result;
                }

                @Override public String getSpiceKey() {
                    return safeSpiceKey("getTicketRelatedTicketSummaries" +
                            "&ticketIdList=" + longArrayToString(ticketIDList)
                    );
                }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    Uri.Builder uri_b = getUriBuilder("/api/meta/dashboard");
                    uri_b.appendQueryParameter("recentTickets", longArrayToString(ticketIDList));

                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        // The dashboard returns all matching tickets in one array, so the page is
                        // built here. It starts at 0 and its total equals the number of items
                        // received.
                        JSONArray tickets = response.getJson().getJSONArray("recent_tickets");
                        TicketSummary_Paged page = new TicketSummary_Paged();
                        page.start = 0;
                        page.result = JSONConverter.jsonTicketSummariesToDomain(tickets);
                        page.totalCount = page.result.size();
                        return page;
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<Boolean> deleteTicket(
                final Long ticketID,
                final INetListener<Boolean> listener) {

            SpiceTask<Boolean> r = new SpiceTask<Boolean>(Boolean.class, listener) {
                @Override public String getSpiceKey() { return safeSpiceKey("deleteTicket&ticketId=" + String.valueOf(ticketID));}

                @Override protected Boolean loadData() throws Exception {
                    // this flag switches API to use tickets (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    // On api >= 8 the single-ticket path comes from ticketUrl. The id is appended
                    // as text, so a null ticketID becomes "null" in the path.
                    Uri uri = buildUri("/api" + ticketUrl(!priorToVersion8) + "/" + String.valueOf(ticketID));

                    RestResponse response = getLoginClient().delete(uri);
                    // Only an exact 200 counts as success, so any other 2xx reply from the delete
                    // also raises an error.
                    if (response.getHttpResponseCode() == 200)
                        return true;
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }
}
