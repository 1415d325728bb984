/*
 * Provides a TimeReceiver, bound under its own class type.
 */
package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import com.heytap.mydevices.core.receiver.TimeReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Only the Android context is needed, and parameters are ignored.
 */
internal val TimeReceiverDefinition: Scope.(ParametersHolder) -> TimeReceiver = {
    _ ->

    TimeReceiver(androidContext())
}
