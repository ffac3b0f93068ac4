/*
 * Acts as a single process-wide facade for the app's screens: account and VIP checks, pay
 * packages, coupons, orders, notices, messages, tasks and statistics reports go through Backend,
 * and several results are cached in boosterAppRepository. VPN acceleration is driven through the
 * Tornado SDK, and download work is handed to Downloader. The lifecycle hooks must run in order:
 * onApplicationCreate sets the application, repository and flags that nearly every method reads,
 * then onMainActivityCreate stores the activity, initializes Tornado and registers broadcast
 * receivers. requestVpn and startVpn suspend their callers until a later callback resumes them,
 * through onMainActivityResult and the Tornado callback respectively. Outcomes are also published
 * on appBoostEvent for observers.
 */
package com.baidu.gamebooster.boosterengine

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Environment
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MediatorLiveData

import com.baidu.gamebooster.boosterengine.data.BoosterAppRepository
import com.baidu.gamebooster.boosterengine.data.backend.Backend
import com.baidu.gamebooster.boosterengine.data.base.ServiceLocator
import com.baidu.gamebooster.boosterengine.data.bean.ActivityInfo
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.bean.BoosterInfo
import com.baidu.gamebooster.boosterengine.data.bean.ClientPopInfo
import com.baidu.gamebooster.boosterengine.data.bean.CouponInfo
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.boosterengine.data.bean.MessageInfo
import com.baidu.gamebooster.boosterengine.data.bean.PackagesInfo
import com.baidu.gamebooster.boosterengine.data.bean.PayPackage
import com.baidu.gamebooster.boosterengine.data.bean.UserGood
import com.baidu.gamebooster.boosterengine.data.bean.UserInfo
import com.baidu.gamebooster.boosterengine.data.bean.red_response.UserIdCardResponse
import com.baidu.gamebooster.boosterengine.data.bean.request.Fact
import com.baidu.gamebooster.boosterengine.data.bean.request.Fact2
import com.baidu.gamebooster.boosterengine.data.bean.request.OrderRequest
import com.baidu.gamebooster.boosterengine.data.bean.request.TaskRequest
import com.baidu.gamebooster.boosterengine.data.bean.response.CouponBindResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.CouponExchangeResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.CreateOrderResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.NoticeResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.OrderListResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.PatchClientPopResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.TaskResponse
import com.baidu.gamebooster.boosterengine.download.Downloader
import com.baidu.gamebooster.boosterengine.install.AppInstaller
import com.baidu.gamebooster.boosterengine.receiver.NetworkChangeReceiver
import com.baidu.gamebooster.boosterengine.receiver.PackageInstalledReceiver
import com.baidu.gamebooster.boosterengine.utils.LogUtils
import com.baidu.yunjiasu.tornadosdk.Tornado
import com.baidu.yunjiasu.tornadosdk.TornadoCallback
import com.baidu.yunjiasu.tornadosdk.TornadoENV
import com.baidu.yunjiasu.tornadosdk.TornadoEvent
import com.baidu.yunjiasu.tornadosdk.TornadoInfoKey
import com.baidu.yunjiasu.tornadosdk.TornadoNetSetting
import com.liulishuo.filedownloader.FileDownloader

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import unnamed.ActiveBody
import unnamed.Body

object BoosterEngine {
    /**
     * Defaults to true until onApplicationCreate overwrites it; startVpn passes it to Tornado as
     * the lowercase strings "true" or "false" for both the test and debug switches.
     */
    private var isTest=true
    /**
     * Overwritten by onApplicationCreate and read only by startVpn when it builds the allowed
     * package list.
     */
    private var isBriviTor = true
    /**
     * Becomes true only as the last step of onApplicationCreate; destroyReceiver reads it to
     * decide whether to unregister.
     */
    private var isInit = false
    /**
     * Assigned in onApplicationCreate; any access before that throws
     * UninitializedPropertyAccessException, which clearAllConfigData swallows but most other
     * methods pass on to the caller.
     */
    lateinit var boosterAppRepository: BoosterAppRepository
    /**
     * Set by onMainActivityCreate; the download helpers and isAuthVpn use it, so they need that
     * hook to have run first.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var application: Application
    private lateinit var appPackageName : String
    /**
     * Stays "main" unless onApplicationCreate replaces it; it is sent to Tornado.start and
     * embedded in every statistics fact and body.
     */
    private var channel = "main"
    private lateinit var networkChangeReceiver: NetworkChangeReceiver
    private lateinit var packageInstalledReceiver: PackageInstalledReceiver

    /**
     * Sent to Tornado as an environment value and user agency, and placed in remote log bodies;
     * pullRedBoosterGame and the report methods take their own cuid parameter, which shadows this
     * field.
     */
    var cuid = "0"
    var appVersion = ""

    /**
     * Written with postValue, so any thread may publish. LiveData keeps only the newest posted
     * value until the main thread delivers it, so two quick posts can reach observers as one.
     */
    val appBoostEvent = MediatorLiveData<BoosterEvent>()
    val networkChangeEvent = MediatorLiveData<Unit>()
    /**
     * Passed to Tornado.init from both onMainActivityCreate and onFloatServiceCreate. It maps the
     * Tornado events listed below to BoosterEvent values and ignores every other event; startVpn
     * later installs its own callback with Tornado.setCallback.
     */
    var emptyBoosterCB: TornadoCallback<TornadoEvent> = object : TornadoCallback<TornadoEvent> {
        override fun onError(code: Long) {
            LogUtils.e("Booster", "code: $code")
        }

        override fun onEvent(t: TornadoEvent) {
            when (t) {
                TornadoEvent.VPN_ERROR -> {
                    appBoostEvent.postValue(BoosterEvent.BOOSTER_ERROR)
                }
                TornadoEvent.VPN_EXIT -> {
                    appBoostEvent.postValue(BoosterEvent.VPN_EXIT)
                }
                TornadoEvent.T2T_STOPPED -> {
                    appBoostEvent.postValue(BoosterEvent.BOOSTER_STOP_OK)
                }
                TornadoEvent.ERR_START_FAILED -> {
                    appBoostEvent.postValue(BoosterEvent.BOOSTER_ERROR)
                }
                TornadoEvent.ERR_USER_LOGIN_ON_ANOTHER_DEVICE -> {
                    appBoostEvent.postValue(BoosterEvent.BOOSTER_STOP_USER_ON_ANOTHER)
                }
                TornadoEvent.ERR_USER_NO_BALANCE -> {
                    appBoostEvent.postValue(BoosterEvent.ERR_NO_BALANCE)
                }
                else -> { }
            }
        }
    }

    /**
     * Single-result listener; here it connects the activity result of the VPN consent screen to
     * the coroutine waiting in requestVpn.
     */
    interface Callback<T> {
        fun onResult(t: T)
    }
    /**
     * Replaced by each requestVpn call that has to show the consent screen; onMainActivityResult
     * invokes whichever callback is stored at that moment.
     */
    private var requestVPNCallback : Callback<Boolean> ?= null

    /**
     * Every exception is printed and swallowed, including the one thrown when onApplicationCreate
     * has not yet set the repository.
     */
    fun clearAllConfigData() {
        try {
            boosterAppRepository.clearAllConfig()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the IO dispatcher; the withContext block is the receiver scope, so the async loads
     * inside pullAllDataWork are its children and this call returns only after all of them finish.
     */
    suspend fun pullAllData() = withContext(Dispatchers.IO) {
        pullAllDataWork()
    }

    /**
     * The isTest and cuid arguments are the ones sent, not the object's fields of the same names.
     */
    suspend fun pullRedBoosterGame(isTest: Boolean, cuid: String) = withContext(Dispatchers.IO) {
        pullRedBoosterGameWork(isTest, cuid)
    }

    suspend fun loadLoginedUserData(): Unit = withContext(Dispatchers.IO) {
        loadLoginedUserDataWork()
    }

    /**
     * Builds a UserInfo only when the backend reports success, then caches it; otherwise it
     * returns null and leaves the cache as it was. Balance is unwrapped with !!, so a successful
     * response with no result or no balance throws NullPointerException to the caller.
     */
    suspend fun loadUserInfo(bduss: String): UserInfo? {
        val userLoginResponse = Backend.loadUserInfo(bduss)
        var userInfo: UserInfo ?= null
        if (userLoginResponse.success) {
            userInfo = UserInfo()
            userInfo.setBduss(bduss)
            userInfo.setNickName(userLoginResponse.result?.nick_name)
            userInfo.setAvatar(userLoginResponse.result?.avatar)
            userInfo.setAccessKey(userLoginResponse.result?.access_key)
            userInfo.setSecretKey(userLoginResponse.result?.secret_key)
            userInfo.setBalance(userLoginResponse.result?.balance!!)
            userInfo.setExpireTime(userLoginResponse.result?.expire_time)
            userInfo.setCreatedOn(userLoginResponse.result?.created_on)
            userInfo.setModifiedOn(userLoginResponse.result?.modified_on)
            boosterAppRepository.setUserInfoCache(userInfo)
        }

        return userInfo
    }

    /**
     * Saves the result to the cache a second time, so on failure it stores null. Example: a stored
     * bduss that the backend rejects clears the cached user.
     */
    suspend fun loadUserInfo(): UserInfo? {
        val bduss = boosterAppRepository.getBduss()
        val userInfo = loadUserInfo(bduss)
        boosterAppRepository.setUserInfoCache(userInfo)
        return userInfo
    }

    /**
     * Checks only the cached UserGood and makes no network call. Example: currentTime 1000 and
     * mobileEndTime 1500 give true, while equal values give false; it also returns false when
     * loadUserGoodsList has never filled the cache.
     */
    suspend fun isMobileVIP(): Boolean {
        if (!isLogin()) {
            return false
        }
        val userGood = boosterAppRepository.getUserGoodCache()
        return userGood != null && userGood.currentTime < userGood.mobileEndTime
    }

    /**
     * Same rule as isMobileVIP, applied to allEndTime.
     */
    suspend fun isAllVIP(): Boolean {
        if (!isLogin()) {
            return false
        }
        val userGood = boosterAppRepository.getUserGoodCache()
        return userGood != null && userGood.currentTime < userGood.allEndTime
    }

    fun login() {
        Backend.login()
    }

    /**
     * The backend session ends first and user info is requested with an empty bduss, with the
     * result discarded. The VPN is stopped while local credentials still exist, and only after
     * that are bduss, the second credential and the user cache wiped.
     */
    suspend fun logout() {
        Backend.logout()
        Backend.loadUserInfo("")
        stopVpn()
        boosterAppRepository.setBduss("")
        boosterAppRepository.setYunJiaSu("")
        boosterAppRepository.setUserInfoCache(null)
    }

    /**
     * Fire-and-forget on GlobalScope. The catch here covers only a failure to launch; errors
     * during sending are handled inside remoteLogWork.
     */
    fun remoteLog(log: Map<String, String>) {
        try {
            GlobalScope.launch(Dispatchers.IO) { remoteLogWork(log) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the cache first. On an empty cache it fetches the raw list, stores it, and lets the
     * repository filter it. A failed fetch returns an empty list and stores nothing, so the next
     * call tries again. A successful response with a null result throws on the !!.
     */
    suspend fun getMobilePayPackageList(): List<PayPackage>? {
        var payPackages : List<PayPackage>? = null
        if (!boosterAppRepository.isPayPackagesEmpty()) {
            payPackages = boosterAppRepository.getMobilePayPackage()
        } else {
            var payPackageListResponse = Backend.getPayPackageList()
            if (!payPackageListResponse.success) {
                payPackages = ArrayList()
            } else {
                boosterAppRepository.setRawPayPackages(payPackageListResponse.result!!)
                payPackages = boosterAppRepository.getMobilePayPackage()
            }
        }
        return payPackages
    }

    /**
     * Same flow as getMobilePayPackageList, but the repository returns the unfiltered list; on a
     * cold cache both may fetch when run at the same time, as loadLoginedUserDataWork does.
     */
    suspend fun getAllPayPackageList(): List<PayPackage>? {
        var payPackages : List<PayPackage>? = null
        if (!boosterAppRepository.isPayPackagesEmpty()) {
            payPackages = boosterAppRepository.getAllPayPackage()
        } else {
            var payPackageListResponse = Backend.getPayPackageList()
            if (!payPackageListResponse.success) {
                payPackages = ArrayList()
            } else {
                boosterAppRepository.setRawPayPackages(payPackageListResponse.result!!)
                payPackages = boosterAppRepository.getAllPayPackage()
            }
        }
        return payPackages
    }

    /**
     * Returns the first notice whose device is exactly "mobile". It returns null on failure, on an
     * empty list, or when no notice matches.
     */
    suspend fun getNotice(): NoticeResponse.Result? {
        var RNotice : NoticeResponse.Result ?= null
        var notice = Backend.getNoticeList()
        if (notice.success && notice.result != null && !notice.result!!.isEmpty()) {
            for (n in notice.result!!) {
                var device = n.device;
                if (device != null && device.equals("mobile")) {
                    RNotice = n;
                    break;
                }
            }
        }
        return RNotice
    }

    /**
     * Returns null for a failed response and for an empty list alike, so callers cannot tell "no
     * coupons" from an error; the same rule holds for the list getters that follow.
     */
    suspend fun getValidateCouponList(): List<CouponInfo>? {
        var RCoupons : List<CouponInfo> ?= null;
        var validateCoupon = Backend.getValidateCouponList()
        if (validateCoupon != null) {
            if (validateCoupon.success && validateCoupon.result != null && !validateCoupon.result!!.isEmpty()) {
                RCoupons = validateCoupon.result!!;
            }
        }
        return RCoupons
    }

    suspend fun getInvalidateCouponList(): List<CouponInfo>? {
        var RCoupons: List<CouponInfo> ?= null;
        var validateCoupon = Backend.getInvalidateCouponList()
        if (validateCoupon != null) {
            if (validateCoupon.success && validateCoupon.result != null && !validateCoupon.result!!.isEmpty()) {
                RCoupons = validateCoupon.result!!;
            }
        }
        return RCoupons
    }

    /**
     * Fetches the coupons that apply to the given sku; the same null-for-failure-or-empty rule
     * holds.
     */
    suspend fun getPlanCouponList(sku: Int): List<CouponInfo>? {
        var RCoupons : List<CouponInfo> ?= null;
        var coupons = Backend.getPlanCouponList(sku)
        if (coupons != null) {
            if (coupons.success && coupons.result != null && !coupons.result!!.isEmpty()) {
                RCoupons = coupons.result!!;
            }
        }
        return RCoupons
    }

    /**
     * Returns the unpaid orders for plan_id, or null when the call fails or finds none.
     */
    suspend fun getUnpayOrderDetail(plan_id: Int): List<OrderListResponse.Result>? {
        var RResult: List<OrderListResponse.Result> ?= null
        var unpayOrderDetail = Backend.getUnpayOrderDetail(plan_id)
        if (unpayOrderDetail != null) {
            if (unpayOrderDetail.success && unpayOrderDetail.result != null && !unpayOrderDetail.result!!.isEmpty()) {
                RResult = unpayOrderDetail.result!!;
            }
        }
        return RResult
    }

    /**
     * Returns the latest unpaid orders, or null when the call fails or finds none.
     */
    suspend fun getLatestUnpayOrderDetail(): List<OrderListResponse.Result>? {
        var RResult: List<OrderListResponse.Result> ?= null
        var unpayOrderDetail = Backend.getLatestUnpayOrderDetail()
        if (unpayOrderDetail != null) {
            if (unpayOrderDetail.success && unpayOrderDetail.result != null && !unpayOrderDetail.result!!.isEmpty()) {
                RResult = unpayOrderDetail.result!!;
            }
        }
        return RResult
    }

    /**
     * Returns the activity list, or null when the call fails or the list is empty.
     */
    suspend fun getActivityList(): List<ActivityInfo>? {
        var RResult: List<ActivityInfo> ?= null
        var activityList = Backend.getActivityList()
        if (activityList != null) {
            if (activityList.success && activityList.result != null && !activityList.result!!.isEmpty()) {
                RResult = activityList.result!!;
            }
        }
        return RResult
    }

    /**
     * Fetches the activity list afresh on each call and returns the first entry whose status is 1,
     * or null when none has that status.
     */
    suspend fun getGoingActivity(): ActivityInfo? {
        var RResult: ActivityInfo ?= null
        var activityList = Backend.getActivityList()
        if (activityList != null) {
            if (activityList.success && activityList.result != null && !activityList.result!!.isEmpty()) {
                for (info in activityList.result!!) {
                    if (info.status == 1) {
                        RResult = info;
                        break;
                    }
                }
            }
        }
        return RResult
    }

    /**
     * Returns the pop list, or null when the call fails or the list is empty.
     */
    suspend fun getClientPop(): List<ClientPopInfo>? {
        var RResult : List<ClientPopInfo> ?= null
        var clientPop = Backend.getClientPop()
        if (clientPop != null) {
            if (clientPop.success && clientPop.result != null && !clientPop.result!!.isEmpty()) {
                RResult = clientPop.result!!
            }
        }
        return RResult
    }

    /**
     * Passes the backend response through unchanged.
     */
    suspend fun patchClientPop(id: Int): PatchClientPopResponse {
        return Backend.patchClientPop(id)
    }

    /**
     * Fetches the full pop list and returns the first entry whose position equals page; a page
     * with no entry gives null.
     */
    suspend fun getClientPopByPage(page: String): ClientPopInfo? {
        var RResult : ClientPopInfo ?= null
        var clientPop = Backend.getClientPop()
        if (clientPop != null) {
            if (clientPop.success && clientPop.result != null && !clientPop.result!!.isEmpty()) {
                for (info in clientPop.result!!) {
                    if (info.position.equals(page)) {
                        RResult = info
                        break
                    }
                }
            }
        }
        return RResult
    }

    /**
     * Returns all messages, or null when the call fails or there are none.
     */
    suspend fun getMessage(): List<MessageInfo>? {
        var RResult : List<MessageInfo> ?= null
        var message = Backend.getMessage()
        if (message != null) {
            if (message.success && message.result != null && !message.result!!.isEmpty()) {
                RResult = message.result!!
            }
        }
        return RResult
    }

    /**
     * Returns a list holding at most one message, the first whose status is 0. If messages exist
     * but none has status 0, the result is null rather than an empty list.
     */
    suspend fun getUnreadMessage(): List<MessageInfo>? {
        var RResult : List<MessageInfo> ?= null
        var unreadMessage = Backend.getMessage()
        if (unreadMessage != null) {
            if (unreadMessage.success && unreadMessage.result != null && !unreadMessage.result!!.isEmpty()) {
                var result: MessageInfo ?= null
                for (info in unreadMessage.result!!) {
                    if (info.status == 0) {
                        result = info
                        break
                    }
                }
                if (result != null) {
                    RResult = listOf(result)
                }
            }
        }
        return RResult
    }

    /**
     * Each call from here to patchMessage passes straight through to Backend with no caching or
     * result checks.
     */
    suspend fun exchangeCoupon(code: Map<String, Int>): CouponExchangeResponse {
        return Backend.exchangeCoupon(code)
    }

    suspend fun bindCoupon(code: String): CouponBindResponse {
        return Backend.bindCoupon(code)
    }

    suspend fun cancelOrder(id: Int) {
        return Backend.cancelOrder(id)
    }

    suspend fun patchAllMessage() {
        return Backend.patchAllMessage()
    }

    suspend fun patchMessage(id: Int) {
        return Backend.patchMessage(id)
    }

    /**
     * Caches the response whatever its outcome, failures included. The three task finders below
     * read only this cache, so they return null until this has run, for example through
     * loadLoginedUserDataWork.
     */
    suspend fun getTaskList() : TaskResponse{
        var taskList = Backend.getTaskList()
        boosterAppRepository.setTaskList(taskList)
        return taskList
    }

    /**
     * Returns the first "new_send_coupon" task that still has room. Example: finish 1 and max 3 is
     * returned, while finish 3 and max 3 is skipped.
     */
    suspend fun getNewSendCouponTask() : TaskResponse.Result? {
        var RResult: TaskResponse.Result ?= null
        var taskList = boosterAppRepository.getTaskList()
        if (taskList != null) {
            if (taskList.success && taskList.result != null && !taskList.result!!.isEmpty()) {
                for (i in taskList.result!!) {
                    if (i.type.equals("new_send_coupon") && i.detail.finish < i.detail.max) {
                        RResult = i
                        break
                    }
                }
            }
        }
        return RResult
    }

    /**
     * Same rule as getNewSendCouponTask for tasks of type "new_user_task".
     */
    suspend fun getNewUserTask() : TaskResponse.Result? {
        var RResult: TaskResponse.Result ?= null
        var taskList = boosterAppRepository.getTaskList()
        if (taskList != null) {
            if (taskList.success && taskList.result != null && !taskList.result!!.isEmpty()) {
                for (i in taskList.result!!) {
                    if (i.type.equals("new_user_task") && i.detail.finish < i.detail.max) {
                        RResult = i
                        break
                    }
                }
            }
        }
        return RResult
    }

    /**
     * Unlike the two finders above, this one does not compare finish with max, so a completed
     * "ad_video" task is still returned.
     */
    suspend fun getAdVideoTask() : TaskResponse.Result? {
        var RResult: TaskResponse.Result ?= null
        var taskList = boosterAppRepository.getTaskList()
        if (taskList != null) {
            if (taskList.success && taskList.result != null && !taskList.result!!.isEmpty()) {
                for (i in taskList.result!!) {
                    if (i.type.equals("ad_video")) {
                        RResult = i
                        break
                    }
                }
            }
        }
        return RResult
    }

    /**
     * This method, reportAdVideoTask and reportNewSendCouponTask differ only in the number given
     * to the request factory; the reportTask result is discarded.
     */
    suspend fun reportNewUserTask() {
        Backend.reportTask(TaskRequest.createNewUserTaskRequest(2))
    }

    /**
     * Builds the three-entry map the active-report endpoint takes: the fixed appId, a fact and an
     * encrypted body, with "APP_START" as the event name in both. The cuid argument, not the
     * field, goes into the body.
     */
    suspend fun reportAppStartTask(versionName: String, versionCode: Int, ip: String,
                  installDate: String, padCode: String, cuid: String, uniqueId: String) {
        var map = HashMap<String, String>()
        map["appId"] = "2012"
        map["fact"] = Fact.createFact("APP_START", channel)
        map["body"] = ActiveBody.createBody(versionName, versionCode, ip, "APP_START", channel, installDate, padCode, cuid, uniqueId)
        return Backend.reportBriviTorActive(map)
    }

    /**
     * Same map shape as reportAppStartTask, with "APP_ACTIVE" as the event; the ip is also written
     * to the debug log.
     */
    suspend fun reportAppActiveTask(versionName: String, versionCode: Int, ip: String,
                         installDate: String, padCode: String, cuid: String, uniqueId: String) {
        var map = HashMap<String, String>()
        map["appId"] = "2012"
        map["fact"] = Fact.createFact("APP_ACTIVE", channel)
        Log.d("remoteLog",ip)
        map["body"] = ActiveBody.createBody(versionName, versionCode, ip, "APP_ACTIVE", channel, installDate, padCode, cuid, uniqueId)
        return Backend.reportBriviTorActive(map)
    }

    /**
     * The caller supplies a ready-made fact and body, and they go to a different endpoint from the
     * start and active reports; remoteLogWork builds both for its call.
     */
    suspend fun reportAppStatInfo(fact: String, body: String) {
        var map = HashMap<String, String>()
        map["appId"] = "2012"
        map["fact"] = fact
        map["body"] = body
        return Backend.reportBriviTorDeme(map)
    }

    suspend fun reportAcceApps(map: HashMap<String ,String>) {
        return Backend.reportBriviTorAcceApp(map)
    }

    suspend fun findIdCardInfo(map: HashMap<String ,String>): UserIdCardResponse {
        return Backend.findIdCardInfo(map)
    }

    suspend fun submitIdCard(map: HashMap<String ,String>): UserIdCardResponse {
        return Backend.submitIdCard(map)
    }

    suspend fun reportVpnStatus(map: HashMap<String ,String>): Int {
        return Backend.reportVpnStatus(map)
    }

    suspend fun reportAdVideoTask() {
        Backend.reportTask(TaskRequest.createNewUserTaskRequest(1))
    }

    suspend fun reportNewSendCouponTask() {
        Backend.reportTask(TaskRequest.createNewUserTaskRequest(3))
    }

    /**
     * The coupon is nullable and is forwarded as-is when the order has no coupon.
     */
    suspend fun createOrder(sku: Int, url: String, coupon: Int?): CreateOrderResponse {
        var request = OrderRequest(sku, 1, url, coupon);
        return Backend.createOrder(request)
    }

    /**
     * Each order overwrites the end time for its spu: spu 1 and 3 both write allEndTime, spu 2
     * writes mobileEndTime, and other values are ignored. With several matches the last one wins.
     * Example: [spu 1 ending 100, spu 3 ending 50] leaves allEndTime at 50. Fields with no
     * matching order keep the UserGood defaults. The result is cached for isMobileVIP and
     * isAllVIP.
     */
    suspend fun loadUserGoodsList() : UserGood {
        val orders = Backend.getUserGoodsList()
        val userGoods = UserGood()
        userGoods.currentTime = orders.server_time
        if (orders != null && orders!!.result != null) {
            for (o in orders!!.result!!) {
                when (o.spu) {
                    //全包套餐
                    1 -> {
                        userGoods.allEndTime = o.end_time
                    }
                    //移动手游
                    2 -> {
                        userGoods.mobileEndTime = o.end_time
                    }
                    3 -> {
                        userGoods.allEndTime = o.end_time
                    }
                    else -> { }
                }
            }
        }
        boosterAppRepository.setUserGoodCache(userGoods)
        return userGoods
    }

    fun isLogin() : Boolean {
        return boosterAppRepository.isLogin()
    }

    /**
     * VpnService.prepare returns null once consent was already given, so the method returns true
     * at once. Otherwise it opens the system consent screen with request code 1024, the code
     * onMainActivityResult matches. If that screen cannot be started it returns false without
     * suspending.
     */
    suspend fun requestVpn(activity: Activity) : Boolean {
        val prepareIntent = VpnService.prepare(activity) ?: return true
        try {
            activity.startActivityForResult(prepareIntent, 1024)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        // resumed from onMainActivityResult once the user answers the VPN prompt
        return suspendCoroutine {
            // The coroutine stays suspended until onMainActivityResult delivers a result for code
            // 1024.
            var prepared : Boolean = false
            requestVPNCallback = object : Callback<Boolean> {
                override fun onResult(t: Boolean) {
                    prepared = t
                    it.resume(prepared)
                }
            }
        }
    }

    /**
     * Each of the three values is copied only when Tornado returns one; a missing value keeps the
     * BoosterInfo default. A failed cast on any of them discards the values already read and
     * returns a fresh BoosterInfo.
     */
    fun fetchBoosterInfo(): BoosterInfo {
        try {
            val boosterInfo = BoosterInfo()
            var obj = Tornado.getRuntimeInfo(TornadoInfoKey.LATENCY)
            if (obj != null) {
                boosterInfo.latency = obj as Long
            }
            obj = Tornado.getRuntimeInfo(TornadoInfoKey.LOSS)
            if (obj != null) {
                boosterInfo.loss = obj as Long
            }
            obj = Tornado.getRuntimeInfo(TornadoInfoKey.OPTIMIZERATE)
            if (obj != null) {
                boosterInfo.optimizeRate = obj as Long
            }

            return boosterInfo
        } catch (e: Exception) {
            e.printStackTrace()
            return BoosterInfo()
        }

    }

    /**
     * A null or non-Boolean runtime value makes the cast throw, and that is reported as false.
     */
    fun isWifiAvailable(): Boolean {
        try {
            return Tornado.getRuntimeInfo(TornadoInfoKey.WIFI_STATUS) as Boolean
        } catch (e: Exception) {
            Log.d("========", "isWifiAvailable: ${false}")
        }
        return false
    }

    /**
     * Same as isWifiAvailable, but for the cellular status key.
     */
    fun isCellAvailable(): Boolean {
        try {
            return Tornado.getRuntimeInfo(TornadoInfoKey.CELL_STATUS) as Boolean
        } catch (e: Exception) {
            Log.d("=======", "isCellAvailable: ${false}")
            return false
        }
    }

    /**
     * Needs onMainActivityCreate to have set the activity; true means consent was already granted.
     */
    fun isAuthVpn(): Boolean {
        return VpnService.prepare(activity) == null
    }

    /**
     * Unlike the Wi-Fi and cellular checks, a null or non-Boolean value here throws to the caller.
     */
    fun isConfigured(): Boolean {
        return Tornado.getRuntimeInfo(TornadoInfoKey.MIDDLER_ISCONFIGURED) as Boolean
    }

    /**
     * Any throwable, including the cast failure when no setting exists, gives null.
     */
    fun getNetSetting(): TornadoNetSetting? {
        return try {
            Tornado.getRuntimeInfo(TornadoInfoKey.MIDDLER_NETSETTING) as TornadoNetSetting
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    fun bindVpnService(): Boolean {
        return Tornado.bind()
    }

    /**
     * A null or non-Boolean value throws to the caller; no fallback is applied.
     */
    fun isBindVpnService(): Boolean {
        return Tornado.getRuntimeInfo(TornadoInfoKey.IS_BINDED) as Boolean
    }

    /**
     * Without a login it posts and returns BOOSTER_START_FAIL_NOT_LOGIN and never touches Tornado.
     * Otherwise it records the app, configures Tornado and starts it; any throwable during that
     * becomes BOOSTER_START_FAIL_NET, and success waits for Tornado's first event.
     */
    suspend fun startVpn(app: BaseApp): BoosterEvent {
        Log.d("###startVpn", app.toString())
        if (!boosterAppRepository.isLogin()) {
            appBoostEvent.postValue(BoosterEvent.BOOSTER_START_FAIL_NOT_LOGIN)
            Log.d("######", "startVpn:end:BOOSTER_START_FAIL_NOT_LOGIN")
            return BoosterEvent.BOOSTER_START_FAIL_NOT_LOGIN
        } else {
            try {
                boosterAppRepository.saveAppToDB(app)
                boosterAppRepository.getUserInfoCache()
                // The dual-channel switch defaults to on. Only an explicitly stored false in
                // "double_channel" turns ENABLE_DUAL to "false".
                val tmp = application.getSharedPreferences("double_channel", Context.MODE_PRIVATE)
                var dual = "true"
                if (!tmp.getBoolean("double_channel_switch", true)) {
                    dual = "false"
                }
                Log.d("###dual", dual)
                // The environment values are set before the allowed packages and before
                // Tornado.start, so the start call sees them.
                Tornado.setEnv(TornadoENV.ENABLE_TEST, isTest.toString().toLowerCase())
                Tornado.setEnv(TornadoENV.ENABLE_DUAL, dual)
                Tornado.setEnv(TornadoENV.ENABLE_DEBUG, isTest.toString().toLowerCase())
                Tornado.setEnv(TornadoENV.CUID, cuid)
                Tornado.setEnv(TornadoENV.CLIENT_VERSION, appVersion)
                Tornado.setEnv(TornadoENV.ENABLE_PINGCMD,"true");
                // toMutableList copies the allowed set, so the additions below do not change the
                // list held by PackagesInfo.
                var packages = PackagesInfo().allowed.toMutableList()
                Log.d("@@@@@@", "app.boosterSelf:" + app.boosterSelf)
                Log.d("@@@@@@", "appPackageName:" + appPackageName)
                // Example: an app with boosterSelf false but package "com.nintendo.x" still adds
                // this app's own package. A null packageName throws here and ends as
                // BOOSTER_START_FAIL_NET.
                if (app.boosterSelf || app.packageName!!.contains("com.nintendo")) {
                    packages.add(appPackageName)
                }
                // When isBriviTor is false, the "android" package is allowed as well.
                if (!isBriviTor) {
                    packages.add("android")
                }
                Tornado.setAllowedPackages(packages.toTypedArray())
                Tornado.setUserAgency("", "", cuid)

                var packageName = app.packageName
                // Chosen by whether app is a HostApp and used only in the log line below.
                var userInfo = if (app is HostApp) "middler" else "android";
                Log.d("###start", channel + ", "+ packageName+ ", "+app.currentLocation+ ", "+app.routeId+ " " + userInfo)
                // A null routeId becomes an empty string so the routeId!! in the start call cannot
                // throw.
                if (app.routeId == null) {
                    app.routeId = ""
                }
                // When the repository marks the app for the opt mode, ".opt" is appended to the
                // package name, for example "a.b" becomes "a.b.opt"; a null currentLocation throws
                // and ends as BOOSTER_START_FAIL_NET.
                if (boosterAppRepository.getAppOpt(app.packageName!!)) {
                    Tornado.start(channel, app.currentLocation!!, app.routeId!!, app.packageName!! + ".opt")
                } else {
                    Tornado.start(channel, app.currentLocation!!, app.routeId!!, app.packageName!!)
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                appBoostEvent.postValue(BoosterEvent.BOOSTER_START_FAIL_NET)
                return BoosterEvent.BOOSTER_START_FAIL_NET
            }
        }

        // Suspends until Tornado reports the first outcome after start. VpnEventCallback turns
        // the event into a BoosterEvent, posts it for observers and resumes the caller with that
        // same event.
        return suspendCoroutine {
            Tornado.setCallback(VpnEventCallback(it))
        }

    }

    /**
     * Stops Tornado first, then kills the process named "com.brivitor.booster:vpn" if it is
     * running. Process.killProcess only affects processes the caller is allowed to kill. Every
     * exception is swallowed, so callers get no failure signal.
     */
    fun stopVpn() {
        try {
            Tornado.stop()
            var process = getVPNProcess()
            if (process != null) {
                android.os.Process.killProcess(process.pid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Android above M, that is API 24 and later, checks running services; M and older check
     * running process names.
     */
    fun isVpnRunning() = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
        isVPNServiceRunning()
    } else {
        isVPNProcessRunning()
    }

    /**
     * This and the download methods below all go through Downloader bound to the stored activity,
     * so onMainActivityCreate must run first.
     */
    fun startDownload(app: DownloadApp) {
        Downloader.with(activity).startDownload(app)
    }

    fun pauseDownload(app: DownloadApp) {
        Downloader.with(activity).pauseDownload(app)
    }

    fun isDownloadedByCheckFile(app: DownloadApp): Boolean {
        return Downloader.with(activity).isDownloadedByCheckFile(app)
    }

    fun isDownloaderFirstOpen(): Boolean {
        return Downloader.with(activity).isFirstOpen()
    }

    fun delDownload(app: DownloadApp) {
        Downloader.with(activity).delDownloadTask(app)
    }

    fun isDownloading(app: DownloadApp): Boolean {
        return Downloader.with(activity).isDownloading(app)
    }

    fun isDownloaded(app: DownloadApp): Boolean {
        return Downloader.with(activity).isDownloaded(app)
    }

    fun getDownloadAppTotal(app: DownloadApp): Long {
        return Downloader.with(activity).getDownloadAppTotal(app)
    }

    fun getDownloadAppSoFar(app: DownloadApp): Long {
        return Downloader.with(activity).getDownloadAppSoFar(app)
    }

    fun getDownloadAppSpeed(app: DownloadApp): Int {
        return Downloader.with(activity).getDownloadAppSpeed(app)
    }

    fun getDownloadAppStatus(app: DownloadApp): Byte {
        return Downloader.with(activity).getDownloadAppStatus(app)
    }

    private fun getDownloadingCount(apps: List<DownloadApp>): Int {
        return Downloader.with(activity).getDownloadingCount(apps)
    }

    /**
     * True only when the count of downloads in progress among the repository's download apps
     * equals 3.
     */
    suspend fun isMaxDownloadCount(): Boolean {
        return getDownloadingCount(boosterAppRepository.getDownloadApps().values.toList()) == 3
    }

    /**
     * Returns the free bytes of the primary external storage root.
     */
    fun getExternalStorageFreeSpace(): Long {
        val dir = Environment.getExternalStorageDirectory()
        return dir.freeSpace
    }

    /**
     * The !! makes a null builder throw NullPointerException instead of skipping the install.
     */
    fun install(context: Context, app: DownloadApp) {
        val installerBuilder = AppInstaller.with(context)!!
        installerBuilder.install(app)
    }

    fun getTornadoSdkVersion(): String {
        Log.d("@@@@@@", "Tornado.version():" + Tornado.version())
        return Tornado.version()
    }

    /**
     * The order matters: the repository is created before anything can read it,
     * FileDownloader.setup precedes the bindService in onMainActivityCreate, and Backend gets the
     * same channel, version, cuid and test flag. isInit is set last, so it is true only after
     * every step before it succeeded.
     */
    fun onApplicationCreate(application: Application, packageName: String, channel: String, appVersion: String,
                            cuid: String, isTest: Boolean, isBriviTor: Boolean) {
        BoosterEngine.application = application
        appPackageName = packageName
        BoosterEngine.channel = channel
        boosterAppRepository = ServiceLocator.provideBoosterAppRepository(application)
        BoosterEngine.cuid = cuid
        BoosterEngine.appVersion = appVersion
        FileDownloader.setup(application)
        Backend.init(application, channel, appVersion, cuid, isTest)
        this.isTest = isTest
        this.isBriviTor = isBriviTor
        isInit = true
    }

    /**
     * Needs onApplicationCreate first, since Tornado.init and initReceiver use the stored
     * application. Receivers are registered on the application context and stay active until
     * onMainActivityDestroy.
     */
    fun onMainActivityCreate(activity: AppCompatActivity) {
        this.activity = activity
        FileDownloader.getImpl().bindService()
        Tornado.init(application, emptyBoosterCB)
        initReceiver()
    }

    /**
     * Initializes Tornado with the default callback only; the activity, downloader binding and
     * receivers are left alone.
     */
    fun onFloatServiceCreate() {
        Tornado.init(application, emptyBoosterCB)
    }

    /**
     * Undoes onMainActivityCreate: receivers, then the downloader binding, then Tornado.
     */
    fun onMainActivityDestroy() {
        destroyReceiver()
        FileDownloader.getImpl().unBindService()
        Tornado.onDestroy()
    }

    /**
     * Must be forwarded from the activity's onActivityResult. RESULT_OK resumes requestVpn with
     * true; a cancel or any other code resumes it with false.
     */
    fun onMainActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1024) {
            requestVPNCallback?.onResult(resultCode == Activity.RESULT_OK)
        }
    }

    private fun initReceiver() {
        val intentFilter = IntentFilter()
        for (action in PackageInstalledReceiver.ACTION_LIST) {
            intentFilter.addAction(action)
        }
        // Package added or removed broadcasts carry a package: data URI, so without this scheme
        // the filter would match none of them.
        intentFilter.addDataScheme("package")
        packageInstalledReceiver = PackageInstalledReceiver()
        application.registerReceiver(packageInstalledReceiver, intentFilter)

        val filter = IntentFilter()
        // Connectivity changes get their own filter, since the "package" scheme on the first
        // filter would block this data-less broadcast.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        networkChangeReceiver = NetworkChangeReceiver()
        application.registerReceiver(networkChangeReceiver, filter)
    }

    private fun destroyReceiver() {
        // Returns early only when onApplicationCreate has not run; the receivers themselves come
        // from initReceiver.
        if (!isInit) {
            return
        }
        application.unregisterReceiver(packageInstalledReceiver)
        application.unregisterReceiver(networkChangeReceiver)
    }

    /**
     * Scans up to 300 running services for a class name containing "TrdVpnService". On newer
     * Android releases getRunningServices reports only the caller's own services.
     */
    fun isVPNServiceRunning(): Boolean {
        val manager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningServices = manager.getRunningServices(300)
        if (runningServices.isEmpty()) {
            return false
        }
        var returnValue = false
        for (i in runningServices.indices) {
            val componentName = runningServices[i].service
            val serviceName = componentName.className
            if (serviceName.contains("TrdVpnService")) {
                returnValue = true
                break
            }
        }
        return returnValue
    }

    /**
     * Needs an exact process name match; an empty process list gives false.
     */
    fun isVPNProcessRunning(): Boolean {
        val am = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = am.runningAppProcesses
        if (tasks.isEmpty()) {
            return false
        }
        var returnValue = false
        for (i in tasks.indices) {
            if (tasks[i].processName == "com.brivitor.booster:vpn") {
                returnValue = true
                break
            }
        }
        return returnValue
    }

    /**
     * Returns the first process with that exact name, or null; stopVpn uses its pid.
     */
    fun getVPNProcess(): ActivityManager.RunningAppProcessInfo? {
        val am = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = am.runningAppProcesses
        for (i in tasks.indices) {
            if (tasks[i].processName == "com.brivitor.booster:vpn") {
                return tasks[i]
            }
        }
        return null
    }

    /**
     * Returns -1 when no version code has been stored.
     */
    fun getLocalVerCode() = application
        .getSharedPreferences("sp_app_info", Context.MODE_PRIVATE)
        .getInt("current_ver_code", -1)

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    fun setLocalVerCode(verCode: Int) {
        val editor = application
            .getSharedPreferences("sp_app_info", Context.MODE_PRIVATE)
            .edit()
        editor.putInt("current_ver_code", verCode)
        editor.apply()
    }


    private suspend fun CoroutineScope.loadLoginedUserDataWork() {
        try {
            // Returns without any network call when logged out.
            if (!isLogin()) return
            // Runs before the four parallel loads so that the cached user info is current first.
            loadUserInfo()

            // Each job returns 1 only after its load finishes, so the awaits below add up to 4
            // when all complete.
            val job1 = async {
                val start = System.currentTimeMillis()
                loadUserGoodsList()
                Log.d("@@@@@@", "loadLoginedUserData:loadUserGoodsList:" + (System.currentTimeMillis() - start))
                1
            }
            val job2 = async {
                val start = System.currentTimeMillis()
                getMobilePayPackageList()
                Log.d(
                    "@@@@@@",
                    "loadLoginedUserData:getMobilePayPackageList:" + (System.currentTimeMillis() - start)
                )
                1
            }
            val job3 = async {
                val start = System.currentTimeMillis()
                getAllPayPackageList()
                Log.d(
                    "@@@@@@",
                    "loadLoginedUserData:getAllPayPackageList:" + (System.currentTimeMillis() - start)
                )
                1
            }
            val job4 = async {
                val start = System.currentTimeMillis()
                getTaskList()
                Log.d("@@@@@@", "loadLoginedUserData:getTaskList:" + (System.currentTimeMillis() - start))
                1
            }

            val start = System.currentTimeMillis()
            var count = 0
            count += job1.await()
            count += job2.await()
            count += job3.await()
            count += job4.await()
            // If any await throws, control jumps to the catch, so this log appears only when all
            // four loads succeeded.
            if (count == 4) {
                Log.d("@@@@@@", "loadLoginedUserData load done")
            }
            Log.d("@@@@@@", "loadLoginedUserData:all:" + (System.currentTimeMillis() - start))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Wraps the repository call so it fits alongside the other loads in pullAllDataWork, each of
     * which returns 1.
     */
    private suspend fun CoroutineScope.fetchSupportAppConfig(): Int {
        boosterAppRepository.warpFetchSupportAppConfig()
        return 1
    }

    /**
     * The nine loads start together and the data mutex stays held until all of them have
     * finished, so other holders of this mutex wait for the full refresh. Each load yields 1;
     * errors are only printed, not rethrown.
     */
    private suspend fun CoroutineScope.pullAllDataWork() {
        try {
            boosterAppRepository.dataMutex().withLock {
                val taskList = listOf(
                    async { fetchSupportAppConfig() },
                    async { fetchBoosterRunningConfig() },
                    async { fetchBoosterDownloadConfig() },
                    async { fetchBoosterAppsConfig() },
                    async { fetchBoosterLocationCNConfig() },
                    async { fetchBoosterLocationGConfig() },
                    async { fetchAllDeviceApps() },
                    async { fetchDBApps() },
                    async { fetchAndroidPermissionInfoListFromAssets() },
                )

                // Timing starts after the loads are launched, so it measures only the waiting.
                val startTime = System.currentTimeMillis()
                // Awaits in list order; with nine successful loads the sum is 9. An exception from
                // any await skips this log and ends in the outer catch.
                val result = taskList.map {
                    it.await()
                }.sum()
                Log.d("@@@@@@", "pullAllData:$result:all:${(System.currentTimeMillis() - startTime)}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the installed packages and gets back the ones the server can boost, then rebuilds the
     * app cache from them with the data mutex held. Errors are only printed, so a failed pull
     * keeps the list from before.
     */
    private suspend fun pullRedBoosterGameWork(isTest: Boolean, cuid: String) {
        try {
            val map = HashMap<String, String>()
            map["cuid"] = cuid
            map["isTest"] = isTest.toString()
            // The installed packages go as one string value built by the repository.
            map["packageNames"] = boosterAppRepository.getAllInstalledAppPackages()
            // The network fetch runs outside the mutex, so other mutex holders wait only for the
            // local rebuild below.
            boosterAppRepository.warpFetchCanBoosterGame(map)
            boosterAppRepository.dataMutex().withLock {
                boosterAppRepository.warpMake()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends one log as a statistics record: its event type is the content type of both fact and
     * body, and the whole map goes into the encrypted body. Errors are only printed, since
     * remoteLog launches this without a handler.
     */
    private suspend fun remoteLogWork(log: Map<String, String>) {
        try {
            // A missing event_type, uniqueId or IP becomes an empty string, so the report is still
            // sent.
            val type = log["event_type"] ?: ""
            reportAppStatInfo(
                Fact2.createFact(type, channel),
                Body.createBody(type, channel, cuid, log["uniqueId"] ?: "", log["red_finger_cloud_phone_ip"] ?: "", log)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
