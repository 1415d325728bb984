/*
 * Callback that receives an OkHttp call's response or the IOException that ended it.
 */
package app.core;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

public interface ResponseCallback3 {
    void onFailure(Call call, IOException iOException);

    void onResponse(Call call, Response response2);
}
