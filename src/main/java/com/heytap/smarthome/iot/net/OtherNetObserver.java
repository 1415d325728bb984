/*
 * Adapts an RxJava Observer of raw OkHttp response bodies to an HtNetCallback. Subscribing calls
 * onStart, and each emitted body is read whole into a string and passed to onSuccess. A stream
 * error, or a failure while reading or handling the body, ends in onError with
 * ERROR_NET_ERROR_CODE and text from NetErrorCodeParse. Every callback is skipped when the
 * callback object is null.
 */
package com.heytap.smarthome.iot.net;

import okhttp3.ResponseBody;

import com.heytap.smarthome.iot.util.IotLogUtil;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class OtherNetObserver implements Observer<ResponseBody> {
    private static final String TAG = "OtherNetObserver";
    private HtNetCallback mHtNetCallback;


    public OtherNetObserver(HtNetCallback htNetCallback) {
        this.mHtNetCallback = htNetCallback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (mHtNetCallback != null) {
            mHtNetCallback.onStart();
        }
    }

    @Override
    public void onError(Throwable e) {
        IotLogUtil.e(TAG, "onError 1=" + e.getMessage() + "   " +  e.getStackTrace());
        if (mHtNetCallback != null) {
            // onComplete is sent before onError here, so the caller sees both calls in that order.
            // RxJava does not also call this observer's onComplete after onError, because the two
            // are exclusive terminal events.
            mHtNetCallback.onComplete();
            mHtNetCallback.onError(NetConstant.ERROR_NET_ERROR_CODE,
                    NetErrorCodeParse.getErrorMsg(NetConstant.ERROR_NET_ERROR_CODE, e.getMessage()));
        }
    }

    @Override
    public void onComplete() {
        if (mHtNetCallback != null) {
            mHtNetCallback.onComplete();
        }
    }

    @Override
    public void onNext(ResponseBody baseEntry) {
        String result = null;
        if (mHtNetCallback != null) {
            try {
                // An exception from string() or from onSuccess itself is reported through onError. The
                // message is looked up for the same code that is reported.
                result = baseEntry.string();
                mHtNetCallback.onSuccess(result);
            } catch (Exception e) {
                IotLogUtil.e(TAG, "onError 2=" + e.getMessage() + "   " +  e.getStackTrace());
                mHtNetCallback.onError(NetConstant.ERROR_NET_ERROR_CODE,
                        NetErrorCodeParse.getErrorMsg(NetConstant.ERROR_NET_ERROR_CODE, e.getMessage()));
            }
        }
    }
}
