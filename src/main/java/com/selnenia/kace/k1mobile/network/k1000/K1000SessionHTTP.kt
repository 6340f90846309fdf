/*
 * Runs the session's network operations against a service-desk REST API. Each public operation
 * returns a SpiceTask whose getSpiceKey gives its key and whose loadData does the blocking HTTP
 * work through the shared loginClient. Most loads branch on sessionInfo.restApiVersion: the silex
 * flag picks newer URLs, shaping and filtering options and FromJSON builders, while older servers
 * get the older query parameters and JSONConverter mappings. Most paths turn a non-200 reply into
 * a SpiceException built by composeErrorMessage. finishLogin updates the two-factor counters that
 * the two getters read, and getEnumerations fills the mEnumerations cache per queue.
 */
package com.selnenia.kace.k1mobile.network.k1000

import android.net.Uri
import android.text.TextUtils
import com.selnenia.kace.common.event.listeners.INetListener
import com.selnenia.kace.common.network.rest.MultiFormDataInterface
import com.selnenia.kace.common.network.rest.RestResponse
import com.selnenia.kace.common.network.ssl.SSLCertificate
import com.selnenia.kace.common.task.SpiceTask
import com.selnenia.kace.common.utilities.AttachmentManager
import com.selnenia.kace.common.utilities.KotlinUtils
import com.selnenia.kace.k1mobile.K1MobileApplication
import com.selnenia.kace.k1mobile.domain.Enumerations
import com.selnenia.kace.k1mobile.domain.SessionInformation
import com.selnenia.kace.k1mobile.domain.Ticket
import com.selnenia.kace.k1mobile.domain.TicketSummary
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged
import com.selnenia.kace.k1mobile.domain.User
import com.selnenia.kace.k1mobile.domain.User_Paged
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter
import com.octo.android.robospice.persistence.exception.SpiceException
import java.net.HttpURLConnection
import org.json.JSONArray
import org.json.JSONObject

/**
 * Takes loginClient, sessionInfo, the URL helpers and the two-factor state from K1000SessionHTTPJ,
 * and declares no fields of its own.
 */
class K1000SessionHTTP : K1000SessionHTTPJ {

  /**
   * Every connection setting goes to the parent unchanged; trust may be null.
   */
  constructor(
      ssl: Boolean,
      server: String,
      user: String,
      password: String,
      trust: Set<SSLCertificate.Trust>?) :
      super(ssl, server, user, password, trust)

  /**
   * Counts verification attempts made by finishLogin. The counter rises before each verify request
   * is sent, so a request that then fails still counts.
   */
  override fun getTwoFARetries(): Int {
    return twoFARetries
  }

  /**
   * Set to true only by the verify step of finishLogin, after that step's reply was 200 with a
   * JSON body.
   */
  override fun getIsTwoFASatisfied(): Boolean {
    return twoFASatisfied
  }

  /**
   * Checks that the stored session still works by making one small authenticated read. It returns
   * the existing sessionInfo object unchanged, not anything parsed from the reply.
   */
  override fun validateSession(listener: INetListener<SessionInformation>): SpiceTask<SessionInformation> {
    // loginClient is read once, when the task is built, so the load uses that client even if the
    // property changes before the task runs.
    val client = loginClient
    return object : SpiceTask<SessionInformation>(SessionInformation::class.java, listener) {
      override fun getSpiceKey(): String {
        // The key varies only with the server, so repeat validations against one server share a
        // key.
        return safeSpiceKey("validateSession&server=" + sessionInfo.server)
      }

      override fun loadData(): SessionInformation {
        val info = sessionInfo
        val res: RestResponse
        // Version 5 and above has the current-user endpoint; older servers are instead asked for a
        // user listing limited to one row, which keeps the reply small.
        if (sessionInfo.restApiVersion >= 5) {
          res = client.get(buildUri("/api/users/me"))
        } else {
          val uri = getUriBuilder("/api/users")
              .appendQueryParameter("paging", "limit 1 offset 0")
              .build()
          res = client.get(uri, null)
        }
        // Only the status and the presence of JSON are checked; the body is never parsed.
        if (res.httpResponseCode != HttpURLConnection.HTTP_OK || res.json == null) {
          throw SpiceException(composeErrorMessage(res))
        }
        return info
      }
    }
  }

  /**
   * Completes a login through four ordered steps. A step's request runs only if its condition
   * holds at that moment, and the first failing reply throws and skips the remaining steps.
   */
  override fun finishLogin(
      twoFACode: String?,
      skipTwoFA: Boolean?,
      listener: INetListener<SessionInformation>): SpiceTask<SessionInformation> {
    val client = loginClient
    return object : SpiceTask<SessionInformation>(SessionInformation::class.java, listener) {
      override fun getSpiceKey(): String {
        return safeSpiceKey("finishLogin&server=" + sessionInfo.server)
      }

      override fun loadData(): SessionInformation {
        val info = sessionInfo
        // skipConfiguration defaults to false when skipTwoFA is null, and currentCode is sent only
        // when a code was given.
        val data: MutableMap<String, Any> = mutableMapOf("skipConfiguration" to (skipTwoFA ?: false))
        if (twoFACode != null) {
          data["currentCode"] = twoFACode
        }
        // Each step: request, whether to run it, and how to handle its JSON
        val steps: List<Triple<() -> RestResponse, () -> Boolean, (JSONObject) -> Unit>> =
            listOf(
                // Verify the 2FA code
                Triple(
                    {
                      // The increment sits inside the request lambda, so it happens only when the
                      // verify step actually runs, that is, when info.twoFARequired is true.
                      twoFARetries++
                      client.post(
                          buildUri("/ams/shared/api/security/verify_2factor"),
                          JSONObject(data),
                      )
                    },
                    { info.twoFARequired },
                    { _ -> twoFASatisfied = true },
                ),
                // Fetch user info
                Triple(
                    { client.get(buildUri("/api/users/me")) },
                    { true },
                    { json ->
                      info.setUserInformation(json)
                      // Runs after setUserInformation, so needsOrg reflects the user data just
                      // fetched.
                      K1MobileApplication.setLastServerNeedsOrg(info.needsOrg)
                    },
                ),
                // Fetch application ID for auto upgrade
                Triple(
                    {
                      // Follows redirects from a fixed external HTTPS address. Like every step, a
                      // non-200 reply here aborts the whole login. AppID falls back to the app's
                      // own package name when the key is missing.
                      client.getFollowingRedirects(
                          Uri.parse(
                              buildUrlString(
                                  "https",
                                  "go.vendor.example",
                                  "/to/android-update-data",
                              )),
                          null,
                      )
                    },
                    { true },
                    { json ->
                      K1MobileApplication.setUpgradeApplicationID(
                          json.optString("AppID", "com.selnenia.kace.k1mobile"))
                    },
                ),
                // Fetch user ID
                Triple(
                    {
                      // This step runs only when the user ID is null or 0 after the user-info
                      // step, and searches by user name with a one-row page.
                      val uri =
                          getUriBuilder("/api/users")
                              .appendQueryParameter("searchString", (info.user as User).name)
                              .appendQueryParameter("paging", "limit 1 offset 0")
                              .build()
                      client.get(uri, null)
                    },
                    { (info.user?.id ?: 0L) == 0L },
                    { json ->
                      val paged = JSONConverter.jsonPaginatedUsersToDomain(json)
                      // Fields are copied only when exactly one user matched; zero or several
                      // matches leave the user as it was, without an error.
                      if (paged.result != null && paged.result.size == 1) {
                        val u = paged.result[0]
                        info.user.id = u.id
                        info.user.email = u.email
                        info.user.fullName = u.fullName
                      }
                    },
                ),
            )
        // Steps run in list order, and the order matters: the user-ID step's condition reads
        // info.user, which the user-info step sets just before.
        steps.forEach { (req, cond, parse) ->
          if (cond()) {
            val res: RestResponse = req()
            // Each step needs a 200 reply with a JSON body before its handler sees the JSON.
            if (res.httpResponseCode != HttpURLConnection.HTTP_OK || res.json == null) {
              throw SpiceException(composeErrorMessage(res))
            }
            parse(res.json)
          }
        }
        // The same sessionInfo object is returned, now changed in place by the step handlers.
        return info
      }
    }
  }

  /**
   * See if the currently logged in user has owner privileges on a queue.
   *
   * @param queueID The queue ID to check
   * @return true if the logged in user has ownership on the queue
   */
  private fun hasQueueOwnerPrivileges(queueID: Long): Boolean {
    // Asks for owned queues filtered down to this one ID; a non-empty Queues array means the user
    // owns it.
    val builder = getUriBuilder("/api/service_desk/queues")
    addOptions(builder, "filterOptions", "owned_queues")
    addOptions(builder, "filtering", "id eq $queueID")
    val RestResponse = loginClient.get(builder.build())
    // A failed request, a missing body or an empty array all give false rather than an error.
    if (RestResponse.httpResponseCode == HttpURLConnection.HTTP_OK && RestResponse.json != null) {
      val tickets: JSONArray? = RestResponse.json.optJSONArray("Queues")
      if (tickets != null && tickets.length() > 0) {
        return true
      }
    }
    return false
  }

  override fun getTicket(ticketId: Long, listener: INetListener<Ticket>): SpiceTask<Ticket> {
    return object : SpiceTask<Ticket>(Ticket::class.java, listener) {
      override fun getSpiceKey(): String {
        return safeSpiceKey("getTicket&ticketId=$ticketId")
      }

      override fun loadData(): Ticket {
        // Version 8 or above selects the newer API for this load.
        val silex: Boolean = sessionInfo.restApiVersion >= 8
        val builder = getUriBuilder("/api" + ticketUrl(silex) + "/" + ticketId)
        if (silex) {
          // Lists the ticket and each related object to embed in one reply, so no further fetches
          // are needed for them; this is sent only to newer servers.
          addOptions(
              builder,
              "shaping",
              "hd_ticket all,status limited,owner limited,submitter limited,priority limited,category limited,impact limited,related_tickets limited,referring_tickets limited,machine limited,asset limited",
              silex,
          )
        }
        val RestResponse = loginClient.get(builder.build())
        // Parsing, error checking and, for newer servers, the ownership check all happen in
        // unpackTicket.
        return unpackTicket(RestResponse, silex)
      }
    }
  }

  override fun getTicketTemplate(
      queueId: Long?,
      listener: INetListener<Ticket>
  ): SpiceTask<Ticket> {
    return object : SpiceTask<Ticket>(Ticket::class.java, listener) {
      override fun getSpiceKey(): String {
        return safeSpiceKey("getTicketTemplate&queueId=$queueId")
      }

      /**
       * Asks the queue for a ticket template; the reply is parsed exactly like a fetched ticket.
       */
      override fun loadData(): Ticket? {
        val silex: Boolean = sessionInfo.restApiVersion >= 8
        val RestResponse =
            loginClient.get(buildUri("/api" + queueUrl(silex) + "/" + queueId + "/ticket_template"))
        return unpackTicket(RestResponse, silex)
      }
    }
  }

  /**
   * Shared by getTicket, getTicketTemplate and cloneTicket. It checks the reply first, then builds
   * the Ticket by the newer or the older route.
   */
  private fun unpackTicket(RestResponse: RestResponse, silex: Boolean): Ticket {
    if (RestResponse.httpResponseCode != HttpURLConnection.HTTP_OK || RestResponse.json == null) {
      throw SpiceException(composeErrorMessage(RestResponse))
    }
    if (silex) {
      // Newer replies wrap the ticket as the single entry of Tickets. A second request then sets
      // canAdminEdit from queue ownership, so each newer load costs two round trips.
      val ticket: Ticket =
          Ticket.FromJSON(KotlinUtils.unpackSingleObject(RestResponse, "Tickets"))!!
      ticket.canAdminEdit = hasQueueOwnerPrivileges(ticket.queueId)
      return ticket
    } else {
      // Fetch summaries of the related tickets
      val related: ArrayList<TicketSummary> = slimFetchRelatedTickets(RestResponse.json)
      // The older route passes the summaries it fetched into the converter along with a new Ticket
      // to fill.
      return JSONConverter.jsonToDomain(RestResponse.json, related, Ticket())
    }
  }

  /**
   * Turns the RELATED_IDS comma list into summaries. For example, "12, 15," yields requests for 12
   * and 15, and the blank after the trailing comma is dropped. Requests run one after another;
   * failed replies are skipped without error, so the result can be shorter than the ID list. Each
   * successful reply contributes only its first summary.
   */
  private fun slimFetchRelatedTickets(json: JSONObject): ArrayList<TicketSummary> {
    // Split by comma, trim, fetch a summary for each related ticket
    val res: ArrayList<TicketSummary> =
        ArrayList(
            json.getString("RELATED_IDS")
                .split(',')
                .map { obj: String -> obj.trim() }.filter { obj: String -> obj.isNotEmpty() }
                .map { id: String ->
                  return@map getUriBuilder("/api/" + ticketsUrl(false))
                      .appendQueryParameter("ticket", id)
                      .build()
                }
                .map { uri: Uri -> loginClient.get(uri) }
                .filter { RestResponse: RestResponse -> RestResponse.httpResponseCode == HttpURLConnection.HTTP_OK && RestResponse.json != null }
                .map { RestResponse: RestResponse -> JSONConverter.jsonTicketSummariesToDomain(RestResponse.jsonArray)[0] })

    return res
  }

  override fun cloneTicket(ticketId: Long, listener: INetListener<Ticket>): SpiceTask<Ticket> {
    return object : SpiceTask<Ticket>(Ticket::class.java, listener) {
      override fun getSpiceKey(): String {
        return safeSpiceKey("cloneTicket&ticketId=$ticketId")
      }

      /**
       * Requests the clone endpoint of an existing ticket and parses the reply as a ticket.
       */
      override fun loadData(): Ticket {
        val silex: Boolean = sessionInfo.restApiVersion >= 8
        val RestResponse =
            loginClient.get(buildUri("/api" + ticketsUrl(silex) + "/" + ticketId + "/clone"))
        return unpackTicket(RestResponse, silex)
      }
    }
  }

  override fun createTicket(
      ticket: Ticket,
      enumerations: Enumerations,
      isOwner: Boolean,
      listener: INetListener<Long>
  ): SpiceTask<Long> {
    return object : SpiceTask<Long>(Long::class.java, listener) {
      override fun getSpiceKey(): String {
        // The key embeds the ticket's string form, so it changes with whatever that string
        // contains.
        return safeSpiceKey("createTicket&ticket=$ticket")
      }

      override fun loadData(): Long? {
        // The body format follows the API version: toJSONForSlim for version 8 and above,
        // JSONConverter for older servers.
        val silex: Boolean = sessionInfo.restApiVersion >= 8
        val js: JSONObject?
        val f = buildUri("/api" + ticketUrl(false))
        if (silex) {
          js = ticket.toJSONForSlim(enumerations)
        } else {
          js =
              JSONConverter.domainToJson(
                  ticket,
                  enumerations,
              )
        }
        val res: RestResponse
        // With new attachments, one multipart request carries the ticket JSON as the form field
        // ticket and each file as an INVENTORY_FILE[] part. Without attachments, the JSON is
        // posted directly.
        if (ticket.numberOfNewAttachments() > 0) {
          val formData: MultiFormDataInterface? = loginClient.postMultiformData(f)
          formData!!.addFormField("ticket", js.toString())
          val newAttachments: List<AttachmentManager.FileAttachment>? = ticket.newAttachments
          if (newAttachments != null) {
            for (a: AttachmentManager.FileAttachment in newAttachments) {
              formData.addFile(
                  "INVENTORY_FILE[]",
                  a.filePath,
                  a.displayName,
              )
            }
          }
          // finish sends the assembled multipart request and returns its reply.
          res = formData.finish()
        } else {
          res = loginClient.post(f, js)
        }
        // Only the status is checked here; the ID is read from the reply body below.
        if (res.httpResponseCode != HttpURLConnection.HTTP_OK) {
          throw SpiceException(composeErrorMessage(res))
        }
        // The new ticket ID comes back either as "ID" or as the first entry of "IDs"
        val idReturn: Long = res.json.optLong("ID", 0)
        val ids: JSONArray? = res.json.optJSONArray("IDs")
        val idsReturn: Long = ids?.optLong(0, 0) ?: 0
        // For example, a reply with ID 42 yields 42, a reply with IDs holding 57 first yields 57,
        // and a reply with neither yields 0.
        return if (idReturn > 0) idReturn else idsReturn
      }
    }
  }

  override fun getEnumerations(
      queueId: Long?,
      listener: INetListener<Enumerations>
  ): SpiceTask<Enumerations> {
    return object : SpiceTask<Enumerations>(Enumerations::class.java, listener) {
      override fun getSpiceKey(): String {
        return safeSpiceKey("getEnumerations&queueId=$queueId")
      }

      /**
       * Results are cached per queue ID in mEnumerations. A cached entry returns at once without
       * any request.
       */
      override fun loadData(): Enumerations {
        if (mEnumerations.containsKey(queueId)) {
          return mEnumerations.get(queueId)!!
        }

        // The three-request route is used only for API versions above 8.
        val silex: Boolean = sessionInfo.restApiVersion > 8
        // Each step is a path plus query parameters. Newer servers need the queue with its
        // statuses, priorities, impacts and categories, then the queue's field list, then the
        // status maps; older servers need only the status maps.
        val steps: List<Pair<String, Map<String, String>>> =
            if (silex)
                listOf(
                    Pair(
                        "/api/service_desk/queues/$queueId",
                        mapOf(
                            "shaping" to
                                "hd_queue all,statuses all,priorities all,impacts all,categories all"),
                    ),
                    Pair(
                        "/api/service_desk/queues/$queueId/fields",
                        emptyMap(),
                    ),
                    Pair(
                        "/api" +
                            queueUrl(false) +
                            "/" +
                            queueId +
                            "/status_maps",
                        emptyMap(),
                    ))
            else
                listOf(
                    Pair(
                        "/api" +
                            queueUrl(false) +
                            "/" +
                            queueId +
                            "/status_maps",
                        emptyMap(),
                    ))
        // Every request is made, in step order, before any reply is checked; each step's
        // parameters are appended in the map's insertion order.
        val responses: List<RestResponse> =
            steps.map { (url, args): Pair<String, Map<String, String>> ->
              getUriBuilder(url).also { builder ->
                args.keys.forEach { key: String ->
                  builder
                      .appendQueryParameter(key, args[key])
                }
              }.build()
            }
                .map { uri: Uri -> loginClient.get(uri) }
        // If several requests failed, only the first failure is reported.
        val failures: List<RestResponse> =
            responses.filter { res: RestResponse -> res.httpResponseCode != HttpURLConnection.HTTP_OK }
        if (failures.size > 0) {
          throw SpiceException(composeErrorMessage(failures.first()))
        }
        // Build the enumerations from the responses
        val result: Enumerations = if (silex) {
          // The destructuring relies on responses keeping step order: queue, then fields, then
          // status maps.
          val (queue: RestResponse, fields: RestResponse, status_style_maps: RestResponse) =
              responses
          Enumerations.FromJSON(
              queue.json.getJSONArray("Queues").getJSONObject(0),
              fields.json.getJSONArray("Fields"),
              status_style_maps.json.getJSONArray("fields"))
        } else {
          JSONConverter.jsonToDomain(
              responses.first().json,
              Enumerations())
        }
        // Only successful builds reach the cache, so a failed load is retried on the next call.
        mEnumerations.put(queueId, result)
        return result
      }
    }
  }

  override fun editTicket(
      ticket: Ticket,
      enumerations: Enumerations,
      isOwner: Boolean,
      listener: INetListener<Boolean>
  ): SpiceTask<Boolean> {
    return object : SpiceTask<Boolean>(Boolean::class.java, listener) {
      override fun getSpiceKey(): String {
        return safeSpiceKey("editTicket&ticket=$ticket")
      }

      override fun loadData(): Boolean? {
        val silex: Boolean = sessionInfo.restApiVersion >= 8
        // Edits go to the same ticket path with the ticket's ID appended.
        val f: Uri = buildUri("/api" + ticketUrl(false) + "/" + ticket.id)
        val js: JSONObject?
        if (silex) {
          js = ticket.toJSONForSlim(enumerations)
        } else {
          js =
              JSONConverter.domainToJson(
                  ticket,
                  enumerations,
              )
        }
        val res: RestResponse
        // Attachments are sent the same way as in createTicket, as one multipart request.
        if (ticket.numberOfNewAttachments() > 0) {
          val formData: MultiFormDataInterface? = loginClient.postMultiformData(f)
          formData!!.addFormField("ticket", js.toString())
          val newAttachments: List<AttachmentManager.FileAttachment>? = ticket.newAttachments
          if (newAttachments != null) {
            for (a: AttachmentManager.FileAttachment in newAttachments) {
              formData.addFile(
                  "INVENTORY_FILE[]",
                  a.filePath,
                  a.displayName,
              )
            }
          }
          res = formData.finish()
        } else {
          // REST API version 1 edits via PUT
          val backPort: Int =
              K1000.getSession()?.getSessionInfo()?.restApiVersion ?: 1
          if (backPort == 1) {
            res =
                loginClient.put(
                    f,
                    js,
                )
          } else {
            res =
                loginClient.post(
                    f,
                    js,
                )
          }
        }
        if (res.httpResponseCode != HttpURLConnection.HTTP_OK) {
          throw SpiceException(composeErrorMessage(res))
        }
        // We may be editing with owner privileges; see if we need to update
        // the owners only setting of the changes
        val settings: Map<Long, Boolean>? = ticket.updateOwnersOnlyChangeSettings
        // Runs only on newer servers with a non-empty map. Each entry sends one PUT keyed by
        // change type; for example, an entry 7 to true sets owners_only to 1 at .../changes/7. The
        // main edit is already saved by then, so a failure here throws after a partial update.
        if (silex && settings != null && !settings.isEmpty()) {
          settings.entries.forEach { (type: Long, owners: Boolean) ->
            val uri: Uri =
                buildUri("/api/service_desk/tickets/" + ticket.id + "/changes/" + type)
            val changeObject: JSONObject =
                JSONObject(
                    mapOf(
                        "owners_only" to if (owners) 1 else 0,
                    ))
            val changeRes: RestResponse =
                loginClient.put(
                    uri,
                    JSONObject(mapOf("Changes" to (arrayOf(changeObject)))),
                )
            if (changeRes.httpResponseCode != HttpURLConnection.HTTP_OK) {
              throw SpiceException(
                  composeErrorMessage(changeRes),
              )
            }
          }
        }
        return true
      }
    }
  }

  // Common function to drive the paged API call; handles old and new versions
  private fun baseTicketSummaryFetch(
      silex: Boolean,
      queueId: Long?,
      ticketStatus: Int,
      start: Int,
      count: Int,
      searchDomain: String,
      searchQuery: String?,
      sortBy: String,
      sortDir: String
  ): RestResponse {
    // Builds one GET shared by getTicketSummaries and getTicketSummaryIDs; the caller checks the
    // reply.
    val builder: Uri.Builder = getUriBuilder("/api" + ticketsUrl(silex))
    addCountOptions(builder, start, count, silex)
    if (silex) {
      // Filters are joined with commas into one filtering option, in this order: queue, search,
      // status. A null or non-positive queue ID adds no queue filter, and an empty search adds
      // nothing.
      val filters: MutableList<String?> = ArrayList()
      if (queueId != null && queueId > 0) {
        filters.add("hd_queue_id eq $queueId")
      }
      if (searchQuery != null && searchQuery.length > 0) {
        filters.add(
            ticketSummarySearchFilter(
                searchDomain,
                searchQuery,
            ))
      }
      // A null result from the status mapping means no status filter is added.
      val statusFilter: String? = silexTicketStatusOptions(ticketStatus)
      if (statusFilter != null) {
        filters.add(statusFilter)
      }
      addOptions(builder, "filtering", TextUtils.join(",", filters))
      addOptions(
          builder,
          "shaping",
          "hd_ticket regular,status limited,owner limited,submitter limited,priority limited",
          silex,
      )
      addSortOptionsV5(builder, sortBy, sortDir)
    } else {
      // Older REST API search parameters
      addQueueOptions(builder, queueId)
      addCountOptions(builder, start, count)
      addOptions(builder, "searchString", searchQuery)
      addSortOptionsV1(builder, sortBy, sortDir)
      addTicketStatusOptions(builder, ticketStatus)
    }
    return loginClient.get(builder.build())
  }

  override fun getTicketSummaries(
      queueId: Long?,
      ticketStatus: Int,
      start: Int,
      count: Int,
      searchDomain: String,
      searchQuery: String?,
      sortBy: String,
      sortDir: String,
      listener: INetListener<TicketSummary_Paged>
  ): SpiceTask<TicketSummary_Paged> {
    return object :
        SpiceTask<TicketSummary_Paged>(
            TicketSummary_Paged::class.java,
            listener,
        ) {
      /**
       * The key includes every query parameter, so different pages, searches and sort orders get
       * different keys.
       */
      override fun getSpiceKey(): String {
        return safeSpiceKey(
            "getTicketSummaries" +
                "&queueId=" +
                queueId +
                "&status=" +
                ticketStatus +
                spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir))
      }

      override fun loadData(): TicketSummary_Paged? {
        val silex: Boolean = sessionInfo.restApiVersion >= 8
        val RestResponse: RestResponse =
            baseTicketSummaryFetch(
                silex,
                queueId,
                ticketStatus,
                start,
                count,
                searchDomain,
                searchQuery,
                sortBy,
                sortDir,
            )
        if (RestResponse.httpResponseCode != HttpURLConnection.HTTP_OK || RestResponse.json == null) {
          throw SpiceException(composeErrorMessage(RestResponse))
        }
        // Newer replies go through TicketSummary_Paged.FromJSON, which is given the page start;
        // older replies go through JSONConverter.
        val page: TicketSummary_Paged? =
            if (silex) TicketSummary_Paged.FromJSON(RestResponse.json, start)
            else JSONConverter.jsonPaginatedTicketSummariesToDomain(RestResponse.json)
        return page
      }
    }
  }

  override fun getTicketSummaryIDs(
      queueId: Long?,
      ticketStatus: Int,
      start: Int,
      count: Int,
      searchDomain: String,
      searchQuery: String?,
      sortBy: String,
      sortDir: String,
      listener: INetListener<K1000.ListOfIDs>
  ): SpiceTask<K1000.ListOfIDs> {
    return object : SpiceTask<K1000.ListOfIDs>(K1000.ListOfIDs::class.java, listener) {
      override fun getSpiceKey(): String {
        return safeSpiceKey(
            "getTicketSummaryIDs" +
                "&queueId=" +
                queueId +
                "&status=" +
                ticketStatus +
                spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir))
      }

      override fun loadData(): K1000.ListOfIDs? {
        // IDs are always fetched through the older summary API
        val silex: Boolean = false
        val RestResponse: RestResponse =
            baseTicketSummaryFetch(
                silex,
                queueId,
                ticketStatus,
                start,
                count,
                searchDomain,
                searchQuery,
                sortBy,
                sortDir,
            )
        if (RestResponse.httpResponseCode != HttpURLConnection.HTTP_OK || RestResponse.json == null) {
          throw SpiceException(composeErrorMessage(RestResponse))
        }
        // The older reply lists its rows under values, and only each row's ID is kept; for
        // example, rows with ID 5 and ID 9 give [5, 9]. getLong throws if a row has no ID.
        val jsArray: JSONArray = RestResponse.json.getJSONArray("values")
        return K1000.ListOfIDs(
            KotlinUtils.unpackJSONArray(jsArray).map { j -> j.getLong("ID") },
        )
      }
    }
  }
}
