package com.selnenia.kace.k1mobile.domain

import android.graphics.Bitmap
import com.selnenia.kace.common.domain.NamedEntity
import com.selnenia.kace.common.utilities.KotlinUtils
import org.json.JSONObject
import java.io.Serializable

/**
 * The summary representation of an attachment to a ticket.
 */
class TicketAttachmentSummary : NamedEntity(), Serializable
{
    /**
     * They system name of the file relative to the disk location of the ticket files.
     */
    @JvmField
    var fileName : String? = null

    /**
     * Indicates the size of the file on disk relative to the disk location of the ticket files.
     */
    @JvmField
    var fileSize : Long? = null

    /**
     * Contains the checksum used to verify the downloaded contents while downloading the ticket attachment.
     */
    @JvmField
    var checksum : String? = null

    /**
     * The preview image of the attachment.
     */
    @JvmField
    @Transient
    var bitmap: Bitmap? = null

    /**
     * Determines whether the objects passed are equal.
     *
     * @param other The object to be compared against.
     *
     * @return Returns a value indicating whether the objects were similar.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        // Comparing runtime classes rather than using "is" keeps equality symmetric if a subclass
        // adds fields.
        if (other == null || javaClass != other.javaClass) return false

        other as TicketAttachmentSummary

        // The bitmap is left out of equality and hashing, so two summaries that differ only in
        // their preview image compare equal.
        return super.equals (other)
                && objectsEqual( fileName, other.fileName )
                && objectsEqual( fileSize, other.fileSize )
                && objectsEqual(checksum, other.checksum )
    }

    override fun hashCode() : Int
    {
        // Uses the same fields as equals, combined with the usual multiplier of 31, so equal
        // objects hash alike.
        var result = super.hashCode()

        result = 31 * result + objectHash( fileName )
        result = 31 * result + objectHash( fileSize )
        result = 31 * result + objectHash( checksum )

        return result
    }

    public override fun clone() : Any
    {
        // The parent clone copies the inherited fields; each field declared here is then
        // reassigned from objectClone.
        val summary = super.clone() as TicketAttachmentSummary
        summary.fileName = objectClone( fileName )
        summary.fileSize = objectClone( fileSize )
        summary.checksum = objectClone( checksum )
        summary.bitmap = objectClone ( bitmap )

        return summary
    }

    /**
     * Populate the summary from the passed data.
     *
     * @param data Obtains the data from which to construct the summary.
     */
    fun populateFromData ( data : Map<String, Any?> )
    {
        id = KotlinUtils.toLong(data["id"], 0 )
        // The file name serves as both the display name and the system file name, as the payload
        // supplies no separate name.
        name = data["file_name"] as? String
        fileName = data["file_name"] as? String
        // fileSize is declared nullable, but a missing size is stored as 0, so it is never null
        // after parsing.
        fileSize = KotlinUtils.toLong(data["file_size"], 0 )
    }

    companion object
    {
        private val serialVersionUID: Long = 1

        /**
         * Parse a JSON object into a summary object.
         *
         * @param json The JSON data from which to parse the summary.
         *
         * @return Returns the parsed summary object.
         */
        @JvmStatic
        fun FromJSON( json : JSONObject? ): TicketAttachmentSummary?
        {
            // A null JSON object yields null, not an empty summary.
            if ( null == json )
                return null

            val summary = TicketAttachmentSummary()
            summary.populateFromData( KotlinUtils.lowercasedDictionary(json) )

            return summary
        }
    }
}
