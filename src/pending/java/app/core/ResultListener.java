/*
 * Callback contract receiving a ResultPayload through its single method.
 */
package app.core;

public interface ResultListener {
    void onResult(ResultPayload result);
}
