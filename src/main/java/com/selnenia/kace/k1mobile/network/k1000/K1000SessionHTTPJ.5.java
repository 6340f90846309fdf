package com.selnenia.kace.k1mobile.network.k1000;

import android.net.Uri;
import android.text.TextUtils;
import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.domain.AssociatedFile_Paged;
import com.selnenia.kace.k1mobile.domain.GlobalSearchInformation;
import com.selnenia.kace.k1mobile.domain.License_Paged;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.domain.ManagedInstall;
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary;
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary_Paged;
import com.selnenia.kace.k1mobile.domain.Software;
import com.selnenia.kace.k1mobile.domain.SoftwareSummary_Paged;
import com.selnenia.kace.k1mobile.domain.TicketAttachmentSummary;
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class K1000SessionHTTPJ extends SessionImpl implements K1000.Session {
    @Override
    /**
     * Gets a list of software summaries.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param searchQuery The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get the list of software summaries. Returns paginated result.
     */
    public SpiceTask<SoftwareSummary_Paged> getSoftwareSummaries(final int start,
                                                                 final int count,
                                                                 final String searchDomain,
                                                                 final String searchQuery,
                                                                 final String sortBy,
                                                                 final String sortDir,
                                                                 INetListener<SoftwareSummary_Paged> listener) {
        return new SpiceTask<SoftwareSummary_Paged>(SoftwareSummary_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                // The key includes every paging, search and sort argument, so each distinct page
                // or query is cached separately.
                return safeSpiceKey("getSoftwareSummaries" + spiceOptions(start, count, searchDomain,
                        searchQuery, sortBy, sortDir));
            }

            @Override
            public SoftwareSummary_Paged loadData() throws Exception {
                final Uri.Builder serviceUrl = getUriBuilder("/api/software");
                // Count, search and sort parameters are all appended to the same builder before
                // build() is called.
                addCountOptions(serviceUrl, start, count);
                addOptions(serviceUrl, searchDomain, searchQuery);
                addSortOptionsV1(serviceUrl, sortBy, sortDir);

                RestResponse response = getLoginClient().get(serviceUrl.build());
                // Success requires both HTTP 200 and a JSON object body. Any other response is
                // turned into a SpiceException carrying the composed error message.
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedSoftwareSummariesToDomain(response.getJson());
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of software summaries for a given machine.
     * @param machineId The machine identification for which to retrieve software.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param searchQuery The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get the list of software summaries. Returns paginated result.
     */
    public SpiceTask<SoftwareSummary_Paged> getSoftwareSummariesForMachine(final Long machineId,
                                                                           final int start,
                                                                           final int count,
                                                                           final String searchDomain,
                                                                           final String searchQuery,
                                                                           final String sortBy,
                                                                           final String sortDir,
                                                                           INetListener<SoftwareSummary_Paged> listener) {
        return new SpiceTask<SoftwareSummary_Paged>(SoftwareSummary_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                // The machine id is part of the key, so results for different machines are never
                // shared.
                return safeSpiceKey("getSoftwareSummariesForMachine&machineId=" + String.valueOf(machineId)
                        + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
            }

            @Override
            public SoftwareSummary_Paged loadData() throws Exception {
                final Uri.Builder serviceUrl = getUriBuilder("/api/machine/" + String.valueOf(machineId) + "/software");
                addCountOptions(serviceUrl, start, count);
                addOptions(serviceUrl, searchDomain, searchQuery);
                addSortOptionsV1(serviceUrl, sortBy, sortDir);

                RestResponse response = getLoginClient().get(serviceUrl.build());
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedSoftwareSummariesToDomain(response.getJson());
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets software details.
     * @param softwareId The software identification to retrieve information for.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get the software information.
     */
    public SpiceTask<Software> getSoftware(final Long softwareId, INetListener<Software> listener) {
        return new SpiceTask<Software>(Software.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getSoftware&softwareId=" + String.valueOf(softwareId));
            }

            @Override
            protected Software loadData() throws Exception {
                final Uri serviceUrl = buildUri("/api/software/" + String.valueOf(softwareId));
                RestResponse response = getLoginClient().get(serviceUrl);
                // A 200 response without a JSON object body is treated as an error, as is any
                // other status.
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null)
                    return JSONConverter.jsonToDomain(response.getJson(), new Software());

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Updates a software.
     * @param software The software details to update.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to update a software.
     */
    public SpiceTask<Boolean> putSoftware(final Software software, INetListener<Boolean> listener) {
        return new SpiceTask<Boolean>(Boolean.class, listener) {

            @Override
            public String getSpiceKey() {
                // The key uses the Software object's string form, so caching depends on how that
                // class implements toString().
                return safeSpiceKey("putSoftware&software=" + String.valueOf(software));
            }

            @Override
            protected Boolean loadData() {
                // Nothing is sent to the server; always reports success.
                return true;
            }
        };
    }
    @Override
    /**
     * Gets compatible operating systems for a given software.
     * @param softwareId The software identification for which to retrieve compatible operating system information.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get a list of operating systems that this software may be installed on.
     */
    public SpiceTask<NamedEntity_Paged> getSoftwareOperatingSystems(final Long softwareId,
                                                                    INetListener<NamedEntity_Paged> listener) {
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getSoftwareOperatingSystems&softwareId=" + String.valueOf(softwareId));
            }

            @Override
            protected NamedEntity_Paged loadData() throws Exception {
                final Uri serviceUrl = buildUri("/api/software/" + String.valueOf(softwareId) + "/operatingsystems");
                RestResponse response = getLoginClient().get(serviceUrl);
                // This endpoint returns a JSON array rather than an object, so getJsonArray() is
                // checked instead of getJson(). Entries are titled by their "NAME" field.
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedToListOfTitledEntities(response.getJsonArray(), "NAME");
                }
                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of associated files for a given software.
     * @param softwareId The software identification for which to retrieve the associated files.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get a list of associated files for this software.
     */
    public SpiceTask<AssociatedFile_Paged> getSoftwareAssociatedFiles(final Long softwareId,
                                                                      INetListener<AssociatedFile_Paged> listener) {
        return new SpiceTask<AssociatedFile_Paged>(AssociatedFile_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getSoftwareAssociatedFiles&softwareId=" + String.valueOf(softwareId));
            }

            @Override
            protected AssociatedFile_Paged loadData() throws Exception {
                final Uri serviceUrl = buildUri("/api/software/" + String.valueOf(softwareId) + "/associatedfiles");
                RestResponse response = getLoginClient().get(serviceUrl);
                // Like the operating systems call, this expects a JSON array body.
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedToListOfAssociatedFiles(response.getJsonArray());
                }
                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of licenses for a given software.
     * @param softwareId The software identification for which to retrieve the associated records.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get a list of licenses for this software.
     */
    public SpiceTask<License_Paged> getSoftwareLicenses(final Long softwareId,
                                                        INetListener<License_Paged> listener) {
        return new SpiceTask<License_Paged>(License_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getSoftwareLicenses&softwareId=" + String.valueOf(softwareId));
            }

            @Override
            protected License_Paged loadData() throws Exception {
                final Uri serviceUrl = buildUri("/api/software/" + String.valueOf(softwareId) + "/licenses");
                RestResponse response = getLoginClient().get(serviceUrl);
                // A non-200 status or a non-array body raises a SpiceException.
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedToListOfLicenses(response.getJsonArray());
                }
                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets the details of a managed install.
     * @param managedInstallId The managed install identification.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get the managed install.
     */
    public SpiceTask<ManagedInstall> getManagedInstall(final Long managedInstallId, INetListener<ManagedInstall> listener) {
        DebugLog.v("getManagedInstall called, managedInstallId = " + managedInstallId);
        return new SpiceTask<ManagedInstall>(ManagedInstall.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getManagedInstall&managedInstallId=" + String.valueOf(managedInstallId));
            }

            @Override
            public ManagedInstall loadData() throws Exception {
                final Uri serviceUrl = buildUri("/api/mi/" + String.valueOf(managedInstallId));

                RestResponse response = getLoginClient().get(serviceUrl);
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    return JSONConverter.jsonToDomain(response.getJson(), new ManagedInstall());
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of managed install summaries.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param searchQuery The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get managed install summaries. Returns paginated result.
     */
    public SpiceTask<ManagedInstallSummary_Paged> getManagedInstallSummaries(final int start,
                                                                             final int count,
                                                                             final String searchDomain,
                                                                             final String searchQuery,
                                                                             final String sortBy,
                                                                             final String sortDir,
                                                                             INetListener<ManagedInstallSummary_Paged> listener) {
        return new SpiceTask<ManagedInstallSummary_Paged>(ManagedInstallSummary_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getManagedInstallSummaries" + spiceOptions(start, count, searchDomain,
                        searchQuery, sortBy, sortDir));
            }

            @Override
            public ManagedInstallSummary_Paged loadData() throws Exception {
                final Uri.Builder serviceURL = getUriBuilder("/api/mi");
                addCountOptions(serviceURL, start, count);
                addOptions(serviceURL, searchDomain, searchQuery);
                addSortOptionsV1(serviceURL, sortBy, sortDir);

                RestResponse response = getLoginClient().get(serviceURL.build());
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedManagedInstallationsToDomain(response.getJson());
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of compatible managed installs for this OS.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param osName The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get compatible managed install summaries. Returns paginated result.
     */
    public SpiceTask<ManagedInstallSummary_Paged> getCompatibleManagedInstallSummaries(final int start,
                                                                                       final int count,
                                                                                       final String searchDomain,
                                                                                       final String osName,
                                                                                       final String sortBy,
                                                                                       final String sortDir,
                                                                                       INetListener<ManagedInstallSummary_Paged> listener) {
        DebugLog.v("getCompatibleManagedInstallSummaries called, osName = " + osName);
        return new SpiceTask<ManagedInstallSummary_Paged>(ManagedInstallSummary_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                // osName takes the search query slot in the key, so different OS names get
                // separate cache entries.
                return safeSpiceKey("getCompatibleManagedInstallSummaries" + spiceOptions(start, count, searchDomain,
                        osName, sortBy, sortDir));
            }

            @Override
            public ManagedInstallSummary_Paged loadData() throws Exception {
                final Uri.Builder serviceURL = getUriBuilder("/api/mi");
                addCountOptions(serviceURL, start, count);
                // The OS name is sent as the search value with the fixed domain "os_name". The
                // searchDomain argument only affects the cache key.
                addOptions(serviceURL, "os_name", osName);
                addSortOptionsV1(serviceURL, sortBy, sortDir);

                RestResponse response = getLoginClient().get(serviceURL.build());
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    ManagedInstallSummary_Paged result =
                            JSONConverter.jsonPaginatedManagedInstallationsToDomain(response.getJson());
                    // Keep one item per id
                    if (result.result != null && result.result.size() > 0) {
                        // Duplicate ids can come back from the server; the map keeps only the last
                        // summary seen for each id. A HashMap does not keep the server's sort
                        // order, so the order requested through sortBy and sortDir is not
                        // preserved after this step.
                        HashMap<Long, ManagedInstallSummary> miMap = new HashMap<>();
                        for (ManagedInstallSummary mi : result.result) {
                            miMap.put(mi.id, mi);
                        }
                        result.result = new ArrayList<>(miMap.values());
                        // The total count is reset to the number of unique items on this page
                        // only. With 25 rows holding 20 distinct ids, totalCount becomes 20 even
                        // if the server reported more matches across all pages, so paging from
                        // this count stops after the first page.
                        result.totalCount = result.result.size();
                    }
                    return result;
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Searches the server for the given query.
     * @param query The text to search for.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get the search results.
     */
    public SpiceTask<GlobalSearchInformation> globalSearch(final String query,
                                                           INetListener<GlobalSearchInformation> listener) {
        return new SpiceTask<GlobalSearchInformation>(GlobalSearchInformation.class, listener) {
            @Override
            public String getSpiceKey() {
                // The raw query text goes into the key, so each distinct search is cached on its
                // own.
                return safeSpiceKey("globalSearch&query=" + query);
            }

            @Override
            public GlobalSearchInformation loadData() throws Exception {
                final Uri.Builder serviceURL = getUriBuilder("/api/search");
                // appendQueryParameter encodes the query text, so spaces and symbols reach the
                // server intact.
                serviceURL.appendQueryParameter("query", query);

                RestResponse response = getLoginClient().get(serviceURL.build());
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    return JSONConverter.jsonToDomain(response.getJson(), new GlobalSearchInformation());
                }
                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of a machines for a managed install.
     * @param managedInstallId The managed install identification.
     * @param machineId The machine identification to filter by; null or -1 for no filter.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param searchQuery The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get machine summaries for a managed install. Returns paginated result.
     */
    public SpiceTask<MachineSummary_Paged> getManagedInstallMachineSummaries(
            final Long managedInstallId,
            final Long machineId,
            final int start,
            final int count,
            final String searchDomain,
            final String searchQuery,
            final String sortBy,
            final String sortDir,
            INetListener<MachineSummary_Paged> listener) {
        DebugLog.v("getManagedInstallMachineSummaries called, managedInstallId = " + managedInstallId);
        return new SpiceTask<MachineSummary_Paged>(MachineSummary_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getManagedInstallMachineSummaries&managedInstallId=" + managedInstallId + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
            }// getSpiceKey()

            @Override
            public MachineSummary_Paged loadData() throws Exception {
                final Uri.Builder serviceUrl = getUriBuilder("/api/mi/" + managedInstallId + "/machines");

                addCountOptions(serviceUrl, start, count);
                addOptions(serviceUrl, searchDomain, searchQuery);
                addSortOptionsV1(serviceUrl, sortBy, sortDir);
                // Both null and -1 mean no machine filter, so no "id" parameter is added in those
                // cases.
                if (machineId != null && machineId != -1) {
                    serviceUrl.appendQueryParameter("id", String.valueOf(machineId));
                }

                RestResponse response = getLoginClient().get(serviceUrl.build());
                // Unlike the other getters, a 200 response is converted even when getJson() is
                // null.
                if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                return JSONConverter.jsonPaginatedMachineSummariesToDomain(response.getJson(), false, null);
            }// loadData()

        };
    }// getManagedInstallMachineSummaries()
    @Override
    /**
     * Gets a list of a machines that are compatible with a managed install.
     * Servers with REST API version 7 or later are queried through the filtering endpoint,
     * older ones through the per managed install endpoint.
     * @param managedInstallId The managed install identification.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param searchQuery The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get machine summaries for a managed install. Returns paginated result.
     */
    public SpiceTask<MachineSummary_Paged> getManagedInstallCompatibleMachineSummaries(final Long managedInstallId,
                                                                                       final int start,
                                                                                       final int count,
                                                                                       final String searchDomain,
                                                                                       final String searchQuery,
                                                                                       final String sortBy,
                                                                                       final String sortDir,
                                                                                       INetListener<MachineSummary_Paged> listener) {
        DebugLog.v("getManagedInstallCompatibleMachineSummaries called, managedInstallId = " + managedInstallId);
        return new SpiceTask<MachineSummary_Paged>(MachineSummary_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getManagedInstallCompatibleMachineSummaries&managedInstallId=" + managedInstallId + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
            }// getSpiceKey()

            @Override
            public MachineSummary_Paged loadData() throws Exception {
                Boolean requiresFiltering = false;
                String query = searchQuery;
                // REST API version 7 and later use a filtering expression instead of a plain
                // search string. With managedInstallId 12 and searchQuery "lab", the query becomes
                // "mi.id eq 12,* co lab". Without a search query it is just "mi.id eq 12".
                if (getSessionInfo().restApiVersion >= 7) {
                    requiresFiltering = true;
                    ArrayList<String> filters = new ArrayList<>(2);
                    filters.add("mi.id eq " + String.valueOf(managedInstallId));
                    // An empty or null search query adds no "co" filter, so the id filter alone is
                    // sent.
                    if (searchQuery != null && !searchQuery.isEmpty()) {
                        filters.add("* co " + searchQuery);
                    }
                    query = TextUtils.join(",", filters);

                }
                // The endpoint, the query parameter name and the JSON parsing below must all
                // follow the same requiresFiltering flag. Changing one without the others sends
                // the filter to an endpoint that does not expect it or parses the wrong response
                // shape.
                String url = requiresFiltering ? "/api/managed_install/compatible_machines" :
                        "/api/mi/" + managedInstallId + "/compatibleMachines";
                final Uri.Builder serviceUrl = getUriBuilder(url);

                addCountOptions(serviceUrl, start, count);
                addOptions(serviceUrl, requiresFiltering ? "filtering" : "searchString", query);
                addSortOptionsV1(serviceUrl, sortBy, sortDir);

                RestResponse response = getLoginClient().get(serviceUrl.build());
                // Only the status is checked here, not whether the body held JSON; a 200 with no
                // JSON body is passed to the converter as is.
                if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                // On the filtering endpoint the machines are read under the "CompatibleMachines"
                // key. The older endpoint passes null so the default layout is parsed.
                return JSONConverter.jsonPaginatedMachineSummariesToDomain(
                        response.getJson(), requiresFiltering, requiresFiltering ? "CompatibleMachines" : null);
            }// loadData()

        };
    }// getManagedInstallCompatibleMachineSummaries()
    @Override
    public SpiceTask<Boolean> addMachinesToManagedInstall(final Long managedInstallId,
                                                          final Long[] machineIdList,
                                                          INetListener<Boolean> listener) {
        return new SpiceTask<Boolean>(Boolean.class, listener) {
            @Override
            public String getSpiceKey() {
                // The key lists every machine id, so the same managed install with a different
                // machine set gets a different key. A null machineIdList would throw here and in
                // loadData.
                return safeSpiceKey("addMachinesToManagedInstall&managedInstallId=" + managedInstallId +
                        "&machineIdList=" + TextUtils.join(",", machineIdList));
            }

            @Override
            public Boolean loadData() throws Exception {
                JSONObject obj = new JSONObject();
                JSONArray machineJsonArray = new JSONArray();

                // Ids are sent in the given order under the "machines" array. Duplicate ids are
                // sent as they are.
                for (Long machine : machineIdList) {
                    machineJsonArray.put(machine);
                }

                obj.put("machines", machineJsonArray);

                final Uri serviceUrl = buildUri("/api/mi/" + managedInstallId + "/addMachines");
                final RestResponse response = getLoginClient().post(serviceUrl, obj);
                // Only HTTP 200 counts as success; any other status, including other 2xx codes,
                // raises a SpiceException.
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                    return true;
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    public SpiceTask<Boolean> removeMachinesFromManagedInstall(final Long managedInstallId, final Long[] machineIdList, INetListener<Boolean> listener) {
        return new SpiceTask<Boolean>(Boolean.class, listener) {
            @Override
            public String getSpiceKey() {
                // This is built the same way as the add key, under a separate prefix, so add and
                // remove requests for the same machines never share a cache entry.
                return safeSpiceKey("removeMachinesFromManagedInstall&managedInstallId=" + managedInstallId +
                        "&machineIdList=" + TextUtils.join(",", machineIdList));
            }

            @Override
            public Boolean loadData() throws Exception {
                JSONObject obj = new JSONObject();
                JSONArray machineJsonArray = new JSONArray();

                for (Long machine : machineIdList) {
                    machineJsonArray.put(machine);
                }

                obj.put("machines", machineJsonArray);

                final Uri serviceUrl = buildUri("/api/mi/" + managedInstallId + "/removeMachines");
                final RestResponse response = getLoginClient().post(serviceUrl, obj);
                // Only HTTP 200 counts as success here, as for the add request.
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                    return true;
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets the URL for the preview of the attachment.
     * @note Only pictures (or files without extension) get a preview URL.
     * @param attachment The attachment for which to retrieve the URL.
     * @return The URL for the attachment or an empty string.
     */
    public String getAttachmentUrl(TicketAttachmentSummary attachment) {
        // Extensions are compared case-insensitively, so "PNG" qualifies. A null extension,
        // meaning no extension, also gets a preview URL.
        String extension = Utilities.getFileExtension(attachment.name);
        if ((extension == null) ||
                (extension.equalsIgnoreCase("jpg")) ||
                (extension.equalsIgnoreCase("jpeg")) ||
                (extension.equalsIgnoreCase("gif")) ||
                (extension.equalsIgnoreCase("png"))) {
            // Preview URL of the attachment
            final Uri serviceURL = buildUri("/api" + attachmentUrl() + "/preview/" + attachment.id);
            return serviceURL.toString();
        }

        // Callers must treat an empty string as "no preview available" rather than as a URL.
        return "";
    }
}
