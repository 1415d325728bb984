/*
 * Gson TypeToken that captures DeviceModel so its type can be handed to Gson for deserialization.
 */
package com.heytap.mydevices.core.linkages.connector

import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.compat.DeviceModel

internal class DeviceModelTypeToken : TypeToken<DeviceModel>()
