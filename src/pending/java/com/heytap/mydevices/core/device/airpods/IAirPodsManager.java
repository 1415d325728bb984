package com.heytap.mydevices.core.device.airpods;

import app.core.ServiceLifecycle;

/**
 * AirPods service lifecycle that adds version between create and release.
 */
public interface IAirPodsManager extends ServiceLifecycle {
    @Override
    void create();

    void version();

    @Override
    void release();
}
