package com.heytap.mydevices.core.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The Koin module that DeviceApplication loads in the main (core) process: the 72 definitions
 * that DeviceCoreModuleInit registers.
 */
fun getDeviceCoreModule(): Module = module(moduleDeclaration = DeviceCoreModuleInit)
