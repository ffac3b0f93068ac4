// Stand-in for the Tornado accelerator SDK (com.baidu.yunjiasu.tornadosdk): only the members this
// app calls. There is no acceleration network here: the stand-in keeps the engine's state, runs the
// VPN service process, and reports the events the app waits for.
//
// start(channel, location, routeId, packageName): with an active network (ConnectivityManager),
//   starts TrdVpnService (process ":vpn") with the allowed packages, region, route, package and
//   channel as extras, and ~300 ms later reports T2T_STARTED; without a network, or when the
//   service cannot be started, it reports ERR_START_FAILED (which the app maps to "start failed:
//   network"). Start events go to the callback in force when they are delivered, since the app
//   installs its start callback right after calling start().
// stop(): stops the service and, if a session was active, reports T2T_STOPPED to the callback in
//   force at the time of the stop.
// Events are delivered on the main thread; an exception thrown by a callback is logged, not
//   passed on. toLong() codes: see TornadoEvent.
// getRuntimeInfo(key): LATENCY, LOSS (percent), OPTIMIZERATE (percent) -> Long, derived from the
//   seconds since the session started (no measuring; null while no session runs);
//   WIFI_STATUS / CELL_STATUS -> Boolean (transport of the active network); IS_BINDED -> Boolean;
//   MIDDLER_ISCONFIGURED -> true while a middler session runs; MIDDLER_NETSETTING ->
//   TornadoNetSetting from the active network's address, prefix, default gateway and first DNS
//   server (proxy port and console IP "" outside middler mode).
// Middler mode (a console playing through this phone's hotspot or Wi-Fi): a start whose allowed
//   packages hold the app's own package, as the app's start does for a console game. The phone's
//   address is then the console's proxy and gateway, on MIDDLER_PORT, and the console takes the
//   address .200 (.201 if that is the phone's) of the same network. No proxy is opened.
package com.baidu.yunjiasu.tornadosdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import app.tunnel.status.TrdVpnInterface;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Tornado {
    private static final String TAG = "Tornado";
    private static final String DESCRIPTOR = "com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface";
    private static final long RTI_TIME_STARTED = 10L;
    private static final long START_DELAY_MS = 300L;
    private static final String MIDDLER_PORT = "8888";

    /** The callback that gets the engine's events (set by init and setCallback). */
    public static volatile TornadoCallback<TornadoEvent> eventCallback;

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<TornadoENV, String> env = new LinkedHashMap<>();
    private static volatile Context appContext;
    private static volatile String[] allowedPackages = new String[0];
    private static volatile String[] userAgency = new String[0];
    /** Wall-clock start of the running session, 0 when none runs. */
    private static volatile long startedAt;
    private static volatile boolean starting;
    private static volatile boolean middler;
    private static volatile TrdVpnInterface vpn;
    private static volatile boolean bound;
    private static Runnable pendingStart;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                vpn = null;
                return;
            }
            IInterface local = service.queryLocalInterface(DESCRIPTOR);
            vpn = local instanceof TrdVpnInterface ? (TrdVpnInterface) local
                    : new TrdVpnInterface.TrdVpnInterfaceStub.TrdVpnInterfaceProxy(service);
            LogTo.i(TAG, "bound to " + name.getClassName());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpn = null;
        }
    };

    private Tornado() {
    }

    public static void init(Application application, TornadoCallback<TornadoEvent> callback) {
        appContext = application;
        eventCallback = callback;
    }

    public static void setCallback(TornadoCallback<TornadoEvent> callback) {
        eventCallback = callback;
    }

    public static void onDestroy() {
        Context ctx = appContext;
        if (ctx != null && bound) {
            try {
                ctx.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
                // was not bound
            }
        }
        bound = false;
        vpn = null;
    }

    /** Binds to a running TrdVpnService (does not start it); true if the binding was accepted. */
    public static boolean bind() {
        Context ctx = appContext;
        if (ctx == null) return false;
        if (bound) return true;
        try {
            bound = ctx.bindService(serviceIntent(ctx), connection, 0);
        } catch (SecurityException e) {
            bound = false;
        }
        return bound;
    }

    public static String version() {
        return "0.0.0-standin";
    }

    public static void setEnv(TornadoENV key, String value) {
        synchronized (env) {
            env.put(key, value);
        }
    }

    public static void setAllowedPackages(String[] packages) {
        allowedPackages = packages == null ? new String[0] : packages.clone();
    }

    public static void setUserAgency(String a, String b, String c) {
        userAgency = new String[]{a, b, c};
    }

    public static void start(String channel, String location, String routeId, String packageName) {
        final Context ctx = appContext;
        LogTo.i(TAG, "start(" + channel + ", " + location + ", " + routeId + ", " + packageName + ") env " + envString());
        if (ctx == null || !hasNetwork(ctx)) {
            LogTo.e(TAG, ctx == null ? "start before init" : "start without a network");
            deliverLater(null, TornadoEvent.ERR_START_FAILED, START_DELAY_MS);
            return;
        }
        middler = Arrays.asList(allowedPackages).contains(ctx.getPackageName());
        Intent intent = serviceIntent(ctx)
                .putExtra(TrdVpnService.EXTRA_ALLOWED_PACKAGES, allowedPackages)
                .putExtra(TrdVpnService.EXTRA_REGION, location)
                .putExtra(TrdVpnService.EXTRA_ROUTE_ID, routeId)
                .putExtra(TrdVpnService.EXTRA_PACKAGE_NAME, packageName)
                .putExtra(TrdVpnService.EXTRA_CHANNEL, channel);
        try {
            if (ctx.startService(intent) == null) throw new IllegalStateException("TrdVpnService is not declared");
        } catch (RuntimeException e) {
            LogTo.e(TAG, "cannot start TrdVpnService: " + e);
            deliverLater(null, TornadoEvent.ERR_START_FAILED, START_DELAY_MS);
            return;
        }
        starting = true;
        synchronized (Tornado.class) {
            if (pendingStart != null) main.removeCallbacks(pendingStart);
            pendingStart = new Runnable() {
                @Override
                public void run() {
                    synchronized (Tornado.class) {
                        pendingStart = null;
                    }
                    starting = false;
                    startedAt = System.currentTimeMillis();
                    deliver(eventCallback, TornadoEvent.T2T_STARTED);
                }
            };
            main.postDelayed(pendingStart, START_DELAY_MS);
        }
    }

    public static void stop() {
        Context ctx = appContext;
        boolean active = startedAt != 0 || starting || vpn != null;
        synchronized (Tornado.class) {
            if (pendingStart != null) {
                main.removeCallbacks(pendingStart);
                pendingStart = null;
            }
        }
        starting = false;
        startedAt = 0;
        middler = false;
        TrdVpnInterface v = vpn;
        if (v != null) {
            try {
                v.stop();
            } catch (RemoteException | RuntimeException e) {
                LogTo.e(TAG, "stop through the binder failed: " + e);
            }
        }
        if (ctx != null) {
            try {
                ctx.stopService(serviceIntent(ctx));
            } catch (RuntimeException e) {
                LogTo.e(TAG, "stopService failed: " + e);
            }
        }
        if (active) deliverLater(eventCallback, TornadoEvent.T2T_STOPPED, 0);
    }

    public static Object getRuntimeInfo(TornadoInfoKey key) {
        Context ctx = appContext;
        switch (key) {
            case LATENCY:
            case LOSS:
            case OPTIMIZERATE: {
                long start = sessionStart();
                if (start == 0) return null;
                long s = Math.max(0, (System.currentTimeMillis() - start) / 1000);
                if (key == TornadoInfoKey.LATENCY) return 35L + (s * 7) % 20;
                if (key == TornadoInfoKey.LOSS) return s % 30 == 29 ? 1L : 0L;
                return Math.min(60L, 30L + s / 10);
            }
            case WIFI_STATUS:
                return ctx != null && hasTransport(ctx, NetworkCapabilities.TRANSPORT_WIFI);
            case CELL_STATUS:
                return ctx != null && hasTransport(ctx, NetworkCapabilities.TRANSPORT_CELLULAR);
            case IS_BINDED:
                return vpn != null;
            case MIDDLER_ISCONFIGURED:
                return middler && sessionStart() != 0;
            case MIDDLER_NETSETTING:
                return ctx == null ? null : netSetting(ctx);
            default:
                return null;
        }
    }

    private static long sessionStart() {
        if (startedAt != 0) return startedAt;
        TrdVpnInterface v = vpn;
        if (v == null) return 0;
        try {
            String value = v.getRtiValue(RTI_TIME_STARTED);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RemoteException | RuntimeException e) {
            return 0;
        }
    }

    private static void deliverLater(final TornadoCallback<TornadoEvent> fixed, final TornadoEvent event, long delayMs) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                deliver(fixed != null ? fixed : eventCallback, event);
            }
        }, delayMs);
    }

    private static void deliver(TornadoCallback<TornadoEvent> callback, TornadoEvent event) {
        LogTo.i(TAG, "[EVENT] " + event);
        if (callback == null) return;
        try {
            callback.onEvent(event);
        } catch (RuntimeException e) {
            LogTo.e(TAG, "event callback threw on " + event + ": " + e);
        }
    }

    private static Intent serviceIntent(Context ctx) {
        return new Intent(ctx, TrdVpnService.class);
    }

    private static String envString() {
        synchronized (env) {
            return env.toString();
        }
    }

    private static ConnectivityManager cm(Context ctx) {
        return (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static boolean hasNetwork(Context ctx) {
        try {
            ConnectivityManager cm = cm(ctx);
            return cm != null && cm.getActiveNetwork() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean hasTransport(Context ctx, int transport) {
        try {
            ConnectivityManager cm = cm(ctx);
            Network n = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities caps = n == null ? null : cm.getNetworkCapabilities(n);
            return caps != null && caps.hasTransport(transport);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static TornadoNetSetting netSetting(Context ctx) {
        String ip = "", mask = "", gateway = "", dns = "";
        try {
            ConnectivityManager cm = cm(ctx);
            Network n = cm == null ? null : cm.getActiveNetwork();
            LinkProperties lp = n == null ? null : cm.getLinkProperties(n);
            if (lp != null) {
                for (LinkAddress la : lp.getLinkAddresses()) {
                    if (la.getAddress() instanceof Inet4Address) {
                        ip = la.getAddress().getHostAddress();
                        mask = prefixToMask(la.getPrefixLength());
                        break;
                    }
                }
                for (RouteInfo r : lp.getRoutes()) {
                    if (r.isDefaultRoute() && r.getGateway() instanceof Inet4Address) {
                        gateway = r.getGateway().getHostAddress();
                        break;
                    }
                }
                for (InetAddress a : lp.getDnsServers()) {
                    dns = a.getHostAddress();
                    break;
                }
            }
        } catch (RuntimeException ignored) {
            // leave the fields empty
        }
        if (middler && !ip.isEmpty()) {
            String console = ip.substring(0, ip.lastIndexOf('.') + 1) + (ip.endsWith(".200") ? "201" : "200");
            return new TornadoNetSetting(ip, MIDDLER_PORT, ip, console, mask, dns);
        }
        return new TornadoNetSetting(ip, "", gateway, "", mask, dns);
    }

    private static String prefixToMask(int prefix) {
        int bits = prefix <= 0 ? 0 : (int) (0xFFFFFFFFL << (32 - Math.min(prefix, 32)));
        return ((bits >>> 24) & 0xFF) + "." + ((bits >>> 16) & 0xFF) + "." + ((bits >>> 8) & 0xFF) + "." + (bits & 0xFF);
    }
}
