/*
 * Keeps one long connection to the push service for the signed-in account. connect(ssoId) looks up
 * a client id cached under a hash of the account id. If none is cached it fetches one from
 * long-conn/register, then builds a client from SdkConfig settings and opens a connection whose
 * callbacks are passed on to the OnConnectListener. The same client id is used by the HTTP
 * subscribe and unsubscribe calls, which fetch and persist an id first when none is held. mIniting
 * keeps connect attempts from overlapping, close() tears down both client and connection, and
 * reConnect either reconnects the existing connection on a background thread or reruns the whole
 * connect flow.
 */
package com.heytap.smarthome.iot.longconnect.connect;

import app.core.BodyConverter;
import app.core.ClientBuilder;
import app.core.Connection;
import app.core.ConnectionCallbackAdapter;
import app.core.ConnectionState;
import app.core.DefaultBodyConverter;
import app.core.MessageCipher;

import android.text.TextUtils;

import com.heytap.connect.TapConnectClient;
import com.heytap.connect_dns.impl.McsMessageCipher;
import com.heytap.smarthome.iot.SdkConfig;
import com.heytap.smarthome.iot.account.AccountEntity;
import com.heytap.smarthome.iot.account.IAccountLoginStatusListener;
import com.heytap.smarthome.iot.account.IotAccountManager;
import com.heytap.smarthome.iot.api.comm.bean.SubscribeDevicesRequest;
import com.heytap.smarthome.iot.api.comm.bean.SubscribeTopicsRequest;
import com.heytap.smarthome.iot.longconnect.bean.EmptyResultNetResponse;
import com.heytap.smarthome.iot.longconnect.bean.GetClientIdNetResponse;
import com.heytap.smarthome.iot.net.HtNetCallback;
import com.heytap.smarthome.iot.net.HtNetManager;
import com.heytap.smarthome.iot.util.AppUtil;
import com.heytap.smarthome.iot.util.BigSPUtil;
import com.heytap.smarthome.iot.util.DigestUtil;
import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapConnectChannel implements ConnectChannel {
    private static final String TAG = "LongConnectionManager.TapConnectChannel";
    private Connection mConnection;
    private String mClientId;
    private String mSsoId;
    private TapConnectClient mTapClient;
    /**
     * Set by startConnect and cleared when that flow ends: after building and connecting, on an
     * empty ssoId, or when fetching the client id fails.
     */
    private final AtomicBoolean mIniting = new AtomicBoolean(false);
    /**
     * Becomes true only in notifyConnect and false on disconnect or close; a failed connect
     * attempt leaves it unchanged.
     */
    private boolean mIsConnected;
    private OnConnectListener mOnConnectListener;
    /**
     * Message type under which the incoming-message processor is registered on each new
     * connection.
     */
    private static final Short MSG_TYPE_TEXT = 2;
    /**
     * A single thread runs reconnect tasks in submission order, away from the caller's thread.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * The caller's callback reads the new id from response.data.clientId.
     */
    private void getClientID(HtNetCallback<GetClientIdNetResponse> httpCallback) {
        HtNetManager.getInstance().queryGetWithToken("long-conn/register", null, httpCallback);
    }

    /**
     * close() runs first, so any previous client and connection are released before being
     * replaced. If the builder throws, mTapClient stays null because close() cleared it, and
     * initConnect then returns without connecting.
     */
    private void initClient(String clientId) {
        IotLogUtil.d(TAG, "clientId value=" + clientId);
        close();
        try {
            mTapClient = ClientBuilder.create(AppUtil.getAppContext(), clientId)
                    .clientId(clientId)
                    .packageName(AppUtil.getAppContext().getPackageName())
                    .apiEnv(SdkConfig.getEnv())
                    .logLevel(SdkConfig.getLogLevel())
                    .dns(SdkConfig.getDns(AppUtil.getAppContext()))
                    .messageAck(true)
                    .maxBytesInMessage(SdkConfig.getMaxBytesInMessage())
                    .security(SdkConfig.getAppKey(), SdkConfig.getAppSecret())

                    .option(MessageCipher.class, new McsMessageCipher(AppUtil.getAppContext(), SdkConfig.getAppSign()))
                    .option(BodyConverter.class, new DefaultBodyConverter())

                    .executorFactory(SdkConfig.getExecutorFactory())
                    .build();
        } catch (Exception e) {
            IotLogUtil.d(TAG, "CustomContextNullException");
        }
    }

    /**
     * The flag is cleared even when the client could not be built, so a later connect or reConnect
     * can try again.
     */
    private void initClientAndConnect() {
        IotLogUtil.d(TAG, "initClientAndConnect");
        initClient(mClientId);
        initConnect();
        this.mIniting.getAndSet(false);
    }

    /**
     * Synchronized on the same lock as notifyConnect and close, so a close cannot interleave with
     * assigning mConnection. The callbacks below are the only source of connection state changes
     * for this channel.
     */
    private synchronized void initConnect() {
        if (mTapClient == null) {
            return;
        }
        this.mConnection = this.mTapClient.newConnect(new ConnectionCallbackAdapter() {
            @Override
            public void onConnected(Connection connection, ConnectionState state) {
                super.onConnected(connection, state);
                IotLogUtil.d(TAG, "connect success");
                // Registration of the message processor and the connected flag both happen in
                // notifyConnect, on this object's lock.
                notifyConnect(state);
            }

            @Override
            public void onConnectFailed(Connection connection, int reasonCode, String errMessage) {
                super.onConnectFailed(connection, reasonCode, errMessage);
                IotLogUtil.w(TAG, "connect failed");
                // Only the failure is passed to the listener; no retry is started here and
                // mIsConnected is not touched.
                IotLogUtil.v(TAG, "\nreasonCode=" + reasonCode + ",errMessage=" + errMessage);
                if (mOnConnectListener != null) {
                    mOnConnectListener.onConnectFailed(TapConnectChannel.this, reasonCode, errMessage);
                }
            }

            @Override
            public void onDisconnected(Connection connection, Throwable cause) {
                super.onDisconnected(connection, cause);
                IotLogUtil.w(TAG, "disconnect \uff1acause=" + cause);
                // The flag is cleared before the listener runs, so isConnected() already reads
                // false inside onDisconnected.
                mIsConnected = false;
                if (mOnConnectListener != null) {
                    mOnConnectListener.onDisconnected(TapConnectChannel.this, cause);
                }
            }

        }, null, SdkConfig.getHeartbeatStrategy());
    }

    /**
     * A processor for type 2 is registered on the new connection state only when both a connection
     * and a listener exist. A listener set after connecting therefore gets no processor until the
     * next connect, although it is still told of the connection below.
     */
    private synchronized void notifyConnect(ConnectionState state) {
        if (mConnection != null && mOnConnectListener != null) {
            MyProtoMessageProcessor messageProcessor = new MyProtoMessageProcessor(mConnection, mOnConnectListener);
            state.registerProcessor(MSG_TYPE_TEXT, messageProcessor);
        }
        mIsConnected = true;
        if (mOnConnectListener != null) {
            mOnConnectListener.onConnected(this);
        }
    }

    private void reConnectInternal() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The field is copied to a local so that a close() on another thread that nulls it
                // between the check and the call cannot cause a null dereference.
                Connection connection = mConnection;
                if (connection != null) {
                    connection.reConnect();
                }
            }
        });
    }

    /**
     * Reads the account id from the account manager, not from mSsoId, so the subscribe paths can
     * persist a freshly fetched id even if connect was never called. It stores under the same key
     * startConnect reads, and skips saving when there is no account or its ssoid is empty.
     */
    private void saveClientIdToSP() {
        IotAccountManager.getInstance().getLoginStatus(new IAccountLoginStatusListener() {
            @Override
            public void onLoginStatus(AccountEntity accountEntity) {
                IotLogUtil.d("IotAccountManager_" + TAG, "onLoginStatus");
                if (accountEntity == null) {
                    IotLogUtil.w("IotAccountManager_" + TAG, "accountEntity ==null");
                    return;
                }
                IotLogUtil.v("IotAccountManager_" + TAG, "islogin=" + accountEntity.isLogin());
                String ssoid = accountEntity.getSsoid();
                if (TextUtils.isEmpty(ssoid)) {
                    IotLogUtil.w(TAG, "ssoId\u4e3a\u7a7a\uff0c\u521d\u59cb\u5316\u5931\u8d252");
                    return;
                }
                BigSPUtil.keepShared("client_id_" + DigestUtil.md5Hex(ssoid), mClientId);
            }
        });
    }

    private void startConnect(String ssoId) {
        // Check and set happen under one lock, so only one of two concurrent callers gets past
        // this point; the other returns at once.
        synchronized (this) {
            if (this.mIniting.get()) {
                IotLogUtil.d(TAG, "mIniting = ture return");
                return;
            }
            this.mIniting.getAndSet(true);
        }
        // The flag must be reset on this early return, or every later connect would be refused.
        if (TextUtils.isEmpty(ssoId)) {
            this.mIniting.getAndSet(false);
            IotLogUtil.d(TAG, "ssoId\u4e3a\u7a7a\uff0c\u521d\u59cb\u5316\u5931\u8d251");
            return;
        }
        mSsoId = ssoId;
        final String key = "client_id_" + DigestUtil.md5Hex(ssoId);
        IotLogUtil.d(TAG, "clientId key=" + key);
        // A cached id skips the register request; the key differs per account, so switching
        // accounts loads a different cached id.
        mClientId = BigSPUtil.queryValue(key);
        IotLogUtil.d(TAG, "clientId =" + mClientId);
        if (StringUtils.isEmpty(mClientId)) {
            getClientID(new HtNetCallback<GetClientIdNetResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(GetClientIdNetResponse response) {
                    // The fetched id is persisted before connecting, so the next connect for this
                    // account can use the cache.
                    mClientId = response.data.clientId;
                    BigSPUtil.keepShared(key, mClientId);
                    initClientAndConnect();
                }

                @Override
                public void onError(int code, String errMessage) {
                    IotLogUtil.d(TAG, "\u83b7\u53d6clientId\u5931\u8d25\uff1a" + errMessage);
                    // Only the flag is reset; no retry happens here, and a new connect or
                    // reConnect is needed.
                    mIniting.getAndSet(false);
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            initClientAndConnect();
        }
    }

    /**
     * Sends the device list with the current client id. It times the round trip to estimate the
     * offset between server and local clocks.
     */
    private void startSubscribeDeviceTopic(List<SubscribeDevicesRequest.DeviceSubscribeBean> deviceBos, final SubResultCallback listener) {
        SubscribeDevicesRequest request = new SubscribeDevicesRequest();
        request.setClientId(mClientId);
        request.setDeviceSubBos(deviceBos);
        final long queryTs = System.currentTimeMillis();
        HtNetManager.getInstance().queryPostWithToken("long-conn/subscribe/device", request, new HtNetCallback<EmptyResultNetResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(EmptyResultNetResponse response) {
                long currTS = System.currentTimeMillis();
                long queryTotlaTs = currTS - queryTs;
                long serviceTs = response.getTs();
                // Assumes the server stamped its time halfway through the round trip. For example,
                // with a request at 1000 and a reply at 1200 (round trip 200) and a server time of
                // 1150, the estimated server now is 1150 + 100 = 1250, so the offset is 1250 -
                // 1200 = 50.
                long deltaTs = queryTotlaTs / 2 + serviceTs - currTS;
                IotLogUtil.d(TAG, "queryTotlaTs =" + queryTotlaTs + "  serviceTs=" + serviceTs + "  CurrTs=" + currTS + "  deltaTS=" + deltaTs);
                // Stored before the listener runs, so code reacting to onSuccess already sees the
                // new offset.
                AppUtil.setDeltaServiceTs(deltaTs);
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String errMessage) {
                IotLogUtil.d(TAG, "\u670d\u52a1\u5668\u8ba2\u9605\u5931\u8d25\uff1a" + errMessage);
                listener.onFailed(code, errMessage);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public synchronized void close() {
        this.mIsConnected = false;
        if (this.mTapClient != null) {
            this.mTapClient.releaseClient();
            this.mTapClient = null;
        }
        if (this.mConnection != null) {
            this.mConnection.close();
            this.mConnection = null;
        }
        IotLogUtil.d(TAG, "close connect");
    }

    @Override
    public void connect(String ssoId) {
        startConnect(ssoId);
    }

    @Override
    public boolean isConnected() {
        return this.mIsConnected;
    }

    @Override
    public void reConnect() {
        IotLogUtil.d(TAG, "\u89e6\u53d1\u91cd\u8fde");
        if (this.mConnection != null) {
            reConnectInternal();
        } else {
            startConnect(this.mSsoId);
        }
    }

    @Override
    public void setOnConnectListener(OnConnectListener onConnectListener) {
        this.mOnConnectListener = onConnectListener;
    }

    @Override
    public void subscribeDeviceBind(final SubResultCallback listener) {
        SubscribeTopicsRequest request = new SubscribeTopicsRequest();
        request.setClientId(mClientId);
        ArrayList<String> topics = new ArrayList<>();
        topics.add("lc_device_num_change");
        topics.add("lc_through_msg");
        request.setTopics(topics);
        HtNetManager.getInstance().queryPostWithToken("long-conn/subscribe", request, new HtNetCallback<EmptyResultNetResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(EmptyResultNetResponse response) {
                IotLogUtil.d(TAG, "\u8bbe\u5907\u7ed1\u5b9a\u8ba2\u9605\u6210\u529f\uff1a" + response.toString());
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String errMessage) {
                IotLogUtil.d(TAG, "\u8ba2\u9605\u8bbe\u5907\u7ed1\u5b9a\uff0c\u66f4\u540d\u5931\u8d25\uff1a" + errMessage);
                listener.onFailed(code, errMessage);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void subscribeDeviceTopics(final List<SubscribeDevicesRequest.DeviceSubscribeBean> deviceBos, final SubResultCallback listener) {
        if (StringUtils.isEmpty(mClientId)) {
            getClientID(new HtNetCallback<GetClientIdNetResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(GetClientIdNetResponse response) {
                    mClientId = response.data.clientId;

                    saveClientIdToSP();
                    startSubscribeDeviceTopic(deviceBos, listener);
                }

                @Override
                public void onError(int code, String errMessage) {
                    IotLogUtil.d(TAG, "\u83b7\u53d6clientId\u5931\u8d25\uff1a" + errMessage);
                    listener.onFailed(code, errMessage);
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            startSubscribeDeviceTopic(deviceBos, listener);
        }
    }

    @Override
    public void unSubscribeAllTopics(SubResultCallback listener) {
        unSubscribeDevice(null, listener);
    }

    /**
     * Mirrors subscribeDeviceTopics, but lister may be null here, and every path that reports a
     * result checks for that.
     */
    public void unSubscribeDevice(final List<SubscribeDevicesRequest.DeviceSubscribeBean> deviceBos, final SubResultCallback lister) {
        if (StringUtils.isEmpty(mClientId)) {
            getClientID(new HtNetCallback<GetClientIdNetResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(GetClientIdNetResponse response) {
                    mClientId = response.data.clientId;
                    saveClientIdToSP();
                    unSubscribeDeviceTopic(deviceBos, lister);
                }

                @Override
                public void onError(int code, String errMessage) {
                    IotLogUtil.d(TAG, "\u83b7\u53d6clientId\u5931\u8d25\uff1a" + errMessage);

                    if (lister != null) {
                        lister.onFailed(code, errMessage);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            unSubscribeDeviceTopic(deviceBos, lister);
        }
    }

    @Override
    public void unSubscribeDeviceInfo(final SubResultCallback listener) {
        SubscribeTopicsRequest request = new SubscribeTopicsRequest();
        request.setClientId(mClientId);
        ArrayList<String> topics = new ArrayList<>();
        topics.add("lc_device_num_change");
        topics.add("lc_through_msg");
        request.setTopics(topics);
        HtNetManager.getInstance().queryPostWithToken("long-conn/unsubscribe", request, new HtNetCallback<EmptyResultNetResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(EmptyResultNetResponse response) {
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String errMessage) {
                IotLogUtil.d(TAG, "\u8bbe\u5907\u7ed1\u5b9a\u53d6\u6d88\u8ba2\u9605\u5931\u8d25\uff1a" + errMessage);
                listener.onFailed(code, errMessage);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void unSubscribeDeviceTopic(List<SubscribeDevicesRequest.DeviceSubscribeBean> deviceBos, final SubResultCallback listener) {
        SubscribeDevicesRequest request = new SubscribeDevicesRequest();
        request.setClientId(mClientId);
        if (deviceBos != null) {
            request.setDeviceSubBos(deviceBos);
        }
        HtNetManager.getInstance().queryPostWithToken("long-conn/unsubscribe/device", request, new HtNetCallback<EmptyResultNetResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(EmptyResultNetResponse response) {
                if (listener != null) {
                    listener.onSuccess();
                }
                IotLogUtil.d(TAG, "\u670d\u52a1\u5668\u89e3\u8ba2\u9605\u6210\u529f");
            }

            @Override
            public void onError(int code, String errMessage) {
                if (listener != null) {
                    listener.onFailed(code, errMessage);
                }
                IotLogUtil.d(TAG, "\u670d\u52a1\u5668\u89e3\u8ba2\u9605\u5931\u8d25\uff1a" + errMessage);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
