package com.selnenia.kace.k1mobile.domain

import java.io.Serializable

/**
 * User attached to a Machine
 */
class MachineUser : Serializable{
    /**
     * Logged user in the machine.
     */
    var loggedUser: String? = null

    /**
     * The users fullname.
     */
    var userFullname: String? = null

    /**
     * The user name.
     */
    var username: String? = null

    /**
     * The user domain.
     */
    var userDomain : String? = null
    companion object {
        private const val serialVersionUID: Long = 1
    }

    /**
     * Keys here contain spaces, not underscores, so this map is matched on labels such as "user
     * logged" rather than on snake_case field names.
     */
    fun populateFromData (data : Map<String, Any?>)
    {
        loggedUser = data["user logged"] as? String
        userFullname = data["user fullname"] as? String
        username = data["user name"] as? String
        userDomain = data["user domain"] as? String
    }
}
