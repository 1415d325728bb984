/*
 * Registers an AccountLogoutReceiver for both logout actions it checks for.
 */
package com.heytap.msp.account.receiver;

import android.content.Context;
import android.content.IntentFilter;

import com.heytap.usercenter.accountsdk.utils.UCAccountXor8Provider;

public abstract class LogoutReceiverRegistry {
    /**
     * Computed once when the class loads, and also used by AccountLogoutReceiver's action check.
     */
    public static final String logoutAction =
            UCAccountXor8Provider.getProviderUsercenterAccountLogoutXor8();

    public static void register(Context context, AccountLogoutReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(logoutAction);
        intentFilter.addAction("com.heytap.usercenter.account_logout");
        // Registered as exported, so broadcasts sent from other apps are delivered too;
        // unregistering must use the same Context.
        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
    }
}
