// Stand-in for the Tornado engine's T2T broadcast actions (tornado.core.runtime.data.T2tActions):
// only the member this app uses. Keys are the runtime-info ids, values the broadcast actions
// (the same pairs as app.tunnel.status.RtiFieldNames).
package tornado.core.runtime.data

object T2tActions {
    private const val PREFIX = "com.baidu.yunjiasu.tornadosdk.t2t."

    val actions: Map<Long, String> = mapOf(
        0L to PREFIX + "RTI_STATE",
        1L to PREFIX + "RTI_GAME_PACKAGE_NAME",
        2L to PREFIX + "RTI_GAME_ID",
        3L to PREFIX + "RTI_GAME_REGION",
        4L to PREFIX + "RTI_CONFIG_VERSION",
        5L to PREFIX + "RTI_ERROR_CODE",
        6L to PREFIX + "RTI_ERROR_MESSAGE",
        7L to PREFIX + "RTI_ERROR_MESSAGE_CN",
        8L to PREFIX + "RTI_TIME_PREPARE",
        10L to PREFIX + "RTI_TIME_STARTED",
        11L to PREFIX + "RTI_TIME_STOP",
        12L to PREFIX + "RTI_DATA_LOSS",
        13L to PREFIX + "RTI_DATA_LATENCY",
        14L to PREFIX + "RTI_DATA_OPTIMIZERATE"
    )
}
