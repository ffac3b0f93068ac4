package com.baidu.gamebooster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Servers;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app as Android would, under Robolectric. Robolectric creates the
 * application from the manifest; this driver starts the stand-in servers on the build's server setting,
 * installs the games of -Dstart.installed, launches the launcher intent (or -Dstart.activity with -Dstart.extras
 * and -Dstart.data), runs the main looper, and follows the screens that the app opens by itself. It does what the
 * device does: the screen below a new one is paused and stopped, a finishing one destroyed and the one that comes
 * back resumed, and a single-top activity on top gets a new intent; services that the app starts run, in the order
 * the app starts and stops them, and are listed as running until they stop; the installer asks the user to confirm
 * a committed session on its own screen, then answers success or abort. For each screen it prints the activity, the
 * visible texts, the dialogs, overlays and toasts, and writes a PNG to target/screens/. -Dstart.steps runs taps
 * and typing on the way: "tap:ID_OR_TEXT;type:ID=TEXT;back;wait:MS;result:ok;result:cancel;net:off;net:on".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final int DESTROYED = -1, STOPPED = 0, PAUSED = 1, RESUMED = 2;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> stack = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final Map<Activity, Integer> states = new HashMap<>();
    private int shot;
    private CharSequence lastToast;
    /** The last request to the system (a screen outside the app, or permissions) and the activity that made it. */
    private Activity asker;
    private Intent asked;
    private int askedCode;
    private ShadowActivity.PermissionsRequest permissions;
    private NetworkInfo network;
    /** The installer's answer to the session that waits for the user on the installer's screen. */
    private Intent installing;
    private static final String CONFIRM_INSTALL = "android.content.pm.action.CONFIRM_INSTALL";

    @Test
    public void start() throws Exception {
        String url = app.getString(app.getResources().getIdentifier("server_url", "string", app.getPackageName()));
        StubServer server = Servers.start(url);
        System.out.println("stand-in servers on " + server.url());
        // the device's shared storage, mounted and with room (Robolectric's has neither)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // the device's network has an address on its Wi-Fi (Robolectric's has none)
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress("192.168.1.5/24"));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
        for (String game : System.getProperty("start.installed", "").split(",")) {
            if (!game.isEmpty()) install(game.split(":", 2));
        }
        try {
            run();
        } finally {
            server.stop();
        }
    }

    /** Installs a game as the device has it: its label, a version and a launcher activity. */
    private void install(String[] game) {
        PackageInfo info = new PackageInfo();
        info.packageName = game[0];
        info.versionName = "1.0";
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = game[0];
        info.applicationInfo.nonLocalizedLabel = game.length > 1 ? game[1] : game[0];
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(game[0], game[0] + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        System.out.println("installed " + game[0] + " (" + info.applicationInfo.nonLocalizedLabel + ")");
    }

    private void run() throws Exception {
        Intent intent;
        String named = System.getProperty("start.activity", "");
        if (named.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            if (launcher == null) throw new AssertionError("the manifest names no launcher activity");
            intent.setClassName(app, launcher.activityInfo.name);
        } else {
            intent = new Intent().setClassName(app, named);
            for (String kv : System.getProperty("start.extras", "").split(";")) {
                int eq = kv.indexOf('=');
                if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
            }
            String data = System.getProperty("start.data", "");
            if (!data.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        launch(intent, -1);
        String[] steps = System.getProperty("start.steps", "").split(";");
        int next = 0;
        int screens = Integer.getInteger("start.screens", 12);
        while (screens > 0 && !stack.isEmpty()) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                screens--;
                ShadowActivity.IntentForResult forResult = shadowOf(stack.get(stack.size() - 1)).getNextStartedActivityForResult();
                launch(started, forResult == null ? -1 : forResult.requestCode);
                continue;
            }
            if (next >= steps.length || steps[next].isEmpty()) break;
            step(steps[next++].trim());
            report("after " + steps[next - 1]);
        }
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        Activity below = current();
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("== the app starts " + intent + " (outside the app)");
            if (below != null) move(below, STOPPED);
            asker = below;
            asked = intent;
            askedCode = requestCode;
            return;
        }
        if (intent.getExtras() == null) {
            // the status of a committed session: the installer first asks the user to confirm on its own screen
            for (PackageInstaller.SessionInfo session : app.getPackageManager().getPackageInstaller().getAllSessions()) {
                installing = new Intent(intent).putExtra(PackageInstaller.EXTRA_SESSION_ID, session.getSessionId());
                intent.putExtra(PackageInstaller.EXTRA_SESSION_ID, session.getSessionId())
                        .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                        .putExtra(Intent.EXTRA_INTENT, new Intent(CONFIRM_INSTALL).setPackage("com.android.packageinstaller")
                                .putExtra(PackageInstaller.EXTRA_SESSION_ID, session.getSessionId()));
            }
        }
        if (below != null && below.getClass().getName().equals(component.getClassName())
                && app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            // a single-top activity on top gets the intent itself, and no second one is made
            System.out.println("== " + component.getClassName() + " gets a new intent " + intent.getExtras());
            move(below, PAUSED);
            controllers.get(below).newIntent(intent);
            move(below, RESUMED);
            report("after the new intent");
            return;
        }
        if (below != null) move(below, PAUSED);
        asker = null; // the app's new screen comes over any screen outside the app
        asked = null;
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        states.put(controller.get(), RESUMED);
        stack.add(controller.get());
        if (below != null) move(below, STOPPED);
        report("started");
    }

    /** Takes an activity through its lifecycle to the state, as Android does. */
    private void move(Activity activity, int to) {
        ActivityController<? extends Activity> controller = controllers.get(activity);
        int from = states.get(activity);
        if (from == to) return;
        if (from == RESUMED) controller.pause();
        if (from >= PAUSED && to <= STOPPED) controller.stop();
        if (to == DESTROYED) controller.destroy();
        if (from == STOPPED && to >= PAUSED) controller.restart();
        if (to == RESUMED) controller.resume();
        states.put(activity, to);
    }

    private Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).isFinishing() && !stack.get(i).isDestroyed()) return stack.get(i);
        }
        return null;
    }

    /** Runs the main looper (with its clock) while the app's background threads work, until the app opens
     * another screen or the wait is over. */
    private void settle() throws InterruptedException {
        long ms = Long.getLong("start.wait", 10000);
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            services();
            if (shadowOf(app).peekNextStartedActivity() != null) {
                if (t >= 1000) break;
                continue;
            }
            for (Activity activity : new ArrayList<>(stack)) {
                if (activity.isFinishing()) {
                    move(activity, DESTROYED);
                    stack.remove(activity);
                }
            }
            Activity top = current();
            if (top == null || asker != null) continue;
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != permissions) {
                System.out.println("== the app asks for " + Arrays.toString(request.requestedPermissions));
                move(top, PAUSED);
                asker = top;
                permissions = request;
            } else {
                move(top, RESUMED);
            }
        }
    }

    /** The services that the app starts run (one instance with the bound one) and are listed as running until
     * they are stopped or stop themselves. */
    private void services() {
        // in the order the app made them: a stopped service is destroyed, and a start after it creates it again
        for (Pair<Intent, Boolean> request; (request = ShadowBindOnDemand.requests().poll()) != null; ) {
            Intent intent = request.first;
            if (!request.second) {
                ShadowBindOnDemand.stop(intent.getComponent());
                System.out.println("== service " + intent.getComponent().getClassName() + " stopped");
                continue;
            }
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) continue;
            try {
                Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                ShadowBindOnDemand.service(type).onStartCommand(intent, 0, 1);
                System.out.println("== service " + info.serviceInfo.name + " started " + intent.getExtras());
            } catch (Exception e) {
                System.out.println("== service " + info.serviceInfo.name + " failed: " + e);
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Map.Entry<ComponentName, Service> service : new ArrayList<>(ShadowBindOnDemand.services().entrySet())) {
            if (shadowOf(service.getValue()).isStoppedBySelf()) {
                ShadowBindOnDemand.stop(service.getKey());
                System.out.println("== service " + service.getKey().getClassName() + " stopped itself");
                continue;
            }
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = service.getKey();
            running.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
    }

    /** The user's answer to the last request to the system: VPN consent and the overlay permission are kept once
     * given, requested permissions granted or denied; the result goes to the activity that asked. */
    private void answer(boolean ok) {
        if (asker == null) throw new AssertionError("the app asked the system nothing");
        if (asked != null) {
            Intent vpn = VpnService.prepare(app);
            if (ok && vpn != null && vpn.filterEquals(asked)) ShadowVpnService.setPrepareResult(null);
            if (ok && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction())) ShadowSettings.setCanDrawOverlays(true);
            if (installing != null && CONFIRM_INSTALL.equals(asked.getAction())) {
                // on the installer's screen: it installs, or the user aborts; the session ends, and the installer answers
                app.getPackageManager().getPackageInstaller().abandonSession(installing.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1));
                app.startActivity(installing.putExtra(PackageInstaller.EXTRA_STATUS,
                        ok ? PackageInstaller.STATUS_SUCCESS : PackageInstaller.STATUS_FAILURE_ABORTED).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                installing = null;
            }
            if (askedCode >= 0 && !asker.isDestroyed()) {
                move(asker, PAUSED);
                shadowOf(asker).receiveResult(asked, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
        } else {
            String[] names = permissions.requestedPermissions;
            int[] results = new int[names.length];
            Arrays.fill(results, ok ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (ok) shadowOf(app).grantPermissions(names);
            else shadowOf(app).denyPermissions(names);
            asker.onRequestPermissionsResult(permissions.requestCode, names, results);
        }
        asker = null;
        asked = null;
        if (current() != null && shadowOf(app).peekNextStartedActivity() == null) move(current(), RESUMED);
    }

    private void step(String step) throws Exception {
        System.out.println("-- " + step);
        View root = top();
        if (step.equals("back") && asker != null) {
            answer(false);
        } else if (step.equals("back") && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().onBackPressed();
        } else if (step.equals("back")) {
            current().onBackPressed();
        } else if (step.startsWith("result:")) {
            answer(step.equals("result:ok"));
        } else if (step.startsWith("net:")) {
            ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
            if (step.equals("net:off")) {
                network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
                connectivity.setActiveNetworkInfo(null);
            } else {
                connectivity.setActiveNetworkInfo(network);
            }
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (step.startsWith("wait:")) {
            Thread.sleep(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("tap:")) {
            View v = find(root, step.substring(4));
            while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                if (v.getParent() instanceof AdapterView) {
                    // an item of a list or grid: the list handles its tap
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
                v = (View) v.getParent();
            }
            if (v == null) throw new AssertionError("nothing to tap: " + step);
            v.performClick();
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            View v = find(root, kv[0]);
            if (!(v instanceof EditText)) throw new AssertionError("no text field: " + kv[0]);
            ((EditText) v).setText(kv[1]);
        } else {
            throw new AssertionError("unknown step: " + step);
        }
    }

    /** The dialog on top, or the activity's window. */
    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    /** The windows that the app shows over other apps (the floating ball and menu). */
    private List<View> overlays() {
        List<View> out = new ArrayList<>();
        for (View v : Shadow.<ShadowWindowManagerImpl>extract(app.getSystemService(WindowManager.class)).getViews()) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) params).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) out.add(v);
        }
        return out;
    }

    /** Where a tap looks: the floating windows over every screen (the top one first), then the dialog on top or,
     * when none shows, the screen. */
    private View find(View root, String key) {
        List<View> roots = overlays();
        Collections.reverse(roots);
        roots.add(root);
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View window : roots) {
            View byId = id == 0 ? null : window.findViewById(id);
            View found = byId != null ? byId : findText(window, key);
            if (found != null) return found;
        }
        return null;
    }

    private View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void report(String how) throws Exception {
        settle();
        Activity activity = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (activity == null) return;
        System.out.println("== " + activity.getClass().getName() + " (" + how + ")"
                + (activity.isFinishing() ? " [finishing]" : ""));
        View decor = activity.getWindow().getDecorView();
        System.out.println("   texts: " + texts(decor, new ArrayList<>()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("   dialog " + dialog.getClass().getName() + ": " + texts(dialogView, new ArrayList<>()));
        }
        for (View overlay : overlays()) System.out.println("   overlay: " + texts(overlay, new ArrayList<>()));
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) System.out.println("   toast: " + toast);
        lastToast = toast;
        File png = new File("target/screens", String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialogView != null && dialogView.getWidth() > 0) {
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png);
    }

    private static List<String> texts(View v, List<String> out) {
        if (!v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof WebView && ((WebView) v).getUrl() != null) out.add("page " + ((WebView) v).getUrl());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
