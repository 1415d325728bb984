package com.heytap.mydevices.core.ipc.sp

import android.os.Bundle
import app.core.LinkageStoreImpl

/// 读一个Boolean，如果迁移过了，就读，没迁移就返回错误码10000
suspend fun LinkageStoreImpl.getMigrateBoolean(spName: String, bundle: Bundle) = ipcManager.remoteRequest(
    "sp_migrate", PARAM_METHOD_GET_MIGRATE_BOOL,
    spName, bundle
)
