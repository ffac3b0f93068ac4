package com.baidu.gamebooster;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.util.Pair;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android creates a service of the app's when the app binds it, and hands the service's binder to the
 * connection; Robolectric hands null unless a test registers a binder. This shadow (robolectric.properties) does
 * what Android does: the first bind of a service declared in the manifest creates it, and its binder goes to
 * every connection to it.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowBindOnDemand extends ShadowContextImpl {
    private static final Map<ComponentName, Service> services = new HashMap<>();
    /** The application the services were made for: each test has its own, so its bindings create them again. */
    private static Application owner;
    /** The starts (true) and stops (false) of services that the app asked for, in its order. */
    private static final Queue<Pair<Intent, Boolean>> requests = new ConcurrentLinkedQueue<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        create(intent);
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        requests.add(Pair.create(intent, true));
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        boolean started = super.stopService(intent);
        requests.add(Pair.create(intent, false));
        return started;
    }

    /** The starts and stops in the order the app made them, for the start command to take. */
    public static Queue<Pair<Intent, Boolean>> requests() {
        return requests;
    }

    /** The service that the app's binds of this class reach, created as the first bind creates it. */
    public static <T extends Service> T service(Class<T> type) {
        return type.cast(create(new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    /** The services that run now, bound or started. */
    public static Map<ComponentName, Service> services() {
        return services;
    }

    /** Destroys a service that was stopped; a later start or bind creates it again. */
    public static void stop(ComponentName name) {
        Service service = services.remove(name);
        if (service != null) service.onDestroy();
    }

    private static Service create(Intent intent) {
        if (owner != RuntimeEnvironment.getApplication()) {
            services.clear();
            owner = RuntimeEnvironment.getApplication();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) return null;
        ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        if (services.containsKey(name)) return services.get(name);
        try {
            Class<? extends Service> type = Class.forName(name.getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().get();
            services.put(name, service);
            shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
