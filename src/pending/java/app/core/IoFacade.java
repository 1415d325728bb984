package app.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Static entry points that forward straight to BufferHelper and StreamHelper. None of them adds
 * behaviour, checks or buffering of its own.
 */
public abstract class IoFacade {
    public static final BufferedOutput toBufferedSink(DataSink sink) {
        return BufferHelper.buffer(sink);
    }

    public static final BufferedInput toBufferedSource(DataSource source) {
        return BufferHelper.buffer(source);
    }

    /**
     * Forwards to StreamHelper to tell whether this AssertionError is the Android getsockname
     * case.
     */
    public static final boolean isAndroidGetsocknameError(AssertionError assertionError) {
        return StreamHelper.isAndroidGetsocknameError(assertionError);
    }

    public static final DataSink appendingSink(File file, boolean append) {
        return StreamHelper.sink(file, append);
    }

    public static final DataSink sinkFromStream(OutputStream outputStream) {
        return StreamHelper.sink(outputStream);
    }

    /**
     * The socket forms declare IOException, unlike the file and stream forms.
     */
    public static final DataSink sinkFromSocket(Socket socket) throws IOException {
        return StreamHelper.sink(socket);
    }

    /**
     * defaultsMask and marker are passed through to StreamHelper.sinkDefault without being read
     * here.
     */
    public static DataSink appendingSinkDefault(File file, boolean append, int defaultsMask, Object marker) {
        return StreamHelper.sinkDefault(file, append, defaultsMask, marker);
    }

    public static final DataSource sourceFromFile(File file) {
        return StreamHelper.source(file);
    }

    public static final DataSource sourceFromStream(InputStream inputStream) {
        return StreamHelper.source(inputStream);
    }

    public static final DataSource sourceFromSocket(Socket socket) throws IOException {
        return StreamHelper.source(socket);
    }
}
