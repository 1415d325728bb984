package app.core;

import com.oplus.mydevices.domain.entities.device.DeviceInfo;

public interface CardRanker {
    /**
     * Computes an int rank for a device card from the given device and flag.
     */
    int getCardRank(DeviceInfo device, boolean anonymize);
}
