/*
 * Groups six collaborators and a coroutine dispatcher into one value, with ioDispatcher defaulting
 * to Dispatchers.IO unless a caller passes another.
 */
package app.core

import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

data class QuickCardSettingsViewModelConfig(
    val devicesRepositoryUseCase: DevicesRepositoryUsecase,
    val remoteCardsAction: RemoteCardsAction,
    val productUsecase: CardsDataSource,
    val cardsManagerUsecase: CardRepository,
    val settingsUsecase: DeviceVisibilityManager,
    val cardProcessSpImpl: CardSettingsStore,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
)
