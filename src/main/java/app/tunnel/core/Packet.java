/*
 * Wraps a byte payload with a sequence number and a magic value, next to a shared lock object and
 * an atomic id counter.
 */
package app.tunnel.core;

import java.util.concurrent.atomic.AtomicInteger;

public final class Packet {
    public static final Lock lock = new Lock();
    public static final AtomicInteger nextId = new AtomicInteger(0);
    public short sequence;
    public final byte[] payload;
    public short magic;

    public Packet(byte type, byte[] payload) {
        // A null payload becomes an empty array, so payload is never null; 65507 bytes is
        // accepted, while a 65508-byte array throws IllegalArgumentException.
        if (payload == null) {
            payload = new byte[0];
        } else if (payload.length > 65507) {
            throw new IllegalArgumentException("Payload limited to 65507");
        }

        this.payload = payload;
        this.magic = 3515;
    }

    public static final class Lock {
    }
}
