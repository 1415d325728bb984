package com.oplus.mydevices.bluetooth.fragment

/** The detail page of a game controller (secondary types 2003 and 2008), shown under the header of [BlueToothPanelFragment]. */
class HandleDetailPageFragment : BtDetailPageFragment()
