// Stand-in for the "screenshotty" screenshot library (package screenshotty): only the members this
// app calls. makeScreenshot() draws the activity's own window (decor view) into a Bitmap on the
// main thread; it does not use MediaProjection, so other apps' windows are not captured. The
// consent data given to setData is only kept.
package screenshotty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class ScreenshotManager {
    private final Activity activity;
    private final int permissionRequestCode;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Intent projectionData;

    ScreenshotManager(Activity activity, int permissionRequestCode) {
        this.activity = activity;
        this.permissionRequestCode = permissionRequestCode;
    }

    /** Keeps the result Intent of the screen-capture consent request. */
    public void setData(Intent data) {
        this.projectionData = data;
    }

    public ScreenshotResult makeScreenshot() {
        final ScreenshotResult result = new ScreenshotResult(main);
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View decor = activity.getWindow().getDecorView();
                    int w = decor.getWidth();
                    int h = decor.getHeight();
                    if (w <= 0 || h <= 0) throw new IllegalStateException("the window has no size yet");
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    decor.draw(new Canvas(bitmap));
                    result.complete(new ScreenshotBitmap(bitmap), null);
                } catch (RuntimeException e) {
                    result.complete(null, e);
                }
            }
        });
        return result;
    }
}
