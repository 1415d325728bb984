package app.core;

/**
 * Receives the result of a Call, as either a response or a failure.
 */
public interface ResponseCallback2 {

    void onResponse(Call call, Response3 response);

    void onFailure(Call call, Throwable throwable);
}
