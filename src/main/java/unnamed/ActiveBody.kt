/*
 * Builds an encrypted JSON report about one app install. createBody fills an ActiveBody with the
 * caller's identifiers, a fixed appId and fixed type codes, and adds one Data record built by
 * Data.createData. Gson then serializes the object, so each field below becomes a JSON key under
 * its Kotlin name. The JSON string is encrypted by AESUtils with a fixed key.
 */
package unnamed

import android.util.Log

import com.baidu.gamebooster.boosterengine.utils.AESUtils
import com.google.gson.Gson

class ActiveBody {

    var btyp: String? = null
    var ptyp: String? = null
    var styp: String? = null
    var ctyp: String? = null
    var cuid: String? = null
    /**
     * Epoch milliseconds, set by createBody from System.currentTimeMillis when the body is built.
     */
    var ct: Long = 0
    var src: String? = null
    var appId: String? = null
    /**
     * Serialized as a JSON array; createBody replaces the empty default with a one-element list.
     */
    var data: List<Data> = ArrayList<Data>()

    companion object {
        val gson = Gson()

        // Serializes the body to JSON and returns it AES-encrypted, or "" if encryption fails.
        fun createBody(
            versionName: String,
            versionCode: Int,
            ip: String,
            type: String,
            channel: String,
            installDate: String,
            padCode: String,
            cuid: String,
            uniqueId: String
        ): String {
            val body = ActiveBody()
            body.btyp = type
            body.appId = "YOUR_APP_ID"
            body.ptyp = "1"
            body.ctyp = "2"
            body.styp = "15"
            body.cuid = cuid
            body.ct = System.currentTimeMillis()
            body.src = channel
            // createData's fifth parameter is padIp, so the ip argument ends up in Data.padIp.
            body.data = Data.createData(
                versionName,
                versionCode,
                installDate,
                padCode,
                ip,
                uniqueId
            )
            val bodyJson = gson.toJson(body)
            // Only the JSON length is logged here, while Body.createBody logs the full JSON.
            Log.d("bodyJson", "length=${bodyJson.length}")
            return AESUtils.encrypt("AES_KEY_16_BYTES", bodyJson) ?: ""
        }
    }

}
