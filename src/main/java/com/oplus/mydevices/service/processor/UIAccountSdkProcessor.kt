/*
 * Answers account queries sent under the method name "account_sdk_req" by mapping each action
 * string to a call on the injected account manager. The outcome is wrapped with ResultFactory.
 */
package com.oplus.mydevices.service.processor

import android.os.Bundle
import app.core.AccountManagerApi
import app.core.Logger2
import app.core.RemoteProcessor
import app.core.ResultFactory

class UIAccountSdkProcessor constructor(private val accountManager: AccountManagerApi):
    RemoteProcessor {

    companion object {
        private const val ACTION_GET_SSOID = "get_ssoid"
        private const val ACTION_IS_LOGIN = "is_login"
    }

    override fun getMethodName(): String = "account_sdk_req"

    /**
     * A null or unrecognized action gets status 1 with no data. This is the same status getSsoid
     * returns when no id is available.
     */
    override suspend fun syncProcess(action: String?, args: String?, bundle: Bundle?, id: Int): Any = when (action) {
        ACTION_GET_SSOID -> getSsoid()
        ACTION_IS_LOGIN-> isLogin()
        else -> ResultFactory.create(1, data = null)
    }


    private suspend fun getSsoid(): Any {
        // A null ssoid becomes status 1 with a message. Any non-null value is returned as data
        // with status 0.
        return accountManager.getSsoid()?.let {
            ResultFactory.create(0, data = it)
        } ?: ResultFactory.create(1, "get ssoid failed", null)
    }

    private suspend fun isLogin(): Any {
        val isLogin =  accountManager.isLogin();
        Logger2.logger.debug("UIAccountSdkProcessor","isLogin:${isLogin}")
        return ResultFactory.create(0, data = isLogin)
    }
}
