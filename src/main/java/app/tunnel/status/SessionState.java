/*
 * Keeps session fields as shared static Longs and Strings that stay null until assigned, so
 * readers must treat null as not yet known.
 */
package app.tunnel.status;

public final class SessionState {
    public static Long startTime = null;
    public static Long endTime = null;
    public static String gameId = null;
    public static String region = null;
    public static String configVersion = null;
    public static Long errorCode = null;
    public static Long dataLoss = null;
    public static Long latency = null;
    public static final SessionState instance = new SessionState();
}
