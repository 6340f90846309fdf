package com.selnenia.kace.k1mobile.domain

import com.selnenia.kace.common.domain.Entity
import com.selnenia.kace.common.utilities.DateUtilities.getDeviceFormattedDate
import com.selnenia.kace.common.utilities.KotlinUtils.Companion.lowercasedDictionary
import com.selnenia.kace.common.utilities.KotlinUtils.Companion.toLong
import java.io.Serializable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * TicketSla
 *
 * ### Description
 * This class represents an instance of a ticket SLA entity.
 */
class TicketSla : Entity(), Serializable {

    /**
     * @var java.lang.Boolean slaEnabled.
     * ### Description
     * Determines whether SLA is enabled or not.
     */
    @JvmField
    var slaEnabled: Boolean? = null

    /**
     * @var String slaValue.
     * ### Description
     * The SLA value. This is a date string that indicates
     * when the SLA will be exhausted.
     */
    @JvmField
    var slaValue: String? = null

    /**
     * Two SLAs are equal only when their runtime classes match exactly, the base entity fields
     * match, and both SLA fields match, with null treated as a value.
     */
    override fun equals(other: Any?): Boolean {
        // Compare the references.
        if (this === other) {
            return true
        }

        // Compare the types.
        if (other == null || other.javaClass != javaClass) {
            return false
        }

        // Cast it as our type now.
        val object2 = other as TicketSla?

        // Compare the super.
        if (!super.equals(other)) {
            return false
        }

        // Compare!
        return objectsEqual(this.slaEnabled, object2!!.slaEnabled)
                && objectsEqual(this.slaValue, object2.slaValue)
    }

    /**
     * Must use the same fields as equals so equal instances hash alike; the 31 multiplier mixes
     * field order into the result.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + objectHash(this.slaEnabled)
        result = 31 * result + objectHash(this.slaValue)
        return result
    }

    public override fun clone(): Any {
        // De-reference the object and cast so we can access the methods/fields.
        val object2 = super.clone() as TicketSla

        // Copy the data.
        object2.slaEnabled = objectClone(this.slaEnabled)
        // The clone gets its own field values so later changes to the copy do not touch the
        // original's fields.
        object2.slaValue = objectClone(this.slaValue)

        // Return it now.
        return object2
    }

    /**
     * The entity ID is taken from "priority_id", so SLA identity follows the priority rather than
     * a separate SLA key.
     */
    fun populateFromData(data: Map<String, Any>) {
        // Set the ID.
        id = data["priority_id"].toLong()

        // Set as enabled.
        slaEnabled = true

        // Set the SLA value.
        slaValue = (data["resolution_date"] as? String)?.let { getDeviceFormattedDate(it, true) }
    }

    companion object {
        // The version ID for this class.
        private const val serialVersionUID = 1L

        @JvmStatic
        fun FromJSON(json: JSONObject?): TicketSla? {
            // Verify the arguments.
            if (json == null)
                // A null input yields null instead of a disabled SLA.
                return null

            // Populate from the data.
            val `object` = TicketSla()
            // Lowercasing the keys lets "priority_id" and "resolution_date" match whatever case
            // the server sends.
            val data = lowercasedDictionary(json)
            `object`.populateFromData(data)
            return `object`
        }
    }
}
