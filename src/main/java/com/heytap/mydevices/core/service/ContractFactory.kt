/*
 * Maps a requested contract class to one of the singletons that Koin injects into this object, so
 * callers share instances instead of creating new ones. Each property is a Koin lazy inject and is
 * resolved on first access. create tests the requested class against candidate types in a fixed
 * order. It returns the first match cast to T, or throws IllegalArgumentException when no
 * candidate fits.
 */
package com.heytap.mydevices.core.service

import app.core.CardsProxyManager
import app.core.CardsService
import com.oplus.mydevices.domain.entities.contract.CoreContract
import app.core.ControlCenterManagerApi
import app.core.ConfigRepository
import app.core.PairedDeviceManagerApi
import app.core.DeviceOperation
import app.core.DeviceOperationManager
import app.core.LinkageManagerApi
import app.core.DevicesManagerApi
import app.core.SettingsManagerApi
import com.heytap.mydevices.core.config.ConfigurationManager
import com.heytap.mydevices.core.device.DevicesManager
import com.heytap.mydevices.core.device.airpods.IAirPodsManager
import com.heytap.mydevices.core.linkages.LinkageManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Contracts Factory.
 */
object ContractFactory : KoinComponent {

    /**
     * Public, unlike the other fields, so callers can read it directly without going through
     * create.
     */
    val devicesContract by inject<DevicesManagerApi>()
    private val configurationContract by inject<ConfigRepository>()
    private val linkageContract by inject<LinkageManagerApi>()
    private val cardsContract by inject<CardsService>()
    private val pairedDeviceContract by inject<PairedDeviceManagerApi>()
    private val operationContract by inject<DeviceOperation>()
    private val settingsContract by inject<SettingsManagerApi>()
    private val controlCenterContract by inject<ControlCenterManagerApi>()
    private val airPodsManager by inject<IAirPodsManager>()

    /**
     * The first branch whose type accepts clazz wins, so a class that is a subtype of two listed
     * types gets the earlier one. Because of erasure, the `as T` casts are unchecked and return
     * whatever the matching field holds.
     */
    fun <T : CoreContract> create(clazz: Class<T>): T {
        val contract = when {
            DevicesManager::class.java.isAssignableFrom(clazz) -> {
                devicesContract as T
            }
            ConfigurationManager::class.java.isAssignableFrom(clazz) -> {
                configurationContract as T
            }
            DeviceOperationManager::class.java.isAssignableFrom(clazz) -> {
                operationContract as T
            }
            LinkageManager::class.java.isAssignableFrom(clazz) -> {
                linkageContract as T
            }
            CardsProxyManager::class.java.isAssignableFrom(clazz) -> {
                cardsContract as T
            }
            // From here the test uses the runtime class of the injected object, so reaching a
            // branch resolves that dependency from Koin. A match needs clazz to be that concrete
            // class or a subclass of it, not an interface it implements.
            pairedDeviceContract::class.java.isAssignableFrom(clazz) -> {
                pairedDeviceContract as T
            }
            settingsContract::class.java.isAssignableFrom(clazz) -> {
                settingsContract as T
            }
            controlCenterContract::class.java.isAssignableFrom(clazz) -> {
                controlCenterContract as T
            }
            airPodsManager::class.java.isAssignableFrom(clazz) -> {
                airPodsManager as T
            }
            else -> throw IllegalArgumentException("contract is not exist for $clazz")
        }
        return contract
    }
}
