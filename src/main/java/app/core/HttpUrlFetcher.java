/*
 * Lottie network fetcher that opens a connection to the URL, sets the method to GET, connects, and
 * returns the connection wrapped in HttpResponseWrapper for the caller to read.
 */
package app.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import com.airbnb.lottie.network.LottieFetchResult;
import com.airbnb.lottie.network.LottieNetworkFetcher;

public class HttpUrlFetcher implements LottieNetworkFetcher {

    @Override
    public LottieFetchResult fetchSync(String url) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.connect();
        return new HttpResponseWrapper(httpURLConnection);
    }
}
