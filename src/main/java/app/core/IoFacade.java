package app.core;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Static entry points that forward straight to Okio. None of them adds
 * behaviour, checks or buffering of its own.
 */
public abstract class IoFacade {
    public static final BufferedSink toBufferedSink(Sink sink) {
        return Okio.buffer(sink);
    }

    public static final BufferedSource toBufferedSource(Source source) {
        return Okio.buffer(source);
    }

    /**
     * Forwards to StreamHelper to tell whether this AssertionError is the Android getsockname
     * case.
     */
    public static final boolean isAndroidGetsocknameError(AssertionError assertionError) {
        return Okio.isAndroidGetsocknameError(assertionError);
    }

    public static final Sink appendingSink(File file, boolean append) throws IOException {
        return Okio.sink(file, append);
    }

    public static final Sink sinkFromStream(OutputStream outputStream) {
        return Okio.sink(outputStream);
    }

    /**
     * The socket and file forms declare IOException, unlike the stream forms.
     */
    public static final Sink sinkFromSocket(Socket socket) throws IOException {
        return Okio.sink(socket);
    }

    /**
     * Okio's sink$default is synthetic, so its default is applied here: bit 2 of defaultsMask
     * stands for append's default, false. marker is not read.
     */
    public static Sink appendingSinkDefault(File file, boolean append, int defaultsMask, Object marker) throws IOException {
        return Okio.sink(file, (defaultsMask & 2) != 0 ? false : append);
    }

    public static final Source sourceFromFile(File file) throws IOException {
        return Okio.source(file);
    }

    public static final Source sourceFromStream(InputStream inputStream) {
        return Okio.source(inputStream);
    }

    public static final Source sourceFromSocket(Socket socket) throws IOException {
        return Okio.source(socket);
    }
}
