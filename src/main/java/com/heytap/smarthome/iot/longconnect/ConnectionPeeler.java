/*
 * Lets callers begin retrying, stop retrying for good, or cancel a pending wait.
 */
package com.heytap.smarthome.iot.longconnect;

interface  ConnectionPeeler {

    void  start();
    void  stop();
    void stopTimer();
}
