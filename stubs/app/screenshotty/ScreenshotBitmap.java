// Stand-in for the "screenshotty" screenshot library (package screenshotty): only the members this
// app calls.
package screenshotty;

import android.graphics.Bitmap;

public final class ScreenshotBitmap extends Screenshot {
    private final Bitmap bitmap;

    ScreenshotBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
