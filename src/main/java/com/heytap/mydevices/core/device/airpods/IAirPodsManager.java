/*
 * Extends CoreContract, redeclaring its create and release methods, and adds a version call.
 */
package com.heytap.mydevices.core.device.airpods;

import com.oplus.mydevices.domain.entities.contract.CoreContract;

public interface IAirPodsManager extends CoreContract {
    @Override
    void create();

    void version();

    @Override
    void release();
}
