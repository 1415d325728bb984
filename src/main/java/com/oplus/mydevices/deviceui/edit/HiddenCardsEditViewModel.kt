/*
 * Exposes the repository's device list as LiveData, compares earlier and current device lists,
 * saves which card ids are shown or hidden, and sends statistics events for those changes.
 * getDevices keeps only successful repository results, unwraps their data and drops consecutive
 * equal lists. updateShowState writes ids through the visibility manager in viewModelScope, then
 * reports one statistics event per device. When statistics is null, no events are sent.
 */
package com.oplus.mydevices.deviceui.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.core.Device
import app.core.DeviceVisibilityManager
import app.core.JsonUtils
import com.heytap.mydevices.statistics.bean.AddHasRemovedCardBean
import com.heytap.mydevices.statistics.bean.RemoveCardBean
import com.heytap.mydevices.statistics.bean.StatisticsCardInfo
import com.heytap.mydevices.statistics.ports.HomeCardStatistics
import com.oplus.mydevices.domain.entities.cards.DataResult
import com.oplus.mydevices.domain.entities.cards.DataResultKt
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class HiddenCardsEditViewModel(
  private val devicesRepositoryUseCase: DevicesRepositoryUsecase,
  private val settingsUsecase: DeviceVisibilityManager,
  private val statistics: HomeCardStatistics?,
) : ViewModel() {

  /**
   * Only succeeded results pass the filter, so the cast to Success in map holds;
   * distinctUntilChanged stops an equal list from re-emitting, and asLiveData collects only while
   * observed.
   */
  fun getDevices(): LiveData<List<Device>> {
    return devicesRepositoryUseCase.observeDevices()
      .filter { DataResultKt.getSucceeded(it) }
      .map { (it as DataResult.Success<List<Device>>).data }
      .distinctUntilChanged()
      .asLiveData()
  }

  fun mergeDeviceIds(lastDeviceList: List<Device>, currentDevices: List<Device>): List<String> {
    val lastDevices = lastDeviceList.map { it.myDeviceId }
    val currentIds = currentDevices.map { it.myDeviceId }
    // The last ids that the current list no longer holds: the switches to remove.
    return lastDevices.minus(currentIds.toSet())
  }

  /**
   * Example: last [A(id 1)], current [A2(id 1, other fields), B(id 2)]; A2 is unequal to A but its
   * id is known, so it goes first, and B goes second. A current device equal to one in the last
   * list is in neither list.
   */
  fun splitNewDevices(
    lastDeviceList: List<Device>,
    currentList: List<Device>
  ): Pair<List<Device>, List<Device>> {
    val lastHiddenList = mutableListOf<Device>()
    val lastShowedList = mutableListOf<Device>()
    val lastHiddenIds = lastDeviceList.map { it.myDeviceId }
    for (currentDevice in currentList) {
      if (!lastDeviceList.contains(currentDevice)) {
        if (lastHiddenIds.contains(currentDevice.myDeviceId)) {
          lastHiddenList.add(currentDevice)
        } else {
          lastShowedList.add(currentDevice)
        }
      }
    }
    return Pair(lastHiddenList, lastShowedList)
  }

  fun isCardHidden(id: String): Boolean {
    return !settingsUsecase.isHidden(id)
  }

  /**
   * Each device gets its own event and timestamp; the card info is built per device by ubtCard.
   */
  fun reportCardsVisibility(devices: List<Device>, isShow: Boolean) {
    if (isShow) {
      devices.forEach { device ->
        statistics?.addHasRemovedCard(
          AddHasRemovedCardBean(
            eventTime = System.currentTimeMillis().toString(),
            cardInfo = ubtCard(device)
          )
        )
      }
    } else {
      devices.forEach { device ->
        statistics?.removeCard(
          RemoveCardBean(
            eventTime = System.currentTimeMillis().toString(),
            cardInfo = ubtCard(device)
          )
        )
      }
    }
  }

  /**
   * Showing goes through addShowIds and hiding through setHideIds, both with the full id list;
   * statistics follow the write in the same coroutine, so no event is sent if the write throws.
   */
  fun updateShowState(devices: List<Device>, isShow: Boolean) {
    viewModelScope.launch {
      val ids = devices.map { it.myDeviceId }
      if (isShow) {
        settingsUsecase.addShowIds(ids)
      } else {
        settingsUsecase.setHideIds(ids)
      }
      reportCardsVisibility(devices = devices, isShow = isShow)
    }
  }

  /**
   * Product id is sent as the type code beside the model id; a null JSON result becomes an empty
   * string.
   */
  private fun ubtCard(device: Device): String {
    val info = StatisticsCardInfo(
      typeCode = device.deviceProductId,
      modelId = device.deviceModelId
    )
    return JsonUtils.toJson2(info) ?: ""
  }
}
