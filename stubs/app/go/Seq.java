// Stand-in for the gomobile runtime class go.Seq: only the members mellera/Mellera.java uses.
// No Go library ships with this build: touch() only tries to load libgojni.so if one exists, and
// the reference-count calls do nothing.
package go;

public class Seq {
    private static boolean loaded;

    public interface GoObject {
        int incRefnum();
    }

    public interface Proxy extends GoObject {
    }

    public static synchronized void touch() {
        if (loaded) return;
        loaded = true;
        try {
            System.loadLibrary("gojni");
        } catch (UnsatisfiedLinkError e) {
            // no native Go library in this build
        }
    }

    public static void incGoRef(int refnum, GoObject obj) {
    }

    public static void trackGoRef(int refnum, GoObject obj) {
    }
}
