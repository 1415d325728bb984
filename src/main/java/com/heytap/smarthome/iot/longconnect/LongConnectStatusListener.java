package com.heytap.smarthome.iot.longconnect;

/**
 * LongConnect status listener;
 */
public interface LongConnectStatusListener {
    /**
     * long connect status changed listener;
     * @param isConnect is connect true or false;
     */
    void onConnectChanged(boolean  isConnect);
}
