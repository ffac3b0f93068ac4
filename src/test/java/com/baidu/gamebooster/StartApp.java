package com.baidu.gamebooster;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Servers;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app as Android would, under Robolectric. Robolectric creates the
 * application from the manifest; this driver starts the stand-in servers on the build's server setting,
 * launches the launcher intent (or -Dstart.activity with -Dstart.extras), runs the main looper, and follows the
 * screens that the app opens by itself. For each screen it prints the activity, the visible texts, the dialogs
 * and toasts, and writes a PNG to target/screens/. -Dstart.steps runs taps and typing on the way:
 * "tap:ID_OR_TEXT;type:ID=TEXT;back;wait:MS".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> stack = new ArrayList<>();
    private int shot;
    private CharSequence lastToast;

    @Test
    public void start() throws Exception {
        String url = app.getString(app.getResources().getIdentifier("server_url", "string", app.getPackageName()));
        StubServer server = Servers.start(url);
        System.out.println("stand-in servers on " + server.url());
        // the device's shared storage, mounted and with room (Robolectric's has neither)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        try {
            run();
        } finally {
            server.stop();
        }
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
        }
        launch(intent);
        String[] steps = System.getProperty("start.steps", "").split(";");
        int next = 0;
        int screens = Integer.getInteger("start.screens", 12);
        while (screens-- > 0) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                launch(started);
                continue;
            }
            if (next >= steps.length || steps[next].isEmpty()) break;
            step(steps[next++].trim());
            report("after " + steps[next - 1]);
        }
    }

    private void launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("== the app starts " + intent + " (outside the app)");
            return;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller.get());
        report("started");
    }

    private Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).isFinishing() && !stack.get(i).isDestroyed()) return stack.get(i);
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Runs the main looper (with its clock) while the app's background threads work, until the app opens
     * another screen or the wait is over. */
    private void settle() throws InterruptedException {
        long ms = Long.getLong("start.wait", 10000);
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            if (t >= 1000 && shadowOf(app).peekNextStartedActivity() != null) break;
        }
    }

    private void step(String step) throws Exception {
        System.out.println("-- " + step);
        View root = top();
        if (step.equals("back")) {
            current().onBackPressed();
        } else if (step.startsWith("wait:")) {
            Thread.sleep(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("tap:")) {
            View v = find(root, step.substring(4));
            while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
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

    private View find(View root, String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        View byId = id == 0 ? null : root.findViewById(id);
        return byId != null ? byId : findText(root, key);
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
        Activity activity = current();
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
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
