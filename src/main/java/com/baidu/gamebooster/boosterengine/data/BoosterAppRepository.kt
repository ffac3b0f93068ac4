/*
 * Keeps a process-wide cache of booster configuration, app catalogues, installed packages and
 * saved database rows, and answers the app's queries from it. Each warpFetch method loads one raw
 * source into AppCache. AppCache.make then derives the location, app, group and support maps from
 * whatever has been loaded, so make has to run after the fetches it depends on. Most readers take
 * AppCache.dataMutex. The fetch methods and make do not take it themselves, and dataMutex()
 * exposes the lock to callers that coordinate a refresh. The current boosted app is held in memory
 * and mirrored in the "booster" shared preferences, while user and pay calls pass straight through
 * to UserDataSource.
 */
package com.baidu.gamebooster.boosterengine.data

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MediatorLiveData
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.backend.Backend
import com.baidu.gamebooster.boosterengine.data.bean.AndroidPermissionInfo
import com.baidu.gamebooster.boosterengine.data.bean.AppGroup
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterAppsConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterDownloadConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterLocationConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterRunningConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterSupportAppConfig
import com.baidu.gamebooster.boosterengine.data.bean.CanBoosterGame
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.data.bean.FakeApp
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.boosterengine.data.bean.InstallPkgType
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.boosterengine.data.bean.PayPackage
import com.baidu.gamebooster.boosterengine.data.bean.RemoteApp
import com.baidu.gamebooster.boosterengine.data.bean.UserGood
import com.baidu.gamebooster.boosterengine.data.bean.UserInfo
import com.baidu.gamebooster.boosterengine.data.bean.red_response.CanBoosterGameResponseRed
import com.baidu.gamebooster.boosterengine.data.bean.response.PayPackageListResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.TaskResponse
import com.baidu.gamebooster.boosterengine.data.db.AppDatabase
import com.baidu.gamebooster.boosterengine.data.db.AppTable
import com.baidu.gamebooster.boosterengine.data.sourcedata.AndroidPermissionDataSource
import com.baidu.gamebooster.boosterengine.data.sourcedata.BoosterConfigDataSource
import com.baidu.gamebooster.boosterengine.data.sourcedata.InstalledAppDataSource
import com.baidu.gamebooster.boosterengine.data.sourcedata.UserDataSource
import com.baidu.gamebooster.boosterengine.download.Downloader
import com.github.promeg.pinyinhelper.Pinyin
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Facade over AppCache, the downloader, the app database and the user data source. AppCache is a
 * single object, so every repository instance reads and writes the same cached state.
 */
class BoosterAppRepository(
    internal val context: Context,
    private val downloader: Downloader,
    internal val appDatabase: AppDatabase,
    private val userDataSource: UserDataSource
) {

    /**
     * Singleton holding every cached map and list. ConcurrentHashMap and CopyOnWriteArrayList let
     * readers iterate while make clears and refills them, but a reader that does not hold the lock
     * can see a collection between its clear and its refill.
     */
    internal object AppCache {
        /**
         * Guards the repository's multi-step reads. make and the warpFetch methods do not lock it,
         * so a caller running a refresh needs to hold it, through dataMutex(), if readers must not
         * see half-built state.
         */
        val dataMutex = Mutex()
        val remoteApps = ConcurrentHashMap<String, RemoteApp>()
        val h5Apps = ConcurrentHashMap<String, H5App>()
        val hostApps = ConcurrentHashMap<String, HostApp>()
        val downloadApps = ConcurrentHashMap<String, DownloadApp>()
        /**
         * The app currently chosen for boosting. getCurrentBoosterApp restores it lazily from
         * preferences.
         */
        var boosterApp: BaseApp? = null

        var payText : String?= null
        var newText : String?= null
        /**
         * Raw configs as last fetched. Each stays null until its warpFetch method has run, and
         * make skips every step whose config is null.
         */
        var boosterSupportAppConfig: BoosterSupportAppConfig? = null
        var boosterRunningConfig: BoosterRunningConfig? = null
        var boosterDownloadConfig: BoosterDownloadConfig? = null
        var boosterAppsConfig: BoosterAppsConfig? = null
        var boosterLocationConfigCN: BoosterLocationConfig? = null
        var boosterLocationConfigG: BoosterLocationConfig? = null

        /**
         * Location lookups by key, rebuilt from the CN and G location configs. getLocations and
         * getLocationByKey consult CN before G.
         */
        val locationsCN = ConcurrentHashMap<String, BoosterConfig.Location>()
        val locationsG = ConcurrentHashMap<String, BoosterConfig.Location>()
        val boosterBanners: MutableList<BoosterConfig.Banner> = CopyOnWriteArrayList()
        var assistiveTouch = ""
        val discoverBanners: MutableList<BoosterConfig.Banner> = CopyOnWriteArrayList()
        val floatStartGameConfig: MutableList<BoosterConfig.FloatStartGameConfig> = CopyOnWriteArrayList()
        /**
         * Groups by key. categories, ranks and tags hold references to these same AppGroup
         * objects, picked by key.
         */
        val groups = ConcurrentHashMap<String, AppGroup>()
        val categories: MutableList<AppGroup> = CopyOnWriteArrayList()
        var categoriesImg: MutableList<String> = CopyOnWriteArrayList()
        val ranks: MutableList<AppGroup> = CopyOnWriteArrayList()
        val tags: MutableList<AppGroup> = CopyOnWriteArrayList()
        val discover: MutableList<BoosterConfig.DiscoverPart> = CopyOnWriteArrayList()

        val androidPermissions = ConcurrentHashMap<String, AndroidPermissionInfo>()

        /**
         * Installed packages keyed by package name. legalInstallApps is the subset that also
         * appears in redSupportApps and holds the same InstalledApp objects, so changes made
         * through one map show in the other.
         */
        var installedApps = ConcurrentHashMap<String, InstalledApp>()
        var legalInstallApps = ConcurrentHashMap<String, InstalledApp>()
        /**
         * Saved database rows keyed by app id. make copies their location and lastOptTime onto the
         * matching cached apps.
         */
        var dbApps = ConcurrentHashMap<String, AppTable>()
        var fakeApps = ConcurrentHashMap<String, FakeApp>()
        /**
         * Backend support entries keyed by package name, taken from canBoosterGameList.
         */
        var redSupportApps = ConcurrentHashMap<String, CanBoosterGame>()
        var canBoosterGameList: CanBoosterGameResponseRed? =null
        /**
         * Derives all lookup state from the raw configs in a fixed order: location keys, then h5,
         * host and download apps, then download details, then groups, then per-app scope and
         * location from the support list. Later steps read what earlier ones built, so reordering
         * changes the results; for example, groups only find apps already placed in downloadApps
         * or h5Apps. The context parameter is not read.
         */
        fun make(context: Context) {
            // These key lists become each app's selectable locations. locationsKeys takes the CN
            // keys and then the G keys, so a key present in both configs appears twice. A list
            // stays empty when its config is null.
            val locationsCNKeys = ArrayList<String>()
            val locationsGKeys = ArrayList<String>()
            val locationsKeys = ArrayList<String>()
            // Every location needs a non-null key, otherwise the !! throws and make stops part way
            // through.
            boosterLocationConfigCN?.let {
                locationsCN.clear()
                it.locations.forEach { location ->
                    locationsCN[location.key!!] = location
                    locationsCNKeys.add(location.key!!)
                    locationsKeys.add(location.key!!)
                }
                Log.d("@@@@@@", "locationsCN:${locationsCN.size}")
            }
            boosterLocationConfigG?.let {
                locationsG.clear()
                it.locations.forEach { location ->
                    locationsG[location.key!!] = location
                    locationsGKeys.add(location.key!!)
                    locationsKeys.add(location.key!!)
                }
                Log.d("@@@@@@", "locationsG:${locationsG.size}")
            }
            boosterAppsConfig?.let {
                Log.d("@@@@@@", "boosterAppsConfig")
                // The h5 and download maps are rebuilt from scratch, which drops entries no longer
                // in the config.
                h5Apps.clear()
                downloadApps.clear()
                it.h5.forEach { h5App ->
                    h5Apps[h5App.id!!] = h5App.toH5AppInfo()
                    // A saved row overrides the config's location and last-use time, so the user's
                    // choice survives a refresh.
                    if (dbApps.containsKey(h5App.id!!)) {
                        h5Apps[h5App.id!!]!!.currentLocation = dbApps[h5App.id!!]!!.location
                        h5Apps[h5App.id!!]!!.lastOptTime = dbApps[h5App.id!!]!!.lastOptTime
                    }
                }
                hostApps.clear()
                it.host.forEach { hostApp ->
                    // Console games take the saved location and last-use time as h5 apps do.
                    hostApps[hostApp.id!!] = hostApp.toHostAppInfo().also { app ->
                        dbApps[hostApp.id!!]?.let { row -> app.currentLocation = row.location; app.lastOptTime = row.lastOptTime }
                    }
                }
                Log.d("@@@@@@", "boosterAppsConfig1")
                // Download entries start as the apps config's summary, and the download config
                // step below may replace them.
                it.app.forEach { app ->
                    downloadApps[app.id!!] = app.toDownloadAppInfo()
                }
                Log.d("@@@@@@", "h5Apps:${h5Apps.size}")
                Log.d("@@@@@@", "downloadApps:${downloadApps.size}")
            }
            // Replaces only download apps already known from the apps config; other ids are
            // ignored. The replacement object carries over routing, location, self-boost and
            // translate fields from the old one.
            boosterDownloadConfig?.let {
                it.app.forEach { app ->
                    if (downloadApps.containsKey(app.id!!)) {
                        val oldApp = downloadApps[app.id!!]
                        app.dbID = app.id!!
                        app.name = app.appLabel
                        // size is scaled by 1024, so a size of 2048 gives a byteSize of 2,097,152.
                        app.byteSize = app.size * 1024
                        app.routeId = oldApp!!.routeId
                        app.defaultLocation = oldApp.defaultLocation
                        app.currentLocation = oldApp.currentLocation
                        app.boosterSelf = oldApp.boosterSelf
                        app.translate = oldApp.translate
                        // A type string that is unknown or missing falls back to Apk.
                        app.installPkgType = when (app.type) {
                            "apk" -> {
                                InstallPkgType.Apk
                            }
                            "apks" -> {
                                InstallPkgType.Apks
                            }
                            "xapk" -> {
                                InstallPkgType.Xapk
                            }
                            else -> {
                                InstallPkgType.Apk
                            }
                        }
                        downloadApps[app.id!!] = app
                    }
                }
                Log.d("@@@@@@", "downloadApps:${downloadApps.size}")
            }
            boosterRunningConfig?.let {
                boosterBanners.clear()
                boosterBanners.addAll(it.boosterBanners)
                discoverBanners.clear()
                discoverBanners.addAll(it.discoverBanners)
                discover.clear()
                discover.addAll(it.discover)

                groups.clear()
                // Each group is copied into a fresh AppGroup, and its item keys are resolved to
                // app objects. A download app wins over an h5 app with the same key, and host apps
                // are never added. Keys matching neither map stay in items but get no app.
                it.groups.forEach { oldAppGroup ->
                    val appGroup = AppGroup()
                    appGroup.name = oldAppGroup.name
                    appGroup.key = oldAppGroup.key
                    appGroup.items.addAll(oldAppGroup.items)
                    groups[oldAppGroup.key!!] = appGroup
                    oldAppGroup.items.forEach { key ->
                        if (downloadApps.containsKey(key)) {
                            appGroup.apps.add(downloadApps[key]!!)
                        } else if (h5Apps.containsKey(key)) {
                            appGroup.apps.add(h5Apps[key]!!)
                        }
                    }
                }
                Log.d("###groups1", groups.toString())

                // categories, ranks and tags list groups by key in config order and skip keys that
                // have no group.
                categories.clear()
                it.categories.forEach { key ->
                    if (groups.containsKey(key)) {
                        categories.add(groups[key]!!)
                    }
                }
                Log.d("###categories", categories.toString())
                categoriesImg.clear()
                it.categoriesImg.forEach { item->
                    categoriesImg.add(item)
                }
                Log.d("###categoriesImg", categoriesImg.toString())

                ranks.clear()
                it.ranks.forEach { key ->
                    if (groups.containsKey(key)) {
                        ranks.add(groups[key]!!)
                    }
                }
                tags.clear()
                it.tags.forEach { key ->
                    if (groups.containsKey(key)) {
                        tags.add(groups[key]!!)
                    }
                }
                // This list is cleared and refilled on each pass.
                floatStartGameConfig.clear()
                floatStartGameConfig.addAll(it.startGame)
                assistiveTouch = it.assistiveTouch
                Log.d("@@@@@@", "boosterBanners:${boosterBanners.size}")
            }
            // Applies the support list. Each scope reads one location config's default through !!,
            // so that config must be loaded: CN for scope 1, G for scope 2, and for any other
            // scope G for download apps but CN for installed apps.
            canBoosterGameList?.let {
                legalInstallApps.clear()
                redSupportApps.clear()
                // Entries are keyed by package name. A later entry with the same package replaces
                // an earlier one, and a null package name throws.
                it.response.forEach {
                    redSupportApps[it.packageName!!] = it
                }
                // Each download app is reset from its support entry and then overridden step by
                // step, so the last rule that applies decides. Trace: scope 2, optionalNodes [x,
                // y], defaultNode y, saved location x. Locations becomes the G keys and then [x,
                // y]; currentLocation goes to the G default, then y, then x, because x is in the
                // list.
                downloadApps.forEach { downloadApp ->
                    val item = redSupportApps[downloadApp.key]
                    if ("com.aniplex.fategrandorder" == downloadApp.key) {
                        Log.d("#####",downloadApp.value.currentLocation)
                    }
                    // An app absent from the support list gets scope 0, all location keys and the
                    // G default.
                    when (item?.userScope) {
                        1 -> {
                            downloadApp.value.userScope = 1
                            downloadApp.value.locations = locationsCNKeys
                            downloadApp.value.currentLocation =
                                boosterLocationConfigCN!!.defaultLocation
                        }
                        2 -> {
                            downloadApp.value.userScope = 2
                            downloadApp.value.locations = locationsGKeys
                            downloadApp.value.currentLocation =
                                boosterLocationConfigG!!.defaultLocation
                        }
                        else -> {
                            downloadApp.value.userScope = 0
                            downloadApp.value.locations = locationsKeys
                            downloadApp.value.currentLocation =
                                boosterLocationConfigG!!.defaultLocation
                        }
                    }
                    // A non-empty node list from the backend replaces the scope's key list. An
                    // empty list leaves it as it is.
                    if (item?.optionalNodes != null) {
                        if (item?.optionalNodes?.size!! > 0) {
                            downloadApp.value.locations = item?.optionalNodes
                        }
                    }
                    if (item?.defaultNode != null && !TextUtils.isEmpty(item.defaultNode)) {
                        downloadApp.value.currentLocation = item.defaultNode
                    }
                    if (redSupportApps.containsKey(downloadApp.key)) {
                        downloadApp.value.routeId =
                            redSupportApps[downloadApp.key]!!.routeId
                    }

                    // The saved location is restored only while it is still one of the allowed
                    // locations, but lastOptTime is restored in every case.
                    if (dbApps.containsKey(downloadApp.key)) {
                        val location = dbApps[downloadApp.key]!!.location
                        if (downloadApp.value.locations!!.contains(location)) {
                            downloadApp.value.currentLocation = location
                        }
                        downloadApp.value.lastOptTime =
                            dbApps[downloadApp.key]!!.lastOptTime
                    }

                }
                // Only installed packages that the backend lists become legal. The map was cleared
                // above, so packages that were uninstalled or dropped disappear.
                installedApps.forEach {
                    if (redSupportApps.containsKey(it.key)) {
                        legalInstallApps[it.key] = it.value
                    }
                }
                // Same rules as for download apps, except that scope 0 falls back to the CN
                // default.
                legalInstallApps.forEach { downloadApp ->
                    val item = redSupportApps[downloadApp.key]
                    when (item?.userScope) {
                        1 -> {
                            downloadApp.value.userScope = 1
                            downloadApp.value.locations = locationsCNKeys
                            downloadApp.value.currentLocation =
                                boosterLocationConfigCN!!.defaultLocation
                        }
                        2 -> {
                            downloadApp.value.userScope = 2
                            downloadApp.value.locations = locationsGKeys
                            downloadApp.value.currentLocation =
                                boosterLocationConfigG!!.defaultLocation
                        }
                        else -> {
                            downloadApp.value.userScope = 0
                            downloadApp.value.locations = locationsKeys
                            downloadApp.value.currentLocation =
                                boosterLocationConfigCN!!.defaultLocation
                        }
                    }
                    if (item?.optionalNodes != null) {
                        if (item?.optionalNodes?.size!! > 0) {
                            downloadApp.value.locations = item?.optionalNodes
                        }
                    }
                    if (item?.defaultNode != null && !TextUtils.isEmpty(item.defaultNode)) {
                        downloadApp.value.currentLocation = item.defaultNode
                    }
                    if (redSupportApps.containsKey(downloadApp.key)) {
                        downloadApp.value.routeId =
                            redSupportApps[downloadApp.key]!!.routeId
                    }

                    if (dbApps.containsKey(downloadApp.key)) {
                        val location = dbApps[downloadApp.key]!!.location
                        if (downloadApp.value.locations!!.contains(location)) {
                            downloadApp.value.currentLocation = location
                        }
                        downloadApp.value.lastOptTime =
                            dbApps[downloadApp.key]!!.lastOptTime
                    }
                }
            }
            Log.d("@@@@@@", "make:end")
        }

    }

    /**
     * Re-publishes events from the downloader and the installed-app source. As with any
     * MediatorLiveData, the sources are observed only while this has active observers.
     */
    val appDownloadEvent = MediatorLiveData<DownloadApp>()
    val appAddOrRemoveEvent = MediatorLiveData<String>()

    init {
        appDownloadEvent.addSource(downloader.appDownloadEvent) {
            appDownloadEvent.value = it
        }
        appAddOrRemoveEvent.addSource(InstalledAppDataSource.appAddOrRemoveEvent) {
            appAddOrRemoveEvent.value = it
        }
    }

    /**
     * True when any of the support, running, CN location, G location or support-list data is
     * missing. The apps and download configs are not checked.
     */
    suspend fun isCacheEmpty(): Boolean {
        AppCache.dataMutex.withLock {
            return !(AppCache.boosterSupportAppConfig != null && AppCache.boosterRunningConfig != null && AppCache.boosterLocationConfigCN != null && AppCache.boosterLocationConfigG != null && AppCache.canBoosterGameList != null)
        }
    }

    /**
     * Read without the lock. It holds an empty string until make has applied a running config.
     */
    fun getAssistiveTouch(): String {
        return AppCache.assistiveTouch
    }

    fun dataMutex(): Mutex {
        return AppCache.dataMutex
    }

    /**
     * Runs make without taking dataMutex.
     */
    suspend fun warpMake() {
        AppCache.make(context)
    }


    /**
     * Each warpFetch method loads one source, stores it in AppCache and logs the elapsed
     * milliseconds. None of them takes dataMutex or rebuilds derived state, so make must run
     * afterwards for the change to reach the lookup maps.
     */
    suspend fun warpFetchSupportAppConfig() {
        val temp = System.currentTimeMillis()
        AppCache.boosterSupportAppConfig =
            BoosterConfigDataSource.getBoosterSupportAppConfig(true, context)
        Log.d(
            "@@@@@@",
            "warpFetchSupportAppConfig:getBoosterBriviTorConfig:${System.currentTimeMillis() - temp}"
        )
    }

    suspend fun warpFetchBoosterRunningConfig() {
        val temp = System.currentTimeMillis()
        AppCache.boosterRunningConfig = BoosterConfigDataSource.getBoosterRunningConfig(true, context)
        Log.d(
            "@@@@@@",
            "fetchData:warpFetchBoosterRunningConfig:${System.currentTimeMillis() - temp}"
        )
    }

    suspend fun warpFetchBoosterDownloadConfig() {
        val temp = System.currentTimeMillis()
        AppCache.boosterDownloadConfig =
            BoosterConfigDataSource.getBoosterDownloadConfig(true, context)
        Log.d(
            "@@@@@@",
            "fetchData:warpFetchBoosterDownloadConfig:${System.currentTimeMillis() - temp}"
        )
    }

    suspend fun warpFetchBoosterAppsConfig() {
        val temp = System.currentTimeMillis()
        AppCache.boosterAppsConfig =
            BoosterConfigDataSource.getBoosterAppsConfig(true, context)
        Log.d("@@@@@@", "fetchData:warpFetchBoosterAppsConfig:${System.currentTimeMillis() - temp}")
    }

    suspend fun warpFetchBoosterLocationCNConfig() {
        val temp = System.currentTimeMillis()
        AppCache.boosterLocationConfigCN =
            BoosterConfigDataSource.getBoosterLocationCNConfig(true, context)
        Log.d(
            "@@@@@@",
            "fetchData:warpFetchBoosterLocationCNConfig:${System.currentTimeMillis() - temp}"
        )
    }

    suspend fun warpFetchBoosterLocationGConfig() {
        val temp = System.currentTimeMillis()
        AppCache.boosterLocationConfigG =
            BoosterConfigDataSource.getBoosterLocationGConfig(true, context)
        Log.d(
            "@@@@@@",
            "fetchData:warpFetchBoosterLocationGConfig:${System.currentTimeMillis() - temp}"
        )
    }

    /**
     * Sends the given request map to the backend and stores the support list that make applies to
     * download and installed apps.
     */
    suspend fun warpFetchCanBoosterGame(map: HashMap<String, String>) {
        val temp = System.currentTimeMillis()
        AppCache.canBoosterGameList = Backend.boosterGameNode(map)
        Log.d("@@@@@@", "fetchData:fetchAllDeviceApps:${System.currentTimeMillis() - temp}")
    }

    /**
     * The map is cleared before the new entries are added, so a reader without the lock can
     * briefly see no installed apps.
     */
    suspend fun warpFetchAllDeviceApps() {
        val temp = System.currentTimeMillis()
        AppCache.installedApps.clear()
        AppCache.installedApps.putAll(InstalledAppDataSource.fetchAllDeviceApps(context, true))
        Log.d("@@@@@@", "fetchData:fetchAllDeviceApps:${System.currentTimeMillis() - temp}")
    }

    /**
     * Rows are keyed by id, and a row with a null id throws.
     */
    suspend fun warpFetchDBApps() {
        val temp = System.currentTimeMillis()
        AppCache.dbApps.clear()
        appDatabase.appDao().getAll().also {
            Log.d("@@@@@@", "fetchData:appDao:${System.currentTimeMillis() - temp}")
            it.forEach { appTable ->
                AppCache.dbApps[appTable.id!!] = appTable
            }
        }
    }


    /**
     * A null result from the assets reader throws at !!, after the old permissions have already
     * been cleared.
     */
    suspend fun warpFetchAndroidPermissionInfoListFromAssets() {
        val temp = System.currentTimeMillis()
        AppCache.androidPermissions.clear()
        AndroidPermissionDataSource.getAndroidPermissionInfoListFromAssets(context)!!.also {
            Log.d(
                "@@@@@@",
                "fetchData:getAndroidPermissionInfoListFromAssets:${System.currentTimeMillis() - temp}"
            )
            AppCache.androidPermissions.putAll(it)
        }
    }

    /**
     * Clears only the config data source's cache. AppCache keeps its values until the next fetches
     * and make.
     */
    fun clearAllConfig() {
        val currentTimeMillis = System.currentTimeMillis()
        BoosterConfigDataSource.clearCache(context)
        Log.d("@@@@@@", "fetchData:clearAllConfig:${System.currentTimeMillis() - currentTimeMillis}")
    }

    /**
     * Runs fetchLocalDataChangeTask on the IO dispatcher with this repository and returns its Int
     * result.
     */
    suspend fun fetchLocalDataChange(): Int = withContext(Dispatchers.IO) {
        return@withContext fetchLocalDataChangeTask(this@BoosterAppRepository)
    }


    /**
     * Takes no lock and does no preference restore. It returns null until getCurrentBoosterApp has
     * restored the app or setCurrentBoosterApp has set it.
     */
    fun getCurrentBoosterAppWithNoLock(): BaseApp? {
        return AppCache.boosterApp
    }

    /**
     * Restores lazily, and only for the fake, install and h5 types, which are looked up in
     * fakeApps, legalInstallApps and h5Apps. If the lookup misses, for example because make has
     * not filled legalInstallApps yet, boosterApp stays null and the next call tries again. Any
     * other stored type always yields null.
     */
    suspend fun getCurrentBoosterApp(): BaseApp? {
        AppCache.dataMutex.withLock {
            if (AppCache.boosterApp == null) {
                context.getSharedPreferences("booster", Context.MODE_PRIVATE)
                    .also {
                        val id = it.getString("booster_app_id", null)
                        val type = it.getString("booster_app_type", null)
                        Log.d("******", "id:$id")
                        Log.d("******", "type:$type")
                        if (id != null && type != null) {
                            AppCache.boosterApp = when (type) {
                                "fake" -> AppCache.fakeApps[id]
                                "install" -> AppCache.legalInstallApps[id]
                                "h5" -> AppCache.h5Apps[id]
                                else -> null
                            }
                        }
                    }
            }
            return AppCache.boosterApp
        }
    }

    /**
     * Updates memory and preferences together under the lock. A null app removes both keys, since
     * SharedPreferences treats a null string as removal, so the next cold start restores nothing.
     */
    suspend fun setCurrentBoosterApp(app: BaseApp?) {
        AppCache.dataMutex.withLock {
            AppCache.boosterApp = app
            if (app == null) {
                context.getSharedPreferences("booster", Context.MODE_PRIVATE).edit()
                    .putString("booster_app_id", null)
                    .putString("booster_app_type", null)
                    .apply()
            } else {
                context.getSharedPreferences("booster", Context.MODE_PRIVATE).edit()
                    .putString("booster_app_id", app.id)
                    .putString("booster_app_type", app.type).apply()
            }
        }
    }

    /**
     * Returns 0 when no boost time has been stored.
     */
    fun getCurrentBoosterAppBoostTime(): Long {
        return context.getSharedPreferences("booster", Context.MODE_PRIVATE)
            .getLong("booster_app_boost_time", 0)
    }

    fun setCurrentBoosterAppBoostTime(boostTime: Long) {
        context.getSharedPreferences("booster", Context.MODE_PRIVATE).edit()
            .putLong("booster_app_boost_time", boostTime).apply()
    }

    /**
     * Returns the cached text without the lock; it is null until something assigns it.
     */
    fun getPayText(): String? {
        return AppCache.payText
    }
    fun getNewText(): String? {
        return AppCache.newText
    }

    fun getCategoriesImg(): MutableList<String> {
        return AppCache.categoriesImg
    }

    /**
     * False when the package has no support entry or its opt is null.
     */
    fun getAppOpt(packageName: String): Boolean {
        return if (AppCache.redSupportApps[packageName] != null) {
            AppCache.redSupportApps[packageName]!!.opt?.toBoolean()?:false
        } else {
            false
        }
    }

    /**
     * Returns every tag group whose item keys include the given key, or an empty list when none
     * do.
     */
    suspend fun getTagsByKey(key: String): List<AppGroup> {
        AppCache.dataMutex.withLock {
            val appGroupList = ArrayList<AppGroup>()
            AppCache.tags.forEach {
                if (it.items.contains(key)) {
                    appGroupList.add(it)
                }
            }
            return appGroupList
        }
    }

    suspend fun getRemoteAppByKey(key: String): RemoteApp? {
        AppCache.dataMutex.withLock {
            // Returns null when the key is absent.
            return AppCache.remoteApps[key]
        }
    }

    /**
     * Returns the live cache map, not a copy, so a later make is visible to the caller. The
     * banner, group, category, rank and discover getters below do the same.
     */
    suspend fun getDownloadApps(): Map<String, DownloadApp> {
        AppCache.dataMutex.withLock {
            return AppCache.downloadApps
        }
    }

    /**
     * Installed packages the backend does not support, minus a fixed set of package names that are
     * never offered.
     */
    suspend fun getCanSubmitGames(): List<InstalledApp> {
        AppCache.dataMutex.withLock {
            var invisibleList = arrayListOf(
                "com.brivitor.booster", "com.brivitor.appstore",
                "com.android.appstore", "com.brivitor.filemanager", "com.android.launcher2",
                "com.wsh.filemanager", "com.wsh.market", "com.wsh.launcher2"
            )
            val installApps = ArrayList<InstalledApp>()
            AppCache.installedApps.forEach {
                if (!AppCache.legalInstallApps.containsKey(it.key) && !invisibleList.contains(it.key)) {
                    installApps.add(it.value)
                }
            }
            return installApps
        }
    }

    /**
     * Lists legal installed apps, then every h5 app, then download apps that are not installed but
     * have a saved row. All of them are sorted by lastOptTime, newest first. Host apps are never
     * included.
     */
    suspend fun getBoostViewApps(): List<BaseApp> {
        AppCache.dataMutex.withLock {
            val list = ArrayList<BaseApp>()
            AppCache.legalInstallApps.forEach {
                list.add(it.value)
            }
            AppCache.h5Apps.forEach {
                list.add(it.value)
            }
            AppCache.downloadApps.forEach {
                val entry = it.value
                var downloadState = downloader.getDownloadAppStatus(entry)
                var sdkInt = Build.VERSION.SDK_INT
                Log.d("sdkInt###", sdkInt.toString())
                if (AppCache.installedApps[it.key] == null && AppCache.dbApps.containsKey(
                        it.key
                    )
                ) {
                    // Any nonzero downloader status lists the app. With status 0, the file check
                    // runs only below Android N or when the downloader reports a first open;
                    // otherwise the app is left out.
                    if (downloadState.toInt() != 0) {
                        list.add(entry)
                    } else if (sdkInt < Build.VERSION_CODES.N || downloader.isFirstOpen()) {
                        // no download state: look for the downloaded file instead
                        val isExist = BoosterEngine.isDownloadedByCheckFile(entry)
                        Log.d("isExist###", isExist.toString())
                        if (isExist) {
                            list.add(entry)
                        }
                    }
                }
            }
            if(list.size > 1) {
                list.sortWith(compareByDescending<BaseApp> { it.lastOptTime })
            }
            return list
        }
    }


    /**
     * Stamps the current time on the app object before writing it, so a cached instance passed
     * here sorts first in getBoostViewApps.
     */
    suspend fun saveAppToDB(app: BaseApp) {
        withContext(Dispatchers.IO) {
            AppCache.dataMutex.withLock {
                app.lastOptTime = System.currentTimeMillis()
                appDatabase.update(app)
            }
        }
    }

    /**
     * Resolves keys against CN first and then G, dropping unknown keys and duplicates; when a key
     * exists in both, the CN location wins. The result follows the hash map's order, not the input
     * order. For example, [a, b, a] with a in CN and b only in G gives the CN a and the G b, in
     * map order.
     */
    suspend fun getLocations(iterable: List<String>): List<BoosterConfig.Location> {
        AppCache.dataMutex.withLock {
            val result = ConcurrentHashMap<String, BoosterConfig.Location>()
            iterable.forEach {
                val location = AppCache.locationsCN[it]
                if (location != null) {
                    if (!result.containsKey(location.key)) {
                        result[location.key!!] = location
                    }
                }
            }
            iterable.forEach {
                val location = AppCache.locationsG[it]
                if (location != null) {
                    if (!result.containsKey(location.key)) {
                        result[location.key!!] = location
                    }
                }
            }
            val list = ArrayList<BoosterConfig.Location>()
            result.forEach {
                list.add(it.value)
            }
            return list
        }
    }

    /**
     * CN takes priority over G. Returns null when neither has the key.
     */
    suspend fun getLocationByKey(key: String): BoosterConfig.Location? {
        AppCache.dataMutex.withLock {
            val value = AppCache.locationsCN[key]
            return value ?: AppCache.locationsG[key]
        }
    }

    suspend fun getBoosterBanners(): List<BoosterConfig.Banner> {
        AppCache.dataMutex.withLock {
            return AppCache.boosterBanners
        }
    }

    suspend fun getFloatStartGameConfig(): List<BoosterConfig.FloatStartGameConfig> {
        AppCache.dataMutex.withLock {
            return AppCache.floatStartGameConfig
        }
    }

    suspend fun getDiscoverBanners(): List<BoosterConfig.Banner> {
        AppCache.dataMutex.withLock {
            return AppCache.discoverBanners
        }
    }

    suspend fun getGroups(): Map<String, AppGroup> {
        AppCache.dataMutex.withLock {
            return AppCache.groups
        }
    }

    suspend fun getCategories(): List<AppGroup> {
        AppCache.dataMutex.withLock {
            return AppCache.categories
        }
    }

    suspend fun getRanks(): List<AppGroup> {
        AppCache.dataMutex.withLock {
            return AppCache.ranks
        }
    }

    suspend fun getDiscover(): List<BoosterConfig.DiscoverPart> {
        AppCache.dataMutex.withLock {
            return AppCache.discover
        }
    }

    /**
     * Never null: an unknown key yields a fresh empty AppGroup, which is not stored in groups.
     */
    suspend fun getGroupByKey(key: String): AppGroup {
        AppCache.dataMutex.withLock {
            return AppCache.groups[key] ?: AppGroup()
        }
    }

    suspend fun getHot(): AppGroup {
        return getGroupByKey("hot")
    }

    suspend fun getFree(): AppGroup {
        return getGroupByKey("free")
    }


    suspend fun getInstalledAppByPackageName(packageName: String): InstalledApp? {
        AppCache.dataMutex.withLock {
            return AppCache.installedApps[packageName]
        }
    }

    /**
     * Joins non-empty package names with commas in map order and trims the trailing comma, so a
     * and b give "a,b". No packages give an empty string.
     */
    suspend fun getAllInstalledAppPackages(): String {
        AppCache.dataMutex.withLock {
            var pageNames = ""
            AppCache.installedApps.forEach {
                if (!TextUtils.isEmpty(it.key)) {
                    pageNames += it.key + ","
                }
            }
            if (!TextUtils.isEmpty(pageNames)) {
                pageNames = pageNames.substring(0, pageNames.length - 1)
            }
            Log.d("pageNames", pageNames)
            return pageNames
        }
    }

    suspend fun getDownloadAppByPackageName(packageName: String): DownloadApp? {
        AppCache.dataMutex.withLock {
            return AppCache.downloadApps[packageName]
        }
    }

    suspend fun getAndroidPermissionInfoByKey(key: String): AndroidPermissionInfo? {
        AppCache.dataMutex.withLock {
            return AppCache.androidPermissions[key]
        }
    }

    suspend fun getH5AppByKey(key: String): H5App? {
        AppCache.dataMutex.withLock {
            return AppCache.h5Apps[key]
        }
    }

    suspend fun getHostAppByKey(key: String): HostApp? {
        AppCache.dataMutex.withLock {
            Log.d("###getHostAppByKey", AppCache.hostApps.toString())
            return AppCache.hostApps[key]
        }
    }

    /**
     * Case-insensitive substring search across h5, host and download apps. It matches the name,
     * the name's pinyin without separators, and either configID (h5 and host) or the package name
     * (download). An empty query matches every app, because indexOf of an empty string is 0.
     * Results are keyed by map key: a host app replaces an h5 app with the same key, while
     * download apps and tag members never replace an earlier hit.
     */
    suspend fun search(content: String): List<BaseApp> {
        AppCache.dataMutex.withLock {
            val searchString = content
            val result = HashMap<String, BaseApp>()
            AppCache.h5Apps.forEach {
                val name = Pinyin.toPinyin(it.value.name!!, "").toString()
                if (it.value.name!!.toLowerCase().indexOf(searchString.toLowerCase()) > -1
                    || it.value.configID!!.toLowerCase().indexOf(searchString.toLowerCase()) > -1
                    || name.toLowerCase().indexOf(searchString.toLowerCase()) > -1
                ) {
                    result[it.key] = (it.value)
                }
            }
            AppCache.hostApps.forEach {
                val name = Pinyin.toPinyin(it.value.name!!, "").toString()
                if (it.value.name!!.toLowerCase().indexOf(searchString.toLowerCase()) > -1
                    || it.value.configID!!.toLowerCase().indexOf(searchString.toLowerCase()) > -1
                    || name.toLowerCase().indexOf(searchString.toLowerCase()) > -1
                ) {
                    result[it.key] = (it.value)
                }
            }
            AppCache.downloadApps.forEach {
                val name = Pinyin.toPinyin(it.value.name!!, "").toString()
                if (it.value.name!!.toLowerCase().indexOf(searchString.toLowerCase()) > -1
                    || it.value.packageName!!.toLowerCase().indexOf(searchString.toLowerCase()) > -1
                    || name.toLowerCase().indexOf(searchString.toLowerCase()) > -1
                ) {
                    if (!result.contains(it.key)) {
                        result[it.key] = (it.value)
                    }
                }
            }

            // A query equal to a tag name, compared case-sensitively, adds all of the tag's apps
            // keyed by package name; a null package name throws.
            AppCache.tags.forEach {
                if (searchString == it.name) {
                    it.apps.forEach { app ->
                        if (!result.containsKey(app.packageName!!)) {
                            result[app.packageName!!] = (app)
                        }
                    }
                }
            }
            // The order follows the HashMap, not relevance.
            return result.values.toList()
        }
    }

    /**
     * The remaining methods pass straight through to userDataSource and touch neither AppCache nor
     * the lock.
     */
    fun getBduss(): String {
        return userDataSource.bduss
    }

    fun getYunJiaSu(): String {
        return userDataSource.yunJiaSu
    }

    fun setBduss(bduss: String) {
        userDataSource.bduss = bduss
    }

    fun setYunJiaSu(yunjiasu: String) {
        userDataSource.yunJiaSu = yunjiasu
    }

    fun isLogin(): Boolean {
        return userDataSource.isLogin
    }

    suspend fun setUserInfoCache(userInfo: UserInfo?) {
        userDataSource.setUserInfoCache(userInfo)
    }

    suspend fun getUserInfoCache(): UserInfo? {
        return userDataSource.getUserInfoCache()
    }

    suspend fun setUserGoodCache(userGood: UserGood?) {
        userDataSource.setUserGoodCache(userGood)
    }

    suspend fun getUserGoodCache(): UserGood? {
        return userDataSource.getUserGoodCache()
    }

    suspend fun setTaskList(taskList: TaskResponse?) {
        userDataSource.setTaskList(taskList)
    }

    suspend fun getTaskList(): TaskResponse? {
        return userDataSource.getTaskList()
    }

    suspend fun isUserInfoCacheEmpty(): Boolean {
        return userDataSource.isUserInfoCacheEmpty()
    }

    suspend fun getMobilePayPackage(): List<PayPackage> {
        return userDataSource.getMobilePayPackage()
    }

    suspend fun getAllPayPackage(): List<PayPackage> {
        return userDataSource.getAllPayPackage()
    }

    suspend fun setRawPayPackages(result: List<PayPackageListResponse.Result>) {
        userDataSource.setRawPayPackages(result)
    }

    suspend fun isPayPackagesEmpty(): Boolean {
        return userDataSource.isPayPackagesEmpty()
    }
}
