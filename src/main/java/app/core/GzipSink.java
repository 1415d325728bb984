/*
 * Compresses everything written to it into gzip format on a wrapped sink. The constructor queues
 * the header in the buffered sink. Each write first feeds the bytes to a CRC32, then hands them to
 * a raw-deflate sink that outputs through that same buffered sink. Closing finishes the deflate
 * stream, appends the CRC and length trailer, ends the deflater and closes the wrapped sink, in
 * that order.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.DeflaterSink;
import okio.RealBufferedSink;
import okio.Segment;
import okio.Sink;
import okio.Timeout;

import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class GzipSink implements Sink {

    public final RealBufferedSink bufferedSink;
    public boolean closed;

    public final Deflater deflater;

    public final DeflaterSink deflaterSink;

    public final CRC32 crc;

    public GzipSink(Sink sink) {
        Intrinsics.checkNotNullParameter(sink, "sink");
        this.bufferedSink = new RealBufferedSink(sink);
        // Default compression level with nowrap set, so the deflater emits raw deflate data with
        // no zlib header; the gzip header and trailer are written by this class instead.
        this.deflater = new Deflater(-1, true);
        this.deflaterSink = new DeflaterSink(this.bufferedSink, this.deflater);
        this.crc = new CRC32();
        Buffer buffer = this.bufferedSink.bufferField;
        // Gzip header: magic, deflate method, then zeroed flags, mtime, extra flags and OS.
        buffer.writeShort(8075);
        buffer.writeByte(8);
        buffer.writeByte(0);
        buffer.writeInt(0);
        buffer.writeByte(0);
        buffer.writeByte(0);
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        Intrinsics.checkNotNullParameter(source, "source");
        if (byteCount < 0) {
            throw new IllegalArgumentException(("byteCount < 0: " + byteCount).toString());
        }
        if (byteCount == 0) {
            return;
        }
        // The CRC is taken before deflaterSink.write because that call consumes the bytes from
        // source.
        updateCrc(source, byteCount);
        this.deflaterSink.write(source, byteCount);
    }

    /**
     * Reads byteCount bytes across the buffer's segments without consuming them, so the caller
     * must pass no more than the buffer holds. For example, segments with 8192 and 100 readable
     * bytes and byteCount 8200 give updates of 8192 then 8.
     */
    public final void updateCrc(Buffer buffer, long byteCount) {
        Segment head = buffer.head;
        Intrinsics.checkNotNull(head);
        Segment segment = head;
        long remaining = byteCount;
        while (remaining > 0) {
            int length = (int) Math.min(remaining, segment.limit - segment.pos);
            this.crc.update(segment.data, segment.pos, length);
            remaining -= length;
            segment = segment.next;
            Intrinsics.checkNotNull(segment);
        }
    }

    @Override
    public Timeout timeout() {
        return this.bufferedSink.timeout();
    }

    @Override
    public void close() {
        if (this.closed) {
            return;
        }
        // Every cleanup step runs even if an earlier one fails, and only the first failure is
        // rethrown; closed is set before rethrowing, so a repeat close returns at once.
        Throwable thrown = null;
        try {
            try {
                this.deflaterSink.finishDeflate$okio();
                writeFooter();
            } catch (Throwable e) {
                thrown = e;
            }
            try {
                this.deflater.end();
            } catch (Throwable e) {
                if (thrown == null) {
                    thrown = e;
                }
            }
            try {
                this.bufferedSink.close();
            } catch (Throwable e) {
                if (thrown == null) {
                    thrown = e;
                }
            }
            this.closed = true;
            if (thrown != null) {
                throw thrown;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void flush() throws IOException {
        this.deflaterSink.flush();
    }

    // Gzip trailer: CRC32 and uncompressed size, little-endian.
    public final void writeFooter() {
        this.bufferedSink.writeIntLe((int) this.crc.getValue());
        // getBytesRead is a long; the int cast keeps its low 32 bits, the size modulo 2^32 that
        // gzip stores.
        this.bufferedSink.writeIntLe((int) this.deflater.getBytesRead());
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so callers can write throw sneakyThrow(e), though
        // the method never returns.
        throw (T) thrown;
    }
}
