/*
 * Wraps a native player library behind Java methods, one NewPlayer per pad id. Most wrappers first
 * ask SoManager whether native init has succeeded, which may itself trigger loading and init. They
 * then call the matching native method, usually passing the instance's pad id. A thrown Exception
 * or link error is printed and replaced by a fallback result of 0, false or -1, so it does not
 * reach the caller. Static wrappers cover process-wide native calls such as init, teardown, login
 * data, the pad list and connection tests. Events reach an EventHandler registered through
 * setEventHandler, forwarded by the private onEventII and onEventPI methods.
 */
package com.brivitor.sdk.gc.new_brivitor;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.bean.ErrorInfo;
import com.brivitor.sdk.gc.SoManager;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.Rlog;

import java.nio.ByteBuffer;

public final class NewPlayer {
    /**
     * Each send flag occupies its own bit (1, 2, 4, 8, 16), so values can be combined or tested
     * with bitwise operators.
     */
    public static int SEND_KEY_DOWN = 0x01;
    public static int SEND_KEY_UP = 0x02;
    public static int SEND_PAD_TOUCH_DOWN = 0x04;
    public static int SEND_PAD_MOVE = 0x08;
    public static int SEND_PAD_TOUCH_UP = 0x10;

    public static class EventCode {

        public static final int NOTIFY_EVENT_BASE = 9216;

        public static final int EVENT_VIDEO_UPDATE_INFO_W_H = 21520;

        public static final int EVENT_VIDEO_UPDATE_DATA = 21521;

        public static final int EVENT_VIDEO_QUALITYLEVEL_CHANGE = 21526;//视频质量变化

        public static final int EVENT_CONTROL_QUERY_CONTROL_GRANT = 21527;

        public static final int EVENT_CONTROL_UPDATE_CONTROL_GRANT = 21528;

        public static final int EVENT_VIDEO_FRAME_INFO = 21529;

        public static final int EVENT_CONTROL_USER_AMOUNT = 21530;//在线用户数

        public static final int EVENT_CONTROL_SHARE_AVTRANS = 21531;//Share pad info packet

        public static final int EVENT_AUDIO_UPDATE_DATA = 46096;// Audio data

        public static final int EVENT_AUDIO_UPDATE_INFO = 46097;// Audio info

        public static final int EVENT_INPUT_VIDEO_DATA = 46098;// Event input video data

        public static final int EVENT_AUDIO = 46099;

        public static final int EVENT_CONTROL_DEVICE_OK = 17425;// 设备ok事件

        public static final int EVENT_CONTROL_DELAY = 17431;// 控制延迟

        public static final int EVENT_CONTROL_NETWORK_QUALITY = 17448;

        public static final int EVENT_CONTROL_CTL_TIME_LIMITED = 13316;

        public static final int EVENT_PLAY_FAILED = 33792;

        public static final int EVENT_PLAY_RECONNECT = 33793;

        public static final int EVENT_INPUT_CLIPPER_RESULT = 26624;

        public static final int EVENT_SCREEN_STATUS = 25621;
    }

    /**
     * Play-type bits combined by startPlay and setPlayType: video alone gives 1, and video with
     * audio gives 0x01 | 0x02 = 3.
     */
    public static int PLAY_VIDEO = 0x01;
    public static int PLAY_AUDIO = 0x02;
    public static int PLAY_SUBTITLE = 0x04;

    /**
     * Of these callbacks, only onEventII and onEventPI are invoked in this class, through the
     * private forwarding methods below.
     */
    public static interface EventHandler {
        public void onEvent(int eventcode);

        public void onEvent_Ping(int eventcode, String host, String msg);

        public void onEvent_Telnet(int eventcode, String host, int port, int connected);

        public void onEventII(int eventcode, int para1, int para2);

        public void onEventPI(int eventcode, ByteBuffer buf, int size);
    }

    /**
     * Null until setEventHandler is called; the forwarding methods check for null and log instead
     * of throwing.
     */
    protected EventHandler eventHandler = null;
    /**
     * Set by the constructor, so each instance addresses its own pid.
     */
    private String PadId = "";
    public static final int ERROR_CONNECTSUCCESS = 0;  // 连接版本服务成功
    public static final int CONTROL_SERVICE_CONNECT_FAILED = 0x00002005; // 连接失败

    public static final int CONTROL_SERVICE_CONNECT_SUCCESS = 0x00002000; // 连接成功
    public static final int CONTROL_SERVICE_WRONG_PAD_INFO = 0x00002001; // 云机信息错误

    public static final int CONTROL_SERVICE_WRONG_SERVER_INFO = 0x00002002; // 服务器信息错误

    public NewPlayer(String pid) {
        PadId = pid;
    }

    public final EventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * Replaces any previous handler; passing null sends later forwarded events only to the log.
     */
    public final void setEventHandler(EventHandler newHandler) {
        eventHandler = newHandler;
    }

    /**
     * Declared to throw Exception, so anything the handler throws propagates out of this method
     * unchanged.
     */
    private void onEventII(int eventcode, int para1, int para2)
            throws java.lang.Exception {

        if (eventHandler != null) {
            eventHandler.onEventII(eventcode, para1, para2);
        } else {
            Rlog.e("NewPlayer onEventII error",
                    "Must call setEventHandler first.");
        }
    }

    /**
     * Same forwarding as onEventII, but the ByteBuffer reference and its size are handed on as
     * received, with no copy made here.
     */
    private void onEventPI(int eventcode, ByteBuffer buf, int para1)
            throws java.lang.Exception {

        if (eventHandler != null) {
            eventHandler.onEventPI(eventcode, buf, para1);
        } else {
            Rlog.e("NewPlayer onEventPI error",
                    "Must call setEventHandler first.");
        }
    }

    /**
     * Example: isOpenAudio true and bTransDxva false give playtype 3 and transType 0x10100; the
     * two transType values differ only in the lowest bit, which bTransDxva sets.
     */
    public final int startPlay(int HWDec,
                               int transCode,
                               String onlyPlayMode,
                               boolean isOpenAudio,
                               boolean bTransDxva,
                               boolean isVideoReconnect) {
        int playtype = isOpenAudio ? PLAY_VIDEO | PLAY_AUDIO : PLAY_VIDEO;
        int transType = bTransDxva ? 0x10101 : 0x10100;
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                // Argument order for the native play: pad id, onlyPlayMode in the host slot,
                // HWDec, transCode, then the derived playtype and transType and the reconnect
                // flag. A gate failure or caught error also yields 0, so callers cannot tell those
                // cases from a native result of 0.
                return play(PadId, onlyPlayMode, HWDec, transCode, playtype, transType, isVideoReconnect);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
                return 0;
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
                return 0;
            }
        } else {
            return 0;
        }
    }

    public final int play(int HWDec,
                          int transCode) {

        return 0;
    }

    /**
     * Recomputes the play-type bits the same way startPlay does and sends them for this pad;
     * nothing is sent when the gate fails.
     */
    public final void setPlayType(boolean isOpenAudio) {
        int playtype = isOpenAudio ? PLAY_VIDEO | PLAY_AUDIO : PLAY_VIDEO;
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                setPlayType(PadId, playtype);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    /**
     * Like the other void wrappers, this returns silently when the gate fails or an error is
     * caught, so the caller gets no signal either way.
     */
    public final void stop() {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                stop(PadId);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    /**
     * xs, ys and screenaccess are passed through as given; their lengths and nid are not checked
     * here.
     */
    public final void sendPadTouchEvent(int ntouchtype,
                                        int nid,
                                        int[] xs,
                                        int[] ys,
                                        float[] screenaccess) {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                sendPadTouchEvent(PadId, ntouchtype, nid, xs, ys,
                        screenaccess);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    /**
     * keydown and keyvalue reach the native call as given; the SEND_KEY_DOWN and SEND_KEY_UP
     * constants are not applied here.
     */
    public final void sendKeyEvent(int keydown, int keyvalue) {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                sendKeyEvent(PadId, keydown, keyvalue);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    /**
     * The view width and height are forwarded unchanged for this pad.
     */
    public final void setupPlay(int play_view_w, int play_view_h) {

        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                setupPlay(PadId, play_view_w, play_view_h);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    /**
     * Unlike the per-pad wrappers, the native clipboard call receives no pad id, only type and
     * content.
     */
    public final void sendClipperContent(String type, String content) {

        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                sendClipperEvent(type, content);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    /**
     * False covers three cases alike: a failed gate, a caught exception or link error, and a
     * native result of false.
     */
    public final boolean controlSharingUser(int nType) {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                return controlSharingUser(PadId, nType);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
                return false;
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    public final void requestControlGrant(int nType) {

    }

    /**
     * Forwards the pad id and bUpdate to the native requestControlGrant.
     */
    public final void setRequestControlGrant(boolean bUpdate) {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                requestControlGrant(PadId, bUpdate);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    /**
     * Calls the native message lookup directly, without the init gate or catch blocks the other
     * wrappers use, so an error from it reaches the caller; the result pairs the code and message
     * with the current network state and fixed values true, 0, 0.
     */
    public final ErrorInfo getErrMessage(int ec) {
        String errMsg = getErrMsg(ec);
        int netType = AbstractNetworkHelper.getNetworkState(SingletonHolder.APPLICATION);
        return new ErrorInfo(ec, errMsg, true, netType, 0, 0);
    }

    /**
     * Static wrappers still depend on SoManager's shared init state, just like the per-instance
     * ones.
     */
    public static void javaWait() {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                onWait();
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    /**
     * The log text goes to the native side only when the gate passes; otherwise it is dropped.
     */
    public static void javaShowLog(String log) {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                showLog(log);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    /**
     * 反初始化
     */
    public static void javaDestory() {
        // Because the gate starts loading and init when its flag is false, calling this before
        // init may first initialize the library and then tear it down.
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                onDestory();
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    public static void javaInit(String cachePath) {
        // Runs the one-argument native init only after the gate passes, that is, after SoManager
        // has already run the two-argument init.
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                onInit(cachePath);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    public static void javaUpdateLoginData(int servertype, String lineIp, String ranCode) {
        // Login data is forwarded unchanged; nothing is returned, so a failed gate or caught error
        // is invisible to the caller.
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                updateLoginData(servertype, lineIp, ranCode);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
            }
        }
    }

    /**
     * Logs the pad list at debug level before the native call, and the error text on failure; -1
     * covers both a failed gate and a caught error.
     */
    public static int javaUpdatePadList(String padlist) {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                Rlog.d("playDXVA", "updatePadList:" + padlist);
                return updatePadList(padlist);
            } catch (final Exception e) {
                Rlog.d("playDXVA", "e:" + e.toString());
                ConsoleLogger.printMessage(e.getMessage());
                return -1;
            } catch (final UnsatisfiedLinkError error) {
                Rlog.d("playDXVA", "error:" + error.toString());
                ConsoleLogger.printMessage(error.getMessage());
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * val reaches the native time parameter; -1 stands for a failed gate or caught error.
     */
    public static int javaTelnet(String log, int val) {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                return telnet(log, val);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
                return -1;
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Same gate and -1 fallback as javaTelnet, passing ip and val to the native control test.
     */
    public static int javaConnectControlTest(String ip, int val) {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                return connectControlTest(ip, val);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
                return -1;
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * All four arguments reach the native video test unchanged; -1 on a failed gate or caught
     * error.
     */
    public static int javaConnectVideoTest(String domain, String ip, int port, String host) {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                return connectVideoTest(domain, ip, port, host);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
                return -1;
            } catch (final UnsatisfiedLinkError error) {
                ConsoleLogger.printMessage(error.getMessage());
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Catches any Error, not only UnsatisfiedLinkError, so every thrown Error becomes -1 here.
     */
    public final int sendVideos(String type, int count, byte[] result) {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                return sendVideo(type, count, result);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
                return -1;
            } catch (final Error error) {
                ConsoleLogger.printMessage(error.getMessage());
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Static counterpart of sendVideos for audio, with the same broad Error catch and -1 fallback.
     */
    public static int javaSendAudio(String type, int count, byte[] result) {
        if (SoManager.getInstance().isNewPlayerInitSuccess()) {
            try {
                return sendAudio(type, count, result);
            } catch (final Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
                return -1;
            } catch (final Error error) {
                ConsoleLogger.printMessage(error.getMessage());
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * The private native instance methods below take the pad id first and are reached only through
     * the public wrappers above.
     */
    private native void stop(String playId);

    private native void sendPadTouchEvent(String playId,
                                          int ntouchtype,
                                          int nid,
                                          int[] xs,
                                          int[] ys,
                                          float[] screenaccess);

    /**
     * Not called anywhere in this class.
     */
    private native void sendCharEvent(String playId, int ctrlparam, String keycode, int meta);

    private native void sendKeyEvent(String playId, int keydown, int keyvalue);

    /**
     * startPlay fills host with onlyPlayMode and playSurport with its derived transType.
     */
    private native int play(String playId,
                            String host,
                            int HWDec,
                            int transCode,
                            int nPlayType,
                            int playSurport,
                            boolean bConnect);

    private native void sendClipperEvent(String type, String content);

    /**
     * controlSharingUser passes the pad id in the parameter named type.
     */
    private native boolean controlSharingUser(String type, int grant);

    private native void requestControlGrant(String type, boolean request);

    private native void setPlayType(String playId, int playtype);

    private native void setupPlay(String playId, int play_view_w, int play_view_h);

    /**
     * Static lookup used by getErrMessage, with no init check in between.
     */
    private static native String getErrMsg(int errCode);

    public static native void onWait();

    /**
     * 反初始化
     */
    public static native void onDestory();

    /**
     * 初始化
     */
    public static native void onInit(String nativeLibDir);

    /**
     * This two-argument form is the one SoManager calls during init, with the log directory for
     * both arguments.
     */
    public static native void onInit(String nativeLibDir, String debugParam);

    public static native void showLog(String log);

    /**
     * 更新登录信息
     */
    public static native void updateLoginData(int servertype, String lineIp, String ranCode);

    /**
     * 音频数据发送 type,count,result
     */
    public static native int sendAudio(String type, int count, byte[] result);

    /**
     * @param padList
     * @Description 上报可用的云机列表到C端
     */
    public static native int updatePadList(String padList);

    /**
     * javaTelnet's val arrives here as time.
     */
    public static native int telnet(String ipString, int time);

    public static native int connectControlTest(String ipString, int time);

    public static native int connectVideoTest(String domain, String ip, int port, String host);

    /**
     * 视频数据发送 type,count,result
     */
    public static native int sendVideo(String type, int count, byte[] result);
}
