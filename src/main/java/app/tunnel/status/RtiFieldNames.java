/*
 * Maps numeric RTI keys to qualified name strings whose suffixes cover state, game, configuration,
 * error, timing and traffic fields, exposed through a static map and a singleton instance.
 */
package app.tunnel.status;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class RtiFieldNames {
    public static final RtiFieldNames instance;
    public static Map<Long, String> namesById;

    static {
        instance = new RtiFieldNames();
        // Keys run from 0 to 14 but have no entry for 9, so namesById.get(9L) returns null, just
        // as any key above 14 does. Keys are Long, so a lookup with an int 9 boxes to Integer and
        // also misses, because an Integer never equals a Long.
        namesById = MapsKt.mapOf(new Pair[]{TuplesKt.to(0L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_STATE"),
                TuplesKt.to(1L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_GAME_PACKAGE_NAME"),
                TuplesKt.to(2L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_GAME_ID"),
                TuplesKt.to(3L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_GAME_REGION"),
                TuplesKt.to(4L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_CONFIG_VERSION"),
                TuplesKt.to(5L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_ERROR_CODE"),
                TuplesKt.to(6L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_ERROR_MESSAGE"),
                TuplesKt.to(7L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_ERROR_MESSAGE_CN"),
                TuplesKt.to(8L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_TIME_PREPARE"),
                TuplesKt.to(10L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_TIME_STARTED"),
                TuplesKt.to(11L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_TIME_STOP"),
                TuplesKt.to(12L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_DATA_LOSS"),
                TuplesKt.to(13L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_DATA_LATENCY"),
                TuplesKt.to(14L, "com.baidu.yunjiasu.tornadosdk.t2t.RTI_DATA_OPTIMIZERATE")});
    }
}
