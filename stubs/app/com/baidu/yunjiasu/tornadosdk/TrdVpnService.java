// Stand-in for the Tornado accelerator SDK's VPN service (declared by the manifest in process
// ":vpn"). It records the session it was started for (allowed packages, region, route, game
// package, channel) and that it runs; it establishes no tunnel (there is no acceleration network
// to forward to, and a tunnel nobody reads would cut the game off). Intent action "stop", stop()
// (also through the binder, TrdVpnInterface code 1) or a revoked VPN consent stop it.
package com.baidu.yunjiasu.tornadosdk;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.util.Log;

import app.tunnel.status.TrdVpnBinder;

import java.util.Arrays;

public class TrdVpnService extends VpnService {
    private static final String TAG = "TrdVpnService";
    public static final String ACTION_STOP = "stop";
    public static final String EXTRA_ALLOWED_PACKAGES = "allowedPackages";
    public static final String EXTRA_REGION = "region";
    public static final String EXTRA_ROUTE_ID = "routeId";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_CHANNEL = "channel";

    private static volatile boolean running;

    private volatile String packageName;
    private volatile String region;
    private volatile long startedAt;
    private volatile long stoppedAt;

    /** Whether a TrdVpnService runs in this process. */
    public static boolean isRunning() {
        return running;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stop();
            return START_NOT_STICKY;
        }
        if (intent != null) {
            String[] packages = intent.getStringArrayExtra(EXTRA_ALLOWED_PACKAGES);
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            region = intent.getStringExtra(EXTRA_REGION);
            Log.i(TAG, "session: package " + packageName + ", region " + region
                    + ", route " + intent.getStringExtra(EXTRA_ROUTE_ID)
                    + ", channel " + intent.getStringExtra(EXTRA_CHANNEL)
                    + ", allowed " + (packages == null ? "[]" : Arrays.toString(packages))
                    + ", VPN consent " + (VpnService.prepare(this) == null));
        }
        running = true;
        startedAt = System.currentTimeMillis();
        stoppedAt = 0;
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return new TrdVpnBinder(this);
    }

    @Override
    public void onRevoke() {
        stop();
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    /** Ends the session and the service. */
    public void stop() {
        Log.i(TAG, "stop");
        running = false;
        startedAt = 0;
        stoppedAt = System.currentTimeMillis();
        stopSelf();
    }

    /** The runtime values the binder's getRtiValue answers (keys as in app.tunnel.status.RtiFieldNames). */
    public String rtiValue(long key) {
        if (key == 0L) return running ? "301" : "401";
        if (key == 1L) return packageName;
        if (key == 3L) return region;
        if (key == 10L) return startedAt == 0 ? null : Long.toString(startedAt);
        if (key == 11L) return stoppedAt == 0 ? null : Long.toString(stoppedAt);
        return null;
    }
}
