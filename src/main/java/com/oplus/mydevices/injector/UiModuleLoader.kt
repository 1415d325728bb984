package com.oplus.mydevices.injector

import org.koin.core.module.Module

/** The Koin module that DeviceApplication loads in the :cards process, with getViewModelModule(). */
fun getDeviceUiModule(): Module = deviceUiModule

/** The view models of the :cards process. */
fun getViewModelModule(): Module = viewModelModule
