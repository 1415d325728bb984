/*
 * Chooses drawable names and resource ids that represent a device, based on its device type,
 * secondary type, battery list and connection state. getConnectStatus reduces the connection state
 * to 1, 2 or 3, and the icon and background functions branch on that number. getDeviceIconDrawable
 * and getBackgroundDrawable return names prefixed with "@drawable/", while getDeviceIconRes
 * returns a DrawableRes id directly. The JvmName annotation exposes these top-level functions to
 * Java as static methods of a class named DeviceIcons.
 */
@file:JvmName("DeviceIcons")

package app.core

import android.content.Context

import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.oplus.cardparser.utils.devicestatus.GetDeviceStatusFactory
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.BatteryInfoKt
import com.oplus.mydevices.domain.entities.model.CategoryCode
import com.oplus.mydevices.domain.entities.model.ValueFormat

/**
 * Secondary type 2000 always gets the generic Bluetooth icon. For any other type, status 2 or 3
 * shows earbuds without a box, and a box battery entry shows the box icon. When BatteryInfoKt
 * reports only a left or only a right battery, that single bud is shown.
 */
fun getBtAirpodsIcon(device: Device, connectStatus: Int): String {
  if (device.secondaryType == 2000) {
    return "icon_bt_homecard"
  } else {
    // 蓝牙耳机共用已有icon
    if (connectStatus == 2 || connectStatus == 3) {
      return "icon_headset_without_box"
    }
    val batteryList = BatteryInfoKt.convertBatteryInfo(device.batteryList)
    if (BatteryInfoKt.getBoxBattery(batteryList) != null) {
      return "icon_headset_box"
    } else {
      if (batteryList.isNotEmpty()) {
        if (BatteryInfoKt.isOnlyLeftBattery(batteryList)) {
          return "icon_headset_left"
        }
        if (BatteryInfoKt.isOnlyRightBattery(batteryList)) {
          return "icon_headset_right"
        }
      }
    }
  }
  return "icon_headset_without_box"
}

fun getBtDeviceIcon(device: Device): String {
  // Secondary types not listed here fall back to the generic Bluetooth home-card icon.
  return when (device.secondaryType) {
    2001 -> {
      "icon_bt_a2dp_homecard"
    }
    2002 -> {
      "icon_bt_car_homecard"
    }
    2003 -> {
      "icon_bt_handle_homecard"
    }
    2008 -> {
      "icon_bt_handle_zk_homecard"
    }
    2004 -> {
      "icon_bt_flash_homecard"
    }
    else -> {
      "icon_bt_homecard"
    }
  }
}

/**
 * Only status 1 shows the lit lamp; statuses 2 and 3 both show the plain lamp.
 */
fun getLampIcon(connectStatus: Int): String {
  return if (connectStatus == 1) {
    "icon_lamp_on"
  } else {
    "icon_lamp"
  }
}

fun getHeadsetIcon(device: Device, connectStatus: Int): String {
  // Secondary type 1001 gets the neck-band icon, and types 1003 to 1005 follow the same battery
  // rules as getBtAirpodsIcon. Any other type gets the third-party Bluetooth icon.
  when (device.secondaryType) {
    // 颈带
    1001 -> {
      return "icon_headset_neck"
    }
    1003, 1004, 1005 -> {
      if (connectStatus == 2 || connectStatus == 3) {
        return "icon_headset_without_box"
      }

      val batteryList = BatteryInfoKt.convertBatteryInfo(device.batteryList)
      if (BatteryInfoKt.getBoxBattery(batteryList) != null) {
        return "icon_headset_box"
      } else {
        if (batteryList.isNotEmpty()) {
          if (BatteryInfoKt.isOnlyLeftBattery(batteryList)) {
            return "icon_headset_left"
          }
          if (BatteryInfoKt.isOnlyRightBattery(batteryList)) {
            return "icon_headset_right"
          }
        }
      }
      return "icon_headset_without_box"
    }
    else -> return "icon_third_bluetooth"
  }
}

/**
 * Headset-style battery lists are checked first: a box entry with a negative value, or bud entries
 * with no box entry, force the transparent grey background. Otherwise hasBattery requires the
 * first battery entry to have a type and a value of at least 0, and each device type maps that to
 * a colour. For example, a CAR whose first battery value is 80 shows blue only when COORDINATED,
 * and grey_16 otherwise.
 */
fun getBackgroundIcon(device: Device, context: Context): String {
  val icon = "icon_background_grey_transparent"
  val batteryList = device.batteryList
  // 第一个电量信息
  val batteryInfo = batteryList.firstOrNull()
  // 耳机盒电量
  val boxBatteryInfo = batteryList.firstOrNull {
    it.batteryType == BatteryType.BOX
  }
  if (boxBatteryInfo != null && boxBatteryInfo.value < 0) {
    return "icon_background_grey_transparent"
  }

  val batteryInfoEarPhone = batteryList.firstOrNull {
    it.batteryType == BatteryType.LEFT || it.batteryType == BatteryType.RIGHT
  }

  if (batteryInfoEarPhone != null && boxBatteryInfo == null) {
    return "icon_background_grey_transparent"
  }

  val deviceType = device.deviceType
  val hasBattery = batteryList.isNotEmpty() && batteryInfo != null && batteryInfo.batteryType != null && batteryInfo.value >= 0

  return when (deviceType) {
    DeviceType.CAR -> {
      if (hasBattery) {
        // 车辆当前已经联控才高亮显示，默认显示16%白透
        if (device.deviceConnectState == ConnectState.COORDINATED) {
          "icon_background_blue"
        } else {
          "icon_background_grey_16"
        }
      } else {
        "icon_background_grey_transparent"
      }
    }
    DeviceType.TV -> {
      if (hasBattery) {
        // 电视当前已经联控才高亮显示，默认显示16%白透
        if (device.deviceConnectState == ConnectState.COORDINATED) {
          "icon_background_blue"
        } else {
          "icon_background_grey_16"
        }
      } else {
        "icon_background_grey_transparent"
      }
    }
    DeviceType.CAMERA -> {
      // The cast requires the device to be a DeviceInfo. The status is fetched even when
      // hasBattery is false, and an eventTag of 2 turns the highlight orange instead of blue.
      val info = GetDeviceStatusFactory.getOverviewCardStatus(device as DeviceInfo)
      if (hasBattery) {
        if (info.eventTag != 2) {
          "icon_background_blue"
        } else {
          "icon_background_orange"
        }
      } else {
        icon
      }
    }
    DeviceType.AIR_CONDITIONER -> {
      if (hasBattery) {
        "icon_background_blue"
      } else {
        "icon_background_grey_transparent"
      }
    }
    DeviceType.LAMP -> {
      // Lamps repeat the hasBattery test in getLampBackground, and a lamp that passes it shows
      // yellow.
      getLampBackground(batteryList, batteryInfo)
    }
    DeviceType.BTDEVICE -> {
      if (hasBattery) {
        "icon_background_grey_16"
      } else {
        "icon_background_grey_transparent"
      }
    }
    else -> {
      if (hasBattery) {
        "icon_background_grey_16"
      } else {
        "icon_background_grey_transparent"
      }
    }
  }
}

/**
 * 获取灯背景色
 */
fun getLampBackground(batteryList: List<BatteryInfo>, batteryInfo: BatteryInfo?): String {
  // This is the same test as hasBattery in getBackgroundIcon: a non-empty list, and a first entry
  // that has a type and a value of at least 0.
  return if (batteryList.isNotEmpty() && batteryInfo != null && batteryInfo.batteryType != null && batteryInfo.value >= 0) {
    "icon_background_yellow"
  } else {
    "icon_background_grey_transparent"
  }
}

/**
 * 获取可用设备的背景图标
 */
fun getBackgroundDrawable(deviceInfo: Device, context: Context): String {
  val connectStatus = deviceInfo.getConnectStatus(context)
  var backgroundRes = "icon_background_grey_transparent"

  // Status 2 and status 3 keep the transparent grey background without looking at battery data.
  if (connectStatus != 2 && connectStatus != 3) {
    backgroundRes = getBackgroundIcon(deviceInfo, context)
  }

  return if (backgroundRes.isNotEmpty()) {
    "@drawable/$backgroundRes"
  } else {
    ""
  }
}

/**
 * 获取可用设备的大图
 */
fun getDeviceIconRes(deviceInfo: Device): Int {
  // The device type selects the image, and the secondary type refines it for headsets, cars,
  // AirPods and Bluetooth devices. Unknown device types get the default device image.
  return when (deviceInfo.deviceType) {
    DeviceType.TV -> {
      DrawableRes.tv
    }
    DeviceType.WATCH -> {
      DrawableRes.watch
    }
    DeviceType.WRISTBAND -> {
      DrawableRes.wristband
    }
    DeviceType.HEADSET -> {
      when (deviceInfo.secondaryType) {
        1001 -> DrawableRes.headsetNeck
        1003, 1004, 1005 -> DrawableRes.headset
        else -> DrawableRes.thirdBluetooth
      }
    }
    DeviceType.LAMP -> {
      DrawableRes.lamp
    }
    DeviceType.AIR_CONDITIONER -> {
      DrawableRes.airConditioner
    }
    DeviceType.COMPUTER -> {
      DrawableRes.pc
    }
    DeviceType.PAD -> {
      DrawableRes.pad
    }
    DeviceType.IMAC -> {
      DrawableRes.imac
    }
    DeviceType.MACBOOK -> {
      DrawableRes.macbook
    }
    DeviceType.CAR -> {
      if (deviceInfo.secondaryType == 3002) {
        DrawableRes.twoWheelCar
      } else {
        DrawableRes.car
      }
    }
    DeviceType.PENCIL -> {
      DrawableRes.pencil
    }
    DeviceType.PHONE -> {
      DrawableRes.phone
    }
    DeviceType.IPHONE -> {
      DrawableRes.iphone
    }
    DeviceType.CAMERA -> {
      DrawableRes.camera
    }
    DeviceType.BT_AIRPODS -> {
      if (deviceInfo.secondaryType == 2000) {
        DrawableRes.btDevice
      } else {
        DrawableRes.headset
      }
    }
    DeviceType.KEYBOARD -> {
      DrawableRes.keyboard
    }
    DeviceType.BTDEVICE -> {
      when (deviceInfo.secondaryType) {
        2000 -> DrawableRes.btDevice
        2001 -> DrawableRes.btA2dp
        2002 -> DrawableRes.btCar
        2003 -> DrawableRes.btHandle
        2008 -> DrawableRes.btHandleZk
        2004 -> DrawableRes.btFlash
        else -> DrawableRes.btDevice
      }
    }
    else -> {
      DrawableRes.defaultDevice
    }
  }
}

fun getDeviceIconDrawable(deviceInfo: Device, context: Context): String {
  // connectStatus is computed once and used by the headset, lamp, air conditioner, camera, AirPods
  // and default branches. The TV and CAR branches read deviceConnectState directly instead and
  // highlight only when it is COORDINATED.
  val connectStatus = deviceInfo.getConnectStatus(context)
  val icon: String
  // 设备图标
  when (deviceInfo.deviceType) {
    // 电视
    DeviceType.TV -> {
      icon = if (deviceInfo.deviceConnectState == ConnectState.COORDINATED) {
        "icon_tv_blue"
      } else {
        "icon_tv"
      }
    }
    // 手表
    DeviceType.WATCH -> {
      icon = "icon_watch"
    }
    // 手环
    DeviceType.WRISTBAND -> {
      icon = "icon_wristband"
    }
    // 耳机单独图标处理
    DeviceType.HEADSET -> {
      icon = getHeadsetIcon(deviceInfo, connectStatus)
    }
    // 灯
    DeviceType.LAMP -> {
      icon = getLampIcon(connectStatus)
    }
    // 空调
    DeviceType.AIR_CONDITIONER -> {
      icon = if (connectStatus == 1) "icon_air_conditioner_blue" else "icon_air_conditioner"
    }
    // PC、平板、MAC、车
    DeviceType.COMPUTER -> {
      icon = "icon_pc"
    }
    DeviceType.PAD -> {
      icon = "icon_pad"
    }
    DeviceType.IMAC -> {
      icon = "icon_imac"
    }
    DeviceType.MACBOOK -> {
      icon = "icon_macbook"
    }
    DeviceType.CAR -> {
      // Connection state and secondary type each pick one of two names; for example, secondary
      // type 3002 while COORDINATED gives icon_two_wheel_car_coordinate.
      icon = if (deviceInfo.deviceConnectState == ConnectState.COORDINATED) {
        if (deviceInfo.secondaryType == 3002) {
          "icon_two_wheel_car_coordinate"
        } else {
          "icon_car_coordinate"
        }
      } else {
        if (deviceInfo.secondaryType == 3002) {
          "icon_two_wheel_car"
        } else {
          "icon_car"
        }
      }
    }
    // 触控笔
    DeviceType.PENCIL -> {
      icon = "icon_pencil"
    }
    // 手机
    DeviceType.PHONE -> {
      icon = "icon_phone"
    }
    // iPhone
    DeviceType.IPHONE -> {
      icon = "icon_iphone"
    }
    // 摄像头
    DeviceType.CAMERA -> {
      // Only a camera with status 1 queries the status factory; an eventTag of 2 selects the
      // prompt icon, and any other tag selects the no-prompt icon.
      icon = if (connectStatus == 1) {
        val info = GetDeviceStatusFactory.getOverviewCardStatus(deviceInfo as DeviceInfo)
        if (info.eventTag != 2) "icon_camera_no_prompt" else "icon_camera_prompt"
      } else {
        "icon_camera"
      }
    }
    // AirPods
    DeviceType.BT_AIRPODS -> {
      icon = getBtAirpodsIcon(deviceInfo, connectStatus)
    }
    // 键盘
    DeviceType.KEYBOARD -> {
      icon = "icon_keyboard"
    }
    // 蓝牙设备
    DeviceType.BTDEVICE -> {
      icon = getBtDeviceIcon(deviceInfo)
    }
    // 其他默认
    else -> {
      // Only status 3 shows the disabled default icon; status 2 keeps the normal one.
      icon = if (connectStatus == 3) "icon_default_device_disabled" else "icon_default_device"
    }
  }

  // 资源处理
  return if (icon.isNotEmpty()) {
    "@drawable/$icon"
  } else {
    ""
  }
}

/**
 * 获取设备是否开启
 */
fun isPowerOn(deviceInfo: DeviceInfo): Boolean {
  // Power is treated as on whenever it cannot be determined: when there is no TSL list, no item
  // whose id matches the category's powerKey, or a value format other than BOOL. For BOOL, the
  // value's string form must be "1" or "true", so 0, "false" and a null value (which becomes
  // "null") all mean off.
  val categoryCode = CategoryCode.getCategoryCode(deviceInfo.categoryCode)
  val tslList = deviceInfo.tslList ?: return true
  // 获取具体的tsl信息
  val powerItem = tslList.firstOrNull { it.id == categoryCode.powerKey
  } ?: return true

  val value = powerItem.value.toString()
  when (categoryCode.valueFormat) {
    ValueFormat.BOOL -> {
      return value == "1" || value == "true"
    }
    else -> {
      return true
    }
  }
}

/**
 * 获取连接状态，分为可用(1)，休眠(2)，禁用(3)
 *
 */
fun Device.getConnectStatus(context: Context): Int {
  // CONNECTED and COORDINATED give 1, and DISCOVERED gives 2. ON_LINE needs network access and no
  // system time error, and then gives 1 if isPowerOn reports on, or 2 if not; failing either
  // condition gives 3, as does every other state. The ON_LINE branch casts this to DeviceInfo, so
  // it requires that subtype.
  return when (deviceConnectState) {
    ConnectState.CONNECTED, ConnectState.COORDINATED -> {
      1
    }
    ConnectState.ON_LINE -> {
      if (NetworkMonitorWrapper.isNetworkAvailable(context) && !(this as DeviceInfo).systemTimeError) {
        if (isPowerOn(this)) {
          1
        } else {
          2
        }
      } else {
        3
      }
    }
    ConnectState.DISCOVERED -> {
      2
    }
    else -> {
      3
    }
  }
}
