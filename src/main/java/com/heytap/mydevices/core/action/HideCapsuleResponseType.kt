/*
 * Gson type token for decoding the hide-capsule reply as BaseResponse<Boolean>.
 */
package com.heytap.mydevices.core.action

import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.response.BaseResponse

class HideCapsuleResponseType : TypeToken<BaseResponse<Boolean>>()
