/*
 * Sends app analytics to two sinks: the StatService statistics SDK and a remote log delivered
 * through BoosterEngine.remoteLog. init has to run first in a process. It configures and starts
 * StatService only when that process is named com.brivitor.booster. Each public event method first
 * builds a small map of version, channel and event fields and reports it to StatService.onEvent
 * with a count of 1. It then calls one of the private remote-log helpers, which build a separate,
 * larger map. Most of those helpers share the same set of keys and catch Exception themselves, so
 * a failed remote report is only printed and is not thrown to the caller.
 */
package com.baidu.gamebooster.base

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.sourcedata.UserDataSource
import com.baidu.mobstat.StatService
import com.baidu.ybb.BuildConfig
import com.brivitor.sdk.BriviTorSdk

/**
 * Holds no fields. Every call reads version, channel, login state and device values afresh, so
 * there is no cached state to reset between calls.
 */
object AppStat {

    /**
     * Sets StatService's authorized state, then sets the channel and starts collection only in one
     * named process. Other processes of the app skip the channel and start calls and only get the
     * authorized-state call.
     */
    fun init(context: Context) {
        StatService.setAuthorizedState(context, false)
        val processName: String? = getProcessName(context)
        if (!TextUtils.isEmpty(processName)) {
            // The match is exact. A process named "com.brivitor.booster:remote" would not match
            // and would not start StatService. If the name lookup returns null or an empty string,
            // this branch is also skipped.
            if (processName == "com.brivitor.booster") {
                StatService.setAppChannel(
                    context,
                    G.getChannel(context),
                    true
                )
                StatService.start(context)
            }
        }
    }

    /**
     * Finds the current process name by scanning the running processes for the entry whose pid
     * equals this process's pid. It returns the first match, or null when none is found.
     */
    private fun getProcessName(cxt: Context): String? {
        val am =
            cxt.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val procList =
            am.runningAppProcesses
        // runningAppProcesses can be null, so this guard leads to the null return below. init then
        // treats that null as "not the main process".
        if (procList != null) {
            val pid = Process.myPid()
            for (processInfo in procList) {
                if (processInfo.pid == pid) {
                    return processInfo.processName
                }
            }
        }
        return null
    }

    fun getDeviceId(context: Context): String {
        return StatService.getTestDeviceId(context)
    }

    fun setUserId(context: Context, userId: String) {
        StatService.setUserId(context, userId)
    }


    /**
     * 自定义事件
     *
     * @param context
     * @param eventId
     */
    fun reportEvent(context: Context, eventId: String) {
        // Sends an empty label rather than null. A call such as reportEvent(ctx, "e1") is
        // therefore recorded the same as reportEvent(ctx, "e1", "").
        StatService.onEvent(context, eventId, "")
    }

    /**
     * 自定义事件
     *
     * @param context
     * @param eventId
     */
    fun reportEvent(context: Context, eventId: String, label: String) {
        StatService.onEvent(context, eventId, label)
    }


    /**
     * 自定义事件
     *
     * @param context
     * @param eventId
     */
    fun reportEvent(context: Context, eventId: String, label: String, times: Int) {
        StatService.onEvent(context, eventId, label, times)
    }

    /**
     * 自定义事件
     *
     * @param context
     * @param eventId
     */
    fun reportEvent(context: Context, eventId: String, label: String, key: String, value: String) {
        // Wraps the single key/value pair in a one-entry map. For example, key "page" and value
        // "home" become {page=home}.
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes[key] = value
        // This overload passes a count of 0, while the public event methods below go through the
        // Map overload with a count of 1.
        StatService.onEvent(context, eventId, label, 0, attributes)
    }

    /**
     * 自定义事件
     *
     * @param context
     * @param eventId
     */
    fun reportEvent(
        context: Context,
        eventId: String,
        label: String,
        times: Int,
        attributes: Map<String, String>
    ) {
        // This is the only reportEvent overload that catches exceptions. Every public event method
        // in this object reports through it, so a StatService failure there is printed and the
        // remote-log step still runs.
        try {
            StatService.onEvent(context, eventId, label, times, attributes)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * 自定义事件开始
     *
     * @param context
     * @param eventId
     */
    fun reportEventStart(context: Context, eventId: String, label: String) {
        StatService.onEventStart(context, eventId, label)
    }


    /**
     * 自定义事件结束
     *
     * @param context
     * @param eventId
     */
    fun reportEventEnd(context: Context, eventId: String, label: String) {
        StatService.onEventEnd(context, eventId, label)
    }

    /**
     * 页面流量事件开始
     * 如果用户登录了 ，会上报页面访问流量
     *
     * @param context
     * @param pageName
     */
    suspend fun onPageStart(
        context: Context,
        pageName: String
    ) {
        try {
            // The remote page-view log is sent only for a logged-in user. Anonymous page views
            // reach StatService only.
            if (BoosterEngine.isLogin()) {
                // Uses the cached user info's nickname and falls back to an empty string when the
                // cache or nickname is null. The page name is sent as both event_name and page.
                remoteLogPage(
                    context,
                    BoosterEngine.boosterAppRepository.getUserInfoCache()?.nickName ?: "",
                    pageName
                )
            }
            // Runs whether or not the user is logged in. However, if isLogin or the user-info
            // cache lookup throws, control jumps to the catch and the StatService page start is
            // skipped for that call.
            StatService.onPageStart(context, pageName)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 页面流量事件结束
     *
     * @param context
     * @param pageName
     */
    fun onPageEnd(context: Context, pageName: String) {
        try {
            // Meant to be paired with onPageStart using the same pageName. Unlike onPageStart, it
            // sends nothing to the remote log.
            StatService.onPageEnd(context, pageName)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Builds a map with page and the package name, stored under both game_name and game_id.
     * Callers without a package pass "", so both game keys are sent as empty strings.
     */
    private fun remoteLogEvent(context: Context, eventName: String, page: String, packageName: String) {
        val attributes = HashMap<String, String>()
        attributes["page"] = page
        attributes["game_name"] = packageName
        attributes["game_id"] = packageName
        remoteLogEvent(context, eventName, attributes)
    }


    /**
     * Fills in the shared keys and sends the map. A non-null map passed in is modified in place,
     * and after the call it also holds every key added here.
     */
    private fun remoteLogEvent(context: Context, eventName: String, attr: HashMap<String, String>?) {
        try {
            var attributes = attr
            // A null map is replaced with a new empty one, so eventCommonStatInfo can pass no
            // extra parameters.
            if (null == attributes) {
                attributes = HashMap()
            }
            // The shared keys are written after the caller's entries, so any caller key with the
            // same name is overwritten. For example, a params entry event_name=x becomes the
            // eventName argument.
            attributes["user_from"] = "android"
            // user_name is always empty on this path. Only the page and translate helpers take a
            // user name.
            attributes["user_name"] = ""
            attributes["event_type"] = "click"
            attributes["event_name"] = eventName
            attributes["version"] = BuildConfig.VERSION_NAME
            attributes["channel"] = G.getChannel(context)
            attributes["game_type"] = "android"
            attributes["agent"] = "hsz"
            // The Boolean is sent as the string "true" or "false".
            attributes["is_red_finger_cloud_phone"] = G.isBriviTor.toString()
            attributes["red_finger_cloud_phone_ip"] = G.briviTorIp
            attributes["red_finger_cloud_phone_device_id"] = G.briviTorDeviceId
            attributes["sys_version"] = android.os.Build.VERSION.RELEASE
            // A failure reading the BriviTor user only drops uniqueId. The rest of the map is
            // still sent.
            try {
                if (!BriviTorSdk.getInstance().isUserNotLogin) {
                    val userInfo = BriviTorSdk.getInstance().userInfo
                    // uniqueId is added only when the BriviTor user is logged in and the id is
                    // non-empty. Otherwise the key is absent, not blank.
                    if (null != userInfo && !TextUtils.isEmpty(userInfo.uniqueId)) {
                        attributes["uniqueId"] = userInfo.uniqueId
                    }
                }
            } catch (ex: Exception) {

            }
            // uuid is written after everything else, so it always overrides any uuid key the
            // caller supplied.
            attributes["uuid"] = UserDataSource.getDeviceUUID(context)
            // Writes the full map to logcat at debug level before sending it.
            Log.d("remoteLog",attributes.toString())
            BoosterEngine.remoteLog(attributes)
        }catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds the translation map from scratch instead of using remoteLogEvent. It adds
     * translateTime, translateErrorCode and currentBoosterApp to the shared keys. It has no agent
     * key.
     */
    private fun remoteLogEventForTranslate(context: Context, eventName: String, userName: String, packageName: String, duration: Long, translateErrorCode: Int, currentBoosterApp: String) {
        try {
            val attributes = HashMap<String, String>()
            attributes["user_from"] = "android"
            attributes["user_name"] = userName
            attributes["event_type"] = "click"
            attributes["event_name"] = eventName
            attributes["version"] = BuildConfig.VERSION_NAME
            attributes["channel"] = G.getChannel(context)
            attributes["game_name"] = packageName
            attributes["game_id"] = packageName
            attributes["game_type"] = "android"
            // The duration is sent as a plain decimal string. For example, 1500L becomes "1500",
            // and the value is not converted to another unit here.
            attributes["translateTime"] = duration.toString()
            // The error code is stringified as is. For example, -1 becomes "-1".
            attributes["translateErrorCode"] = translateErrorCode.toString()
            attributes["currentBoosterApp"] = currentBoosterApp
            attributes["is_red_finger_cloud_phone"] = G.isBriviTor.toString()
            attributes["red_finger_cloud_phone_ip"] = G.briviTorIp
            attributes["red_finger_cloud_phone_device_id"] = G.briviTorDeviceId
            attributes["sys_version"] = android.os.Build.VERSION.RELEASE
            try {
                if (!BriviTorSdk.getInstance().isUserNotLogin) {
                    val userInfo = BriviTorSdk.getInstance().userInfo
                    if (null != userInfo && !TextUtils.isEmpty(userInfo.uniqueId)) {
                        attributes["uniqueId"] = userInfo.uniqueId
                    }
                }
            } catch (ex: Exception) {

            }
            attributes["uuid"] = UserDataSource.getDeviceUUID(context)
            BoosterEngine.remoteLog(attributes)
        }catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Sends one page-view record. Unlike the click helpers, it has no game_type or agent keys and
     * carries the caller's user name.
     */
    private fun remoteLogPage(context: Context, userName: String, page: String) {
        try {
            val attributes = HashMap<String, String>()
            attributes["user_from"] = "android"
            attributes["user_name"] = userName
            // The event type is "load" here, while the click helpers send "click". Both event_name
            // and page carry the page name.
            attributes["event_type"] = "load"
            attributes["event_name"] = page
            attributes["version"] = BuildConfig.VERSION_NAME
            attributes["channel"] = G.getChannel(context)
            attributes["page"] = page
            attributes["is_red_finger_cloud_phone"] = G.isBriviTor.toString()
            attributes["red_finger_cloud_phone_ip"] = G.briviTorIp
            attributes["red_finger_cloud_phone_device_id"] = G.briviTorDeviceId
            attributes["sys_version"] = android.os.Build.VERSION.RELEASE
            try {
                if (!BriviTorSdk.getInstance().isUserNotLogin) {
                    val userInfo = BriviTorSdk.getInstance().userInfo
                    if (null != userInfo && !TextUtils.isEmpty(userInfo.uniqueId)) {
                        attributes["uniqueId"] = userInfo.uniqueId
                    }
                }
            } catch (ex: Exception) {

            }
            attributes["uuid"] = UserDataSource.getDeviceUUID(context)
            BoosterEngine.remoteLog(attributes)
        }catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    // ##################### 公用统计事件 ##################


    /**
     * 加速点击事件统计
     */
    suspend fun eventBooster(context: Context, packageName: String, location: String, page: String) {
        // The StatService attributes contain only version, channel, package, location and page.
        // The remote-log map is built separately and has a different key set.
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["packageName"] = packageName
        attributes["location"] = location
        attributes["page"] = page
        // Reported with a count of 1 and an empty label, through the overload that catches
        // StatService exceptions.
        reportEvent(context, "event_booster", "", 1, attributes)

        // The remote log only gets page and package. location is sent to StatService only.
        remoteLogEvent(context, "event_booster", page, packageName)
    }

    /**
     * 下载安装点击
     */
    suspend fun eventAppDownload(context: Context, packageName: String, page: String) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["packageName"] = packageName
        attributes["page"] = page
        reportEvent(context, "event_app_download", "", 1, attributes)
        remoteLogEvent(context, "event_app_download", page, packageName)
    }

    /**
     * 升级安装点击
     */
    suspend fun eventAppUpgrade(context: Context, packageName: String, page: String) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["packageName"] = packageName
        attributes["page"] = page
        reportEvent(context, "event_app_upgrade", "", 1, attributes)
        remoteLogEvent(context, "event_app_upgrade", page, packageName)
    }

    /**
     * 删除安装包点击
     */
    suspend fun eventAppDelPkg(context: Context, packageName: String, page: String) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["packageName"] = packageName
        attributes["page"] = page
        reportEvent(context, "event_app_del_pkg", "", 1, attributes)
        remoteLogEvent(context, "event_app_del_pkg", page, packageName)
    }

    /**
     * 启动按钮点击
     */
    suspend fun eventAppInstall(context: Context, packageName: String, page: String) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["packageName"] = packageName
        attributes["page"] = page
        reportEvent(context, "event_app_install", "", 1, attributes)
        remoteLogEvent(context, "event_app_install", page, packageName)
    }

    /**
     * 加速页面点击加号添加游戏
     */
    suspend fun eventBoosterPageAddGame(context: Context, page: String) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["page"] = page
        reportEvent(context, "event_booster_page_add_game", "", 1, attributes)
        // No package is involved, so game_name and game_id are sent as empty strings in the remote
        // log.
        remoteLogEvent(context, "event_booster_page_add_game", page, "")

    }

    /**
     * 加速页面修改加速位点
     */
    suspend fun eventBoosterPageChangeLocation(
        context: Context,
        page: String,
        packageName: String,
        location: String
    ) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["packageName"] = packageName
        attributes["location"] = location
        attributes["page"] = page
        reportEvent(
            context,
            "event_booster_change_location",
            "",
            1,
            attributes
        )
        remoteLogEvent(context, "event_booster_change_location", page, packageName)
    }

    /**
     * 加速详情页启动游戏
     */
    suspend fun eventBoosterDetailPageStartGame(
        context: Context,
        page: String,
        packageName: String,
        location: String
    ) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["packageName"] = packageName
        attributes["location"] = location
        attributes["page"] = page
        // This event id is the same one eventFloatWindowStartGame sends. The two sources can be
        // told apart only by the page and location values that callers pass.
        reportEvent(context, "event_start_game", "", 1, attributes)
        remoteLogEvent(context, "event_start_game", page, packageName)
    }

    /**
     * FloatWindow启动游戏
     */
    suspend fun eventFloatWindowStartGame(
        context: Context,
        page: String,
        packageName: String,
        location: String
    ) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["packageName"] = packageName
        attributes["location"] = location
        attributes["page"] = page
        // Shares the event_start_game id with the detail-page start. The page value passed in is
        // what separates the two in both sinks.
        reportEvent(context, "event_start_game", "", 1, attributes)
        remoteLogEvent(context, "event_start_game", page, packageName)
    }

    /**
     * 加速详情页停止加速
     */
    suspend fun eventBoosterDetailPageStopBoost(
        context: Context,
        page: String,
        packageName: String,
        location: String
    ) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["packageName"] = packageName
        attributes["location"] = location
        attributes["page"] = page
        reportEvent(context, "event_stop_boost", "", 1, attributes)
        remoteLogEvent(context, "event_stop_boost", page, packageName)
    }

    /**
     * 搜索事件
     */
    suspend fun eventSearch(
        context: Context,
        search: String,
        page: String
    ) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        // The search text reaches StatService only. The remote-log call below sends just the page
        // with an empty package.
        attributes["search"] = search
        attributes["page"] = page
        reportEvent(context, "event_search", "", 1, attributes)
        remoteLogEvent(context, "event_search", page, "")
    }

    /**
     * 检测版本升级
     */
    suspend fun eventCheckSelfUpgrade(
        context: Context,
        page: String
    ) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["page"] = page
        reportEvent(context, "event_check_self_upgrade", "", 1, attributes)
        remoteLogEvent(context, "event_check_self_upgrade", page, "")
    }

    /**
     * 加入QQ群
     */
    suspend fun eventJoinQQ(
        context: Context,
        page: String
    ) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["page"] = page
        reportEvent(context, "event_join_qq", "", 1, attributes)
        remoteLogEvent(context, "event_join_qq", page, "")
    }

    /**
     * 翻译详情
     */
    suspend fun eventTranslate(
        context: Context,
        time: Long,
        translateErrorCode: Int,
        currentBoosterApp: String
    ) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["translateErrorCode"] = translateErrorCode.toString()
        // The time is stringified the same way as in the remote map, so both sinks receive
        // identical translateTime text.
        attributes["translateTime"] = time.toString()
        reportEvent(context, "event_translate", "", 1, attributes)
        // Passes empty strings for userName and packageName, so user_name, game_name and game_id
        // are empty in the remote translation record.
        remoteLogEventForTranslate(context, "event_translate", "", "", time, translateErrorCode, currentBoosterApp)
    }

    /**
     * 打开翻译
     */
    suspend fun eventOpenTranslate(
        context: Context,
        page: String
    ) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["page"] = page
        reportEvent(context, "event_open_translate", "", 1, attributes)
        remoteLogEvent(context, "event_open_translate", page, "")
    }

    /**
     * 关闭翻译
     */
    suspend fun eventCloseTranslate(
        context: Context,
        page: String
    ) {
        val attributes: MutableMap<String, String> =
            HashMap()
        attributes["version"] = BuildConfig.VERSION_NAME
        attributes["channel"] = G.getChannel(context)
        attributes["page"] = page
        reportEvent(context, "event_close_translate", "", 1, attributes)
        remoteLogEvent(context, "event_close_translate", page, "")
    }

    // #######  远程日志 #########################

    /**
     * 切换加速点
     */
    suspend fun remoteLogEventForChangeBoostLocation(
        context: Context,
        oldBoostLocationName: String,
        newBoostLocationName: String
    ) {
        // Builds its own reduced map directly. It has no user_name, game, sys_version or
        // cloud-phone keys, and it is not passed through remoteLogEvent. Nothing is sent to
        // StatService for this event.
        try {
            val attributes: MutableMap<String, String> =
                HashMap()
            attributes["user_from"] = "android"
            attributes["event_type"] = "click"
            attributes["event_name"] = "event_change_boost_location"
            attributes["version"] = BuildConfig.VERSION_NAME
            attributes["channel"] = G.getChannel(context)
            attributes["oldBoostLocationName"] = oldBoostLocationName
            attributes["newBoostLocationName"] = newBoostLocationName
            // uuid is written before the optional uniqueId. Neither key can collide, because the
            // map starts empty.
            attributes["uuid"] = UserDataSource.getDeviceUUID(context)
            try {
                if (!BriviTorSdk.getInstance().isUserNotLogin) {
                    val userInfo = BriviTorSdk.getInstance().userInfo
                    if (null != userInfo && !TextUtils.isEmpty(userInfo.uniqueId)) {
                        attributes["uniqueId"] = userInfo.uniqueId
                    }
                }
            } catch (ex: Exception) {

            }
            BoosterEngine.remoteLog(attributes)
        }catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Same as the four-argument form with no extra parameters. The remote map then holds only page
     * plus the shared keys.
     */
    suspend fun eventCommonStatInfo(context: Context, page: String, eventId: String) {
        eventCommonStatInfo(context, page, eventId, null)
    }

    /**
     * StatService receives only version, channel and page. The caller's params go only to the
     * remote log, with page added and the shared keys layered over them.
     */
    suspend fun eventCommonStatInfo(context: Context, page: String, eventId: String, params: HashMap<String, String>?) {
        val attrs: MutableMap<String, String> =
            HashMap()
        attrs["version"] = BuildConfig.VERSION_NAME
        attrs["channel"] = G.getChannel(context)
        attrs["page"] = page
        reportEvent(context, eventId, "", 1, attrs)

        // A non-null params map is the caller's own object and is modified. After the call it
        // holds page and every shared key, so reusing it for another event carries those values
        // along.
        val attr = params ?: HashMap()
        attr["page"] = page
        remoteLogEvent(context, eventId, attr)
    }
}
