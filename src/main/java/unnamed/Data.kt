/*
 * Describes the single app record nested in ActiveBody's data array. createData fills one record
 * with the caller's version, install date, device and id values, adds a fixed app name and package
 * name, and returns it in a new one-element list.
 */
package unnamed

import java.util.ArrayList

class Data {

    var appName: String? = null
    var packageName: String? = null
    var padCode: String? = null
    var uniqueId: String? = null
    var versionCode: Int = 0
    var versionName: String? = null
    var installDate: String? = null
    /**
     * Filled from createData's padIp argument, which ActiveBody.createBody supplies with its ip
     * value.
     */
    var padIp: String? = null

    companion object{
        fun createData(versionName: String,versionCode:Int,installDate:String,padCode:String,padIp:String,uniqueId:String): List<Data>{
            // A new list is built on each call, so no two callers share the same list.
            val dataList = ArrayList<Data>()
            val data = Data()
            data.appName = "红手指加速器"
            data.packageName = "com.brivitor.booster"
            data.versionCode = versionCode
            data.versionName = versionName
            data.installDate = installDate
            data.padCode = padCode
            data.padIp = padIp
            data.uniqueId = uniqueId
            dataList.add(data)
            return dataList
        }
    }
}
