package com.selnenia.kace.common.utilities

import android.content.ClipData
import android.net.Uri
import android.support.v4.content.FileProvider
import com.selnenia.kace.common.network.rest.RestResponse
import com.selnenia.kace.k1mobile.K1MobileApplication
import com.octo.android.robospice.persistence.exception.SpiceException
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class KotlinUtils {
    companion object {
        /**
         * This function returns an inline transformer for raw objects, promoting
         * the values under the given keys from Strings to Longs.
         *
         * @param keys The keys for which values should be promoted to Longs, if they are StringLongs
         * @return the inline transformation function
         */
        fun transformerToLongs(keys: Array<String>): (Map<String, Any>) -> Map<String, Any> {
            // Returns a new map and leaves the input untouched. A listed key holding a non-numeric
            // String makes toLong throw NumberFormatException; non-String values and missing keys
            // are left as they are.
            return { m ->
                val mutableM = m.toMutableMap() // we're about to make some changes, so we mutableise it
                keys.forEach {
                    val stringLong = m[it] as? String
                    if (stringLong != null) {
                        mutableM[it] = stringLong.toLong()
                    }
                }
                mutableM
            }
        }

        fun lowercasedDictionary(item: JSONObject): Map<String, Any> {
            val result = mutableMapOf<String, Any>()
            // Keys that differ only in case collapse into one entry, and the one iterated last
            // wins.
            item.keys().forEach { key ->
                val lowerKey = key.toLowerCase()
                result[lowerKey] = item.get(key)
            }
            return result
        }

        fun unpackJSONArray(array: JSONArray): ArrayList<JSONObject> {
            val out = arrayListOf<JSONObject>()
            // An empty array gives 0..-1, an empty range, so the result is an empty list.
            for (i in 0..array.length() - 1) {
                out.add(array.getJSONObject(i))
            }
            return out
        }

        /** Receiver form of unpackJSONArray, as the paged domain parsers call it. */
        @JvmName("unpackJSONArrayReceiver")
        fun JSONArray.unpackJSONArray(): ArrayList<JSONObject> = unpackJSONArray(this)

        /**
         * Only the first element of the array under key is returned; a missing key, a non-array
         * value or an empty array all throw SpiceException.
         */
        fun unpackSingleObject(res: RestResponse, key: String): JSONObject {
            val innerList = res.json.optJSONArray(key)
            if (innerList != null && innerList.length() > 0) {
                val item = innerList.getJSONObject(0)
                return item
            } else {
                throw SpiceException("Unexpected response")
            }
        }

        @Throws(JSONException::class)
        fun unpackStringArray(jsonArray: JSONArray): ArrayList<String> {
            val toRet = arrayListOf<String>()
            jsonArray.let {
                for (pos in 0..jsonArray.length() - 1) {
                    val value = jsonArray.getString(pos)
                    // Whitespace is trimmed, so "  a " is stored as "a". A JSON null element is
                    // read as the string "null".
                    toRet.add(value.trim())
                }
            }
            return toRet
        }

        /**
         * Sometimes StringLong fields will come back from the server as numbers, in which case
         * we skip string conversion and return whatever was passed to us, with a long reference
         * so we don't have to cast it elsewhere
         *
         * @param datum        the field value
         * @param defaultValue the default fallback if we can't convert it for whatever reason
         * @return the longified string
         */
        fun toLong(datum: Any?, defaultValue: Long): Long {
            return when (datum) {
                is Long -> datum
                is Int -> datum.toLong()
                is String -> datum.toLongOrNull() ?: defaultValue
                else -> defaultValue
            }
        }

        /** Receiver form of toLong(datum, 0), as the domain parsers call it. */
        fun Any?.toLong(): Long = toLong(this, 0)

        /**
         * Converts an Int or a numeric String field to an Int
         *
         * @param datum        the field value
         * @param defaultValue the default fallback if we can't convert it for whatever reason
         * @return the intified value
         */
        fun toInt(datum: Any?, defaultValue: Int): Int {
            return when (datum) {
                is Int -> datum
                is String -> datum.toIntOrNull() ?: defaultValue
                else -> defaultValue
            }
        }

        /** Receiver form of toInt(datum, 0), as the domain parsers call it. */
        fun Any?.toInt(): Int = toInt(this, 0)

        /**
         * Returns the value as a double, if it can, else null
         *
         *
         * @param datum    the field value
         * @return the parsed double, or null if it can't be converted
         */
        fun toDouble(datum: Any?): Double? {
            return when (datum) {
                is Number -> datum.toDouble()
                is String -> datum.toDoubleOrNull() // which might still be null so...
                else -> null
            }
        }

        /**
         * Obtains a set of the names of fileproviderable files inside the directory
         * whose names end with the given match
         *
         * @param dir the directory within which to search
         * @return a string/uri pair of the files inside it
         */
        @JvmStatic
        fun lookupProvidableFiles(dir: File, match: String): HashMap<String, Uri> {
            val trueContext = K1MobileApplication.getAppContext()
            // listFiles returns null when dir is not a readable directory, which makes this throw
            // a NullPointerException. Duplicate names are impossible within one directory.
            return HashMap(dir.listFiles()
                    .filter { it.name.endsWith(match) }
                    .map { Pair(it.name, FileProvider.getUriForFile(trueContext, "com.selnenia.kace.k1mobile.fileprovider", it)) }
                    .toMap())
        }

        fun clipItems(clipData: ClipData): List<ClipData.Item> {
            val out = mutableListOf<ClipData.Item>()
            (0 until clipData.itemCount).forEach {
                out.add(clipData.getItemAt(it))
            }
            return out
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyUriIntoFile(uri: Uri, outputStream: FileOutputStream) {
            // With no application context nothing is copied and the output stream is left open.
            val trueContext = K1MobileApplication.getAppContext()?: return
            val inputStream = trueContext.contentResolver.openInputStream(uri)
            if (inputStream != null) {
                val inputBuffer = BufferedInputStream(inputStream)
                val outputBuffer = BufferedOutputStream(outputStream)
                val buffer = ByteArray(1024)
                var write: Int
                do {
                    // read returns -1 only at end of stream; 0..1024 bytes are written per pass.
                    write = inputBuffer.read(buffer)
                    if (write != -1) {
                        outputBuffer.write(buffer, 0, write)
                    }
                } while (write != -1)
                // Flushing before close pushes out any buffered tail. An exception during the loop
                // skips both closes; closing outputBuffer also closes the caller's
                // FileOutputStream.
                outputBuffer.flush()
                outputBuffer.close()
                inputBuffer.close()
            }
            return // we don't care if we somehow didn't get it
        }
    }
}
