/*
 * Receives the outcome of a Retrofit call: either a response or a failure's throwable.
 */
package app.core;

import retrofit2.Call;
import retrofit2.Response;

public interface ResponseCallback2 {

    void onResponse(Call call, Response response);

    void onFailure(Call call, Throwable throwable);
}
