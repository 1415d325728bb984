package app.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlFetcher implements UrlFetcher {

    @Override
    public FetchResponse fetch(String url) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setRequestMethod("GET");
        // Connects eagerly, so connection failures surface here as an IOException rather than on a
        // later read.
        httpURLConnection.connect();
        return new HttpResponseWrapper(httpURLConnection);
    }
}
