// Stand-in for the smart-home IoT SDK's DownloadListener: progress of a file download.
package com.heytap.smarthome.iot.download;

public interface DownloadListener {
    void onDownloadStart();

    void onDownloadPause();

    void onDownloadSuccess(String filePath);

    void onDownloadFailed(int code);

    void onDownloadProgressChanged(int progress);
}
