package app.core;

import java.util.List;

/**
 * The lists are raw, so the element type is unchecked.
 */
public interface DeviceChangeListener {
    void onAdded(List devices);

    void onRemoved(List devices);

    void onUpdated(List deviceOnCardList);

    void onRenamed(String oldName, String newName);
}
