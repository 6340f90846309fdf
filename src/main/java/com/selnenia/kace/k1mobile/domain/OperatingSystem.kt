package com.selnenia.kace.k1mobile.domain

import com.selnenia.kace.common.domain.Entity
import com.selnenia.kace.common.utilities.KotlinUtils
import java.io.Serializable

/**
 * The object represents the OS info of a machine.
 */

class OperatingSystem : Entity(), Serializable{
    companion object {
        private const val serialVersionUID: Long = 1
    }

    /**
     * Operating system.
     */
    var name: String? = null

    /**
     * Operating system service pack.
     */
    var servicePack: String? = null

    /**
     * Version of OS.
     */
    var version : String? = null

    /**
     * Operating system build number.
     */
    var build: String? = null

    /**
     * Product number assigned to the Operating system.
     */
    var number: String? = null

    /**
     * Architecture of the OS
     */
    var architecture: String? = null

    /**
     * Domain of the acquired OS
     */
    var domain: String? = null

    /**
     * Date when OS installed.
     */
    var installedDate: String? = null

    /**
     * The last time System was last rebooted.
     */
    var lastSystemReboot: String? = null

    /**
     * The last time System was shutdown.
     */
    var lastSystemShutdown: String? = null

    /**
     * The OS uptime since last reboot.
     */
    var uptimeSinceLastReboot: String? = null

    /**
     * The System directory where OS is installed and found.
     */
    var systemDirectory: String? = null

    /**
     * The OS registry size
     */
    var registrySize: String? = null

    /**
     * The OS registry max size
     */
    var registryMaxSize: String? = null

    /**
     * OS page File Size
     */
    var pagefileSize: String? = null

    /**
     * The OS page file max size
     */
    var pagefileMaxSize: String? = null

    /**
     * Keys use spaces between words, like those read by MachineUser, rather than the underscores
     * used by the summary parsers.
     */
    fun populateFromData (data : Map<String, Any?>)
    {

        // Falls back to 0 when "id" is missing or cannot be converted.
        id = KotlinUtils.toLong(data["id"], 0);
        // Every value is read with a safe cast to String, so numeric sizes or dates sent as
        // numbers end up null rather than converted.
        name = data["name"] as? String
        servicePack = data["service pack"] as? String
        version = data["version"] as? String
        build = data["build"] as? String
        number = data["number"] as? String
        architecture = data["architecture"] as? String
        domain = data["domain"] as? String
        installedDate = data["installed date"] as? String
        lastSystemReboot = data["last system reboot"] as? String
        // This key keeps a capital D, so the lookup matches only when the incoming map preserves
        // that case; a map lowercased with lowercasedDictionary would leave lastSystemShutdown
        // null.
        lastSystemShutdown = data["last system shutDown"] as? String
        uptimeSinceLastReboot = data["uptime since last reboot"] as? String
        systemDirectory = data["system directory"] as? String
        registrySize = data["registry size"] as? String
        registryMaxSize = data["registry max size"] as? String
        pagefileSize = data["pagefile size"] as? String
        pagefileMaxSize = data["pagefile max size"] as? String
    }

}
