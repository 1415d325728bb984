/*
 * Declares a device source that lists ProductInfo entries, maps a Device to its ProductInfo,
 * reports connection and support state, refreshes on demand, and notifies registered listeners
 * through a no-argument onChanged callback.
 */
package app.core;

import com.oplus.mydevices.domain.entities.model.ProductInfo;

import java.util.List;

public interface DeviceManager {

    interface Listener {
        void onChanged();
    }

    void addListener(Listener listener);

    List<ProductInfo> getDevices();

    ProductInfo getProductInfo(Device device);

    boolean isConnected();

    boolean isSupported(Device device);

    void refresh();

    void removeListener(Listener listener);

    void setDevices(List<ProductInfo> list);
}
