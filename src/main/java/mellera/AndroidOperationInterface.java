/*
 * Declares the callbacks that native code invokes on the host: socket protection and binding,
 * network and ping queries, byte-buffer read and write, and event delivery.
 */
package mellera;

/**
 * Operations the Go side calls back into on Android.
 */
public interface AndroidOperationInterface {
    public abstract boolean protect(long socket);

    public abstract long bindNetwork(long socket, long network);
    public abstract String getNetwork(long network);
    public abstract String getPing();

    public abstract long write(byte[] data) throws Exception;
    public abstract long read(byte[] data) throws Exception;
    public abstract void onEvent(long event, String desc);
}
