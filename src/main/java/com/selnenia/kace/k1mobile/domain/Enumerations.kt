package com.selnenia.kace.k1mobile.domain

import android.util.Log

import com.selnenia.kace.common.domain.NamedEntity
import com.selnenia.kace.common.log.DebugLog
import com.selnenia.kace.common.utilities.KotlinUtils

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the ticket enumerations: statuses, impacts, priorities, categories and fields
 */
class Enumerations : Serializable {

    class Status(id:Long? = null, name:String? = null, @JvmField var ordinal:Long? = null, @JvmField var state:String? = null) : NamedEntity(id, name) {

        fun populateFromData(data: Map<String, Any?>) {
            this.id = KotlinUtils.toLong(data["id"], 0L)
            this.name = data["name"] as? String
            this.ordinal = KotlinUtils.toLong(data["ordinal"], 0L)
            this.state = data["state"] as? String
        }

        companion object {
            private const val serialVersionUID: Long = 1

            /**
             * @param json
             * Given a JSON object, returns a newly allocated Status
             * object with the fields of the Status encapsulated
             * @return Returns a newly allocates Status with the fields
             * from the JSON object encoding the data
             */
            @JvmStatic
            fun FromJSON(json: JSONObject?): Status? {
                json ?: return null
                val ret = Status()
                ret.populateFromData(KotlinUtils.lowercasedDictionary(json))
                return ret
            }
        }

    }

    class Impact(id:Long? = null, name:String? = null, @JvmField var ordinal:Long? =null) : NamedEntity(id, name) {

        fun populateFromData(data: Map<String, Any?>) {
            this.id = KotlinUtils.toLong(data["id"], 0L)
            this.name = data["name"] as? String
            this.ordinal = KotlinUtils.toLong(data["ordinal"], 0L)
        }

        companion object {
            private const val serialVersionUID = 1L

            /**
             * @param json
             * Given a JSON object, returns a newly allocated Impact
             * object with the fields of the Impact encapsulated
             * @return Returns a newly allocates Impact with the fields
             * from the JSON object encoding the data
             */
            @JvmStatic
            fun FromJSON(json: JSONObject?): Impact? {
                if (json == null) {
                    return null
                }

                val obj = Impact()

                obj.populateFromData(KotlinUtils.lowercasedDictionary(json))
                return obj

            }
        }


    }

    class Priority(
            id:Long? = null,
            name:String? = null,
            @JvmField var ordinal:Long? = null,
            @JvmField var color:String? = null,
            @JvmField var slaEnabled:Boolean? = null,
            @JvmField var slaMinutes:Long? = null) : NamedEntity(id, name) {


        fun populateFromData(data: Map<String, Any?>) {
            this.id = KotlinUtils.toLong(data["id"], 0L)
            this.name = data["name"] as? String
            this.ordinal = KotlinUtils.toLong(data["ordinal"], 0L)
            this.color = data["color"] as? String
            // Any nonzero value enables SLA, and a missing value counts as disabled.
            this.slaEnabled = KotlinUtils.toInt(data["is_sla_enabled"], 0) != 0
            this.slaMinutes = KotlinUtils.toLong(data["sla_minutes"], 0L)
        }

        companion object {
            private const val serialVersionUID = 1L

            /**
             * Placeholder priority used when no priority matches
             */
            val default: Priority
                get() = Priority(0, "--", 0, "", false, 0)

            /**
             * @param json  Given a JSON object, returns a newly allocated Priority
             * object with the fields of the Priority encapsulated
             * @return Returns a newly allocates Priority with the fields
             * from the JSON object encoding the data
             */
            @JvmStatic
            fun FromJSON(json: JSONObject?): Priority? {
                if (json == null) {
                    return null
                }
                val obj = Priority()
                obj.populateFromData(KotlinUtils.lowercasedDictionary(json))
                return obj
            }
        }

    }

    /**
     * Represents a ticket Category, recursively organized in a tree structure
     */
    class Category(id:Long? = null, name:String, @JvmField var qualifiedName:String) : NamedEntity(id, name) {
        @JvmField
        var children: MutableList<Category> = mutableListOf()

        /**
         * Inserts a descendant category into the tree, creating the intermediate categories as needed
         *
         * @param descendant The category descendant to put into the tree
         * @param path       names of the ancestors leading to the target descendant
         */
        internal fun inject(descendant: Category, path: List<String>) {
            val first = path.firstOrNull()
            if (first == null) {
                // A category with this name may already exist as a placeholder created for a
                // deeper path; in that case only its ID and qualified name are filled in, so
                // children already attached under it are kept.
                val where = children.indexOfFirst { item -> item.name == descendant.name }
                if (where != -1) {
                    children[where].id = descendant.id
                    children[where].qualifiedName = descendant.qualifiedName
                } else {
                    children.add(descendant)
                }
            } else {
                val where = children.indexOfFirst { item -> item.name == first }
                if (where == -1) {
                    // Intermediate categories are created without an ID; firstSelectable and
                    // lookup by ID skip over them. The qualified name is built by appending "::"
                    // and the name, e.g. "Hardware" under a root with an empty qualified name
                    // becomes "::Hardware".
                    val child = Category(name = first, qualifiedName = qualifiedName + "::" + first)
                    child.inject(descendant, path.drop(1))
                    children.add(child)
                } else {
                    // An existing child with the same name is reused, so two paths that share a
                    // prefix end up under one node.
                    children[where].inject(descendant, path.drop(1))
                }
            }
        }

        /**
         * @return The first category that has an ID.  If *this* category has an ID then it will be returned
         */
        fun firstSelectable(): Category? {
            if (id != null) {
                return this
            }
            // Only direct children are checked; a child without an ID is not searched further, so
            // null is returned when no category at the first two levels has an ID.
            return children.firstOrNull { item -> item.id != null }
        }

        /**
         * @return a list of ancestors from a Category. Return null if the Category is not found
         */
        fun lookup(catID: Long): List<Category>? {
            // The result runs from this category down to the match, so the last element is the
            // match itself; the search is depth-first and returns the first match found.
            if (id == catID) return listOf(this)
            for (child in children) {
                val path = child.lookup(catID)
                if (path != null) {
                    return listOf(this) + path
                }
            }
            return null
        }

        fun lookup(qualifiedName: String): List<Category>? {
            if (this.qualifiedName == qualifiedName) {
                return listOf(this)
            }
            for (child in children) {
                val path = child.lookup(qualifiedName)
                if (path != null) {
                    return listOf(this) + path
                }
            }
            return null
        }

        /**
         * Dump the Category and children's data to the Android LogCat
         *
         * @param level the indentation level (3 spaces for each level)
         */
        internal fun dump(level: String = "") {
            Log.d("Enumerations", level + "==============================")
            Log.d("Enumerations", level + name + " ")
            if (id != null) {
                // The ID line is logged without the indent prefix.
                Log.d("Enumerations", "ID " + id)
            } else {
                Log.d("Enumerations", "")
            }

            for (cat in children) {
                cat.dump(level + "   ")
            }
        }

        companion object {
            private const val serialVersionUID = 1L

            /**
             * @param json
             * Given a JSON object, returns a newly allocated Category
             * object with the fields of the Category encapsulated
             * @return Returns a newly allocates Category with the fields
             * from the JSON object encoding the data
             */
            @JvmStatic
            fun FromJSON(json: JSONObject?): Category? {
                if (json == null) {
                    return null
                }
                val data = KotlinUtils.lowercasedDictionary(json)
                val id = KotlinUtils.toLong(data["id"], 0L)
                // When the name is missing, the category gets an empty short name and an empty
                // qualified name; for "A::B" the short name is "B" and the qualified name is
                // "A::B".
                val name = data["name"] as String? ?: ""
                val comps = name.split("::")
                val shortName = comps.last()
                return Category(id, name = shortName, qualifiedName = name)
            }

        }
    }

    class Field(
            requiredState: FieldRequiredStateType? = null,
            fieldLabel: String? = null,
            visible: FieldVisibilityStateType? = null,
            type: FieldType? = null,
            allowedValues: String? = null,
            defaultValues: String? = null) : NamedEntity() {
        @JvmField
        var requiredState: FieldRequiredStateType? = requiredState
        @JvmField
        var fieldLabel: String? = fieldLabel
        @JvmField
        var visible: FieldVisibilityStateType? = visible
        @JvmField
        var type: FieldType? = type
        @JvmField
        var allowedValues: String? = allowedValues
        @JvmField
        var defaultValues: String? = defaultValues

        fun populateFromData(data: Map<String, Any?>) {
            this.id = KotlinUtils.toLong(data["id"], 0L)
            this.name = data["jsonkey"] as? String
            this.fieldLabel = data["label"] as? String
            // The "visible" value is cast without a null check, so a field with no "visible" entry
            // throws here, whereas a missing "required" entry falls back to UNKNOWN.
            this.visible = FieldVisibilityStateType.identifyEnum(data["visible"] as String)
            this.type = FieldType.identifyEnum(data["type"] as? String)
            this.allowedValues = data["values"] as? String
            this.defaultValues = data["default_value"] as? String
            // "unknown" matches the UNKNOWN text, so a missing value maps to UNKNOWN without
            // passing through the error log in identifyEnum.
            this.requiredState =
                    FieldRequiredStateType.identifyEnum(data["required"] as? String ?: "unknown")
        }

        companion object {
            private const val serialVersionUID = 1L

            /**
             * @param json
             * Given a JSON object, returns a newly allocated Field
             * object with the fields of the Field encapsulated
             * @return Returns a newly allocates Field with the fields
             * from the JSON object encoding the data
             */
            @JvmStatic
            fun FromJSON(json: JSONObject): Field {
                val ret = Field()
                ret.populateFromData(KotlinUtils.lowercasedDictionary(json))
                return ret
            }
        }
    }

    /**
     * Ticket field type
     */
    enum class FieldType private constructor(private val mText: String) {
        CHECKBOX("checkbox"), TEXT("text"), NOTES("notes"), LINK("link"), INTEGER("int"), SELECT("select"), MULTISELECT("multiselect"), DATE("date"), TIMESTAMP("time_stamp"), USER("user"), UNKNOWN("unknown");


        fun asText(): String {
            return mText
        }

        companion object {
            /**
             * finds the enum which equals the passed string or
             * UNKNOWN otherwise
             * @param enumString
             * string that represents the enum string we need to identify
             * @return the enum that represents the passed string
             */
            @JvmStatic
            fun identifyEnum(enumString: String?): FieldType {
                // A null string maps to UNKNOWN without logging, unlike the other identifyEnum
                // methods.
                enumString ?: return UNKNOWN

                // The comparison is exact and case-sensitive against the wire text, which is not
                // always the constant's name (INTEGER is "int", TIMESTAMP is "time_stamp").
                for (x in values()) {
                    if (enumString == x.asText()) {
                        return x
                    }
                }
                return UNKNOWN
            }
        }
    }


    /**
     * The ticket screen field  Field required state enum
     * Four possible values for the Field_required state entry in the TicketScreen has been observed
     *
     * all  : field is required during creation and close
     * none : field is not required in any transition of the ticket state
     * closed: field is required when ticket transition to the closed state
     */
    enum class FieldRequiredStateType private constructor(private val mText: String) {
        NOT_REQUIRED("none"), ALWAYS_REQUIRED("all"), REQUIRED_ON_CLOSE("closed"), UNKNOWN("unknown");


        fun asText(): String {
            return mText
        }

        companion object {
            /**
             * finds the enum which equals the passed string or
             * UNKNOWN otherwise
             * @param enumString  string that represents the enum string we need to identify
             * @return the enum that represents the passed string
             */
            @JvmStatic
            fun identifyEnum(enumString: String): FieldRequiredStateType {
                for (x in values()) {
                    if (enumString == x.asText()) {
                        return x
                    }
                }
                DebugLog.e("FieldRequiredStateType:identifyEnum cannot identify the string value passed, returning UNKNOWN")
                return UNKNOWN
            }
        }
    }


    /**
     * The ticket screen field visibility enum
     * six possible values for the Field_visibility type state
     *
     * hidden : The field does not show up in any transition
     * readonly : The field is visible in all states but can never be modified
     * userhidden : The field can only be seen by owners. Users can not see it in a ticket but may see it on create.
     * uservisible : The field can only be seen by owners but at the same time be seen by users (but put them in readonly fashion)
     * usercreate   : The field is visible and editable only during create
     * usermodify: The field is visible and editable all time
     */
    enum class FieldVisibilityStateType private constructor(private val mText: String) {
        HIDDEN("hidden"), READ_ONLY("readonly"), OWNERS_ONLY_HIDDEN_FROM_USERS("userhidden"), OWNERS_ONLY_VISIBLE_TO_USERS("uservisible"), USER_CREATE("usercreate"), USER_MODIFY("usermodify"), UNKNOWN("unknown");


        fun asText(): String {
            return mText
        }

        companion object {
            /**
             * finds the enum which equals the passed string or
             * UNKNOWN otherwise
             *
             * @param enumString  string that represents the enum string we need to identify
             * @return returns the enum that represents the passed string
             */
            @JvmStatic
            fun identifyEnum(enumString: String): FieldVisibilityStateType {
                for (x in values()) {
                    if (enumString == x.asText()) {
                        return x
                    }
                }
                DebugLog.e("FieldVisibilityStateType cannot identify the string value passed, returning UNKNOWN")
                return UNKNOWN
            }
        }
    }


    @JvmField
    var status: MutableMap<Long, Status> = mutableMapOf()
    @JvmField
    var impact: MutableMap<Long, Impact> = mutableMapOf()
    @JvmField
    var priority: MutableMap<Long, Priority> = mutableMapOf()
    @JvmField
    var category: Category? = null
    @JvmField
    var fieldsMap: MutableMap<String, Field> = mutableMapOf()
    @JvmField
    var canDeleteTickets: Boolean? = null
    @JvmField
    var allowAllUsersAsSubmitters: Boolean? = null
    @JvmField
    var allowAllUsersAsApprovers: Boolean? = null
    @JvmField
    var allowOwnersViaAdminUI: Boolean? = null

    /**
     * Looks up a Status object by the Id, falling back to a placeholder Status
     */
    fun getStatus(id: Long?): Status = status[id] ?: Status(0, "--", null, "")

    /**
     * Looks up a Status object by its state
     * @param state  Value to use for the lookup
     * @return Returns a Status object that matches the state, or null otherwise
     */
    fun getStatusByState(state: String): Status? {
        // If several statuses share a state, the one returned depends on the map's iteration
        // order, which is insertion order for mutableMapOf.
        status.forEach { (_, status) -> if (status.state == state) return status }
        return null
    }

    fun getField(state: String): Field? {
        return fieldsMap[state]
    }

    fun getImpact(id: Long?): Impact = impact[id] ?: Impact(0, "--")

    fun getPriority(id: Long?): Priority = priority[id] ?: Priority.default

    /**
     * Searches in the category tree looking for a category with a specific ID
     * If no category is found, return a placeholder Category with ID 0 and name "--"
     *
     * @param id ID searching category for
     * @return the found Category
     */
    fun getCategory(id: Long): Category = category?.lookup(id)?.last() ?: Category(0, "--", "--")

    /**
     * Sets the categories for this instance
     *
     * @param jsonArray the array to populate the categories with
     */
    fun setCategories(jsonArray: JSONArray) {
        val root = Category(null, "", "")
        // Categories are inserted in ascending "ordinal" order, with entries lacking an ordinal
        // placed last, so children appear in the tree in that order; a parent is created on demand
        // if a child arrives first.
        KotlinUtils.unpackJSONArray(jsonArray).map { KotlinUtils.lowercasedDictionary(it) }.map(KotlinUtils.transformerToLongs(arrayOf("id", "ordinal"))).sortedWith(compareBy { (it["ordinal"] as? Long) ?: Long.MAX_VALUE }).forEach {
            val fullName = it["name"] as? String
            val ID = KotlinUtils.toLong(it["id"], 0L)
            // Entries with no name, an empty name or an ID of zero or less (including a missing
            // ID, which converts to 0) are dropped rather than inserted.
            if (fullName != null && ID > 0 && fullName.isNotEmpty()) {
                val components = fullName.split("::")
                // split always returns at least one element, so lastOrNull cannot be null here.
                val shortName = components.lastOrNull()!!

                // Only the ancestor names are passed as the path; the category's own short name is
                // matched among the children at the end of that path.
                root.inject(Category(ID, shortName, fullName), components.dropLast(1))
            }
        }

        category = root
    }

    /**
     * Populates this instance from JSON objects and/or dictionary
     */
    fun populateFromData(data: Map<String, Any?>, fields: ArrayList<JSONObject>, slimFields: ArrayList<JSONObject>) {
        // Destructuring needs exactly three lists in this order. Each key must be present as a
        // JSONArray, or the cast throws.
        val (statuses, priorities, impacts) = listOf("statuses", "priorities", "impacts").map { name -> KotlinUtils.unpackJSONArray(data[name] as JSONArray) }
        val statusMap = mutableMapOf<Long, Status>()
        // A JSON item without an ID gets 0 from toLong, so the !! does not throw; items with the
        // same ID overwrite each other, and the last one wins.
        statuses.map { Status.FromJSON(it)!! }.forEach { item -> statusMap[item.id!!] = item }
        status = statusMap
        val priorityMap = mutableMapOf<Long, Priority>()
        priorities.map { Priority.FromJSON(it)!! }.forEach { item -> priorityMap[item.id!!] = item }
        priority = priorityMap
        val impactMap = mutableMapOf<Long, Impact>()
        impacts.map { Impact.FromJSON(it)!! }.forEach { item -> impactMap[item.id!!] = item }
        this.impact = impactMap
        // The category tree is replaced as a whole, not merged with the previous one.
        setCategories(data["categories"] as JSONArray)
        val fieldMap = mutableMapOf<String, Field>()
        // A field with no "jsonkey" throws here; fields sharing a key overwrite each other, and
        // the last one wins.
        fields.map { Field.FromJSON(it) }.forEach { item -> fieldMap[item.name!!] = item }
        // SLIM entries are read with upper-case keys ("TYPE", "NAME", "VALUES") because they are
        // not passed through lowercasedDictionary; getString throws if any of these keys is
        // absent.
        slimFields.filter {
            val fieldType = it.getString("TYPE")
            fieldType == "multiselect" || fieldType == "select"
        }.forEach {
            val fieldName = it.getString("NAME")
            // The SLIM field name's last "_" segment is taken as a zero-based index, while field
            // keys are one-based, so a name ending "_0" updates "custom_1" and "_4" updates
            // "custom_5". Names whose last segment is not an integer are skipped, and an index
            // with no matching field leaves the map unchanged.
            fieldName.split("_").last().toIntOrNull()?.let { customID ->
                val key = "custom_${customID + 1}"
                val allowedValues = it.getString("VALUES")
                fieldMap[key]?.allowedValues = allowedValues
            }
        }
        // The map is only published after the SLIM values are merged in, so readers never see the
        // fields without their allowed values.
        fieldsMap = fieldMap
        // Each flag is true for any nonzero value and false when the value is missing.
        canDeleteTickets = KotlinUtils.toInt(data["allow_delete"], 0) != 0
        allowAllUsersAsSubmitters = KotlinUtils.toInt(data["allow_all_users"], 0) != 0
        allowAllUsersAsApprovers = KotlinUtils.toInt(data["allow_all_approvers"], 0) != 0
        allowOwnersViaAdminUI = KotlinUtils.toInt(data["allow_owners_via_adminui"], 0) != 0
    }

    companion object {
        @JvmField
        val CLOSED_STATE = "closed"

        private const val serialVersionUID : Long = 1

        /**
         * Given JSON objects for the generic ticket fields and the SLIM fields list,
         * populates an Enumerations object
         *
         * @param json          JSONObject with the ticket screen fields to parse
         * @param fields        JSONArray with the generic ticket fields to parse
         * @param slimFields    JSONArray with the SLIM fields to parse
         * @return Returns an Enumerations object populated with data from the arguments
         */
        @JvmStatic
        fun FromJSON(json: JSONObject, fields: JSONArray, slimFields: JSONArray): Enumerations {
            val ret = Enumerations()
            ret.populateFromData(KotlinUtils.lowercasedDictionary(json), KotlinUtils.unpackJSONArray(fields), KotlinUtils.unpackJSONArray(slimFields))
            return ret
        }
    }
}
