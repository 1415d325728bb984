/*
 * Two int codes for network lifecycle state: working and released.
 */
package com.heytap.smarthome.iot.net;

public class NetworkLifeCycleEvent {
    public static int WORKING = 0;
    public static int RELEASE = 1;
}
