/*
 * Callback interface that receives one result object through onResult.
 */
package app.core;

public interface ResultCallback {
    public void onResult(Object result);
}
