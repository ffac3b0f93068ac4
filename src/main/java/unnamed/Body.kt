/*
 * Builds an encrypted JSON payload whose data section is a map supplied by the caller, not a fixed
 * record. createBody sets the identifiers, a fixed appId and the current time, serializes the body
 * with Gson, and encrypts the result with AESUtils using a fixed key. It leaves ptyp, styp and
 * ctyp null, and Gson omits null fields by default.
 */
package unnamed

import android.util.Log

import com.baidu.gamebooster.boosterengine.utils.AESUtils
import com.google.gson.Gson

import java.util.HashMap

class Body {

    var btyp: String? = null
    var ptyp: String? = null
    var styp: String? = null
    var ctyp: String? = null
    var cuid: String? = null
    var ct: Long = 0
    var src: String? = null
    var ip: String? = null
    var uid: String? = null
    var appId: String? = null
    /**
     * Gson writes the map as a nested JSON object and serializes each value by its runtime type.
     */
    var data: Map<String, Any> = HashMap()

    companion object {
        val gson = Gson()

        // Serializes the body to JSON and returns it AES-encrypted, or "" if encryption fails.
        fun createBody(
            type: String,
            channel: String,
            cuid: String,
            uid: String,
            ip: String,
            mLogData: Map<String, Any>
        ): String {
            val body = Body()
            body.btyp = type
            body.appId = "YOUR_APP_ID"
            body.cuid = cuid
            body.ct = System.currentTimeMillis()
            body.src = channel
            body.uid = uid
            body.ip = ip
            // The caller's map is stored as given, without copying.
            body.data = mLogData
            val bodyJson = gson.toJson(body)
            Log.d("bodyJson", bodyJson)
            return AESUtils.encrypt("AES_KEY_16_BYTES", bodyJson) ?: ""
        }
    }

}
