// Stand-in for the callback base class of the system self-update (SAU) client library.
// The client reports the outcome of a check and the progress of a download through these methods.
package app.core;

public abstract class LibBase {

    public void onCheckResult(String busCode, int checkResult) {
    }

    public void onDownloadStatus(String busCode, long current, long total, long speed, int downloadStatus) {
    }
}
