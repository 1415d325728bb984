package app.core

import com.heytap.mydevices.statistics.ports.HomeCardStatistics

/** What the home screen's view model works with. */
interface DeviceHomeDependencies {
    /** Card lifecycle: create, resume, pause, destroy of the home cards. */
    val cardLifecycle: QuickCardsController

    /** Card order and hidden cards. */
    val cardOrderManager: DeviceVisibilityManager

    /** Reports card drags; null where statistics are off. */
    val cardStatistics: HomeCardStatistics?

    val deviceDeleter: DeviceCardController

    /** The device app of each card's device. */
    val appProvider: DeviceAppConfigManagerApi

    /** Card process settings, read for the user-statement state. */
    val stateChecker: CardSettingsStore

    /** The cards' device data. */
    val cardRepository: QuickCardDeviceApi

    /** Told when the user authorizes, to refresh the visible cards. */
    val authorizationHandler: DeviceChangeHandlerApi
}

/** The home view model's dependencies, as viewModelModule gets them from Koin. */
class DeviceHomeActions(
    override val cardLifecycle: QuickCardsController,
    override val cardOrderManager: DeviceVisibilityManager,
    override val cardStatistics: HomeCardStatistics?,
    override val deviceDeleter: DeviceCardController,
    override val appProvider: DeviceAppConfigManagerApi,
    override val stateChecker: CardSettingsStore,
    override val cardRepository: QuickCardDeviceApi,
    override val authorizationHandler: DeviceChangeHandlerApi,
) : DeviceHomeDependencies
