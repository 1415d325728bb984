package app.core;

import com.oplus.nearx.track.internal.record.TrackBean;

/**
 * Receives record, failure, progress, batch, clear and flush events for TrackBean records.
 */
public interface TrackListener {
    void onTrackRecorded(TrackBean trackBean);

    void onProgress(int i, int i2, int i3);

    void onTrackFailed(TrackBean trackBean);

    void onBatchSize(int i, int i2);

    void onClear();

    void onFlush();
}
