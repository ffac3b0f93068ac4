/*
 * Mellera is a static, uninstantiable Java facade whose native methods run in a Go library reached
 * through go.Seq. It also defines constants for error codes, log levels, network kinds,
 * environment keys, runtime-info indices and lifecycle states. Loading the class initializes Seq
 * and then the native side, so that setup runs before any static call. A Java
 * AndroidOperationInterface is handed in through setOperationInterface, while Go-implemented ones
 * are wrapped by the private proxy class.
 */
package mellera;

import go.Seq;

// Java class mellera.Mellera is a proxy for talking to a Go program.
public abstract class Mellera {
  static {
    // Seq must initialize first, since gomobile's Seq loads the native library that _init and
    // every native method here resolve against.
    Seq.touch();
    _init();
  }
  
  private Mellera() {} // uninstantiable

  /**
   * The body is empty on purpose: calling it only forces class loading, which runs the static
   * block.
   */
  public static void touch() {}
  
  private static native void _init();
  
  /**
   * Error codes group by leading digit, matching their names: 1xxxx USER, 2xxxx ACC, 3xxxx
   * CONTENT, 4xxxx OTHER, 5xxxx local. 50000 is ERR_UNKNOWN, and 59001 to 59007 cover setting,
   * network, user and init failures.
   */
  public static final long ERR_API_ACC_NO_BALANCE = 20003L;
  
  public static final long ERR_API_ACC_START = 20001L;
  
  public static final long ERR_API_ACC_STOP = 20002L;
  
  public static final long ERR_API_CONTENT_GAME_CONFIG = 30002L;
  
  public static final long ERR_API_CONTENT_GAME_LIST = 30001L;
  
  public static final long ERR_API_OTHER_GET_ANNOUNCEMENT = 40001L;
  
  public static final long ERR_API_USER_BAD_IDENTIFY = 10002L;
  
  public static final long ERR_API_USER_BAD_LOGIN = 10003L;
  
  public static final long ERR_API_USER_NOT_LOGIN = 10001L;
  
  public static final long ERR_BAD_NETWORK = 59002L;
  
  public static final long ERR_BAD_SETTING = 59001L;
  
  public static final long ERR_BAD_USER = 59003L;
  
  public static final long ERR_INIT_ACCOUNT_FAILED = 59004L;
  
  public static final long ERR_INIT_CERT_FAILED = 59005L;
  
  public static final long ERR_INIT_CONFIG_FAILED = 59006L;
  
  public static final long ERR_INIT_GAMELIST_FAILED = 59007L;
  
  public static final long ERR_UNKNOWN = 50000L;
  
  /**
   * Levels rise with severity: DEBUG 0, INFO 1, ERROR 2.
   */
  public static final long EVENT_LOG_DEBUG = 0L;
  
  public static final long EVENT_LOG_ERROR = 2L;
  
  public static final long EVENT_LOG_INFO = 1L;
  
  public static final String LIB_AGENCY_NAME = "LIB_AGENCY_NAME";
  
  public static final String LIB_CONFIG_VERSION = "LIB_CONFIG_VERSION";
  
  public static final String LIB_VERSION = "LIB_VERSION";
  
  /**
   * NETWORK_AUTO is 0 and the specific kinds run from 1 to 4, all typed long like the network
   * arguments of setNetworkAvailable and setNetworkSwitchTo.
   */
  public static final long NETWORK_AUTO = 0L;
  
  public static final long NETWORK_CELLULER = 2L;
  
  public static final long NETWORK_OTHER = 3L;
  
  public static final long NETWORK_VPN = 4L;
  
  public static final long NETWORK_WIFI = 1L;
  
  /**
   * Each value is its constant's name without the ENV_ prefix, so ENV_CUID is the string CUID.
   */
  public static final String ENV_CHANNEL_NAME = "CHANNEL_NAME";
  
  public static final String ENV_CUID = "CUID";
  
  public static final String ENV_REGION = "REGION";
  
  public static final String ENV_CLIENT_VERSION = "CLIENT_VERSION";
  
  public static final String ENV_SYSTEM_VERSION = "SYSTEM_VERSION";
  
  public static final String ENV_DEV_NAME = "DEV_NAME";
  
  public static final String ENV_ENABLE_TEST = "ENABLE_TEST";
  
  public static final String ENV_ENABLE_TEST_FREE_LIMIT = "ENABLE_TEST_FREE_LIMIT";
  
  public static final String ENV_ENABLE_MIDDLER = "ENABLE_MIDDLER";

  public static final String ENV_ENABLE_LOCAL = "ENABLE_LOCAL";

  public static final String ENV_ENABLE_DEBUG = "ENABLE_DEBUG";

  public static final String ENV_ENABLE_DUAL = "ENABLE_DUAL";
  
  public static final String ENV_REMOTEID = "REMOTEID";
  
  /**
   * The indices cover 0 (RTI_STATE) through 17 (RTI_MIDDLER_NETSETTING) with no gaps, although
   * they are declared out of numeric order.
   */
  public static final long RTI_CONFIG_VERSION = 4L;
  
  public static final long RTI_DATA_LATENCY = 13L;
  
  public static final long RTI_DATA_LOSS = 12L;
  
  public static final long RTI_DATA_OPTIMIZERATE = 14L;
  
  public static final long RTI_ERROR_CODE = 5L;
  
  public static final long RTI_ERROR_MESSAGE = 6L;
  
  public static final long RTI_ERROR_MESSAGE_CN = 7L;
  
  public static final long RTI_GAME_ID = 2L;
  
  public static final long RTI_GAME_PACKAGE_NAME = 1L;
  
  public static final long RTI_GAME_REGION = 3L;
  
  public static final long RTI_MIDDLER_CONFIGURED = 16L;
  
  public static final long RTI_MIDDLER_NETSETTING = 17L;
  
  public static final long RTI_NETWORK_INUSE = 15L;
  
  public static final long RTI_STATE = 0L;
  
  public static final long RTI_TIME_PREPARE = 8L;
  
  public static final long RTI_TIME_START = 9L;
  
  public static final long RTI_TIME_STARTED = 10L;
  
  public static final long RTI_TIME_STOP = 11L;
  
  /**
   * The hundreds digit marks the phase: 1xx unset or setting, 2xx prepare, 3xx start, 4xx stop.
   * From 2xx up, x00 is in progress, x01 done and x02 error, so 302 is STATE_START_ERROR. 303
   * (restarting) and 403 (multi-login stop) are extras.
   */
  public static final long STATE_PREPARED = 201L;
  
  public static final long STATE_PREPARE_ERROR = 202L;
  
  public static final long STATE_PREPARING = 200L;
  
  public static final long STATE_RESTARTING = 303L;
  
  public static final long STATE_SETTING = 101L;
  
  public static final long STATE_STARTED = 301L;
  
  public static final long STATE_STARTING = 300L;
  
  public static final long STATE_START_ERROR = 302L;
  
  public static final long STATE_STOPPED = 401L;
  
  public static final long STATE_STOPPING = 400L;
  
  public static final long STATE_STOP_ERROR = 402L;
  
  public static final long STATE_STOP_FOR_MUTLI_LOGIN = 403L;
  
  public static final long STATE_UNSET = 100L;
  
  public static native String getLibInfo(String key);
  
  public static native String getMiddlerGameList();
  
  public static native String getRuntimeInfo(long rti);
  
  public static native String getTunIPList(String gameId);
  
  public static native void init();
  
  public static native void onEvent(long event, String desc);
  
  public static native void onEventReport(String category, String action, String label, String kind, String detail, long value, String extension);
  
  public static native boolean prepare();
  
  public static native boolean restart();
  
  public static native void setAgency(String name, String version, String url);
  
  public static native boolean setEnv(String key, String value);
  
  public static native void setLog(String dir, String prefix);
  
  public static native void setNetworkAvailable(long network, boolean available);
  
  public static native long setNetworkSwitchTo(long network);
  
  public static native void setOperationInterface(AndroidOperationInterface i);
  
  public static native void setPassport(String pport, String cert);
  
  public static native boolean start(long gid, String tunGateway, String tunClient, String tunMask);
  
  public static native void stop();
  
  public static native String version();
  
  /**
   * The proxy wraps a Go-implemented AndroidOperationInterface, and each method forwards natively
   * to the Go object named by refnum.
   */
  private static final class proxyAndroidOperationInterface implements Seq.Proxy, AndroidOperationInterface {
    private final int refnum;
    
    /**
     * Raising the Go count before refnum is handed back keeps the Go object alive while Go holds
     * it again.
     */
    @Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
    }
    
    /**
     * trackGoRef ties refnum to this proxy so the Go reference can be released once the proxy is
     * collected.
     */
    proxyAndroidOperationInterface(int refnum) {
      this.refnum = refnum;
      Seq.trackGoRef(refnum, this);
    }
    
    @Override public native boolean protect(long socket);
    @Override public native long bindNetwork(long socket, long network);
    @Override public native String getNetwork(long network);
    @Override public native String getPing();
    @Override public native long write(byte[] data) throws Exception;
    @Override public native long read(byte[] data) throws Exception;
    @Override public native void onEvent(long event, String desc);
  }
}
