package com.selnenia.kace.k1mobile.domain

import android.graphics.Color
import com.selnenia.kace.common.utilities.KotlinUtils.Companion.lowercasedDictionary
import com.selnenia.kace.common.utilities.KotlinUtils.Companion.toLong
import java.io.Serializable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * TicketSummary
 *
 * ### Description
 * This class represents an instance of a 'ticket' entity.
 */
open class TicketSummary : com.selnenia.kace.common.domain.NamedEntity(), Serializable {
    /**
     * @var Long age.
     * ### Description
     * The age of the ticket.
     */
    @JvmField
    var age: Long? = null

    /**
     * @var String timeModified.
     * ### Description
     * The time of the last change to the ticket.
     */
    @JvmField
    var timeModified: String? = null

    /**
     * @var String timeCreated.
     * ### Description
     * The time of the ticket's creation.
     */
    @JvmField
    var timeCreated: String? = null

    /**
     * @var User owner.
     * ### Description
     * The user this ticket is owned by.
     */
    @JvmField
    var owner: User? = null

    /**
     * @var User submitter.
     * ### Description
     * The user that submitted this ticket.
     */
    @JvmField
    var submitter: User? = null

    /**
     * @var String initialComment.
     * ### Description
     * The initial comment of the ticket.
     */
    @JvmField
    var initialComment: String? = null

    /**
     * @var String ticketNumber.
     * ### Description
     * The ticket number.
     */
    @JvmField
    var ticketNumber: String? = null

    /**
     * @var Enumerations.Status status.
     * ### Description
     * The current ticket status.
     */
    @JvmField
    var status: Enumerations.Status? = null

    /**
     * @var Enumerations.Priority priority.
     * ### Description
     * The ticket's priority.
     */
    @JvmField
    var priority: Enumerations.Priority? = null

    /**
     * @var String dueDate.
     * ### Description
     * The due date of this ticket.
     */
    @JvmField
    var dueDate: String = ""

    /**
     * @var Long queue ID.
     * ### Description
     * The ID of the ticket queue.
     */
    @JvmField
    var queueId: Long = 0

    /**
     * Unknown or differently spelled keys fall back to black rather than failing; the map keys are
     * lowercase names.
     */
    fun ticketUIColor(key: String): Int {
        // Use the key to return the color, or black if not present.
        return colors[key] ?: Color.BLACK
    }

    /**
     * Equality covers the inherited fields plus every ticket field except queueId, so tickets
     * differing only in queue compare equal.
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
        val object2 = other as TicketSummary?

        // Compare the super.
        if (!super.equals(other)) {
            return false
        }

        // Compare!
        return (objectsEqual(this.age, object2!!.age)
                && objectsEqual(this.timeModified, object2.timeModified)
                && objectsEqual(this.timeCreated, object2.timeCreated) && owner == object2.owner
                && submitter == object2.submitter
                && objectsEqual(this.initialComment, object2.initialComment)
                && objectsEqual(this.ticketNumber, object2.ticketNumber)
                && status == object2.status && priority == object2.priority
                && objectsEqual(this.dueDate, object2.dueDate))
    }

    /**
     * Hashes exactly the fields equals compares, queueId excluded, which keeps equal tickets
     * hashing alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + objectHash(this.age)
        result = 31 * result + objectHash(this.timeCreated)
        result = 31 * result + objectHash(this.timeModified)
        result = 31 * result + (owner?.hashCode() ?: 0)
        result = 31 * result + (submitter?.hashCode() ?: 0)
        result = 31 * result + objectHash(this.initialComment)
        result = 31 * result + objectHash(this.ticketNumber)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (priority?.hashCode() ?: 0)
        result = 31 * result + objectHash(this.dueDate)
        return result
    }

    /**
     * Owner, submitter, priority and status are cloned themselves, so the copy does not share
     * those objects with the original.
     */
    public override fun clone(): Any {
        // De-reference the object and cast so we can access the methods/fields.
        val object2 = super.clone() as TicketSummary

        // Copy the data.
        object2.age = objectClone(this.age)
        // If the clone is not a User, the safe cast leaves the copy's owner null.
        object2.owner = owner?.clone() as? User
        object2.submitter = submitter?.clone() as? User
        object2.initialComment = objectClone(this.initialComment)
        object2.ticketNumber = objectClone(this.ticketNumber)
        object2.priority = priority?.clone() as? Enumerations.Priority
        object2.status = status?.clone() as? Enumerations.Status
        // dueDate and queueId are assigned directly because they are non-null.
        object2.dueDate = this.dueDate
        object2.queueId = this.queueId
        object2.timeModified = objectClone(this.timeModified)
        object2.timeCreated = objectClone(this.timeCreated)

        // Return it now.
        return object2
    }

    /**
     * The ID must be set before the ticket number, which is built from it; for ID 7 the number is
     * "TICK:0007", and IDs over four digits are not padded or cut.
     */
    fun populateSummaryFromData(data: Map<String, Any?>) {
        // Get the ID data.
        id = data["id"].toLong()

        // Get the name.
        name = data["title"] as? String? ?: ""

        // Get the owner info
        (data["owner"] as? JSONObject)?.let {
            // Owner and submitter are only replaced when the key holds a JSON object; otherwise
            // any earlier value stays.
            owner = User.FromJSON(it)
        }

        // Get the submitter data.
        (data["submitter"] as? JSONObject)?.let {
            submitter = User.FromJSON(it)
        }

        // Get the ticket number.
        ticketNumber = "TICK:%04d".format(id)

        // Get the status.
        status = Enumerations.Status.FromJSON(data["status"] as JSONObject?)

        // Get the priority.
        priority = Enumerations.Priority.FromJSON(data["priority"] as JSONObject?)

        // Get the queue ID.
        this.queueId = data["hd_queue_id"].toLong()

        // Get the ticket modification time.
        timeModified = data["modified"] as? String?

        // Get the ticket creation time.
        timeCreated = data["created"] as? String?

        // Get the due date.
        dueDate = data["due_date"] as? String? ?: ""
    }

    /**
     * These IDs are fixed strings, so the permission functions below always return the same
     * values.
     */
    companion object {
        // The version ID for this class.
        private const val serialVersionUID = 1L

        // Permission ID used for end users.
        @JvmStatic
        val HELP_DESK = "helpdesk_USERPORTAL"

        // Permission ID used for queue access.
        @JvmStatic
        val QUEUES = "queues"

        @JvmStatic
        fun permissionId(): String {
            return QUEUES
        }

        @JvmStatic
        fun endUserPermissionId(): String {
            return HELP_DESK
        }

        /**
         * colors.
         *
         * ### Description
         * The colors that get looked up for tickets.
         */
        private var colors: Map<String, Int> = mapOf(
            "black" to Color.BLACK,
            "silver" to Color.rgb(192, 192, 192), "gray" to Color.GRAY,
            "maroon" to Color.rgb(128, 0, 0), "red" to Color.RED,
            "purple" to Color.rgb(105, 53, 156), "fuchsia" to Color.rgb(255, 0, 255),
            "green" to Color.GREEN, "lime" to Color.rgb(191, 255, 0),
            "olive" to Color.rgb(128, 128, 0), "yellow" to Color.YELLOW,
            "navy" to Color.rgb(0, 0, 128), "blue" to Color.BLUE,
            "teal" to Color.rgb(0, 128, 128), "aqua" to Color.rgb(0, 255, 255)
        )

        @JvmStatic
        fun FromJSON(json: JSONObject?): TicketSummary? {
            // Verify the arguments.
            if (json == null)
                // A null input yields null rather than an empty ticket.
                return null

            // Populate from the data.
            val `object` = TicketSummary()
            // Keys are lowercased first, so lookups like "hd_queue_id" and "due_date" must stay
            // lowercase.
            val data = lowercasedDictionary(json)
            `object`.populateSummaryFromData(data)
            return `object`
        }
    }
}
