package com.heytap.mydevices.core.linkages.connector

import android.os.Bundle

/**
 * dispatch capsule after remote release
 * @param isPhoneCasting 手机是否正在投屏
 * @param params 胶囊参数
 */
internal suspend fun MultiLinkageConnector.dispatchRemoteReleaseCapsule(
    isPhoneCasting: Boolean,
    params: Bundle
) {
    // No capsule is dispatched while the phone is casting.
    if (isPhoneCasting) {
        return
    }

    // A missing "capsule" key passes null.
    capsuleAction.dispatch(
        params.getString("capsule", null)
    )
}
