// Stand-in for the OplusTrack statistics SDK's per-app settings: the header flag sent with each event.
package com.oplus.statistics;

public class OTrackConfig {
    private final int headerFlag;

    public OTrackConfig(int headerFlag) {
        this.headerFlag = headerFlag;
    }

    public int getHeaderFlag() {
        return headerFlag;
    }
}
