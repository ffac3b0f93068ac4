// Stand-in for the "screenshotty" screenshot library (package screenshotty): only the members this
// app calls. The outcome is delivered once, on the main thread, to the observer, unless its
// Subscription was disposed first.
package screenshotty;

import android.os.Handler;

public final class ScreenshotResult {
    public interface Subscription {
        void dispose();
    }

    public interface OnSuccess {
        void onSuccess(Screenshot screenshot);
    }

    public interface OnError {
        void onError(Throwable error);
    }

    private final Handler main;
    private Screenshot screenshot;
    private Throwable error;
    private boolean done;
    private OnSuccess onSuccess;
    private OnError onError;
    private boolean delivered;
    private boolean disposed;

    ScreenshotResult(Handler main) {
        this.main = main;
    }

    public Subscription observe(OnSuccess onSuccess, OnError onError) {
        synchronized (this) {
            this.onSuccess = onSuccess;
            this.onError = onError;
        }
        deliverIfReady();
        return new Subscription() {
            @Override
            public void dispose() {
                synchronized (ScreenshotResult.this) {
                    disposed = true;
                }
            }
        };
    }

    void complete(Screenshot screenshot, Throwable error) {
        synchronized (this) {
            this.screenshot = screenshot;
            this.error = error;
            this.done = true;
        }
        deliverIfReady();
    }

    private void deliverIfReady() {
        main.post(new Runnable() {
            @Override
            public void run() {
                OnSuccess s;
                OnError e;
                synchronized (ScreenshotResult.this) {
                    if (!done || delivered || disposed || (onSuccess == null && onError == null)) return;
                    delivered = true;
                    s = onSuccess;
                    e = onError;
                }
                if (error == null) {
                    if (s != null) s.onSuccess(screenshot);
                } else if (e != null) {
                    e.onError(error);
                }
            }
        });
    }
}
