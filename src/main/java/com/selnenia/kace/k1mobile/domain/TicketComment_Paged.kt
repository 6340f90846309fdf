package com.selnenia.kace.k1mobile.domain

import com.selnenia.kace.common.network.PaginatedResult
import com.selnenia.kace.common.utilities.KotlinUtils.Companion.lowercasedDictionary
import com.selnenia.kace.common.utilities.KotlinUtils.Companion.toInt
import com.selnenia.kace.common.utilities.KotlinUtils.Companion.unpackJSONArray
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * TicketComment_Paged
 *
 * ### Description
 * This class represents an array of TicketComment entities with their total count.
 */
class TicketComment_Paged : PaginatedResult<TicketComment>(), Serializable {

    /**
     * populateSummaryFromData
     *
     * ### Description
     * A function that can be used to populate an instance of this object
     * using the provided data map.
     */
    fun populateSummaryFromData(data: Map<String, Any>) {
        // The start index.
        start = data["start"].toInt()

        // The total count.
        totalCount = data["count"].toInt()

        // The ticket comments.
        val commentArray = data["tickets"] as? JSONArray
        // A missing or non-array "tickets" value leaves the result untouched, so the page stays
        // empty while start and totalCount still come from the data.
        if (commentArray != null) {
            // Unpack it.
            val commentArrayMap = commentArray.unpackJSONArray()

            // Now select by adding 'TicketComment' instances.
            result.addAll(commentArrayMap.map {
                // Each comment object maps one to one, in array order, so result positions follow
                // the server's order; elements are read from the "tickets" key, not a comments
                // key.
                TicketComment.FromJSON(
                    it
                )
            })
        }
    }

    companion object {
        // The version ID for this class.
        private const val serialVersionUID = 1L

        @JvmStatic
        fun FromJSON(json: JSONObject?): TicketComment_Paged? {
            // Verify the arguments.
            if (json == null)
                // A null input yields null rather than an empty page.
                return null

            // Populate from the data.
            val `object` = TicketComment_Paged()
            // Keys are lowercased first, so the lookups above must use lowercase names such as
            // "start" and "count".
            val data = lowercasedDictionary(json)
            `object`.populateSummaryFromData(data)
            return `object`
        }
    }
}
