/*
 * Adapts an open HttpURLConnection to Lottie's fetch result interface. isSuccessful classifies the
 * response code. error builds a message from the URL, the code and the error stream text, and does
 * so only for unsuccessful responses. bodyByteStream and contentType read straight from the
 * connection, and close disconnects it.
 */
package app.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import com.airbnb.lottie.network.LottieFetchResult;
import com.airbnb.lottie.utils.Logger;

public class HttpResponseWrapper implements LottieFetchResult {
    public final HttpURLConnection connection;

    public HttpResponseWrapper(HttpURLConnection connection){
        this.connection = connection;
    }

    @Override
    public String error() {
        try {
            // Returns null for any 2xx status as the sign that there is no error; a code that
            // cannot be read is not success, so it reaches the message path.
            if (isSuccessful()) {
                return null;
            }
            // Example: a 404 whose error body is the line not found yields the URL, Failed with
            // 404, a newline, then not found followed by its own newline.
            return "Unable to fetch " + connection.getURL() + ". Failed with " + connection.getResponseCode() + "\n" + readErrorStream(connection);
        } catch (IOException e) {
            Logger.debug("get error failed ", e);
            return e.getMessage();
        }
    }

    public final String readErrorStream(HttpURLConnection connection) {
        try {
            InputStream errorStream = connection.getErrorStream();
            // A connection may have no error stream; an empty string keeps the message well
            // formed, with nothing after the newline.
            if (errorStream == null) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
            StringBuilder sb = new StringBuilder();
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                    // readLine drops line terminators, so one newline is added back after every
                    // line, including the last.
                    sb.append('\n');
                }
            } finally {
                try {
                    // A failure on close is ignored so it cannot replace the text already read.
                    reader.close();
                } catch (Exception e) {}
            }
            return sb.toString();
        } catch (Throwable t) {
            // Read failures propagate unchecked; error() still catches the IOException.
            throw sneakyThrow(t);
        }
    }

    @Override
    public InputStream bodyByteStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public void close() {
        connection.disconnect();
    }

    @Override
    public String contentType() {
        return connection.getContentType();
    }

    @Override
    public boolean isSuccessful() {
        try {
            // Integer division keeps only the hundreds digit: 204 / 100 is 2 and is accepted,
            // while 301 / 100 is 3 and is rejected.
            return connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            // An unreadable response code counts as failure instead of propagating.
            return false;
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked throwable passes without a
     * throws clause. The RuntimeException return type only lets callers write throw
     * sneakyThrow(t); the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
