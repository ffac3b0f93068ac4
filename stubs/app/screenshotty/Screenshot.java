// Stand-in for the "screenshotty" screenshot library (package screenshotty): only the members this
// app calls.
package screenshotty;

/** A finished screenshot; the only kind made here is ScreenshotBitmap. */
public abstract class Screenshot {
    Screenshot() {
    }
}
