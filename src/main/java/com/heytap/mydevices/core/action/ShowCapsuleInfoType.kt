/*
 * Gson type token for decoding show-capsule JSON into CapsuleInfo for statistics.
 */
package com.heytap.mydevices.core.action

import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo

class ShowCapsuleInfoType : TypeToken<CapsuleInfo>()
