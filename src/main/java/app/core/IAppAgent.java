package app.core;

import android.os.Bundle;

import com.oplus.mydevices.domain.entities.linkage.AvailableDevice;

import java.util.List;

/**
 * A device app (or the app itself) connected to the core as an agent: the core hands it device
 * events and parameters, and asks it to switch the audio link when another device requests focus.
 */
public interface IAppAgent {
    String getPackage();

    boolean isSupported();

    Bundle handleParams(Bundle params);

    void clear();

    void notifyDeviceEvent(int eventType, List<Device> list);

    void notifyAvailableDevice(AvailableDevice availableDevice);

    /** Whether the agent's devices can take over the audio link. */
    boolean isSupportAudioConnect();

    /** Asks the agent to switch the audio link as [extra] describes; null when it gives no answer. */
    Bundle linkSwitch(Bundle extra);
}
