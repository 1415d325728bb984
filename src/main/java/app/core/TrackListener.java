/*
 * Callbacks for TrackBean records being recorded or failing, for progress and batch-size counts by
 * upload and data type, and for clear and flush events.
 */
package app.core;

import com.oplus.nearx.track.internal.record.TrackBean;

public interface TrackListener {
    void onTrackRecorded(TrackBean trackBean);

    void onProgress(int count, int uploadType, int dataType);

    void onTrackFailed(TrackBean trackBean);

    void onBatchSize(int uploadType, int dataType);

    void onClear();

    void onFlush();
}
