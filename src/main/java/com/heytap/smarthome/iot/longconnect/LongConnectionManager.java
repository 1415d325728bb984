/*
 * Singleton that owns the long-connection channel and the reconnect helper, and is the channel's
 * listener. Connection results come back here: failures and disconnects ask the helper to schedule
 * a retry, a successful connect cancels any pending countdown, and connect state and incoming
 * pushes go on to SubscribeManager. Connecting and reconnecting first fetch the account through a
 * callback, and subscription calls pass straight to the channel.
 */
package com.heytap.smarthome.iot.longconnect;

import com.google.gson.Gson;
import com.heytap.smarthome.iot.account.AccountEntity;
import com.heytap.smarthome.iot.account.IAccountLoginStatusListener;
import com.heytap.smarthome.iot.account.IotAccountManager;
import com.heytap.smarthome.iot.api.comm.bean.SubscribeDevicesRequest;
import com.heytap.smarthome.iot.longconnect.connect.ConnectChannel;
import com.heytap.smarthome.iot.longconnect.connect.OnConnectListener;
import com.heytap.smarthome.iot.longconnect.connect.PushMessage;
import com.heytap.smarthome.iot.longconnect.connect.SubResultCallback;
import com.heytap.smarthome.iot.longconnect.connect.TapConnectChannel;
import com.heytap.smarthome.iot.longconnect.subscribe.SubscribeManager;
import com.heytap.smarthome.iot.net.HtNetManager;
import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.JsonUtil;
import com.heytap.smarthome.iot.util.StringUtils;

import java.util.List;

public class LongConnectionManager implements IConnection, OnConnectListener {

  public static final String TAG = "LongConnectionManager";
  private ConnectionPeeler mConnectionPeeler;
  private ConnectChannel mConnectChannel;
  private static LongConnectionManager INSTANCE;

  /**
   * Builds the instance lazily with a double-checked lock. After closeAndRelease clears INSTANCE,
   * the next call builds a new manager with a fresh channel and helper.
   */
  public static LongConnectionManager getInstance() {
    if (INSTANCE == null) {
      synchronized (HtNetManager.class) {
        if (INSTANCE == null) {
          INSTANCE = new LongConnectionManager();
        }
      }
    }
    return INSTANCE;
  }

  /**
   * Lets callers check for a live instance without creating one, as getInstance would.
   */
  public static boolean isInstanceNonull() {
    return INSTANCE != null;
  }

  private Gson mGson;

  private LongConnectionManager() {
    mConnectionPeeler = new ConnectionPeelerImpl();

    mConnectChannel = new TapConnectChannel();
    // Registering this manager routes the channel's connect, disconnect, failure and message
    // callbacks to the methods below.
    mConnectChannel.setOnConnectListener(this);

    mGson = JsonUtil.buildGson();
  }

  @Override public void closeAndRelease() {
    if (mConnectionPeeler != null) {
      // Stopping the helper turns off its retries for good, so a disconnect raised while the
      // channel closes schedules no reconnect.
      mConnectionPeeler.stop();
    }
    if (mConnectChannel != null) {
      mConnectChannel.close();
    }

    INSTANCE = null;
  }

  @Override public void connect() {
    // The account arrives through a callback, and nothing connects when it is null. Unlike
    // reConnect, this path does not require isLogin to be true.
    IotAccountManager.getInstance().getLoginStatus(new IAccountLoginStatusListener() {
      @Override public void onLoginStatus(AccountEntity accountEntity) {
        IotLogUtil.d("IotAccountManager_" + LongConnectionManager.TAG, "onLoginStatus");

        if (accountEntity == null) {
          IotLogUtil.w("IotAccountManager_" + LongConnectionManager.TAG, "accountEntity ==null");
          return;
        }

        IotLogUtil.v("IotAccountManager_" + LongConnectionManager.TAG,
            "islogin=" + accountEntity.isLogin());

        IotLogUtil.v(TAG, "开始建立长连接 获取账户信息成功  ssoid=" + accountEntity.getSsoid());

        mConnectChannel.connect(accountEntity.getSsoid());
      }
    });
  }

  @Override public boolean isConnect() {
    if (mConnectChannel == null) {
      return false;
    }
    return mConnectChannel.isConnected();
  }

  /**
   * Every failed attempt goes through the helper, which either reconnects at once or starts its
   * 30-second wait.
   */
  @Override public void onConnectFailed(ConnectChannel client, int stateCode, String reasonMsg) {
    mConnectionPeeler.start();
  }

  @Override public void onConnected(ConnectChannel client) {
    SubscribeManager.getInstance().postConnectChanged(true);

    // Cancels any countdown left over from earlier failures; the helper's pacing flag is left as
    // it is.
    mConnectionPeeler.stopTimer();
  }

  @Override public void onDisconnected(ConnectChannel client, Throwable cause) {
    SubscribeManager.getInstance().postConnectChanged(false);

    mConnectionPeeler.start();
  }

  @Override public void onMessageReceived(String message) {
    IotLogUtil.d(LongConnectionManager.TAG, "onMessageReceived content=" + message);
    // Each push is parsed from JSON into PushMessage, but the raw text is still passed on so
    // subscribers can read their own fields.
    PushMessage mqttPushBean = mGson.fromJson(message, PushMessage.class);

    String deviceId;
    deviceId = mqttPushBean.deviceId;
    // A message with no top-level deviceId falls back to the one nested in msg. For example, a
    // push that carries deviceId only inside msg is still routed to that device.
    if (StringUtils.isEmpty(deviceId)) {
      deviceId = mqttPushBean.msg.deviceId;
    }

    SubscribeManager.getInstance().post(mqttPushBean.topic, deviceId, mqttPushBean.ts, message);
  }

  @Override public void reConnect() {
    IotAccountManager.getInstance().getLoginStatus(new IAccountLoginStatusListener() {
      @Override public void onLoginStatus(AccountEntity accountEntity) {
        IotLogUtil.d("IotAccountManager_" + LongConnectionManager.TAG,
            "onLoginStatus");
        if (accountEntity == null) {
          IotLogUtil.w("IotAccountManager_" + LongConnectionManager.TAG,
              "accountEntity ==null");
          return;
        }

        IotLogUtil.v("IotAccountManager_" + LongConnectionManager.TAG,
            "islogin=" + accountEntity.isLogin());

        // An attempt without a channel or a logged-in account ends here silently, so no failure
        // callback follows from this path to schedule another try.
        if (mConnectChannel == null) {
          return;
        }

        if (accountEntity.isLogin()) {
          mConnectChannel.reConnect();
        }
      }
    });
  }

  @Override public void subscribeDeviceInfo(SubResultCallback mResultCallback) {
    // A device info subscription maps to the channel's device-bind subscription.
    mConnectChannel.subscribeDeviceBind(mResultCallback);
  }

  @Override public void subscribeDeviceTopics(
      List<SubscribeDevicesRequest.DeviceSubscribeBean> topic,
      SubResultCallback mResultCallback) {
    mConnectChannel.subscribeDeviceTopics(topic, mResultCallback);
  }

  /**
   * The remaining subscribe and unsubscribe calls pass their arguments and callback to the channel
   * unchanged.
   */
  @Override public void unSubscribeAllTopic(SubResultCallback mResultCallback) {
    mConnectChannel.unSubscribeAllTopics(mResultCallback);
  }

  @Override public void unSubscribeDeviceInfo(SubResultCallback mResultCallback) {
    mConnectChannel.unSubscribeDeviceInfo(mResultCallback);
  }

  @Override public void unSubscribeDeviceTopics(
      List<SubscribeDevicesRequest.DeviceSubscribeBean> topic, SubResultCallback mResultCallback) {
    mConnectChannel.unSubscribeDeviceTopic(topic, mResultCallback);
  }
}
