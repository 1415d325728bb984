/*
 * Abstract holder whose config getter and setConfig always throw NullPointerException, so neither
 * one stores or returns a HubbleConfigEntity.
 */
package app.core

import com.heytap.okhttp.extension.hubble.cloudconfig.HubbleConfigEntity

abstract class HubbleConfigHolder {
    val config: HubbleConfigEntity
        get() {
            throw NullPointerException()
        }

    fun setConfig(hubbleConfigEntity: HubbleConfigEntity) {
        throw NullPointerException()
    }

    companion object
}
