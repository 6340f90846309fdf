package com.selnenia.kace.k1mobile.domain

import com.selnenia.kace.common.domain.Entity
import com.selnenia.kace.common.utilities.KotlinUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/**
 * A single change entry on a ticket: who made it, when, the comment text, any attachments and the
 * localized change lines.
 */
class TicketComment : Entity(), Serializable
{
    /**
     * The identifier of the ticket.
     */
    @JvmField
    var ticketId : Long? = null

    /**
     * The user who made the change.
     */
    @JvmField
    var user : User? = null

    /**
     * The time the change took place.
     */
    @JvmField
    var timestamp : String? = null

    /**
     * A value which indicates if the change was only visible to the ticket owners.
     */
    @JvmField
    var ownersOnly : Boolean? = null

    /**
     * A value which indicates if the resolution was changed.
     */
    @JvmField
    var resolutionChanged : Boolean? = null

    /**
     * The comments added to the ticket.
     */
    @JvmField
    var comment : String? = null

    /**
     * Gets the list of localized changes.
     */
    @JvmField
    var localizedChanges : List<String>? = null

    /**
     * The attachments for the ticket.
     */
    @JvmField
    var attachments : List<TicketAttachmentSummary>? = null

    /**
     * Determines whether the objects passed are equal.
     *
     * @param other The object to be compared against.
     *
     * @return Returns a value indicating whether the objects were similar.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other == null || javaClass != other.javaClass) return false

        other as TicketComment

        // User, attachment and change list are compared with ==, so lists are equal when their
        // elements are equal in order.
        return super.equals (other)
                && objectsEqual( ticketId, other.ticketId )
                && ( user == other.user )
                && objectsEqual( timestamp, other.timestamp )
                && objectsEqual( ownersOnly, other.ownersOnly )
                && objectsEqual( resolutionChanged, other.resolutionChanged )
                && objectsEqual( comment, other.comment )
                && ( attachments == other.attachments )
                && ( localizedChanges == other.localizedChanges )
    }

    override fun hashCode() : Int
    {
        var result = super.hashCode()

        result = 31 * result + objectHash( ticketId )
        result = 31 * result + ( user?.hashCode() ?: 0 );
        result = 31 * result + objectHash( timestamp )
        result = 31 * result + objectHash( ownersOnly )
        result = 31 * result + objectHash( resolutionChanged )
        result = 31 * result + objectHash( comment )
        result = 31 * result + ( attachments?.hashCode() ?: 0 )
        result = 31 * result + ( localizedChanges?.hashCode() ?: 0 )

        return result
    }

    public override fun clone() : Any
    {
        val comment = super.clone() as TicketComment
        comment.ticketId = objectClone( ticketId )
        comment.user = user?.clone() as? User
        comment.timestamp = objectClone( timestamp )
        comment.ownersOnly = objectClone( ownersOnly )
        comment.resolutionChanged = objectClone( resolutionChanged )
        comment.comment = objectClone( this.comment )
        // Each attachment is cloned into a new list, so editing the copy's attachments leaves the
        // original's untouched.
        comment.attachments = attachments?.map { it.clone() as TicketAttachmentSummary }
        // Copies into a new ArrayList so the clone does not share the same list instance as the
        // original.
        comment.localizedChanges = if ( localizedChanges != null ) ArrayList( localizedChanges!! ) else null

        return comment
    }

    /**
     * Populate the record from the passed data.
     *
     * @param data Obtains the data from which to construct the comment.
     */
    fun populateFromData ( data : Map<String, Any?> )
    {
        id = KotlinUtils.toLong( data["id"], 0 )

        // ticketId is read from the same "id" key as the entry's own id, so both fields always
        // hold the same value after parsing.
        ticketId = KotlinUtils.toLong( data["id"], 0 )

        (data["user"] as? JSONObject)?.let {

            // The user is assigned only when "user" holds a JSONObject; otherwise any earlier
            // value is kept.
            user = User.FromJSON( it )
        }

        timestamp = data["timestamp"] as? String
        // Any nonzero value counts as true, and a missing or unconvertible value defaults to 0, so
        // the flag becomes false rather than null.
        ownersOnly = KotlinUtils.toInt( data["owners_only"], 0 ) != 0
        resolutionChanged = KotlinUtils.toInt( data["resolution_changed"], 0 ) != 0
        comment = data["comment"] as? String

        (data["attachments"] as? JSONArray)?.let {

            val list : MutableList<TicketAttachmentSummary> = ArrayList()
            val attachments = KotlinUtils.unpackJSONArray( it )

            for ( item in attachments )
            {
                // A non-object element in the array throws ClassCastException and aborts the whole
                // parse.
                item as JSONObject
                // FromJSON returns null only for null input, and item is non-null after the cast,
                // so the assertion holds here.
                list.add( TicketAttachmentSummary.FromJSON( item )!! )
            }

            this.attachments = list
        }

        // One entry per line of the description, split on "\n"; a trailing newline produces an
        // empty last entry.
        localizedChanges = (data["description"] as? String)?.split("\n")
    }

    companion object
    {
        private val serialVersionUID: Long = 1

        /**
         * The method used by Java callers to parse a comment from JSON.
         *
         * @param json The JSON data from which to construct the comment.
         */
        @JvmStatic
        fun FromJSON ( json : JSONObject? ): TicketComment?
        {
            if ( null ==  json )
                return null

            // Keys are lowercased before parsing so that mixed-case JSON keys still match the
            // lowercase lookups.
            return TicketComment().apply { this.populateFromData( KotlinUtils.lowercasedDictionary(json) ) }
        }
    }
}
