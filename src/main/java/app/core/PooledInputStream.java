/*
 * Wraps another InputStream in a reusable pooled object and records the last IOException thrown by
 * a read or skip. obtain takes a wrapper from the shared queue under its lock, or creates one, and
 * attaches the stream; the other stream methods forward to that stream. release clears both fields
 * and queues the wrapper again, so it must not be touched after release until obtain hands it out.
 * getException lets a caller see afterwards whether a read or skip failed.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

import com.bumptech.glide.util.Util;

public final class PooledInputStream extends InputStream {
    /**
     * Shared by all threads; obtain and release touch it only while holding the queue's own lock.
     */
    public static final Queue pool;
    /**
     * Last IOException from a read or skip; only release clears it, and setStream does not.
     */
    public IOException exception;
    public InputStream stream;

    static {
        // Starts empty and grows only as wrappers are released.
        pool = Util.createQueue(0);
    }

    @Override
    public int available() throws IOException {
        return this.stream.available();
    }

    @Override
    public void close() throws IOException {
        // Closes the wrapped stream but does not return this wrapper to the pool; release does
        // that.
        this.stream.close();
    }

    public IOException getException() {
        return this.exception;
    }

    @Override
    public void mark(int readLimit) {
        this.stream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        try {
            return this.stream.read();
        } catch (IOException e) {
            // Records the failure, then rethrows so the caller still sees it.
            this.exception = e;
            throw e;
        }
    }

    // Clears this wrapper and returns it to the pool.
    public void release() {
        // release neither closes the wrapped stream nor checks that it was closed.
        this.exception = null;
        this.stream = null;
        Queue queue = pool;
        synchronized (queue) {
            queue.offer(this);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        this.stream.reset();
    }

    public void setStream(InputStream inputStream) {
        this.stream = inputStream;
    }

    @Override
    public long skip(long count) throws IOException {
        try {
            return this.stream.skip(count);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            return this.stream.read(buffer, offset, length);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            return this.stream.read(buffer);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    // Takes a wrapper from the pool, or creates one, around the given stream.
    public static PooledInputStream obtain(InputStream inputStream) {
        Queue queue = pool;
        PooledInputStream pooledInputStream;
        synchronized (queue) {
            pooledInputStream = (PooledInputStream) queue.poll();
        }
        // Empty pool: allocate a fresh wrapper, whose exception field starts null.
        if (pooledInputStream == null) {
            pooledInputStream = new PooledInputStream();
        }
        // The stream is attached outside the lock, because the polled wrapper is no longer in the
        // queue and belongs to this caller.
        pooledInputStream.setStream(inputStream);
        return pooledInputStream;
    }
}
