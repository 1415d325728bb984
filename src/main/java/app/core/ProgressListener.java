/*
 * Single-method callback that receives an integer progress value.
 */
package app.core;

public interface ProgressListener {
    void onProgress(int progress);
}
