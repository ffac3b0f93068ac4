/*
 * Wraps the booster server's HTTP API in one object. init builds an OkHttp client carrying
 * AuthInterceptor and a Retrofit proxy of UserSystemService, and each suspend function below
 * forwards to a method of that proxy. init must run first: userSystemService is lateinit, and
 * reading it earlier throws. ak and sk are shared mutable state that loadUserInfo switches between
 * the user's pair and the app's pair. Most wrappers let network and HTTP errors propagate to the
 * caller; login and reportVpnStatus catch them instead.
 */
package com.baidu.gamebooster.boosterengine.data.backend

import android.app.Application
import com.baidu.gamebooster.boosterengine.R
import com.baidu.gamebooster.boosterengine.data.bean.BoosterAppsConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterDownloadConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterLocationConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterRunningConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterSupportAppConfig
import com.baidu.gamebooster.boosterengine.data.bean.red_response.CanBoosterGameResponseRed
import com.baidu.gamebooster.boosterengine.data.bean.red_response.RedBaseResponse
import com.baidu.gamebooster.boosterengine.data.bean.red_response.UserIdCardResponse
import com.baidu.gamebooster.boosterengine.data.bean.request.OrderRequest
import com.baidu.gamebooster.boosterengine.data.bean.request.TaskRequest
import com.baidu.gamebooster.boosterengine.data.bean.response.ActivityListResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.BaseResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.ClientPopResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.CouponBindResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.CouponExchangeResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.CouponListResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.CreateOrderResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.MessageListResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.NoticeResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.OrderCancelResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.OrderListResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.PatchClientPopResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.PayPackageListResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.ReportTaskResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.TaskResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.UserGoodsResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.UserLoginResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.UserLogoutResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Client of the booster server. Its base address is the app's server_url setting; every request
 * carries the X-Auth-* headers of AuthInterceptor, signed with ak/sk: the app's own pair until a
 * user is loaded, then the pair the server gave that user.
 */
object Backend {

    // 未登录时签名用的应用密钥
    private const val APP_ACCESS_KEY = "YOUR_ACCESS_KEY"
    /**
     * The fallback pair. loadUserInfo always assigns ak and sk together in one branch, so the two
     * keys in use come from the same pair.
     */
    private const val APP_SECRET_KEY = "YOUR_SECRET_KEY"

    /**
     * Starts as the app's pair. Within this object only loadUserInfo changes these keys.
     */
    var ak = APP_ACCESS_KEY
    var sk = APP_SECRET_KEY
    /**
     * Empty until init stores the caller's value.
     */
    var cuid = ""

    /**
     * Assigned only by init. Any wrapper called before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userSystemService: UserSystemService

    /**
     * Retrofit turns each annotated method into a request. The paths have no leading slash, so
     * they resolve under the base URL's path instead of replacing it.
     */
    interface UserSystemService {
        @POST("booster/user/init")
        suspend fun init(): BaseResponse

        @POST("booster/user/login")
        suspend fun login(): BaseResponse

        @POST("booster/user/logout")
        suspend fun logout(): UserLogoutResponse

        @GET("booster/user/info")
        suspend fun loadUserInfo(@Query("bduss") bduss: String): UserLoginResponse

        @GET("booster/user/goods")
        suspend fun getUserGoodsList(): UserGoodsResponse

        @GET("booster/pay/packages")
        suspend fun getPayPackageList(): PayPackageListResponse

        @GET("booster/notices")
        suspend fun getNoticeList(): NoticeResponse

        @GET("booster/coupons")
        suspend fun getCouponList(@Query("status") status: String): CouponListResponse

        @GET("booster/coupons/plan")
        suspend fun getPlanCouponList(@Query("sku") sku: Int): CouponListResponse

        @POST("booster/coupons/exchange")
        suspend fun exchangeCoupon(@Body code: Map<String, Int>): CouponExchangeResponse

        @FormUrlEncoded
        @POST("booster/coupons/bind")
        suspend fun bindCoupon(@Field("code") code: String): CouponBindResponse

        @GET("booster/orders/unpaid")
        suspend fun getUnpayOrderDetail(@Query("plan_id") planId: Int): OrderListResponse

        @GET("booster/orders/unpaid/latest")
        suspend fun getLatestUnpayOrderDetail(): OrderListResponse

        @POST("booster/orders")
        suspend fun createOrder(@Body request: OrderRequest): CreateOrderResponse

        /**
         * Retrofit replaces {id} with the encoded argument, e.g. id 42 requests
         * booster/orders/42/cancel.
         */
        @POST("booster/orders/{id}/cancel")
        suspend fun cancelOrder(@Path("id") id: Int): OrderCancelResponse

        @GET("booster/activities")
        suspend fun getActivityList(): ActivityListResponse

        @GET("booster/client-pops")
        suspend fun getClientPop(): ClientPopResponse

        @PATCH("booster/client-pops/{id}")
        suspend fun patchClientPop(@Path("id") id: Int): PatchClientPopResponse

        @GET("booster/messages")
        suspend fun getMessage(): MessageListResponse

        @PATCH("booster/messages/{id}")
        suspend fun patchMessage(@Path("id") id: Int): BaseResponse

        @PATCH("booster/messages")
        suspend fun patchAllMessage(): BaseResponse

        @GET("booster/tasks")
        suspend fun getTaskList(): TaskResponse

        @POST("booster/tasks/report")
        suspend fun reportTask(@Body request: TaskRequest): ReportTaskResponse

        /**
         * Each map entry becomes one field of the url-encoded form body; the report, id-card and
         * game-node calls all send their data this way.
         */
        @FormUrlEncoded
        @POST("booster/report/active")
        suspend fun reportBriviTorActive(@FieldMap map: Map<String, String>): BaseResponse

        @FormUrlEncoded
        @POST("booster/report/deme")
        suspend fun reportBriviTorDeme(@FieldMap map: Map<String, String>): BaseResponse

        /**
         * These two decode into RedBaseResponse, whose code is what reportVpnStatus returns.
         */
        @FormUrlEncoded
        @POST("booster/report/acce-app")
        suspend fun reportBriviTorAcceApp(@FieldMap map: Map<String, String>): RedBaseResponse

        @FormUrlEncoded
        @POST("booster/report/vpn-status")
        suspend fun reportVpnStatus(@FieldMap map: Map<String, String>): RedBaseResponse

        @FormUrlEncoded
        @POST("booster/id-card/find")
        suspend fun findIdCardInfo(@FieldMap map: Map<String, String>): UserIdCardResponse

        @FormUrlEncoded
        @POST("booster/id-card/submit")
        suspend fun submitIdCard(@FieldMap map: Map<String, String>): UserIdCardResponse

        @FormUrlEncoded
        @POST("booster/game/node")
        suspend fun boosterGameNode(@FieldMap map: Map<String, String>): CanBoosterGameResponseRed

        @GET("booster/config/support")
        suspend fun getSupportConfig(): BoosterSupportAppConfig

        @GET("booster/config/running")
        suspend fun getRunningConfig(): BoosterRunningConfig

        @GET("booster/config/apps")
        suspend fun getAppsConfig(): BoosterAppsConfig

        @GET("booster/config/download")
        suspend fun getDownloadConfig(): BoosterDownloadConfig

        @GET("booster/config/location/cn")
        suspend fun getLocationCNConfig(): BoosterLocationConfig

        @GET("booster/config/location/g")
        suspend fun getLocationGConfig(): BoosterLocationConfig
    }

    /**
     * Stores cuid, then builds the client and the service. Calling init again replaces
     * userSystemService with a freshly built one.
     */
    fun init(application: Application, channel: String, appVersion: String, cuid: String, isTest: Boolean) {
        this.cuid = cuid
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor())
            .build()
        // Removes one trailing slash and then adds one, because Retrofit demands a base URL ending
        // in "/". For example, both "…/api" and "…/api/" become "…/api/".
        userSystemService = Retrofit.Builder()
            .baseUrl(application.getString(R.string.server_url).removeSuffix("/") + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(UserSystemService::class.java)
    }

    /**
     * Fire-and-forget; a failure is only printed.
     */
    fun login() {
        // Runs on GlobalScope, so the request outlives any screen that started it. The caller can
        // neither await it nor see the server's answer, which is discarded.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                userSystemService.login()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Leaves ak and sk as they are; they return to the app's pair only when loadUserInfo runs
     * again.
     */
    suspend fun logout(): UserLogoutResponse {
        return userSystemService.logout()
    }

    /**
     * Requests are signed with the user's keys from here on when the server knows the bduss, and
     * with the app's keys again when it does not (e.g. the empty bduss sent after logout).
     */
    suspend fun loadUserInfo(bduss: String): UserLoginResponse {
        // A network or HTTP failure throws here, before ak and sk are touched, so the current pair
        // stays in use.
        val response = userSystemService.loadUserInfo(bduss)
        val result = response.result
        // A success switches pairs only when both keys are present. For example, success with
        // access_key set but secret_key null falls back to the app's pair.
        if (response.success && result?.access_key != null && result.secret_key != null) {
            ak = result.access_key!!
            sk = result.secret_key!!
        } else {
            ak = APP_ACCESS_KEY
            sk = APP_SECRET_KEY
        }
        return response
    }

    suspend fun getUserGoodsList(): UserGoodsResponse = userSystemService.getUserGoodsList()

    suspend fun getPayPackageList(): PayPackageListResponse = userSystemService.getPayPackageList()

    suspend fun getNoticeList(): NoticeResponse = userSystemService.getNoticeList()

    /**
     * The valid and invalid coupon lists come from the same endpoint and differ only in the status
     * query value.
     */
    suspend fun getValidateCouponList(): CouponListResponse = userSystemService.getCouponList("valid")

    suspend fun getInvalidateCouponList(): CouponListResponse = userSystemService.getCouponList("invalid")

    suspend fun getPlanCouponList(sku: Int): CouponListResponse = userSystemService.getPlanCouponList(sku)

    suspend fun exchangeCoupon(code: Map<String, Int>): CouponExchangeResponse = userSystemService.exchangeCoupon(code)

    suspend fun bindCoupon(code: String): CouponBindResponse = userSystemService.bindCoupon(code)

    suspend fun getUnpayOrderDetail(planId: Int): OrderListResponse = userSystemService.getUnpayOrderDetail(planId)

    suspend fun getLatestUnpayOrderDetail(): OrderListResponse = userSystemService.getLatestUnpayOrderDetail()

    suspend fun createOrder(request: OrderRequest): CreateOrderResponse = userSystemService.createOrder(request)

    /**
     * The server's answer is discarded. The caller learns of a failed cancel only through a thrown
     * exception.
     */
    suspend fun cancelOrder(id: Int) {
        userSystemService.cancelOrder(id)
    }

    suspend fun getActivityList(): ActivityListResponse = userSystemService.getActivityList()

    suspend fun getClientPop(): ClientPopResponse = userSystemService.getClientPop()

    suspend fun patchClientPop(id: Int): PatchClientPopResponse = userSystemService.patchClientPop(id)

    suspend fun getMessage(): MessageListResponse = userSystemService.getMessage()

    /**
     * Like cancelOrder, marking messages read returns nothing, and any failure propagates as an
     * exception.
     */
    suspend fun patchMessage(id: Int) {
        userSystemService.patchMessage(id)
    }

    suspend fun patchAllMessage() {
        userSystemService.patchAllMessage()
    }

    suspend fun getTaskList(): TaskResponse = userSystemService.getTaskList()

    /**
     * The task report's response is dropped. Failures still throw to the caller.
     */
    suspend fun reportTask(request: TaskRequest) {
        userSystemService.reportTask(request)
    }

    /**
     * The three report calls discard the server's reply and do not catch errors, unlike
     * reportVpnStatus.
     */
    suspend fun reportBriviTorActive(map: Map<String, String>) {
        userSystemService.reportBriviTorActive(map)
    }

    suspend fun reportBriviTorDeme(map: Map<String, String>) {
        userSystemService.reportBriviTorDeme(map)
    }

    suspend fun reportBriviTorAcceApp(map: Map<String, String>) {
        userSystemService.reportBriviTorAcceApp(map)
    }

    /**
     * The server's code, or 1001 when the report got no answer (no connection or a timeout).
     */
    suspend fun reportVpnStatus(map: Map<String, String>): Int {
        // Only IOException is caught. An HTTP error status throws HttpException, a
        // RuntimeException, which reaches the caller. For example, a timeout gives 1001, while a
        // reply carrying code 0 gives 0.
        return try {
            userSystemService.reportVpnStatus(map).code
        } catch (e: IOException) {
            1001
        }
    }

    suspend fun findIdCardInfo(map: Map<String, String>): UserIdCardResponse = userSystemService.findIdCardInfo(map)

    suspend fun submitIdCard(map: Map<String, String>): UserIdCardResponse = userSystemService.submitIdCard(map)

    suspend fun boosterGameNode(map: Map<String, String>): CanBoosterGameResponseRed = userSystemService.boosterGameNode(map)

    /**
     * The config getters pass straight through to the config endpoints. The two location configs
     * are separate requests, to location/cn and location/g.
     */
    suspend fun getBriviTorSupportConfig(): BoosterSupportAppConfig = userSystemService.getSupportConfig()

    suspend fun getBriviTorRunningConfig(): BoosterRunningConfig = userSystemService.getRunningConfig()

    suspend fun getBriviTorAppsConfig(): BoosterAppsConfig = userSystemService.getAppsConfig()

    suspend fun getBriviTorDownloadConfig(): BoosterDownloadConfig = userSystemService.getDownloadConfig()

    suspend fun getBoosterLocationCNConfig(): BoosterLocationConfig = userSystemService.getLocationCNConfig()

    suspend fun getBoosterLocationGConfig(): BoosterLocationConfig = userSystemService.getLocationGConfig()
}
