/*
 * A function object that passes each received GslbEntity list to GslbLogic.updateDns with the
 * stored HeyCenter.
 */
package com.heytap.okhttp.extension.gslbconfig

import com.heytap.nearx.taphttp.core.HeyCenter

class SetCloudConfigCtrlCallback(
        private val gslbLogic: GslbLogic,
        private val heyCenter: HeyCenter

): Function1<List<GslbEntity>, Unit> {

    override fun invoke(p1: List<GslbEntity>) {
        gslbLogic.updateDns(p1,heyCenter)
    }
}
