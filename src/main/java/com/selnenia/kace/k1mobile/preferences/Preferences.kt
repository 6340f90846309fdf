/*
 * Stores app preferences with a one-time import flag, and moves all stored values and keystore
 * files between app instances through an Intent's ClipData. encodePreferences writes each string,
 * long, int or boolean entry as a {type, value} JSON object in one text clip item, then adds one
 * item per keystore alias carrying its URI. importPreferences walks those items, sending URI items
 * to SecureRestClient and text items to processPreferences. The companion object loads defaults
 * from resources, then builds and keeps one shared instance.
 */
package com.selnenia.kace.k1mobile.preferences

import android.content.ClipData
import android.content.Context
import android.content.Intent
import com.selnenia.kace.common.network.rest.SecureRestClient
import com.selnenia.kace.common.utilities.KotlinUtils
import com.selnenia.kace.k1mobile.K1MobileApplication
import com.selnenia.kace.k1mobile.R
import org.json.JSONObject

class Preferences (context: Context) : PreferencesJ (context) {

    private val INITIAL_IMPORT_PERFORMED = "initial_import_performed"

    /**
     * With any other package name, this returns false until markInitialImportPerformed has stored
     * true.
     */
    fun isInitialImportPerformed() : Boolean {
        // The production package always counts as already imported
        return K1MobileApplication.getAppContext().packageName == "com.selnenia.kace.k1mobile" ||
            getPreferences().getBoolean(INITIAL_IMPORT_PERFORMED, false)
    }

    fun markInitialImportPerformed() {
        val editor = getPreferences().edit()
        editor.putBoolean(INITIAL_IMPORT_PERFORMED, true)
        editor.apply()
    }

    fun setBoolValue(name: String, value: Boolean) {
        val editor = getPreferences().edit()
        editor.putBoolean(name, value)
        editor.apply()
    }

    fun encodePreferences(): Intent {
        val intent = Intent()
        val all = allPreferences
        val prefMap: JSONObject = JSONObject()
        for((key, value) in all.entries) {
            // Values of any other stored type, such as float or string set, match none of the
            // casts and are left out of the export.
            val sVal = value as? String
            val lVal = value as? Long
            val iVal = value as? Int
            val bVal = value as? Boolean
            if(sVal != null) {
                prefMap.put(key, JSONObject(mapOf("type" to "string", "value" to sVal)))
            } else if (lVal != null) {
                prefMap.put(key, JSONObject(mapOf("type" to "long", "value" to lVal)))
            } else if(iVal != null) {
                prefMap.put(key, JSONObject(mapOf("type" to "int", "value" to iVal)))
            } else if(bVal != null) {
                prefMap.put(key, JSONObject(mapOf("type" to "bool", "value" to bVal)))
            }
        }
        // The JSON is the only item without a URI, which is how importPreferences tells it apart
        // from keystore items.
        val clipData = ClipData.newPlainText("Pref Import", prefMap.toString())
        val uris = SecureRestClient.getKeystoreURIs()
        for((alias, uri) in uris) {
            clipData.addItem(ClipData.Item(alias, null, uri))
        }
        intent.clipData = clipData
        // Grants the receiving app read access to the keystore URIs attached below.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    fun importPreferences(intent: Intent) {
        // An Intent with no clip data imports nothing.
        val clipData = intent.clipData ?: return
        val clipItems = KotlinUtils.clipItems(clipData)
        for (clipItem in clipItems) {
            if (clipItem.uri != null) {
                // The item text is the keystore alias that encodePreferences stored beside the
                // URI.
                SecureRestClient.processCertFile(clipItem.uri, clipItem.text.toString())
            } else {
                processPreferences(clipItem.text.toString())
            }
        }
    }

    private fun processPreferences(pref: String) {
        val prefObject = JSONObject(pref)
        for(key in prefObject.keys()) {
            val value: JSONObject = prefObject.getJSONObject(key)
            // For example, {"x":{"type":"int","value":5}} leads to setIntValue("x", 5); an unknown
            // type tag is skipped, while a missing field or malformed JSON throws JSONException.
            when (value.getString("type")) {
                "string" -> setStringValue(key, value.getString("value"))
                "long" -> setLongValue(key, value.getLong("value"))
                "int" -> setIntValue(key, value.getInt("value"))
                "bool" -> setBoolValue(key, value.getBoolean("value"))
            }
        }
    }

    companion object {

        @JvmStatic
        fun initialize(context: Context): Preferences {
            DEFAULT_TICKET_AGE = context.resources.getInteger(R.integer.recent_ticket_age_default)
            DEFAULT_DEBUG_NOTIFICATION_SERVER = context.resources.getBoolean(R.bool.debug_notification_server_default)
            DEFAULT_DEBUG_TOKEN = context.resources.getString(R.string.debug_token_default)
            DEFAULT_DEBUG_DELAY = context.resources.getInteger(R.integer.debug_delay_default)
            // Each call replaces the shared instance and context.
            mInstance = Preferences(context)
            mContext = context
            return mInstance!!
        }

        val instance: Preferences
            @JvmStatic get() {
                // The first access without an earlier initialize call builds the instance from the
                // application context.
                if (mInstance == null) {
                    initialize(K1MobileApplication.getAppContext())
                }
                return mInstance!!
            }
    }
}
