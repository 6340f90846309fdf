package com.selnenia.kace.k1mobile.domain

import com.selnenia.kace.common.network.PaginatedResult
import com.selnenia.kace.common.utilities.KotlinUtils.Companion.lowercasedDictionary
import com.selnenia.kace.common.utilities.KotlinUtils.Companion.toInt
import com.selnenia.kace.common.utilities.KotlinUtils.Companion.unpackJSONArray
import java.io.Serializable
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

/**
 * TicketSummary_Paged
 *
 * ### Description
 * This basic class represents an array of TicketSummary entities and an index.
 */
class TicketSummary_Paged : PaginatedResult<TicketSummary>(), Serializable {
    /**
     * The start index comes from the caller, not the response, because only the total "count" is
     * read from the data.
     */
    fun populateSummaryFromData(data: Map<String, Any>, startIndex: Int) {
        // The start index.
        this.start = startIndex

        // The total count.
        this.totalCount = data["count"].toInt()

        // The tickets.
        val ticketArray = data["tickets"] as? JSONArray
        // A missing or non-array "tickets" value leaves the page empty while totalCount is still
        // set.
        if (ticketArray != null) {
            // Unpack it.
            val ticketArrayMap = ticketArray.unpackJSONArray()

            // Now select by adding 'TicketSummary' instances.
            result.addAll(ticketArrayMap.map {
                // Tickets are added in array order, so list positions line up with start plus
                // their offset.
                TicketSummary.FromJSON(
                    it
                )
            })
        }
    }

    companion object {
        // The version ID for this class.
        private const val serialVersionUID = 1L

        @JvmStatic
        fun FromJSON(json: JSONObject?, startIndex: Int): TicketSummary_Paged? {
            // Verify the arguments.
            if (json == null)
                // A null response yields null, so callers must handle that case before reading the
                // page.
                return null

            // Populate from the data and use the start index.
            val `object` = TicketSummary_Paged()
            // Lowercasing keys lets "count" and "tickets" match regardless of server casing.
            val data = lowercasedDictionary(json)
            `object`.populateSummaryFromData(data, startIndex)
            return `object`
        }
    }
}
