// Stand-in for the system UI "seedling" SDK's result callback (com.oplus.pantanal.seedling.intent.IIntentResultCallBack):
// result code 0 success, 1 failure, 2 repeated action.
package com.oplus.pantanal.seedling.intent;

public interface IIntentResultCallBack {
    void onIntentResultCodeCallBack(String action, int flag, int resultCode);
}
