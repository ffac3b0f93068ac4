/*
 * Loads two native libraries and runs the native player's one-time init, recording each outcome in
 * flags on a single shared instance. firstLoadSoAndInitPlay loads any library not yet loaded and
 * then calls tryInitPlayers. If a library is still missing, tryInitPlayers calls back into the
 * loader up to MAX_LOAD_SO_COUNT times. After that it picks a root folder, creates its log
 * subfolder and calls NewPlayer.onInit. isNewPlayerInitSuccess is the gate other code queries:
 * when its flag is false, it restarts the sequence with a fresh retry count. Every stateful method
 * is synchronized on the instance, and because the lock is reentrant the nested calls do not block
 * each other.
 */
package com.brivitor.sdk.gc;

import android.os.Environment;
import android.text.TextUtils;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.helper.FolderHelper;
import com.brivitor.sdk.gc.new_brivitor.NewPlayer;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.SoLibHelper;

import java.io.File;

public class SoManager {

    private static final String TAG = "SoManager";

    /**
     * The holder class is loaded, and INSTANCE built, only on the first getInstance call; class
     * initialization guarantees that happens once even across threads.
     */
    static class InstanceHolder {
        private static final SoManager INSTANCE = new SoManager();

        private InstanceHolder() {
        }
    }

    /**
     * Each load flag turns true at most once and is never reset in this class, so a library that
     * loaded is skipped by later load passes.
     */
    private boolean isLoadBrivitorSo2Success = false;
    private boolean isLoadNetworkTestSoSuccess = false;
    /**
     * Set true only after NewPlayer.onInit returns without throwing; setPlayerInitFail is the only
     * way back to false.
     */
    private boolean isNewPlayerInitSuccess = false;

    /**
     * Holds the isSameVersion value from the last firstLoadSoAndInitPlay call, so reload passes
     * started from tryInitPlayers hand the loader the same value.
     */
    private boolean isNeedUpdateSo = true;

    /**
     * Counts reload passes started from tryInitPlayers since the last initPlayers call; with a cap
     * of 2, one initPlayers call causes at most two extra load passes.
     */
    private int loadSoTimes = 0;
    private static final int MAX_LOAD_SO_COUNT = 2;

    private SoManager() {
    }

    public static SoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isLoadNetworkTestSoSuccess() {
        return isLoadNetworkTestSoSuccess;
    }

    public synchronized void setPlayerInitFail() {
        isNewPlayerInitSuccess = false;
    }

    /**
     * Restarts loading and init whenever the flag is false, so each query after a failure retries;
     * the returned value reflects that attempt.
     */
    public synchronized boolean isNewPlayerInitSuccess() {
        if (!isNewPlayerInitSuccess) {
            initPlayers();
        }
        return isNewPlayerInitSuccess;
    }

    /**
     * UnsatisfiedLinkError is an Error, not an Exception, so it needs its own clause; without it,
     * a link failure from the loader or from the nested native init started here would escape to
     * the caller.
     */
    public synchronized void firstLoadSoAndInitPlay(boolean isSameVersion) {
        isNeedUpdateSo = isSameVersion;
        Rlog.e(TAG, "begin initSoLibrary... isSameVersion = " + isSameVersion);
        long loadSoTimeBegin = System.currentTimeMillis();
        try {
            if (!isLoadBrivitorSo2Success) {
                isLoadBrivitorSo2Success = SoLibHelper.loadSo(
                        SingletonHolder.APPLICATION,
                        "libredfinger2.0",
                        isSameVersion);
                if (isLoadBrivitorSo2Success) {
                    Rlog.e(TAG, "load libredfinger2.0.so success");
                } else {
                    Rlog.e(TAG, "load libredfinger2.0.so failed");
                }
            }
            if (!isLoadNetworkTestSoSuccess) {
                isLoadNetworkTestSoSuccess = SoLibHelper.loadSo(
                        SingletonHolder.APPLICATION,
                        "libnetwork_test",
                        isSameVersion);
                if (isLoadNetworkTestSoSuccess) {
                    Rlog.e(TAG, "load libnetwork_test.so success");
                } else {
                    Rlog.e(TAG, "load libnetwork_test.so failed");
                }
            }
            // Measured before tryInitPlayers runs, so the logged time covers library loading only.
            long canUseTime = System.currentTimeMillis() - loadSoTimeBegin;
            Rlog.e(TAG, "loading so consumes " + canUseTime + " milliseconds");
            tryInitPlayers();
        } catch (final Exception e) {
            Rlog.e(TAG, "load so failed..." + e.getMessage());
            ConsoleLogger.printMessage(e.getMessage());
        } catch (final UnsatisfiedLinkError error) {
            Rlog.e(TAG, "load so failed..." + error.getMessage());
            ConsoleLogger.printMessage(error.getMessage());
        }
    }

    /**
     * Resetting the counter gives each external call a fresh retry budget before delegating.
     */
    public synchronized void initPlayers() {
        loadSoTimes = 0;
        tryInitPlayers();
    }

    private synchronized void tryInitPlayers() {
        Rlog.e(TAG, "coming to initPayers..." + Thread.currentThread().getName());
        if (isNewPlayerInitSuccess) {
            Rlog.e(TAG, "already inited, return");
            return;
        }
        // Trace from initPlayers with a library missing: the count goes 0→1 and a load pass runs,
        // the nested call goes 1→2 and loads again, then the next nested call finds 2 not below 2
        // and falls through to the folder and init steps.
        if (!isLoadBrivitorSo2Success || !isLoadNetworkTestSoSuccess) {
            if (loadSoTimes < MAX_LOAD_SO_COUNT) {
                loadSoTimes++;
                Rlog.e(TAG, "trying to initPlayers, but so is not loaded... loadSoTimes = " + loadSoTimes);
                firstLoadSoAndInitPlay(isNeedUpdateSo);
                return;
            }
        }
        // Reuses FolderHelper.rootFolder when it names an existing path; otherwise picks external
        // storage when mounted and present, else the app's private files directory, adds a fixed
        // subfolder, and writes the choice back to the shared field.
        boolean isSdcardExist = !TextUtils.isEmpty(FolderHelper.rootFolder) && new File(FolderHelper.rootFolder).exists();
        if (!isSdcardExist) {
            String state = Environment.getExternalStorageState();
            boolean bState = Environment.MEDIA_MOUNTED.equals(state);
            boolean bExist = Environment.getExternalStorageDirectory().exists();
            String rootPath;
            if (bState && bExist) {
                rootPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/BriviTor/";
            } else {
                rootPath = SingletonHolder.APPLICATION
                        .getFilesDir().getAbsolutePath() + "/BriviTor/";
            }
            File file = new File(rootPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            FolderHelper.rootFolder = rootPath;
        }
        File rootFolder = new File(FolderHelper.rootFolder);
        File log = new File(rootFolder, "log");
        if (!log.exists()) {
            log.mkdirs();
        }
        String nativeLogSaveDir = log.getAbsolutePath();
        tryCreateLogDir(nativeLogSaveDir);
        long initPlayersTime = System.currentTimeMillis();
        try {
            Rlog.e(TAG, "ready to init Players, nativeLogSaveDir = " + nativeLogSaveDir + ", thread = " + Thread.currentThread().getName());
            if (!isNewPlayerInitSuccess) {
                // The same log directory path is passed as both arguments of the two-argument
                // native init.
                NewPlayer.onInit(nativeLogSaveDir, nativeLogSaveDir);
                isNewPlayerInitSuccess = true;
                Rlog.e(TAG, "NewPlayer.onInit success");
            }
            long canUseTime = System.currentTimeMillis() - initPlayersTime;
            Rlog.e(TAG, "init players consumes " + canUseTime + " milliseconds");
            Rlog.e(TAG, "init Players finished..., thread = " + Thread.currentThread().getName());
        } catch (final Exception e) {
            Rlog.e(TAG, "init Players failed, " + e.getMessage());
            ConsoleLogger.printMessage(e.getMessage());
        }
    }

    /**
     * Creates logDir's parent directories, or logDir itself when it has no parent; a thrown
     * exception is only printed, never rethrown.
     */
    private void tryCreateLogDir(String logDir) {
        File temp = new File(logDir);
        if (!temp.exists()) {
            try {
                if (temp.getParentFile() != null) {
                    temp.getParentFile().mkdirs();
                } else {
                    temp.mkdir();
                }
            } catch (Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            }
        }
    }

}
