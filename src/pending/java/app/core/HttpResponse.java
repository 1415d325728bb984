/*
 * Adapts an HttpURLConnection to HttpResponseApi. Success means a 2xx status, and error builds a
 * failure report from the URL, the status and the error body. openStream returns the response
 * body, and close disconnects the connection.
 */
package app.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class HttpResponse implements HttpResponseApi {

    public final HttpURLConnection mConnection;

    public HttpResponse(HttpURLConnection connection) {
        mConnection = connection;
    }

    @Override
    public void close() {
        mConnection.disconnect();
    }

    @Override
    public String getContentType() {
        return mConnection.getContentType();
    }

    @Override
    public String error() {
        try {
            // Returns null on success. Otherwise a 404, for example, gives "Unable to fetch <url>.
            // Failed with 404", a newline and the error body. An IOException while building the
            // report returns its message instead.
            return isSuccessful() ? null
                    : "Unable to fetch " + mConnection.getURL() + ". Failed with " + mConnection.getResponseCode() + "\n" +
                    readErrorStream(mConnection);
        } catch (IOException e) {
            LogUtils.logError("get error failed ", e);
            return e.getMessage();
        }
    }

    public final String readErrorStream(HttpURLConnection connection) throws IOException {
        InputStream errorStream = connection.getErrorStream();
        // HttpURLConnection returns null here when there is no error body to read, which leaves
        // the report with an empty tail.
        if (errorStream == null) {
            return "";
        }
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
        StringBuilder result = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets a trailing newline, so a non-empty result always ends with one.
                result.append(line).append('\n');
            }
        } finally {
            try {
                // A failure while closing is swallowed so that it cannot replace the text already
                // read or an exception from the loop.
                reader.close();
            } catch (Exception e) {
                // Ignore.
            }
        }
        return result.toString();
    }

    @Override
    public InputStream openStream() throws IOException {
        return mConnection.getInputStream();
    }

    @Override
    public boolean isSuccessful() {
        boolean isSuccessful = false;
        try {
            // Integer division maps 200 through 299 to 2. For example, 204 / 100 = 2 counts as
            // success and 304 / 100 = 3 does not. If the status can't be read, the result stays
            // false.
            isSuccessful = mConnection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            // Not successful
        }
        return isSuccessful;
    }
}
