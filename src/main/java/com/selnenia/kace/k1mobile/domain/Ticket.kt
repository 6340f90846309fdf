/*
 * Models a full help-desk ticket on top of TicketSummary, with custom field values held in one map
 * of mixed types. FromJSON lowercases the incoming keys and hands them to populateFromData;
 * fixupWithQueueDefs then swaps enum objects for the queue's definitions and normalizes checkbox
 * and multiselect custom values. Edits go through the custom-field setters and the pending members
 * (new comment, work, attachments), and the ticket is then written out by toJSON or toJSONForSlim.
 * A null custom value is stored as the shared deletePlaceholder, which both serializers send as an
 * empty string to clear the field.
 */
package com.selnenia.kace.k1mobile.domain

import android.text.TextUtils
import com.selnenia.kace.common.domain.NamedEntity
import com.selnenia.kace.common.utilities.AttachmentManager
import com.selnenia.kace.common.utilities.DateUtilities
import com.selnenia.kace.common.utilities.KotlinUtils
import com.selnenia.kace.common.utilities.Utilities
import com.selnenia.kace.k1mobile.network.k1000.K1000
import java.io.Serializable
import java.util.TreeSet
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fields are JvmField so Java code reads and writes them directly. equals, hashCode and clone each
 * keep their own hand-written field list, so a new field counts in them only when added to each
 * one. dueDateDisplay, slaList and customFieldSpecial are outside equals and hashCode.
 */
@Suppress("unused")
open class Ticket : TicketSummary(), Serializable {

    @JvmField var summary: String? = null
    @JvmField var dueDateDisplay: String? = null
    @JvmField var isManualDueDate: Boolean? = null
    @JvmField var resolution: String? = null
    @JvmField var impact: Enumerations.Impact? = null
    @JvmField var category: Enumerations.Category? = null
    /**
     * Zero means no parent, and toJSONForSlim then leaves PARENT_ID out.
     */
    @JvmField var parentId: Long = 0
    @JvmField var isParent: Boolean? = null
    @JvmField var machine: MachineSummary? = null
    /**
     * Zero means none, and toJSONForSlim then leaves SERVICE_TICKET_ID out.
     */
    @JvmField var serviceTicketId: Long = 0
    @JvmField var asset: AssetSummary? = null
    @JvmField var ownersOnly: Boolean? = null
    /**
     * toJSONForSlim sends only the ids of these, comma-joined, for example "12,34", or "" when the
     * list is empty.
     */
    @JvmField var relatedTickets: List<TicketSummary> = emptyList()
    /**
     * A TreeSet keeps the ids sorted and collapses duplicates, and clone copies it into a new
     * TreeSet.
     */
    @JvmField var deleteWorkIds: MutableSet<Long>? = TreeSet()
    /**
     * Filled by splitting the comma-separated cc_list text, and joined back with "," by both
     * serializers.
     */
    @JvmField var ccList: List<String> = emptyList()
    @JvmField var referrers: List<NamedEntity> = emptyList()
    @JvmField var slaList: List<TicketSla>? = null
    @JvmField var workList: List<TicketWork>? = null
    @JvmField var commentList: List<TicketComment>? = null
    /**
     * Keys are the raw "custom..." field names. Values may be Int, Long, String, User, JSON-array
     * text for multiselects, or deletePlaceholder.
     */
    @JvmField var customFields: MutableMap<String, Any> = LinkedHashMap()

    /** Custom fields that need special handling, keyed by field name. */
    @JvmField var customFieldSpecial: MutableMap<String, CustomFieldType> = LinkedHashMap()

    /**
     * Keyed by numeric id. toJSONForSlim sends it, with the keys turned into strings, only when it
     * is non-empty and the session is REST version 3 or later and not an end user.
     */
    @JvmField var updateOwnersOnlyChangeSettings: Map<Long, Boolean>? = HashMap()
    /**
     * Starts as "" rather than null, so toJSON sends a change.comment until this is set to null.
     * toJSONForSlim skips an empty comment.
     */
    @JvmField var newComment: String? = ""
    @JvmField var newWork: TicketWork? = null
    /**
     * Stays null until the first addNewAttachment. Whether it holds entries decides the outer
     * shape of toJSON's result.
     */
    @JvmField var newAttachments: MutableList<AttachmentManager.FileAttachment>? = null
    @JvmField var canAdminEdit: Boolean? = false

    /**
     * Must run after populateFromData, because it rewrites values already in customFields. A null
     * enum member is looked up with id -1.
     */
    fun fixupWithQueueDefs(enumerations: Enumerations) {
        impact = enumerations.getImpact(impact?.id ?: -1L)
        category = enumerations.getCategory(category?.id ?: -1L)

        status = enumerations.getStatus(status?.id ?: -1L)
        priority = enumerations.getPriority(priority?.id ?: -1L)

        // Only definitions whose key starts with "custom" are visited. Values in customFields that
        // have no definition are left untouched.
        val cKeys = enumerations.fieldsMap.keys.filter { it.startsWith("custom") }
        for (s in cKeys) {
            val o = customFields[s]
            val v = o as? String
            // s was taken from this map's own keys, so the lookup finds an entry.
            val f = enumerations.fieldsMap[s]!!

            // Definitions with no type are skipped and their values left as stored.
            f.type ?: continue

            when(f.type) {
                Enumerations.FieldType.CHECKBOX -> {
                    // Convert these to ints
                    if (v != null) {
                        // Only the text "1" counts as checked and any other string becomes 0.
                        // getCustomBool reads these as Int or as the text "1".
                        customFields[s] = if (v == "1") 1 else 0
                    }
                }
                Enumerations.FieldType.MULTISELECT -> {
                    // Store comma-separated values as a JSON array string
                    if (v != null && !v.startsWith("[")) {
                        // Example: "a, b,c" becomes ["a","b","c"] as JSON text. Text already
                        // starting with "[" is left alone, so a second call does not nest it. ""
                        // becomes [""].
                        customFields[s] = JSONArray(v.split(",").map { it.trim() }.toTypedArray()).toString()
                    }
                }
                else -> { }
            }
        }
    }

    /**
     * Creates the list on first use, so newAttachments is null until something is attached.
     */
    fun addNewAttachment(attachment: AttachmentManager.FileAttachment) {
        if (newAttachments == null)
            newAttachments = ArrayList(1)
        newAttachments!!.add(attachment)
    }

    /**
     * Treats a null list as zero, which toJSON uses to choose its output shape.
     */
    fun numberOfNewAttachments(): Int {
        return newAttachments?.size ?: 0
    }

    /**
     * Accepts a stored Long or Int, returning the Int widened to Long. Any other value, including
     * text and deletePlaceholder, gives null.
     */
    fun getCustomLong(fieldName: String): Long? {
        return listOfNotNull(customFields[fieldName] as? Long, (customFields[fieldName] as? Int)?.toLong()).firstOrNull()
    }

    fun setCustomLong(fieldName: String, value: Long?) {
        // Null is stored as deletePlaceholder rather than removed, so the serializers still send
        // the key, as "", to clear the field.
        customFields[fieldName] = value ?: deletePlaceholder
    }

    /**
     * Reads an Int directly or parses text as an Int. Only 1 gives true, so null, "", "0" and
     * "true" all read as false.
     */
    fun getCustomBool(fieldName: String): Boolean {
        val o = customFields[fieldName]
        val v = o as? Int ?: (o as? String)?.toIntOrNull()
        return (v ?: 0) == 1
    }

    fun setCustomBool(fieldName: String, value: Boolean) {
        // Unchecked is stored as an empty string rather than 0, which getCustomBool reads as
        // false.
        customFields[fieldName] = if (value) "1" else ""
    }

    /**
     * Returns null for anything that is not a User, including deletePlaceholder.
     */
    fun getCustomUser(fieldName: String): User? {
        return customFields[fieldName] as? User
    }

    /**
     * Clearing stores deletePlaceholder so the field is sent as "" instead of being dropped.
     */
    fun setCustomUser(fieldName: String, value: User?) {
        if (value == null) {
            customFields[fieldName] = deletePlaceholder
        } else {
            customFields[fieldName] = value
        }
    }

    /**
     * Requires the exact same runtime class and equal TicketSummary fields before comparing this
     * class's fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // javaClass is used rather than an is check, so a Ticket subclass instance never equals a
        // plain Ticket.
        if (other == null || other.javaClass != javaClass) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }
        // relatedTickets is compared by content, so separate but equal lists match. machine and
        // asset match when both are null or both are equal.
        val ticket = other as Ticket

        // Compares dueDate but not dueDateDisplay, and compares every pending edit, so two copies
        // of one ticket differ once one gets a new comment or attachment.
        return objectsEqual(summary, ticket.summary) &&
                objectsEqual(dueDate, ticket.dueDate) &&
                objectsEqual(isManualDueDate, ticket.isManualDueDate) &&
                objectsEqual(resolution, ticket.resolution) &&
                impact == ticket.impact &&
                category == ticket.category &&
                objectsEqual(parentId, ticket.parentId) &&
                objectsEqual(isParent, ticket.isParent) &&
                objectsEqual(queueId, ticket.queueId) &&
                machine == ticket.machine &&
                objectsEqual(serviceTicketId, ticket.serviceTicketId) &&
                asset == ticket.asset &&
                objectsEqual(ownersOnly, ticket.ownersOnly) &&
                relatedTickets == ticket.relatedTickets &&
                deleteWorkIds == ticket.deleteWorkIds &&
                ccList == ticket.ccList &&
                referrers == ticket.referrers &&
                customFields == ticket.customFields &&
                updateOwnersOnlyChangeSettings == ticket.updateOwnersOnlyChangeSettings &&
                objectsEqual(newComment, ticket.newComment) &&
                newAttachments == ticket.newAttachments &&
                newWork == ticket.newWork &&
                objectsEqual(canAdminEdit, ticket.canAdminEdit) &&
                commentList == ticket.commentList &&
                workList == ticket.workList
    }

    /**
     * Mixes the same fields equals compares, with 31 as the multiplier and 0 for null, so tickets
     * that are equal always hash the same.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + objectHash(summary)
        result = 31 * result + objectHash(dueDate)
        result = 31 * result + objectHash(isManualDueDate)
        result = 31 * result + objectHash(resolution)
        result = 31 * result + (impact?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + objectHash(parentId)
        result = 31 * result + objectHash(isParent)
        result = 31 * result + objectHash(queueId)
        result = 31 * result + (machine?.hashCode() ?: 0)
        result = 31 * result + objectHash(serviceTicketId)
        result = 31 * result + (asset?.hashCode() ?: 0)
        result = 31 * result + objectHash(ownersOnly)
        result = 31 * result + relatedTickets.hashCode()
        result = 31 * result + (deleteWorkIds?.hashCode() ?: 0)
        result = 31 * result + ccList.hashCode()
        result = 31 * result + referrers.hashCode()
        result = 31 * result + customFields.hashCode()
        result = 31 * result + (updateOwnersOnlyChangeSettings?.hashCode() ?: 0)
        result = 31 * result + objectHash(newComment)
        result = 31 * result + (newWork?.hashCode() ?: 0)
        result = 31 * result + (newAttachments?.hashCode() ?: 0)
        result = 31 * result + objectHash(canAdminEdit)
        result = 31 * result + (commentList?.hashCode() ?: 0)
        result = 31 * result + (workList?.hashCode() ?: 0)
        return result
    }

    /**
     * Starts from super.clone and then replaces each reference with its own copy. Lists and maps
     * get new containers, and referrers, comments, work, newWork and the enum and summary members
     * are cloned one by one.
     */
    public override fun clone(): Any {
        val result = super.clone() as Ticket

        result.summary = objectClone(summary)
        result.dueDateDisplay = objectClone(dueDateDisplay)
        result.isManualDueDate = objectClone(isManualDueDate)
        result.resolution = objectClone(resolution)
        // as? yields null if the clone is not of the expected type.
        result.impact = impact?.clone() as? Enumerations.Impact
        result.category = category?.clone() as? Enumerations.Category
        result.parentId = parentId
        result.isParent = objectClone(isParent)
        result.queueId = queueId
        result.machine = if (machine == null) null else machine!!.clone() as? MachineSummary
        result.serviceTicketId = serviceTicketId
        result.asset = asset?.clone() as? AssetSummary
        result.ownersOnly = objectClone(ownersOnly)
        result.deleteWorkIds = if (deleteWorkIds == null) null else TreeSet(deleteWorkIds!!)
        // The new lists hold the same TicketSummary, cc, custom value and attachment objects as
        // the source.
        result.relatedTickets = ArrayList(relatedTickets)
        result.ccList = ArrayList(ccList)
        // Each referrer's clone must be a TicketSummary, as populateFromData creates, or the cast
        // throws ClassCastException.
        result.referrers = referrers.map { it.clone() as TicketSummary }
        result.customFields = LinkedHashMap(customFields)
        result.updateOwnersOnlyChangeSettings = if (updateOwnersOnlyChangeSettings == null) null else LinkedHashMap(updateOwnersOnlyChangeSettings!!)
        result.newComment = objectClone(newComment)
        result.newWork = newWork?.clone() as TicketWork?
        result.newAttachments = if (newAttachments == null) null else ArrayList(newAttachments!!)
        result.canAdminEdit = objectClone(canAdminEdit)
        result.commentList = commentList?.map { it.clone() as TicketComment }
        result.workList = workList?.map { it.clone() as TicketWork }
        result.customFieldSpecial = LinkedHashMap(customFieldSpecial)

        return result
    }

    /**
     * Builds the set of visibility states this caller may write. Example: a non-owner editing gets
     * only USER_MODIFY, a non-owner creating also gets USER_CREATE, and an owner gets all four
     * states.
     */
    @Throws(JSONException::class)
    fun toJSON(enumerations: Enumerations, isOwner: Boolean, forCreate: Boolean): JSONObject {
        var validUserFieldStates = arrayOf(Enumerations.FieldVisibilityStateType.USER_MODIFY)
        if (isOwner) {
            validUserFieldStates += arrayOf(
                Enumerations.FieldVisibilityStateType.OWNERS_ONLY_HIDDEN_FROM_USERS,
                Enumerations.FieldVisibilityStateType.OWNERS_ONLY_VISIBLE_TO_USERS
            )
        }
        if (isOwner || forCreate) {
            validUserFieldStates += arrayOf(Enumerations.FieldVisibilityStateType.USER_CREATE)
        }

        val result = JSONObject()

        // Only send fields whose visibility state lets this user set them
        run {
            // Id-valued members are sent as {"id": n}. A null member, or a field missing from
            // fieldsMap (treated as HIDDEN), is skipped.
            val stuff: Array<Pair<String, Long?>> = arrayOf(
                "impact" to impact?.id,
                "category" to category?.id,
                "machine" to machine?.id,
                "asset" to asset?.id,
                "owner" to owner?.id,
                "submitter" to submitter?.id,
                "status" to status?.id,
                "priority" to priority?.id,
            )

            for (s in stuff) {
                val field = enumerations.fieldsMap[s.first]
                val v = field?.visible ?: Enumerations.FieldVisibilityStateType.HIDDEN

                if (s.second != null && v in validUserFieldStates) {
                    result.put(s.first, JSONObject(mapOf(Pair("id", s.second))))
                }
            }
        }

        run {
            // The joined cc_list is never null, so it is sent whenever visible, as "" for an empty
            // list. A null due date, resolution or title is skipped.
            val stuff: Array<Pair<String, String?>> = arrayOf(
                "due_date" to dueDate,
                "resolution" to resolution,
                "cc_list" to TextUtils.join(",", ccList),
                "title" to name,
            )

            for (s in stuff) {
                val field = enumerations.fieldsMap[s.first]
                val v = field?.visible ?: Enumerations.FieldVisibilityStateType.HIDDEN

                if (s.second != null && v in validUserFieldStates) {
                    result.put(s.first, s.second)
                }
            }
        }

        // Sent as 1 or 0, gated by the due_date field's visibility since it has no definition of
        // its own.
        if (isManualDueDate != null) {
            val visible = enumerations.fieldsMap["due_date"]?.visible ?: Enumerations.FieldVisibilityStateType.HIDDEN
            if (visible in validUserFieldStates) {
                result.put("is_manual_due_date", if (isManualDueDate == true) 1 else 0)
            }
        }

        // Custom values are written by kind: deletePlaceholder as "", a User as {"id": n},
        // multiselect JSON text as comma-joined values, and anything else as stored.
        for (s in customFields.keys) {
            val f = enumerations.fieldsMap[s]
            val type = f?.type
            val visible = f?.visible ?: Enumerations.FieldVisibilityStateType.HIDDEN

            if (visible in validUserFieldStates) {
                val o = customFields[s]!!
                val u = o as? User

                if (o === deletePlaceholder) {
                    result.put(s, "")
                } else if (u != null) {
                    result.put(s, JSONObject(mapOf(Pair("id", u.id))))
                } else if (type == Enumerations.FieldType.MULTISELECT) {
                    // Expects the JSON-array text made by fixupWithQueueDefs. Other text makes
                    // JSONArray throw JSONException.
                    val a = JSONArray(o as String)
                    result.put(s, KotlinUtils.unpackStringArray(a).joinToString(","))
                } else {
                    result.put(s, o)
                }
            }
        }

        val changeParams = LinkedHashMap<String, Any>()
        // owners_only travels only with a comment, and the change object is added only if it has
        // at least one entry.
        if (newComment != null) {
            changeParams["comment"] = newComment!!
            if (ownersOnly != null) {
                changeParams["owners_only"] = ownersOnly!!
            }
        }

        if (numberOfNewAttachments() > 0) {
            changeParams["attachmentSet"] = "INVENTORY_FILE"
        }

        if (changeParams.size > 0) {
            result.put("change", JSONObject(changeParams))
        }

        if (forCreate) {
            // The queue id is sent only when creating.
            result.put("hd_queue_id", queueId)
        }

        // Without attachments the ticket is wrapped as {"Tickets":[ticket]}. With attachments the
        // bare object is returned.
        if (numberOfNewAttachments() <= 0) {
            val params = JSONObject()
            params.put("Tickets", JSONArray(arrayOf(result)))
            return params
        }

        return result
    }

    /**
     * Writes uppercase Slim keys, and reads session info from K1000 to decide which role-gated
     * keys are allowed.
     */
    @Throws(Throwable::class)
    fun toJSONForSlim(enums: Enumerations): JSONObject {
        val json = JSONObject()

        summary?.let { json.put("SUMMARY", it) }
        asset?.let { json.put("ASSET_ID", it.id) }

        if (newComment != null && newComment!!.isNotEmpty()) {
            json.put("COMMENT", newComment!!)
        }

        val v = K1000.getSessionInfo()
        // Owners-only values are sent only to REST version 3 or later, and only for a session that
        // is not an end user.
        if (v != null && v.restApiVersion >= 3 && !v.isEndUser) {
            ownersOnly?.let { json.put("OWNERS_ONLY", it) }
            updateOwnersOnlyChangeSettings?.let {
                if (it.size > 0) {
                    val obj = JSONObject()
                    for ((key, value) in it) {
                        obj.put(key.toString(), value)
                    }
                    json.put("updateOwnersOnlyChangeSettings", obj)
                }
            }
        }

        category?.let { json.put("CATEGORY_NUMBER", it.id) }

        // End users never send a due date. On version 3 or later with isManualDueDate set,
        // DUE_DATE is sent only when the date is manual. Older versions send any date that is not
        // empty.
        val info = K1000.getSessionInfo()
        var canSetDueDate = info != null && !info.isEndUser
        if (canSetDueDate) {
            if (info!!.restApiVersion >= 3 && isManualDueDate != null) {
                json.put("IS_MANUAL_DUE_DATE", if (isManualDueDate == true) "1" else "0")
                canSetDueDate = canSetDueDate && (isManualDueDate == true)
            }
            // The all-zero timestamp is treated like an empty date and not sent.
            if (dueDate != "" && dueDate != "0000-00-00 00:00:00" && canSetDueDate) {
                json.put("DUE_DATE", dueDate)
            }
        }

        impact?.let { json.put("IMPACT_NUMBER", it.id) }
        isParent?.let { json.put("IS_PARENT", it) }

        machine?.let { json.put("MACHINE_ID", it.id) }
        // An id of 0 is treated as no owner and omitted. The submitter is handled the same way.
        owner?.let { if (it.id != 0L) json.put("OWNER_ID", it.id) }
        // CC_LIST is always sent, as "" when the list is empty.
        json.put("CC_LIST", Utilities.createCharacterDelimitedStringFromList(ccList, ","))
        submitter?.let { if (it.id != 0L) json.put("SUBMITTER_ID", it.id) }
        if (parentId != 0L) json.put("PARENT_ID", parentId)
        priority?.let { json.put("PRIORITY_NUMBER", it.id) }
        if (queueId != 0L) json.put("QUEUE_ID", queueId)
        json.put("RELATED_IDS", relatedTickets.joinToString(",") { it.id.toString() })
        resolution?.let { json.put("RESOLUTION", it) }
        if (serviceTicketId != 0L) json.put("SERVICE_TICKET_ID", serviceTicketId)
        status?.let { json.put("STATUS_NUMBER", it.id) }
        submitter?.let { if (it.id != 0L) json.put("SUBMITTER_ID", it.id) }

        name?.let { json.put("TITLE", it) }

        for ((key, v) in customFields) {
            val f = enums.fieldsMap[key]
            // Example: "custom_3" becomes "CUSTOM_2". The text after the last underscore must
            // parse as an integer or this throws NumberFormatException. SlimToSilexFieldName maps
            // the other way.
            val slimKey = "CUSTOM_${Integer.valueOf(key.split("_").last()) - 1}"
            val type = f?.type

            if (type == Enumerations.FieldType.MULTISELECT) {
                val a = JSONArray(v as String)
                json.put(slimKey, KotlinUtils.unpackStringArray(a).joinToString(","))
            } else if (v === deletePlaceholder) {
                json.put(slimKey, "")
            } else if (type == Enumerations.FieldType.CHECKBOX && v is Long) {
                json.put(slimKey, v.toString())
            } else if (v is User) {
                json.put(slimKey, v.id)
            } else {
                json.put(slimKey, v)
            }
        }

        return json
    }

    /**
     * Expects lowercased keys, as FromJSON supplies. The summary part is filled first because
     * dueDateDisplay below is formatted from the dueDate it sets.
     */
    @Throws(Throwable::class)
    fun populateFromData(data: Map<String, Any?>) {
        populateSummaryFromData(data)

        summary = data["summary"] as? String ?: ""
        dueDateDisplay = DateUtilities.getDeviceFormattedDate(dueDate, true) ?: ""
        // A missing value counts as 0, so after this isManualDueDate and isParent are non-null.
        isManualDueDate = KotlinUtils.toInt(data["is_manual_due_date"], 0) != 0
        resolution = data["resolution"] as? String ?: ""
        impact = Enumerations.Impact.FromJSON(data["impact"] as? JSONObject)
        category = Enumerations.Category.FromJSON(data["category"] as? JSONObject)
        parentId = KotlinUtils.toLong(data["parent_id"], 0)
        isParent = KotlinUtils.toInt(data["is_parent"], 0) != 0
        machine = MachineSummary.FromJSON(data["machine"] as? JSONObject)
        asset = AssetSummary.FromJSON(data["asset"] as? JSONObject)

        val related = data["related_tickets"] as? JSONArray
        if (related != null) {
            val rel = ArrayList<TicketSummary>()
            // Entries that TicketSummary.FromJSON turns into null are dropped.
            for (o in KotlinUtils.unpackJSONArray(related)) {
                val t = TicketSummary.FromJSON(o)
                if (t != null) {
                    rel.add(t)
                }
            }
            relatedTickets = rel
        } else {
            relatedTickets = emptyList()
        }

        val referring = data["referring_tickets"] as? JSONArray
        if (referring != null) {
            val rel = ArrayList<TicketSummary>()
            for (o in KotlinUtils.unpackJSONArray(referring)) {
                val t = TicketSummary.FromJSON(o)
                if (t != null) {
                    rel.add(t)
                }
            }
            referrers = rel
        } else {
            referrers = emptyList()
        }

        // Example: " a@x, ,b@y " becomes ["a@x","b@y"], since each part is trimmed and empty parts
        // are dropped.
        val ccList = data["cc_list"] as? String
        this.ccList = if (ccList != null) {
            ccList.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        } else {
            emptyList()
        }

        // Rebuilds the map from every "custom..." key. A JSONObject that User.FromJSON turns into
        // a User is stored as that User, other non-null values are kept as they are, and null
        // values are dropped.
        customFields = data.keys.
            filter { it.startsWith("custom") }.
            mapNotNull { k ->
                val v = data[k]
                val u = (v as? JSONObject)?.let { User.FromJSON(it) }
                return@mapNotNull if (u != null) {
                    k to u
                } else if (v != null) {
                    k to v
                } else {
                    null
                }
            }.
            toMap(LinkedHashMap())

        // When sla_dates is absent, slaList keeps its previous value.
        val slaDates = data["sla_dates"] as? JSONArray
        if (slaDates != null) {
            val slas = ArrayList<TicketSla>()
            for (o in KotlinUtils.unpackJSONArray(slaDates)) {
                // An SLA entry that TicketSla.FromJSON turns into null throws here and ends the
                // whole populate.
                slas.add(TicketSla.FromJSON(o)!!)
            }
            slaList = slas
        }
    }

    /**
     * Used only as a marker value, and the serializers detect it by identity against the shared
     * deletePlaceholder.
     */
    class DeletePlaceholder : Serializable

    enum class CustomFieldType {
        ARRAY
    }

    /**
     * The string constants are the lowercase API field names that slimToSilexMap maps Slim names
     * onto.
     */
    companion object {
        const val TITLE = "title"
        const val SUMMARY = "summary"
        const val IMPACT = "impact"
        const val CATEGORY = "category"
        const val STATUS = "status"
        const val PRIORITY = "priority"
        const val OWNER = "owner"
        const val MACHINE = "machine"
        const val ASSET = "asset"
        const val DUE_DATE = "due_date"
        const val CC_LIST = "cc_list"
        const val CREATED = "created"
        const val MODIFIED = "modified"
        const val SUBMITTER = "submitter"
        const val SEE_ALSO = "related_tickets"
        const val REFERRERS = "referring_tickets"
        const val RESOLUTION = "resolution"

        private const val serialVersionUID: Long = 1

        /**
         * Maps uppercase Slim names to lowercase names. SEE_ALSO and REFERRERS map to
         * related_tickets and referring_tickets.
         */
        private val slimToSilexMap = mapOf(
            "TITLE" to TITLE,
            "SUMMARY" to SUMMARY,
            "IMPACT" to IMPACT,
            "CATEGORY" to CATEGORY,
            "STATUS" to STATUS,
            "PRIORITY" to PRIORITY,
            "OWNER" to OWNER,
            "MACHINE" to MACHINE,
            "ASSET" to ASSET,
            "DUE_DATE" to DUE_DATE,
            "CC_LIST" to CC_LIST,
            "CREATED" to CREATED,
            "MODIFIED" to MODIFIED,
            "SUBMITTER" to SUBMITTER,
            "SEE_ALSO" to SEE_ALSO,
            "REFERRERS" to REFERRERS,
            "RESOLUTION" to RESOLUTION
        )

        /**
         * One shared instance, so the === checks in both serializers can recognize it.
         */
        @JvmStatic val deletePlaceholder: DeletePlaceholder = DeletePlaceholder()

        /**
         * Maps field names from the Slim API to the Silex API field names
         *
         * @param name The field name from the Slim API
         * @return the Silex field name, or [name] unchanged if it has no mapping
         */
        @JvmStatic fun SlimToSilexFieldName(name: String): String {
            val result = slimToSilexMap[name]
            if (result != null) {
                return result
            } else if (name.startsWith("CUSTOM_")) {
                // Example: "CUSTOM_2" becomes "custom_3", undoing toJSONForSlim's minus one. The
                // text after the first underscore must be an integer.
                return "custom_" + (Integer.valueOf(name.split("_")[1]) + 1)
            } else {
                return name
            }
        }

        @JvmStatic @Throws(Throwable::class)
        fun FromJSON(json: JSONObject?): Ticket? {
            if (json == null) {
                return null
            }

            val result = Ticket()

            val lowerData = KotlinUtils.lowercasedDictionary(json)

            result.populateFromData(lowerData)
            return result
        }
    }
}
