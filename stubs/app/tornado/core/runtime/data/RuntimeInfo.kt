// Stand-in for the Tornado engine's runtime-data holder (tornado.core.runtime.data.RuntimeInfo):
// only the members this app uses. TornadoBroadcast fills it from the engine's T2T broadcasts.
package tornado.core.runtime.data

object RuntimeInfo {
    /** Last engine state code (e.g. 301 started, 302 start error, 401 stopped). */
    var state: Long? = null
    /** Last engine error code (e.g. 20003: no balance). */
    var errorCode: Long? = null
    var gameId: String? = null
    var gamePackageName: String? = null
    var gameRegion: String? = null
    var dataLoss: Long? = null
    var dataLatency: Long? = null
    var dataOptimizeRate: Long? = null
}
