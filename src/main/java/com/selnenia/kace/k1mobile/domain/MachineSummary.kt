package com.selnenia.kace.k1mobile.domain

import com.selnenia.kace.common.domain.NamedEntity
import com.selnenia.kace.common.utilities.KotlinUtils
import com.selnenia.kace.k1mobile.domain.types.MachineManualEntryType
import org.json.JSONObject
import java.io.Serializable

/**
 * A summary of a machine.
 */
open class MachineSummary : NamedEntity(), Serializable
{
    /**
     * The manual entry type.
     */
    @JvmField
    var manualEntry : MachineManualEntryType? = null

    /**
     * The location of the machine.
     */
    @JvmField
    var location: String? = null

    /**
     * The operating system of the machine.
     */
    @JvmField
    var osName: String? = null

    /**
     * A value which indicates if the machine is connected or not.
     */
    @JvmField
    var isConnected: Boolean = false

    /**
     * The last sync of the machine.
     */
    @JvmField
    var lastSync : String? = null

    /**
     * The name of the user assigned to the machine.
     */
    @JvmField
    var userName : String? = null

    // Keys are expected already lowercased; FromJSON passes the map through lowercasedDictionary
    // first, so direct callers must do the same.
    fun populateSummaryFromData (data : Map<String, Any?> )
    {
        // A missing or unparseable "id" becomes 0 rather than null, so a summary always carries a
        // numeric identifier.
        this.id = KotlinUtils.toLong(data["id"], 0 )
        // Safe casts leave the field null when the key is absent or holds a non-string value, such
        // as a number.
        this.name = data["name"] as? String
        this.osName = data["os_name"] as? String
        this.userName = data["user_name"] as? String
    }

    companion object
    {
        private const val serialVersionUID = 1L

        /**
         * The name of the permission granted to allow viewing a machine.
         */
        const val permissionId = "machines"

        /**
         * The type identifier for the processes grid.
         */
        const val processesTypeIdentifier = "processes"

        /**
         * The type identifier for the services grid.
         */
        const val servicesTypeIdentifier = "services"

        /**
         * The type identifier for the startups grid.
         */
        const val starupProgramsTypeIdentifier = "startupprograms"

        /**
         * The method used by Java callers to parse a summary from JSON.
         *
         * @param json The JSON data from which to construct the summary.
         */
        @JvmStatic
        fun FromJSON ( json : JSONObject? ): MachineSummary?
        {
            // A null JSON object yields a null summary instead of an empty one.
            if ( null ==  json )
                return null

            // Lowercasing the keys lets a payload with "ID" or "OS_Name" still match the keys
            // looked up in populateSummaryFromData.
            return MachineSummary().apply { populateSummaryFromData( KotlinUtils.lowercasedDictionary(json) ) }
        }
    }
}
