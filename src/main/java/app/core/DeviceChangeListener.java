package app.core;

import java.util.List;

public interface DeviceChangeListener {
    void onAdded(List<DeviceInfo2> devices);

    void onRemoved(List<DeviceInfo2> devices);

    void onUpdated(List<DeviceInfo2> deviceOnCardList);

    void onRenamed(String oldName, String newName);
}
