/*
 * Schedules reconnects of the long connection after failures and disconnects, and paces them with
 * a 30-second countdown. Each start either reconnects at once and sets mNeedStart, or, when
 * mNeedStart is already set, starts the countdown instead. When the countdown finishes it clears
 * the flag and calls start again, so failed attempts in a row come about 30 seconds apart. Network
 * callbacks reset this pacing, and stop turns off all later retries.
 */
package com.heytap.smarthome.iot.longconnect;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.NetworkUtil;

public class ConnectionPeelerImpl implements ConnectionPeeler {

    private static final String TAG = LongConnectionManager.TAG + ".ConnectionPeelerImpl";

    /**
     * Once stop clears this, start returns at once for the rest of this object's life; nothing
     * sets it back to true.
     */
    private boolean mNeedReconnect = true; //是否需要长连接

    private CountDownTimer mTimer = null;
    /**
     * Given in seconds; createTimer multiplies it by 1000 for the millisecond values
     * CountDownTimer takes.
     */
    private static final int TIME_INTERNAL = 30;

    private boolean mHasStart;// 倒计时是否开始了
    private boolean mNeedStart;// 下次重连前是否需要先倒计时


    public ConnectionPeelerImpl() {
        // The timer is built on the main looper so its callbacks run there. Until this post runs,
        // mTimer is null and start reconnects without waiting.
        new Handler(Looper.getMainLooper()).post(new Runnable() { //主线程执行
            @Override public void run() {
                mTimer = createTimer(TIME_INTERNAL);
            }
        });

        NetworkUtil.addNetWorkStateChangedListener(new NetworkUtil.OnNetWorkStateChanged() {
            @Override public void onAvailable() {
                IotLogUtil.d(TAG, "onNetWorkStateChanged onAvailable");
                // Clearing the flag makes the reconnect on a restored network immediate, with no
                // countdown first.
                mNeedStart = false;
                start();
            }

            @Override public void onUnAvailable() {
                IotLogUtil.d(TAG, "onNetWorkStateChanged onUnAvailable");
                mNeedStart = false;
                stopTimer();
            }
        });
    }

    private CountDownTimer createTimer(long timeInternal) {
        return new CountDownTimer(timeInternal * 1000, timeInternal * 1000) {
            @Override public void onTick(long millisUntilFinished) {

            }

            @Override public void onFinish() {
                IotLogUtil.d(TAG, "倒计时结束");
                mNeedStart = false;
                mHasStart = false;
                start();
            }
        };
    }


    /**
     * 检测如果满足条件就启动
     */
    @Override public void start() {
        IotLogUtil.d(TAG, "start mNeedReconnect= " + mNeedReconnect + "  this=" + this);
        if (!mNeedReconnect) {
            return;
        }

        if (NetworkUtil.isNetworkAvailable() && !LongConnectionManager.getInstance().isConnect()) {
            if (mTimer != null && mNeedStart) {
                IotLogUtil.d(TAG, "倒计时开始");
                mTimer.cancel();
                mTimer.start();
                mHasStart = true;
                return;
            }

            IotLogUtil.d(TAG, "开始重连");
            // After a successful connection this stays true, because onConnected only cancels the
            // timer. So the next disconnect waits a full countdown before reconnecting.
            mNeedStart = true;
            LongConnectionManager.getInstance().reConnect();
        }
    }

    /**
     * 设置不需要继续重连
     */
    @Override public void stop() {
        mNeedReconnect = false;
        stopTimer();
    }

    @Override public void stopTimer() {
        if (mTimer != null && mHasStart) {
            IotLogUtil.d(TAG, "倒计时取消");
            mHasStart = false;
            mTimer.cancel();
        }
    }
}
