package app.core

import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** What the quick-card settings screen works with; viewModelModule fills it from Koin. */
class QuickCardSettingsConfig(
    val devicesRepositoryUsecase: DevicesRepositoryUsecase,
    val remoteCardsAction: RemoteCardsAction,
    val productUsecase: CardsDataSource,
    val cardsManagerUsecase: CardRepository,
    val settingsUsecase: DeviceVisibilityManager,
    val cardProcessSp: CardSettingsStore,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
)
