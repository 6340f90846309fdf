/*
 * Builds a Machine from a string-keyed map, normally made by lowercasing the keys of a JSON object
 * in fromJSON. populateFromData first fills the summary fields through the parent class, then
 * copies scalar fields, then builds the disks, interfaces, printers and the hardware, OS and user
 * sub-objects. Each sub-object is built from a nested JSON object when one is present. Otherwise a
 * flat map is put together from top-level keys, with underscores turned into spaces or keys
 * renamed, and passed to that sub-object's own populateFromData.
 */
package com.selnenia.kace.k1mobile.domain

import com.selnenia.kace.common.domain.NamedEntity
import com.selnenia.kace.common.utilities.KotlinUtils
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter
import com.selnenia.kace.k1mobile.domain.types.MachineManualEntryType
import java.io.IOException
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class Machine: MachineSummary(), Serializable
{
    @Throws(IOException::class, JSONException::class)
    fun populateFromData(data: Map<String, Any?>) {
        populateSummaryFromData(data)
        this.chassisType = data["chassis_type"] as? String
        this.clientVersion = data["client_version"] as? String
        this.created = data["created"] as? String
        this.csModel = (data["cs_model"] as? String)?.trim()
        this.ip = data["ip"] as? String
        this.mac = data["mac"] as? String
        // Count fields are converted with 0 as the fallback, so a missing or unconvertible value
        // leaves the count at 0 rather than null.
        this.processCount = KotlinUtils.toLong(data["process_count"], 0)
        this.ram = data["ram_total"] as? String
        this.servicePack = data["service_pack"] as? String
        this.softwareCount = KotlinUtils.toLong(data["software_count"], 0)
        this.startupProgramCount = KotlinUtils.toLong(data["startup_program_count"], 0)
        this.tzAgent = data["tz_agent"] as? String
        this.userLogged = data["user_logged"] as? String

        this.serviceCount = KotlinUtils.toLong(data["service_count"], 0)
        this.installedPatchCount = KotlinUtils.toLong(data["installed_patches_count"], 0)
        this.customFieldCount = KotlinUtils.toLong(data["custom_inventory_count"], 0)
        this.uploadedFileCount = KotlinUtils.toLong(data["uploaded_files_count"], 0)
        // This reads the same software_count key as softwareCount, so the two fields always hold
        // the same value.
        this.installedProgramCount = KotlinUtils.toLong(data["software_count"], 0)

        // The numeric code, with 0 as the fallback, is mapped onto MachineManualEntryType.
        this.manualEntry = MachineManualEntryType.identifyEnum(KotlinUtils.toInt(data["manual_entry"], 0))
        this.systemDescription = data["system_description"] as? String
        this.processors = (data["processors"] as? String)?.trim()
        this.uptime = data["uptime"] as? String
        this.lastInventory = data["last_inventory"] as? String
        this.disk1 = data["disk_1"] as? String
        this.connectionStatus = KotlinUtils.toLong(data["connection_status"], 0)
        this.relatedTicketCount = KotlinUtils.toLong(data["related_ticket_count"], 0)

        // Each disk element is lowercased before lookup, so keys such as Name or DISK_FREE in any
        // case still match.
        val dataDisks = data["disks"] as? JSONArray
        // When no disks array is present, disks becomes a list holding one blank Disk rather than
        // an empty list.
        if(dataDisks != null)
        {
            this.disks = KotlinUtils.unpackJSONArray(dataDisks).map {
                val disk: Disk = Disk()
                val diskData = KotlinUtils.lowercasedDictionary(it)
                // Each size may come under either of two keys; the first present one wins
                val sizes = listOf(
                    listOf("free", "disk_free"),
                    listOf("used", "disk_used"),
                    listOf("size", "disk_size")
                )
                val processedSizes = sizes.map {
                    // The first key with a numeric value wins. If neither key gives one, the size
                    // falls back to 0.0.
                    it.map { k ->
                        KotlinUtils.toDouble(diskData[k])
                    }.filter { v -> v != null }.firstOrNull() ?: 0.0
                }.map {
                    // Rounds to one decimal place. For example, 12.345 becomes 123.45, Math.round
                    // gives 123, and dividing by 10.0 gives 12.3.
                    def -> val a = def * 10.0
                    Math.round(a) / 10.0
                }
                disk.name = diskData["name"] as? String
                // The indices follow the order of the sizes list: 0 is free, 1 is used and 2 is
                // size.
                disk.free = processedSizes[0]
                disk.used = processedSizes[1]
                disk.size = processedSizes[2]
                disk
            }
        }
        else
            this.disks = listOf(Disk())

        val dataInt = data["interfaces"] as? JSONArray
        if(dataInt != null)
            // Each interface element is handed to JSONConverter with a fresh NetworkInterface. A
            // missing array gives an empty list.
            this.interfaces = KotlinUtils.unpackJSONArray(dataInt).map {
                JSONConverter.jsonToDomain(it, NetworkInterface())
            }
        else
            this.interfaces = listOf()

        // Printers come either as an array, where only the PRINTERS string of the first element is
        // used, or as a plain string.
        val dataPrinters = data["printers"] as? JSONArray
        val fin: String?
        if(dataPrinters != null)
            fin = KotlinUtils.unpackJSONArray(dataPrinters).map {
                it.getString("PRINTERS")
            }.firstOrNull()
        else
            fin = data["printers"] as? String
        // The text is split into lines, trimmed, and blank lines are dropped. For example, "HP\n
        // \nCanon " becomes [HP, Canon]. With neither form present, printers stays null.
        this.printers = fin?.split("\n")?.map { it.trim() }?.filter { it.isNotEmpty() }

        val dataHW = data["hardware"] as? JSONObject
        this.hardware = Hardware()
        if(dataHW != null)
            this.hardware?.populateFromData(KotlinUtils.lowercasedDictionary(dataHW))
        else
        {
            // Fallback path: top-level keys are turned into the space-separated names used in the
            // nested form. For example, ram_total becomes "ram total".
            val atts = listOf("ram_total", "ram_used", "motherboard_primary_bus", "motherboard_secondary_bus", "processors", "sound_devices", "video_controllers", "monitor", "bios_name", "bios_version", "bios_manufacturer", "bios_description", "bios_identification_code", "bios_serial_number", "bios_release_date")
            val final: MutableMap<String, Any> = HashMap<String, Any>()

            for(f in atts)
            {
                val ff = f.replace("_", " ")
                if(data[f] != null)
                    // Only non-null values are copied, because the map's value type is non-null
                    // Any.
                    final[ff] = data[f]!!
            }
            // These keys are renamed rather than de-underscored. For example, cdrom_devices
            // becomes "cd/dvd drives". cs_model is passed here untrimmed, unlike csModel above.
            val preserved = mapOf("cs_manufacturer" to "manufacturer", "cs_model" to "model", "cdrom_devices" to "cd/dvd drives")
            for(f in preserved.keys)
                if(data[f] != null)
                    final[preserved[f]!!] = data[f]!!

            this.hardware?.populateFromData(final)
        }

        val dataOS = data["operating_system"] as? JSONObject
        this.os = OperatingSystem()
        if(dataOS != null)
            this.os?.populateFromData(KotlinUtils.lowercasedDictionary(dataOS))
        else {
            // Same fallback scheme for the OS. Note that service_pack and uptime feed both the
            // scalar fields above and this map, with uptime renamed to "uptime since last reboot".
            val atts =
                listOf("service_pack", "domain", "system_directory", "registry_size", "registry_max_size", "pagefile_size", "pagefile_max_size")
            val final: MutableMap<String, Any> = HashMap<String, Any>()

            for (i in atts) {
                val f = i.replace("_", " ")
                if (data[i] != null)
                    final[f] = data[i]!!
            }
            val preserved = mapOf(
                "os_name" to "name",
                "os_id" to "id",
                "os_version" to "version",
                "os_build" to "build",
                "os_arch" to "architecture",
                "os_number" to "number",
                "os_installed_date" to "installed date",
                "last_reboot" to "last system reboot",
                "last_shutdown" to "last system shutdown",
                "uptime" to "uptime since last reboot"
            )
            for (i in preserved.keys)
                if (data[i] != null)
                    final[preserved[i]!!] = data[i]!!

            this.os?.populateFromData(final)
        }

        val dataU = data["user"] as? JSONObject
        this.user = MachineUser()
        if(dataU != null)
            this.user?.populateFromData(KotlinUtils.lowercasedDictionary(dataU))
        else {
            // The user fallback has no renamed keys. Each key only has its underscores replaced,
            // so user_name becomes "user name".
            val atts =
                listOf("user_fullname", "user_name", "user_logged", "user_domain")
            val final: MutableMap<String, Any> = HashMap<String, Any>()

            for (i in atts) {
                val f = i.replace("_", " ")
                if (data[i] != null)
                    final[f] = data[i]!!
            }

            this.user?.populateFromData(final)
        }
    }
    // Holds one disk's name, inherited from NamedEntity, and its free, used and total sizes. When
    // parsed from a disks array, each size is set and rounded to one decimal place.
    class Disk : NamedEntity()
    {
        companion object {
            private const val serialVersionUID = 1L
        }
        var free: Double? = null
        var size: Double? = null
        var used: Double? = null

    }

    // populateFromData never assigns agent, deviceInUserScope or notes, so they keep these
    // defaults unless set elsewhere.
    var agent: Agent? = null
    var chassisType: String? = null
    var clientVersion: String? = null
    var connectionStatus: Long? = null
    var created: String? = null
    var csModel: String? = null
    var customFieldCount: Long = 0
    var deviceInUserScope = false
    var disk1: String? = null
    var disks: List<Disk>? = null
    var hardware: Hardware? = null
    var installedPatchCount: Long = 0
    var installedProgramCount: Long = 0
    var interfaces: List<NetworkInterface>? = null
    var ip: String? = null
    var lastInventory: String? = null
    var mac: String? = null
    var notes: String? = null
    var os: OperatingSystem? = null
    var printers: List<String>? = null
    var processCount: Long = 0
    var processors: String? = null
    var ram: String? = null
    var relatedTicketCount: Long = 0
    var serviceCount: Long = 0
    var servicePack: String? = null
    var softwareCount: Long = 0
    var startupProgramCount: Long = 0
    var systemDescription: String? = null
    var tzAgent: String? = null
    var uploadedFileCount: Long = 0
    var uptime: String? = null
    var user: MachineUser? = null
    var userLogged: String? = null

    companion object {

        private const val serialVersionUID = 1L

        /**
         * Creates and populates a new machine.
         * @param json JSON data
         * @return the populated machine
         */
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun fromJSON(json: JSONObject): Machine {
            // Only the top-level keys are lowercased here. Nested JSON arrays and objects are
            // lowercased separately inside populateFromData.
            val ma = Machine()
            ma.populateFromData(KotlinUtils.lowercasedDictionary(json))
            return ma
        }
    }
}
