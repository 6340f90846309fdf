/*
 * Fills a machine's hardware record from a map of server values keyed by lowercased labels. Single
 * values are kept as text. Multi-line values are split into lists, one entry per line, and a
 * nested JSON object becomes the Dell service info through JSONConverter. Every field is
 * overwritten on each call.
 */
package com.selnenia.kace.k1mobile.domain

import com.selnenia.kace.common.domain.NamedEntity
import com.selnenia.kace.common.utilities.Utilities
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter
import org.json.JSONObject
import java.io.Serializable

/**
 * The hardware of a machine. The list fields hold one entry per line of the server text.
 */
class Hardware : NamedEntity(), Serializable {
    companion object {
        private const val serialVersionUID: Long = 1
    }

    var ramTotal: String? = null
    var ramUsed: String? = null
    var ramMax: String? = null
    var manufacturer: String? = null
    var model: String? = null
    var cspId: String? = null
    var assetTag: String? = null
    var motherboardPrimaryBus: String? = null
    var motherSecondaryBus: String? = null
    var processors: List<String> = ArrayList()
    var architecture: String? = null
    var virtualDevice: String? = null
    var intelAmtDevice: String? = null
    var cdDvdDrives: List<String> = ArrayList()
    var soundDevices: List<String> = ArrayList()
    var videoControllers: List<String> = ArrayList()
    /** Null when the server sends no monitor data. */
    var monitors: List<String>? = null
    /** Null for machines without Dell service info. */
    var dellServiceInfo: DellServiceInfo? = null
    var biosName: String? = null
    var biosVersion: String? = null
    var biosReleaseDate: String? = null
    var biosManufacturer: String? = null
    var biosDescription: String? = null
    var biosIdentificationCode: String? = null
    var biosSerialNumber: String? = null

    /**
     * Keys are the lowercased server labels with spaces, e.g. "ram total" or "cd/dvd drives", as
     * MachineUser and OperatingSystem read them. Numbers are taken as their text.
     */
    fun populateFromData(data: Map<String, Any?>) {
        // A String is kept, a Number becomes its text (8192 gives "8192"), and a missing key or
        // any other type gives null.
        fun text(key: String): String? = when (val v = data[key]) {
            is String -> v
            is Number -> v.toString()
            else -> null
        }
        ramTotal = text("ram total")
        ramUsed = text("ram used")
        ramMax = text("ram max")
        manufacturer = text("manufacturer")
        // Only the model is trimmed among the single values.
        model = text("model")?.trim()
        cspId = text("csp id number")
        assetTag = text("asset tag")
        motherboardPrimaryBus = text("motherboard primary bus")
        motherSecondaryBus = text("motherboard secondary bus")
        // The whole text is trimmed before splitting, so surrounding whitespace does not reach the
        // first or last entry.
        processors = Utilities.createArrayListSeparatedByNewline(text("processors")?.trim())
        architecture = text("architecture")
        virtualDevice = text("virtual device")
        intelAmtDevice = text("intel amt device")
        cdDvdDrives = Utilities.createArrayListSeparatedByNewline(text("cd/dvd drives"))
        soundDevices = Utilities.createArrayListSeparatedByNewline(text("sound devices"))
        videoControllers = Utilities.createArrayListSeparatedByNewline(text("video controllers"))
        // Unlike the other lists, monitors stays null when the value is absent, because the split
        // runs only on present text.
        monitors = text("monitor")?.let { Utilities.createArrayListSeparatedByNewline(it) }
        // Only a JSONObject value is converted, and any other value or a missing key leaves the
        // service info null.
        dellServiceInfo = (data["dell service info"] as? JSONObject)?.let { JSONConverter.jsonToDomain(it, DellServiceInfo()) }
        biosName = text("bios name")
        biosVersion = text("bios version")
        biosReleaseDate = text("bios release date")
        biosManufacturer = text("bios manufacturer")
        biosDescription = text("bios description")
        biosIdentificationCode = text("bios identification code")
        biosSerialNumber = text("bios serial number")
    }
}
