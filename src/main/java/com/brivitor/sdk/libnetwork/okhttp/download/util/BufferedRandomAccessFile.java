/*
 * Extends RandomAccessFile with one in-memory window of file bytes so that many small reads and
 * writes seldom reach the disk. seek moves the window: it writes back dirty bytes, aligns the new
 * window to a 64 KiB boundary and refills it from disk, while read and write copy to and from the
 * window and call seek when the pointer leaves it. The caller's position lives in pointer, and
 * filePosition tracks the underlying file's own position so redundant native seeks are skipped.
 * Buffered writes reach the file only through flush, close, sync or a window move.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class BufferedRandomAccessFile extends RandomAccessFile {
    /**
     * File offset of the first byte held in buffer.
     */
    private long bufferStart;
    /**
     * File offset just past the last valid byte in buffer; writes at the end of file data may push
     * it beyond what is on disk.
     */
    private long bufferEnd;
    private boolean bufferDirty;
    /**
     * Position seen by callers; flushBuffer writes buffer bytes from bufferStart up to here.
     */
    private long pointer;
    private String path;
    private byte[] buffer;
    private long bufferLimit;
    private boolean atEof;
    /**
     * Set by every write and cleared only by sync, so sync forces the channel only when data
     * changed.
     */
    private boolean fileDirty;
    private long filePosition;
    public static final int BuffSz_ = 65536;

    public BufferedRandomAccessFile(File file, String mode) throws IOException {
        this(file, mode, 0);
    }

    public BufferedRandomAccessFile(File file, String mode, int bufferSz) throws IOException {
        super(file, mode);
        this.path = file.getAbsolutePath();
        this.init(bufferSz);
    }

    public BufferedRandomAccessFile(String name, String mode) throws IOException {
        this(name, mode, 0);
    }

    public BufferedRandomAccessFile(String name, String mode, int bufferSz) throws FileNotFoundException {
        super(name, mode);
        this.path = name;
        this.init(bufferSz);
    }

    private void init(int size) {
        this.bufferDirty = false;
        this.bufferEnd = 0L;
        this.pointer = 0L;
        this.bufferStart = 0L;
        // The buffer is never smaller than 64 KiB; a larger requested size is used as given.
        this.buffer = size > BuffSz_ ? new byte[size] : new byte[BuffSz_];
        this.bufferLimit = 65536L;
        this.atEof = false;
        this.filePosition = 0L;
    }

    public final String getPath() {
        return this.path;
    }

    public final void sync() throws IOException {
        if (this.fileDirty) {
            this.flush();
            // force(true) pushes both file content and metadata to the storage device.
            this.getChannel().force(true);
            this.fileDirty = false;
        }

    }

    public final void close() throws IOException {
        try {
            // The buffer is dropped and the file closed even when this final flush throws.
            this.flush();
        } finally {
            this.buffer = null;
            super.close();
        }
    }

    public final void flush() throws IOException {
        this.flushBuffer();
    }

    private void flushBuffer() throws IOException {
        if (this.bufferDirty) {
            if (this.filePosition != this.bufferStart) {
                super.seek(this.bufferStart);
            }

            // The cast is safe because pointer stays within one buffer window of bufferStart.
            int len = (int) (this.pointer - this.bufferStart);
            super.write(this.buffer, 0, len);
            this.filePosition = this.pointer;
            this.bufferDirty = false;
        }

    }

    public final void seek(long position) throws IOException {
        int rem;
        if (position < this.bufferEnd && position >= this.bufferStart) {
            // Moving backwards inside the window would shrink the range flushBuffer writes, so
            // pending bytes are written out first.
            if (position < this.pointer) {
                this.flushBuffer();
            }
        } else {
            this.flushBuffer();
            // Align the buffer window to a 64 KiB boundary and refill it from disk
            this.bufferStart = -65536L & position;
            // E.g. position 70000 gives bufferStart 65536 and, with the default buffer,
            // bufferLimit 131072.
            this.bufferLimit = this.bufferStart + (long) this.buffer.length;
            if (this.filePosition != this.bufferStart) {
                super.seek(this.bufferStart);
                this.filePosition = this.bufferStart;
            }

            rem = this.buffer.length;

            int count;
            int offset;
            // Reads until the buffer is full or the file ends; offset ends as the number of bytes
            // read, which is 0 at or past the end of the file.
            for (offset = 0; rem > 0 && (count = super.read(this.buffer, offset, rem)) >= 0; rem -= count) {
                offset += count;
            }

            if (offset < 0) {
                this.atEof = offset < this.buffer.length;
                if (this.atEof) {
                    Arrays.fill(this.buffer, offset, this.buffer.length, (byte) -1);
                }
            }

            this.filePosition += (long) offset;
            // bufferEnd covers only bytes actually read, so a window past the file's end starts
            // empty.
            this.bufferEnd = this.bufferStart + (long) offset;
        }

        this.pointer = position;
    }

    public final long getFilePointer() {
        return this.pointer;
    }

    public final long length() throws IOException {
        // Taking the larger with pointer counts bytes written past the on-disk end that are still
        // only in the buffer.
        return Math.max(this.pointer, super.length());
    }

    public final int read() throws IOException {
        if (this.pointer >= this.bufferEnd) {
            if (this.atEof) {
                return -1;
            }

            this.seek(this.pointer);
            // When refilling at pointer yields no bytes, the file ends here.
            if (this.pointer == this.bufferEnd) {
                return -1;
            }
        }

        // The mask gives 0..255, so a byte with all bits set is not returned as -1.
        int b = this.buffer[(int) (this.pointer - this.bufferStart)] & 255;
        ++this.pointer;
        return b;
    }

    public final int read(byte[] b) throws IOException {
        return this.read(b, 0, b.length);
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        if (this.pointer >= this.bufferEnd) {
            if (this.atEof) {
                return -1;
            }

            this.seek(this.pointer);
            if (this.pointer == this.bufferEnd) {
                return -1;
            }
        }

        // Copies only what remains in the current window, so fewer than len bytes may come back;
        // e.g. pointer 65000 in a window ending at 65536 with len 1000 returns 536, and callers
        // loop for more.
        int sz = Math.min(len, (int) (this.bufferEnd - this.pointer));
        int p = (int) (this.pointer - this.bufferStart);
        System.arraycopy(this.buffer, p, b, off, sz);
        this.pointer += (long) sz;
        return sz;
    }

    public final void write(int b) throws IOException {
        if (this.pointer >= this.bufferEnd) {
            if (this.atEof && this.bufferEnd < this.bufferLimit) {
                ++this.bufferEnd;
            } else {
                this.seek(this.pointer);
                if (this.pointer == this.bufferEnd) {
                    // Writing at the end of file data grows the valid range by just this one byte.
                    ++this.bufferEnd;
                }
            }
        }

        this.buffer[(int) (this.pointer - this.bufferStart)] = (byte) b;
        ++this.pointer;
        this.bufferDirty = true;
        this.fileDirty = true;
    }

    public final void write(byte[] b) throws IOException {
        this.write(b, 0, b.length);
    }

    /**
     * Copies window by window. E.g. 100000 bytes at offset 0 of an empty file: seek(0) reads
     * nothing, so bufferEnd jumps to 65536 and 65536 bytes are copied; the next pass seeks to
     * 65536, flushing them, opens an empty window and copies the remaining 34464.
     */
    public final void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            if (this.pointer >= this.bufferEnd) {
                if (this.atEof && this.bufferEnd < this.bufferLimit) {
                    this.bufferEnd = this.bufferLimit;
                } else {
                    this.seek(this.pointer);
                    if (this.pointer == this.bufferEnd) {
                        // At the end of file data the whole rest of the window becomes writable.
                        this.bufferEnd = this.bufferLimit;
                    }
                }
            }

            int sz = Math.min(len, (int) (this.bufferEnd - this.pointer));
            int p = (int) (this.pointer - this.bufferStart);
            System.arraycopy(b, off, this.buffer, p, sz);
            this.pointer += (long) sz;
            off += sz;
            len -= sz;
            this.bufferDirty = true;
            this.fileDirty = true;
        }

    }
}
