package app.core;

/**
 * Callback handed an ActionCallback when a response arrives.
 */
public interface ResponseCallback {
    void onResponse(ActionCallback retryResult);
}
