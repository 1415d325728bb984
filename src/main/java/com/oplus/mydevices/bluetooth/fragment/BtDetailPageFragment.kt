package com.oplus.mydevices.bluetooth.fragment

import androidx.fragment.app.Fragment

/** The detail page of a any other Bluetooth device, shown under the header of [BlueToothPanelFragment]. */
class BtDetailPageFragment : Fragment()
