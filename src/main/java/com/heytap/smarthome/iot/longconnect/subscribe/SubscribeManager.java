/*
 * Keeps a per-topic registry of message subscriptions and fans incoming messages out to their
 * listeners. subscribe registers one Subscription per topic through subscribeInternal, under the
 * instance lock, and skips entries equal in subscriber, topic and deviceId. post looks up a
 * topic's copy-on-write list under the same lock, then walks it unlocked and calls each active
 * listener whose device filter matches. postConnectChanged stores the connection flag that
 * subscribe later reads and forwards it to the single status listener set through
 * setLongConnectStatusListener; the instance lives in InstanceHolder and is reached through
 * getInstance.
 */
package com.heytap.smarthome.iot.longconnect.subscribe;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.heytap.smarthome.iot.longconnect.LongConnectStatusListener;
import com.heytap.smarthome.iot.longconnect.LongConnectionManager;
import com.heytap.smarthome.iot.util.IotLogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 订阅
 */
public class SubscribeManager {
    private static final String TAG = "SubscribeManager";
    private LongConnectStatusListener mLongConnectStatusListener;
    /**
     * Seeded from the connection manager when the singleton is built and overwritten by
     * postConnectChanged; subscribe reads it to report a disconnected state to the status
     * listener.
     */
    private boolean mIsConnect = LongConnectionManager.getInstance().isConnect();

    /**
     * ArrayMap is not thread-safe, so every get, put and values copy happens inside
     * synchronized(this); the per-topic lists are copy-on-write so post can iterate them outside
     * the lock while subscribe adds to them.
     */
    private final Map<String, CopyOnWriteArrayList<Subscription>> mSubscriptByTypes = new ArrayMap();

    private SubscribeManager() {
    }

    /**
     * The caller must hold the instance lock, as subscribe does, because this reads and writes
     * mSubscriptByTypes. Duplicates are found with Subscription.equals, which ignores the
     * listener, so subscribing the same subscriber, topic and deviceId again with a different
     * listener keeps the first listener.
     */
    private void subscribeInternal(Object subscriber, String topic, String deviceId, SubscribeListener subscribeListener) {
        //1、register
        Subscription newSubscription = new Subscription(subscriber, topic, deviceId, subscribeListener);
        IotLogUtil.d(TAG, "subscribeInternal start topic=" + topic + ",deviceId=" + deviceId + " subscription=" + newSubscription);
        CopyOnWriteArrayList<Subscription> subscriptions = mSubscriptByTypes.get(topic);
        if (subscriptions == null) {
            IotLogUtil.d(TAG, "subscribeInternal subscriptions null");
            subscriptions = new CopyOnWriteArrayList<>();
            mSubscriptByTypes.put(topic, subscriptions);
        } else {
            if (subscriptions.contains(newSubscription)) {
                IotLogUtil.d(TAG, "subscribeInternal already registered to event "
                        + "  subscriber=" + subscriber.getClass() + "  topic=" + topic + ",so do nothing");
                return;
            }
        }
        subscriptions.add(newSubscription);
        IotLogUtil.d(TAG, "subscribeInternal subscriptions topic=" + topic + " size = " + subscriptions.size() + "list = " + subscriptions.toString());
    }


    public static SubscribeManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the JVM initialises instance once, when InstanceHolder is first touched
     * through getInstance, with no explicit locking.
     */
    public static final class InstanceHolder {
        private static final SubscribeManager instance = new SubscribeManager();

        private InstanceHolder() {
        }
    }

    /**
     * Listeners run synchronously on the calling thread, in registration order. A subscription
     * with a null or empty deviceId receives messages from every device; otherwise the deviceId
     * must match exactly. Example: subscriptions with deviceId "" and "d1" both get a post for
     * "d1", and only the first gets a post for "d2".
     */
    public void post(String topic, String deviceId, long ts, String msg) {
        CopyOnWriteArrayList<Subscription> subscriptions;
        // Only the map lookup is locked; the copy-on-write list gives the loop below a snapshot,
        // so a concurrent subscribe cannot break the iteration.
        synchronized (this) {
            subscriptions = mSubscriptByTypes.get(topic);
        }
        if (subscriptions == null || subscriptions.isEmpty()) {
            IotLogUtil.d(TAG, "subscription post is null");
            return;
        }
        if (IotLogUtil.isShowLog()) {
            IotLogUtil.d(TAG, "subscription post size=" + subscriptions.size());
        }
        for (Subscription subscription : subscriptions) {
            boolean isPostMsg = subscription.active && (TextUtils.isEmpty(subscription.deviceId) || TextUtils.equals(deviceId, subscription.deviceId));
            if (IotLogUtil.isShowLog()) {
                IotLogUtil.d(TAG, "subscription post subscription=" + subscription + "  deviceId=" + deviceId + "  isPostMsg=" + isPostMsg);
            }
            if (isPostMsg) {
                IotLogUtil.d(TAG, "subscription post topic=" + topic +
                        ",deviceId=" + deviceId + "  ts=" + ts + ",data=" + msg + "\nsubscription=" + subscription);
                subscription.mSubscribeListener.onEvent(topic, deviceId, ts, msg);

            }
        }
    }

    /**
     * The flag is stored first so that subscribe calls made after this see the new state; the
     * status listener is then notified on the calling thread.
     */
    public void postConnectChanged(boolean isConnect) {
        mIsConnect = isConnect;
        if (mLongConnectStatusListener != null) {
            mLongConnectStatusListener.onConnectChanged(isConnect);
        }

        Collection<CopyOnWriteArrayList<Subscription>> subscriptions;
        synchronized (this) {
            // Copies the map's values under the lock so the loop below can run unlocked while
            // other threads subscribe.
            subscriptions = new ArrayList<>(mSubscriptByTypes.values());
        }

        List<SubscribeListener> lists = new ArrayList();
        // Collects each active listener once even when it is registered for several topics;
        // lists.contains compares listeners with their equals.
        for (CopyOnWriteArrayList<Subscription> subscriptList : subscriptions) {
            if (subscriptList == null || subscriptList.isEmpty()) {
                continue;
            }
            for (Subscription subscription : subscriptList) {
                SubscribeListener subscribeListener = subscription.mSubscribeListener;
                //只记录监听中的，并去除重复的事件监听对象
                if (subscription.active && !lists.contains(subscribeListener)) {
                    lists.add(subscribeListener);
                    IotLogUtil.d(TAG, "推送消息：connect=" + isConnect + "\nsubscription=" + subscription);
                }
            }
        }
    }

    public void setLongConnectStatusListener(LongConnectStatusListener longConnectStatusListener) {
        this.mLongConnectStatusListener = longConnectStatusListener;
    }

    /**
     * 订阅
     *
     * @param deviceId       指定订阅某个设备
     * @param subscribeListener 需要保存该值到静态引用里
     */
    public void subscribe(Object subscriber, List<String> topicList, String deviceId,
                          SubscribeListener subscribeListener) {
        // Returns without registering on a null or empty topic list or a null listener. When the
        // stored flag says disconnected and a status listener is set, that listener is told false
        // before registration.
        IotLogUtil.d(TAG, "start subscribe");
        if (topicList == null || topicList.isEmpty()) {
            IotLogUtil.d(TAG, "subscribe topics null return");
            return;
        }
        if (subscribeListener == null) {
            IotLogUtil.d(TAG, "订阅消息listener为null,不处理：topics=" + topicList
                    + ",deviceId=" + deviceId + "\nsubscriber=" + subscriber);
            return;
        }
        if (mLongConnectStatusListener != null && !mIsConnect) {
            IotLogUtil.d(TAG, "subscribe onConnectChanged false");
            mLongConnectStatusListener.onConnectChanged(false);
        }
        // The whole topic loop holds the lock, so a post lookup for any of these topics waits
        // until every topic in the list is registered.
        synchronized (this) {
            for (String topic : topicList) {
                subscribeInternal(subscriber, topic, deviceId, subscribeListener);
            }
        }
    }
}
