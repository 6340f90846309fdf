package com.selnenia.kace.k1mobile.network.k1000;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.domain.Document;
import com.selnenia.kace.k1mobile.domain.EndUserQueueStatistics;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticle;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary_Paged;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseAttachment;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseStatistics;
import com.selnenia.kace.k1mobile.domain.RunningProcess;
import com.selnenia.kace.k1mobile.domain.Service;
import com.selnenia.kace.k1mobile.domain.StartupProgram;
import com.selnenia.kace.k1mobile.domain.TicketAttachmentSummary;
import com.selnenia.kace.k1mobile.domain.TicketQueue;
import com.selnenia.kace.k1mobile.domain.TicketQueue_Paged;
import com.selnenia.kace.k1mobile.domain.TicketStatistics;
import com.selnenia.kace.k1mobile.domain.Version;
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

/**
 * K1000 HTTP session. Builds Spice tasks that fetch attachments, ticket queues,
 * statistics, knowledge base articles and machine details from the appliance's REST API.
 */
public abstract class K1000SessionHTTPJ extends SessionImpl implements K1000.Session {

    /**
     * This fetches the document for a ticket attachment.
     *
     * @param attachment    The attachment we need to fetch.
     * @param listener      The listener to notify when the task is complete.
     * @return  A document task.
     */
    @Override
    public SpiceTask<Document> getAttachmentDocument(final TicketAttachmentSummary attachment,
                                                     final INetListener<Document> listener) {
        return new SpiceTask<Document>(Document.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getAttachmentImage&attachment=" + attachment);
            }

            @Override
            public Document loadData() throws Exception {
                Uri fetchUri = buildUri("/api" + attachmentUrl() + "/" + attachment.id);

                RestResponse response = getLoginClient().getRaw(fetchUri, this);

                // Cancellation is checked only after the request has returned. The listener is
                // told directly and null is returned, so no partial document reaches the caller.
                // The placeholder document built here is never returned.
                if (isCancelled()) {
                    Document doc = new Document();
                    doc.id = attachment.id;
                    doc.name = "";
                    doc.localFilePath = "";
                    doc.size = 0L;
                    doc.type = "";
                    listener.onNetCancel();
                    return null;
                }

                // Any status other than 200 becomes a SpiceException that carries the composed
                // server message, so this task never returns a document for a failed fetch.
                if (response.getHttpResponseCode() != 200) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                Document doc = new Document();
                doc.id = attachment.id;
                doc.name = response.getRemoteFileName();
                doc.localFilePath = response.getLocalFilePath();
                doc.size = response.getFileSize();
                doc.type = response.getFileType();

                // Missing or generic content types are derived from the file extension.
                if (doc.type == null || doc.type.isEmpty() ||
                        doc.type.equalsIgnoreCase("application/force-download")) {
                    // MimeTypeMap returns null for an extension it does not know. In that case the
                    // type falls back to "application/" plus the extension, so "report.xyz"
                    // becomes "application/xyz".
                    MimeTypeMap ext = MimeTypeMap.getSingleton();
                    String extension = Utilities.getFileExtension(doc.name);
                    doc.type = ext.getMimeTypeFromExtension(extension);
                    if (doc.type == null || doc.type.isEmpty()) {
                        doc.type = "application/" + extension;
                    }
                }

                return doc;
            }
        };
    }

    /**
     * This generates the preview URL for a knowledge base article attachment image.
     *
     * @param articleId     The article ID which has this attachment.
     * @param attachment    The attachment we need to get the image URL for.
     * @return  An image URL for the specific attachment, or an empty string if it is not an image.
     */
    @Override
    public String getArticleAttachmentUrl(Long articleId, KnowledgeBaseAttachment attachment) {
        String result = "";
        try {
            String fileExtension = Utilities.getFileExtension(attachment.name);
            // A null extension also produces a preview URL, just like the four image extensions.
            // Any other extension, such as "pdf", leaves the result as an empty string.
            if (fileExtension == null ||
                    fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg") ||
                    fileExtension.equalsIgnoreCase("gif") || fileExtension.equalsIgnoreCase("png")) {
                // The attachment name is form-encoded, so "my file.png" becomes "my+file.png". No
                // slash is inserted before articleId, so the id follows directly on whatever
                // articleAttachmentUrl() returns.
                result = buildUri("/api" + articleAttachmentUrl() + articleId + "/attachmentPreview/" +
                        URLEncoder.encode(attachment.name, "UTF-8")).toString();
            }
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java, so in practice this branch leaves the result
            // empty rather than failing.
            ;
        }

        return result;
    }

    /**
     * This fetches the document for a knowledge base article attachment.
     *
     * @param articleId     The article ID which has this attachment.
     * @param attachment    The attachment we need to fetch.
     * @param listener      The listener to notify when the task is complete.
     * @return  A document task.
     */
    @Override
    public SpiceTask<Document> getArticleAttachmentDocument(final Long articleId, final KnowledgeBaseAttachment attachment,
                                                            final INetListener<Document> listener) {
        return new SpiceTask<Document>(Document.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getAttachmentImage&attachment=" + attachment);
            }

            @Override
            public Document loadData() throws Exception {
                // The attachment is addressed by its encoded name under the article, not by
                // attachment.id. The id is used only to fill the returned document.
                Uri fetchUri = buildUri("/api" + articleAttachmentUrl() + String.valueOf(articleId) + "/attachment/" +
                        URLEncoder.encode(attachment.name, "UTF-8"));

                RestResponse response = getLoginClient().getRaw(fetchUri, this);

                // Same cancellation handling as the ticket attachment fetch: the listener is
                // notified here and null is returned instead of a document.
                if (isCancelled()) {
                    Document doc = new Document();
                    doc.id = attachment.id;
                    doc.name = "";
                    doc.localFilePath = "";
                    doc.size = 0L;
                    doc.type = "";
                    listener.onNetCancel();
                    return null;
                }

                // A status other than 200 is raised as a SpiceException, and the response body is
                // not inspected.
                if (response.getHttpResponseCode() != 200) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                Document doc = new Document();
                doc.id = attachment.id;
                doc.name = response.getRemoteFileName();
                doc.localFilePath = response.getLocalFilePath();
                doc.size = response.getFileSize();
                doc.type = response.getFileType();

                // Missing or generic content types are derived from the file extension.
                if (doc.type == null || doc.type.isEmpty() ||
                        doc.type.equalsIgnoreCase("application/force-download")) {
                    // Same extension fallback as the ticket attachment fetch. A name ending in
                    // ".xyz" with no known mapping gets the type "application/xyz".
                    MimeTypeMap ext = MimeTypeMap.getSingleton();
                    String extension = Utilities.getFileExtension(doc.name);
                    doc.type = ext.getMimeTypeFromExtension(extension);
                    if (doc.type == null || doc.type.isEmpty()) {
                        doc.type = "application/" + extension;
                    }
                }

                return doc;
            }
        };
    }

    /**
     * This gets us a list of ticket queues.
     *
     * @param listener  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<TicketQueue_Paged> getTicketQueues(INetListener<TicketQueue_Paged> listener) {
        return getTicketQueues(listener, false);
    }

    /**
     * This gets us a list of ticket queues.
     *
     * @param listener  The listener to hear from when results arrive.
     * @param forSubmit Whether only queues for ticket submission are wanted.
     */
    @Override
    public SpiceTask<TicketQueue_Paged> getTicketQueues(final INetListener<TicketQueue_Paged> listener,
                                                        final Boolean forSubmit) {
        return new SpiceTask<TicketQueue_Paged>(TicketQueue_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                // Submit-only and full queue lists get different cache keys, so one never serves
                // the other.
                return safeSpiceKey(forSubmit ? "getTicketQueuesSubmit" : "getTicketQueues");
            }

            @Override
            public TicketQueue_Paged loadData() throws Exception {
                // The submit filter is sent as a query string. When forSubmit is false, the plain
                // queue list is requested.
                Uri fetchUri = buildUri("/api" + queuesUrl() + (forSubmit ? "?filter=ticketSubmit" : ""));

                RestResponse response = getLoginClient().get(fetchUri);
                // Both a non-200 status and a body that is not a JSON array are treated as
                // failures.
                if (response.getHttpResponseCode() != 200 || response.getJsonArray() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                List<TicketQueue> queues = JSONConverter.jsonToDomain(response.getJsonArray());

                // If we are a saved selection and in this queue list (and the name is still the same),
                // that is great.  If not, then we will clear our queue selection.
                Preferences prefs = Preferences.getInstance();
                Long selectedQueueId = prefs.getSelectedTicketQueueID();
                String selectedQueueName = prefs.getSelectedTicketQueueName();

                // Only the first queue whose id matches is examined. The saved selection survives
                // only if that queue's name still equals the saved name. A renamed queue, a
                // missing queue or a null saved id all clear the selection. This check runs for
                // the submit-filtered list as well.
                boolean isSelectedQueueInList = false;
                for (TicketQueue queue : queues) {
                    if (queue.id.equals(selectedQueueId)) {
                        isSelectedQueueInList = queue.name.equals(selectedQueueName);
                        break;
                    }
                }

                if (!isSelectedQueueInList) {
                    prefs.clearSelectedTicketQueue();
                }

                // The whole list arrives in one response, so it is reported as a single page
                // starting at 0, with the total equal to the list size.
                TicketQueue_Paged result = new TicketQueue_Paged();
                result.result = queues;
                result.start = 0;
                result.totalCount = queues.size();
                return result;
            }
        };
    }

    @Override
    public SpiceTask<Version> getApiVersion(final String server, final Boolean useSsl,
                                            final INetListener<Version> listener) {

        return new SpiceTask<Version>(Version.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getApiVersion&server=" + server);
            }

            @Override
            public Version loadData() throws Exception {
                // The URL is built from the server and scheme passed in, not from the session's
                // base URI. Https is used when useSsl is true.
                Uri fetchUrl = Uri.parse(SessionImpl.buildUrlString(useSsl ? "https" : "http", server, "/api/version"));
                RestResponse response = getLoginClient().get(fetchUrl);

                Version result = new Version();
                // The status code is recorded instead of being checked, so a failed probe still
                // returns a Version, and the caller decides what the code means.
                result.put("statuscode", Integer.toString(response.getHttpResponseCode()));
                if (response.getJson() != null && response.getJson().has("version")) {
                    result.put("version", response.getJson().getString("version"));
                } else {
                    // The version is stored as null when the body is not JSON or has no "version"
                    // field.
                    result.put("version", null);
                }
                // The appliance header is copied as returned and may be null when the server does
                // not send it.
                result.put("x-dellkace-appliance", response.getHeaderField("x-dellkace-appliance"));

                return result;
            }
        };
    }

    /**
     * This gets us the statistics for a selected queue.
     *
     * @param newTicketHorizonHrs   The number of hours we consider tickets "new".
     * @param queueID               The queue ID that we are interested in.
     * @param listener              The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<TicketStatistics> getTicketStatisticsForQueue(final int newTicketHorizonHrs,
                                                                   final Long queueID,
                                                                   final INetListener<TicketStatistics> listener) {
        return new SpiceTask<TicketStatistics>(TicketStatistics.class) {
            @Override
            public String getSpiceKey() {
                // Both the horizon and the queue id are in the key, so changing either one fetches
                // fresh statistics.
                return safeSpiceKey("getTicketStatisticsForQueue&newTicketHorizonHours=" + newTicketHorizonHrs +
                                              "&queueId=" + queueID);
            }

            @Override
            public TicketStatistics loadData() throws Exception {
                Uri.Builder urib = getUriBuilder("/api/tickets/stats");
                addQueueOptions(urib, queueID);
                // createdWithin is the horizon in hours, for example 24 for tickets created within
                // the last day.
                urib.appendQueryParameter("createdWithin", String.valueOf(newTicketHorizonHrs));

                RestResponse response = getLoginClient().get(urib.build());

                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                TicketStatistics stats = JSONConverter.jsonToDomain(response.getJson(), new TicketStatistics());
                return stats;
            }
        };
    }

    /**
     * This gets us the end user statistics for a selected queue.
     *
     * @param queueId               The queue ID that we are interested in.
     * @param listener              The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<EndUserQueueStatistics> getEndUserTicketStatisticsForQueue(final long queueId,
                                                                                final INetListener<EndUserQueueStatistics> listener) {
        return new SpiceTask<EndUserQueueStatistics>(EndUserQueueStatistics.class) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getEndUserTicketStatisticsForQueue&queueId=" + queueId);
            }

            @Override
            public EndUserQueueStatistics loadData() throws Exception {
                // The queue id is a primitive long here, so it is always present in the path.
                Uri fetchUri = buildUri("/api/helpdesk/myqueue/" + String.valueOf(queueId) + "/stats");

                RestResponse response = getLoginClient().get(fetchUri);

                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                EndUserQueueStatistics stats = JSONConverter.jsonToDomain(response.getJson(), new EndUserQueueStatistics());
                return stats;
            }
        };
    }

    /**
     * This gets us the knowledge base statistics.
     *
     * @param listener  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<KnowledgeBaseStatistics> getKnowledgeBaseStatistics(final INetListener<KnowledgeBaseStatistics> listener) {
        return new SpiceTask<KnowledgeBaseStatistics>(KnowledgeBaseStatistics.class) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getKnowledgeBaseStatistics");
            }

            @Override
            public KnowledgeBaseStatistics loadData() throws Exception {
                // REST API version 6 and above uses the new URL and JSON format. Lower versions
                // use the older one.
                Boolean useNewFormat = getSessionInfo().restApiVersion >= 6;
                // The trailing flags select the statistics form of the knowledge base URL.
                Uri fetchUri = buildUri("/api" + kbarticlesUrl(useNewFormat, false, true));

                RestResponse response = getLoginClient().get(fetchUri);
                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                KnowledgeBaseStatistics stats = JSONConverter.jsonToDomain(response.getJson(),
                        new KnowledgeBaseStatistics());
                return stats;
            }
        };
    }

    /**
     * This gets us a list of knowledge base article summaries.
     *
     * @param start     Initial page item.
     * @param count     Number of page items.
     * @param listener  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<KnowledgeBaseArticleSummary_Paged> getKnowledgeBaseArticleSummaries(
            final int start,
            final int count,
            final String searchDomain,
            final String searchKey,
            final String sortedField,
            final String sortOrder,
            final Boolean popularOnly,
            final INetListener<KnowledgeBaseArticleSummary_Paged> listener) {
        return new SpiceTask<KnowledgeBaseArticleSummary_Paged>(KnowledgeBaseArticleSummary_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                // Paging, search and sort values are all part of the key. popularOnly is not, so
                // popular and full lists with the same options share a key.
                return safeSpiceKey("getKnowledgeBaseArticleSummaries" +
                                            spiceOptions(start, count, searchDomain, searchKey, sortedField, sortOrder));
            }

            @Override
            public KnowledgeBaseArticleSummary_Paged loadData() throws Exception {
                Boolean useNewFormat = getSessionInfo().restApiVersion >= 6;
                Uri.Builder urib = getUriBuilder("/api" + kbarticlesUrl(useNewFormat, popularOnly, false));
                // Count, search and sort parameters are named differently for the two formats, so
                // each helper is given the format flag.
                addCountOptions(urib, start, count, useNewFormat);
                addOptions(urib, searchDomain, searchKey, useNewFormat);
                if (useNewFormat) {
                    addSortOptionsV5(urib, sortedField, sortOrder);
                } else {
                    addSortOptionsV1(urib, sortedField, sortOrder);
                }

                RestResponse response = getLoginClient().get(urib.build());

                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                KnowledgeBaseArticleSummary_Paged articles = JSONConverter.jsonPaginatedKnowledgeBaseArticleSummariesToDomain(response.getJson(),
                        useNewFormat);
                return articles;
            }
        };
    }

    /**
     * This gets us details for a specific knowledge base article.
     *
     * @param knowledgeBaseArticleId    The article ID for the message.
     * @param listener                  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<KnowledgeBaseArticle> getKnowledgeBaseArticle(final Long knowledgeBaseArticleId,
                                                                   final INetListener<KnowledgeBaseArticle> listener) {
        return new SpiceTask<KnowledgeBaseArticle>(KnowledgeBaseArticle.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getKnowledgeBaseArticle&knowledgeBaseArticleId=" + knowledgeBaseArticleId);
            }

            @Override
            public KnowledgeBaseArticle loadData() throws Exception {
                Boolean useNewFormat = getSessionInfo().restApiVersion >= 6;
                Uri.Builder urib = getUriBuilder("/api" + kbarticleUrl(useNewFormat) + "/" + String.valueOf(knowledgeBaseArticleId));
                if (useNewFormat) {
                    // The shaping parameter is only understood by the new format and is never sent
                    // to older servers.
                    urib.appendQueryParameter("shaping", "advisory all");
                }

                RestResponse response = getLoginClient().get(urib.build());
                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                // The converter is told the format, because field layouts differ between API
                // versions.
                KnowledgeBaseArticle kbArticle = JSONConverter.jsonToDomain(response.getJson(),
                        new KnowledgeBaseArticle(),
                        useNewFormat);
                return kbArticle;
            }
        };
    }

    /**
     * This gets details for a startup program you are interested in.
     *
     * @param machineStartupProgramId   The ID of the startup program you are interested in.
     * @param listener                  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<StartupProgram> getMachineStartupProgramDetail(final Long machineStartupProgramId,
                                                                    final INetListener<StartupProgram> listener) {
        return new SpiceTask<StartupProgram>(StartupProgram.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineStartupProgramDetail&startupProgramId=" + machineStartupProgramId);
            }

            @Override
            protected StartupProgram loadData() throws Exception {
                Uri fetchUri = buildUri("/api/machine/startup/" + String.valueOf(machineStartupProgramId));
                RestResponse response = getLoginClient().get(fetchUri);
                // These machine endpoints return a JSON array even for a single item.
                if (response.getHttpResponseCode() != 200 || response.getJsonArray() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                // Only the first element is used. An empty array makes getJSONObject(0) throw a
                // JSONException, which fails the task.
                StartupProgram program = JSONConverter.jsonToDomain(response.getJsonArray().getJSONObject(0), new StartupProgram());
                return program;
            }
        };
    }

    /**
     * This gets details for a service you are interested in.
     *
     * @param machineServiceId  The ID of the service you are interested in.
     * @param listener          The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<Service> getMachineServiceDetail(final Long machineServiceId,
                                                      final INetListener<Service> listener) {
        return new SpiceTask<Service>(Service.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineRunningProcesses&serviceId=" + machineServiceId);
            }

            @Override
            protected Service loadData() throws Exception {
                Uri fetchUri = buildUri("/api/machine/service/" + String.valueOf(machineServiceId));
                RestResponse response = getLoginClient().get(fetchUri);
                if (response.getHttpResponseCode() != 200 || response.getJsonArray() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                // As with startup programs, the first array element is taken and any others are
                // ignored.
                Service service = JSONConverter.jsonToDomain(response.getJsonArray().getJSONObject(0), new Service());
                return service;
            }
        };
    }

    /**
     * This gets a list of running processes for a special machine you are interested in.
     *
     * @param machineId The ID of the machine you are interested in.
     * @param listener  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<NamedEntity_Paged> getMachineRunningProcesses(final Long machineId, final INetListener<NamedEntity_Paged> listener) {
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineRunningProcesses&machineId=" + machineId);
            }

            @Override
            protected NamedEntity_Paged loadData() throws Exception {
                Uri fetchUri = buildUri("/api/machine/" + String.valueOf(machineId) + "/processes");
                RestResponse response = getLoginClient().get(fetchUri);
                if (response.getHttpResponseCode() != 200 || response.getJsonArray() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                // Each process is reduced to a named entity titled by its DISPLAY_NAME field.
                List<NamedEntity> processes = JSONConverter.jsonToListOfTitledEntities(response.getJsonArray(), "DISPLAY_NAME");
                // Processes come back in one response and are reported as a single page starting
                // at 0.
                NamedEntity_Paged result = new NamedEntity_Paged();
                result.result = processes;
                result.start = 0;
                result.totalCount = processes.size();
                return result;
            }
        };
    }

    /**
     * This gets details for a running process you are interested in.
     *
     * @param runningProcessId  The ID of the process you are interested in.
     * @param listener          The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<RunningProcess> getMachineRunningProcessDetail(final Long runningProcessId,
                                                                    final INetListener<RunningProcess> listener) {
        return new SpiceTask<RunningProcess>(RunningProcess.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineRunningProcessDetail&processId=" + runningProcessId);
            }

            @Override
            protected RunningProcess loadData() throws Exception {
                Uri fetchUri = buildUri("/api/machine/process/" +String.valueOf(runningProcessId));
                RestResponse response = getLoginClient().get(fetchUri);
                if (response.getHttpResponseCode() != 200 || response.getJsonArray() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                // The first array element is used. An empty array throws instead of returning a
                // process.
                RunningProcess process = JSONConverter.jsonToDomain(response.getJsonArray().getJSONObject(0), new RunningProcess());
                return process;
            }
        };
    }

    /**
     * This tries to change the notes for a given inventoried machine.
     *
     * @param machineId The ID of the machine you want to change.
     * @param notes     The notes we want to put on the machine.
     * @param listener  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<Boolean> putMachineNotes(final Long machineId, final String notes, final INetListener<Boolean> listener) {
        return new SpiceTask<Boolean>(Boolean.class, listener) {
            @Override
            public String getSpiceKey() {
                // The notes text is part of the key, so different notes for the same machine are
                // separate requests.
                return safeSpiceKey("putMachineNotes&machineId=" + machineId + "&notes=" + notes);
            }

            @Override
            protected Boolean loadData() throws Exception {
                JSONObject json = new JSONObject();
                // The body is a single JSON object with the notes under "NOTES". A null value for
                // notes removes the key from the object.
                json.put("NOTES", notes);

                Uri fetchUri = buildUri("/api/machine/" + String.valueOf(machineId) + "/changeNotes");
                RestResponse response = getLoginClient().put(fetchUri, json);
                // Only status 200 counts as success, and the response body is not read.
                if (response.getHttpResponseCode() != 200) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                // True is the only value ever returned. Every failure surfaces as an exception.
                return true;
            }
        };
    }
}
