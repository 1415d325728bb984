package com.oplus.mydevices.bluetooth.fragment

/** The detail page of a flash device (secondary type 2004), shown under the header of [BlueToothPanelFragment]. */
class FlashDetailPageFragment : BtDetailPageFragment()
