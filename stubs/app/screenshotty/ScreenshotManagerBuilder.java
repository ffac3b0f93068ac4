// Stand-in for the "screenshotty" screenshot library (package screenshotty): only the members this
// app calls.
package screenshotty;

import android.app.Activity;

public final class ScreenshotManagerBuilder {
    private final Activity activity;
    private int permissionRequestCode;

    public ScreenshotManagerBuilder(Activity activity) {
        this.activity = activity;
    }

    public ScreenshotManagerBuilder withPermissionRequestCode(int requestCode) {
        this.permissionRequestCode = requestCode;
        return this;
    }

    public ScreenshotManager build() {
        return new ScreenshotManager(activity, permissionRequestCode);
    }
}
