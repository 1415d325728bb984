/*
 * Keeps one process-wide cache of the user's devices and their live property states. It turns each
 * state into card texts and quick-control shortcut descriptors, and hands every change to
 * registered status listeners. getDeviceList fills mDeviceList first, because getDeviceStatus
 * builds its requests from it; the status response, plus product property metadata fetched into
 * mCacheDevicePropertyModuleMap, is then merged into mDeviceStatusBeanCacheList. Long-connection
 * pushes, control clicks, power toggles, network changes and error codes all edit that same cache.
 * Each edit then reruns genenDeviceStatusTextAndPower before genenDeviceInfoShortcut, since the
 * second reads the power flag the first sets, and only then notifies listeners. Many mutating
 * entry points synchronize on the singleton, and delayed work runs on main-looper handlers.
 */
package com.heytap.smarthome.iot.api.mydevice;

import app.core.HostUrls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.heytap.smarthome.api_iot.R;
import com.heytap.smarthome.iot.api.comm.DeviceConstant;
import com.heytap.smarthome.iot.api.comm.bean.ControlDeviceNetResponse;
import com.heytap.smarthome.iot.api.comm.bean.SubscribeDevicesRequest;
import com.heytap.smarthome.iot.api.mydevice.bean.ComponentExtra;
import com.heytap.smarthome.iot.api.mydevice.bean.ComponentExtraStrBean;
import com.heytap.smarthome.iot.api.mydevice.bean.DeviceInfoShortcut;
import com.heytap.smarthome.iot.api.mydevice.bean.DeviceListNetResponseBean;
import com.heytap.smarthome.iot.api.mydevice.bean.EnumDatas;
import com.heytap.smarthome.iot.api.mydevice.bean.GetDevicePropertyNetResponse;
import com.heytap.smarthome.iot.api.mydevice.bean.MyDeviceListBean;
import com.heytap.smarthome.iot.api.mydevice.bean.StepData;
import com.heytap.smarthome.iot.api.mydevice.bean.request.DeviceControlRequest;
import com.heytap.smarthome.iot.api.mydevice.bean.request.DevicesPropertyRequest;
import com.heytap.smarthome.iot.api.mydevice.inter.DeviceInfoChangedLisener;
import com.heytap.smarthome.iot.api.mydevice.inter.DeviceStatusChangeListener;
import com.heytap.smarthome.iot.api.mydevice.inter.GetDeviceListListener;
import com.heytap.smarthome.iot.api.mydevice.inter.GetDevicePropertyListener;
import com.heytap.smarthome.iot.api.mydevice.inter.GetDeviceStatusListener;
import com.heytap.smarthome.iot.api.platform.IoTDeviceManagerNew;
import com.heytap.smarthome.iot.api.platform.IoTDeviceManagerNew.IidCodeBean;
import com.heytap.smarthome.iot.api.platform.bean.DeviceEventBeanNew;
import com.heytap.smarthome.iot.api.platform.bean.NetResponseDevicesStatusNew;
import com.heytap.smarthome.iot.api.platform.bean.NetResponseDevicesStatusNew.DeviceStatusBeanNew;
import com.heytap.smarthome.iot.api.platform.bean.PropertiesBean;
import com.heytap.smarthome.iot.api.platform.bean.ServicesBeanNew;
import com.heytap.smarthome.iot.api.platform.bean.request.DeviceStatusRequest;
import com.heytap.smarthome.iot.api.platform.bean.request.DeviceStatusRequestNew;
import com.heytap.smarthome.iot.longconnect.LongConnectStatusListener;
import com.heytap.smarthome.iot.longconnect.LongConnectionManager;
import com.heytap.smarthome.iot.longconnect.bean.iot.DeviceBindMessage;
import com.heytap.smarthome.iot.longconnect.bean.iot.DeviceStatusMessage;
import com.heytap.smarthome.iot.longconnect.bean.iot.ServiceListBean;
import com.heytap.smarthome.iot.longconnect.bean.iot.ThroughMessage;
import com.heytap.smarthome.iot.longconnect.bean.iot.ThroughMessage.RoomRenameBean;
import com.heytap.smarthome.iot.longconnect.connect.SubResultCallback;
import com.heytap.smarthome.iot.longconnect.subscribe.SubscribeListener;
import com.heytap.smarthome.iot.longconnect.subscribe.SubscribeManager;
import com.heytap.smarthome.iot.net.HtNetCallback;
import com.heytap.smarthome.iot.net.HtNetManager;
import com.heytap.smarthome.iot.util.AppUtil;
import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.JsonUtil;
import com.heytap.smarthome.iot.util.NetworkUtil;
import com.heytap.smarthome.iot.util.StringUtils;
import com.heytap.smarthome.iot.util.UiUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Singleton reached through getInstance; dissconnectAndRelease clears the static reference, so the
 * next getInstance builds a fresh instance whose constructor registers a new network listener.
 */
public class IoTDeviceManager implements IoTDeviceManagerApi{

    /**
     * Inner, non-static handler so it can call refreshView on the owning manager. onUnAvailable
     * posts message 0 with a 3000 ms delay and onAvailable removes it, so a network drop shorter
     * than that delay never reaches the cards.
     */
    public class DelayNotifyNetworkLostHandler extends Handler {

        public DelayNotifyNetworkLostHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is acted on. refreshView(true, 2) sets state -1 on every cached
            // device, which selects the no-network texts; tag 2 only appears in the log.
            if(msg.what == 0){
                refreshView(true,2);
            }
        }
    }

    /**
     * Sends one property change: the request carries a single iid entry holding code and value
     * under the given siid. Any success clears mIsInvalidTimestamp, so long-connection pushes are
     * processed again. Error codes 604 and -6 mark just this device offline in the cache, and 412
     * puts every cached device into the invalid-timestamp display. Nothing is retried and the
     * caller is not told the outcome.
     */
    private void controlDevice(final String did,final String code, final int siid, final int iid, final Object value){
        final DeviceControlRequest deviceControlRequest = new DeviceControlRequest();
        deviceControlRequest.setDid(did);
        deviceControlRequest.setSiid(siid);
        deviceControlRequest.setTransactionId(1234);
        final List<DeviceControlRequest.RequestIidListBean> requestIidListBeanList = new ArrayList<>();
        final DeviceControlRequest.RequestIidListBean requestIidListBean = new DeviceControlRequest.RequestIidListBean();
        requestIidListBean.setIid(iid);
        requestIidListBean.setValue(value);
        requestIidListBean.setCode(code);
        requestIidListBeanList.add(requestIidListBean);
        deviceControlRequest.setIidList(requestIidListBeanList);
        HtNetManager.getInstance().<ControlDeviceNetResponse>queryPostWithToken("access/device/control", deviceControlRequest, new HtNetCallback<ControlDeviceNetResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ControlDeviceNetResponse response) {
                mIsInvalidTimestamp = false;
                IotLogUtil.d(TAG, "requestConDevice onSuccess");
            }

            @Override
            public void onError(int code, String message) {
                IotLogUtil.d(TAG, "requestConDevice onError code=" + code + " message=" + message);
                // Only these codes change local state; any other error is just logged and the
                // cache keeps the value written optimistically by refreshClickTs.
                if (code == 604 || code == -6) {
                    changeStatusDeviceOffline(did);
                }else if(code == 412){
                    // The refresh runs before the flag is set: with code 412, refreshView passes
                    // the code to genenDeviceStatusTextAndPower, which picks the invalid-timestamp
                    // texts and forces online false for every device. After the flag is set, the
                    // subscribe listener drops all pushes until a later list, status or control
                    // request succeeds.
                    refreshView(true,code,6);
                    mIsInvalidTimestamp = true;
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //非power属性延迟300ms发送，连续操作只发送最后一次
    @Override
    public synchronized void requestConDevice(final String did, final String code, final int ssid, final int iid, final Object value){
        // Debounces control requests. The map and the main-looper handler are created lazily on
        // the first call; the method is synchronized, so two first calls cannot each create their
        // own map.
        if(mDeviceQueryRunnableMap == null){
            mDeviceQueryRunnableMap = new ConcurrentHashMap<>();
        }
        if(mDelayDeviceControlHandler == null){
            mDelayDeviceControlHandler = new Handler(Looper.getMainLooper());
        }
        // Power changes go out at once. Every other code waits 300 ms, and a newer call for the
        // same key replaces the pending one.
        if(!"power".equals(code)){
            // The key joins the parts with no separator. For example, did "d1", code "brightness",
            // ssid 512 and iid 2 give "d1brightness5122".
            final String key = did + code + ssid + iid;
            Runnable runnable = mDeviceQueryRunnableMap.get(key);
            // Cancelling the earlier runnable means only the last value inside the window is sent.
            // For example, slider values 30, 40 and 50 posted 100 ms apart produce a single
            // request with 50, about 300 ms after the 50 was posted.
            if(runnable != null){
                IotLogUtil.d(TAG, "removeCallbacks  mDeviceQueryRunnableMap.size=" + mDeviceQueryRunnableMap.size());
                mDelayDeviceControlHandler.removeCallbacks(runnable);
                mDeviceQueryRunnableMap.remove(key);
            }
            // The runnable captures the arguments of this call only. It stays in the map after it
            // runs; a later call for the same key then calls removeCallbacks on it, which has no
            // effect.
            Runnable newRunnable = new Runnable() {
                @Override
                public void run() {
                    IotLogUtil.d(TAG, "newRunnable key=" + key);
                    controlDevice(did, code, ssid, iid, value);
                }
            };
            // Posting on the main-looper handler means the delayed controlDevice call starts on
            // the main thread.
            mDelayDeviceControlHandler.postDelayed(newRunnable, 300L);
            mDeviceQueryRunnableMap.put(key, newRunnable);
        } else {
            controlDevice(did, code, ssid, iid, value);
        }
    }


    /**
     * Grace period in ms after a local click during which receivDeviceStatus does not let a push
     * overwrite that property.
     */
    private static int CHECK_DEVICE_STATU_DELAY = 5000;
    /**
     * Fallback delay in ms after which GetDeviceStatusCompletedHandler reports completion if the
     * status request's onComplete has not removed the message.
     */
    private static int GET_DEVICE_STATUS_COMPLETED_TIMEOUT = 10000;
    /**
     * Delay in ms between a reported network loss and the no-network refresh; an onAvailable
     * inside this window cancels it.
     */
    private static int NETWORK_LOST_DELAY_NOTIFY = 3000;
    private static final String TAG = "IoTDeviceManagerTAG";
    private static IoTDeviceManagerApi mInstance;
    /**
     * Status cache, one bean per device id. Beans are reused across refreshes, so listeners keep
     * receiving the same object instances. It stays null until the first status merge or status
     * success, is emptied when a push reports a device online, and is nulled by
     * dissconnectAndRelease.
     */
    private CopyOnWriteArrayList<NetResponseDevicesStatusNew.DeviceStatusBeanNew> mDeviceStatusBeanCacheList;
    /**
     * Debounce map from the concatenated device/code/siid/iid key to the pending control runnable;
     * see requestConDevice.
     */
    private ConcurrentHashMap<String,Runnable> mDeviceQueryRunnableMap;
    private Handler mDelayDeviceControlHandler;
    /**
     * Main-looper handler for the delayed second half of a power toggle; runnables are posted with
     * the device's status bean as token so they can be cancelled per device.
     */
    private Handler mNotifyPowerchangeHandler;
    private Runnable mNotifyPowerchangeRunnable;
    /**
     * Device list from the card-list endpoint. It is rebuilt in place by callbackMyDeviceList and
     * read for category, product and room lookups, and status requests only cover devices it
     * contains.
     */
    private CopyOnWriteArrayList<MyDeviceListBean> mDeviceList;
    private CopyOnWriteArrayList<DeviceInfoChangedLisener> mDeviceInfoChangeListenerArray;
    private CopyOnWriteArrayList<DeviceStatusChangeListener> mDeviceStatusChangeListenerArray;
    /**
     * Product id to property metadata (mode dictionaries, min/max/unit). It holds only lightMode,
     * brightness, acMode and targetTemperature modules, and is written only after a metadata
     * request succeeds.
     */
    private ConcurrentHashMap<String, List<GetDevicePropertyNetResponse.PropertyModuleBean>> mCacheDevicePropertyModuleMap;
    /**
     * Device id to "HH:mm content" event text. It is cleared and rebuilt on every successful
     * status response and read for powered cameras.
     */
    private ConcurrentHashMap<String, String> mDeviceEventMap;
    private Handler mDelayNotifyNetworkLostHandler;
    private GetDeviceStatusCompletedHandler mGetDeviceStatusCompletedHandler;

    //时间戳校验失败(412)时为true，此时忽略长连接消息
    private boolean mIsInvalidTimestamp = false;

    /**
     * Main-looper handler that delivers getDevicesStatusCompleted. getDeviceStatusNew stores the
     * listener and sends message 0 with a 10 s delay; the request's onComplete removes that
     * message and calls the listener itself, so normally only one completion arrives. The handler
     * keeps a single listener and uses a single message type, so a newer request replaces the
     * stored listener and any onComplete removes whichever timeout is pending.
     */
    public class GetDeviceStatusCompletedHandler extends Handler {

        private GetDeviceStatusListener mGetDeviceStatusListener;

        public GetDeviceStatusCompletedHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IotLogUtil.d(TAG, "getDeviceStatus onComplete handleMessage");
            if(mGetDeviceStatusListener != null){
                mGetDeviceStatusListener.getDevicesStatusCompleted();
            }
        }

        public void setGetDeviceStatusListener(GetDeviceStatusListener getDeviceStatusListener) {
            mGetDeviceStatusListener = getDeviceStatusListener;
        }
    }


    /**
     * One listener serves all three long-connection topics; subscribeDeviceStatus and
     * subscribeDeviceInfoChanger register it. While mIsInvalidTimestamp is true every message is
     * dropped before parsing.
     */
    private SubscribeListener mSubscriberListener = new SubscribeListener() {
        @Override
        public void onEvent(String topic, final String deviceId, final long ts, String throughData) {
            IotLogUtil.d(TAG, "topic =" + topic + "  deviceId=" + deviceId + "  data=" + throughData + "  ts=" + ts+"  mIsInvalidTimestamp:"+mIsInvalidTimestamp);
            if (mIsInvalidTimestamp) {
                return;
            }
            switch (topic) {
                case "lc_device_status": {
                    final DeviceStatusMessage deviceStatusMessage = JsonUtil.buildGson().fromJson(throughData, DeviceStatusMessage.class);
                    // A push is applied only if it parses and carries at least one service; an
                    // empty service list does nothing.
                    if (deviceStatusMessage != null && deviceStatusMessage.getMsg() != null && deviceStatusMessage.getMsg().getServiceList() != null && deviceStatusMessage.getMsg().getServiceList().size() != 0) {
                        final List<ServiceListBean> serviceListBeanList = deviceStatusMessage.getMsg().getServiceList();
                        for (ServiceListBean serviceListBean : serviceListBeanList) {
                            List<PropertiesBean> properties = serviceListBean.getProperties();
                            // A pushed online=true empties the whole status cache.
                            // checkDeviceListStatus then finds the cache empty and fetches
                            // statuses again, and calls mDeviceList's request chain first if the
                            // list is empty too, so a device coming back online gets fresh state
                            // for every device before the push itself is merged.
                            for (PropertiesBean property : properties) {
                                if ("online".equals(property.getCode()) && StringUtils.getBoolean(property.getValue())) {
                                    if (mDeviceStatusBeanCacheList != null) {
                                        mDeviceStatusBeanCacheList.clear();
                                    }
                                }
                            }
                        }
                        // When both caches already hold entries, success is called synchronously
                        // and the push is merged at once; otherwise it is merged only after the
                        // fetch succeeds, and dropped if the fetch fails.
                        checkDeviceListStatus(new CheckDeviceStatusListener() {

                            @Override
                            public void checkDeviceStatusSuccess() {
                                receivDeviceStatus(deviceId, ts, serviceListBeanList);
                            }

                            @Override
                            public void checkDeviceStatusFailed() {
                                IotLogUtil.d(TAG, "checkDeviceStatusFailed");
                            }
                        });
                    }
                    break;
                }
                // Bind/unbind and rename messages go to device-info listeners, not status
                // listeners; see receivDeviceNumChange and receivRenameMsg.
                case "lc_device_num_change":
                    receivDeviceNumChange(throughData);
                    break;
                case "lc_through_msg":
                    receivRenameMsg(throughData);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The constructor initializes network monitoring and subscribes once per instance; a loss
     * notice is delayed and an availability notice cancels it.
     */
    private IoTDeviceManager() {
        NetworkUtil.init();
        NetworkUtil.addNetWorkStateChangedListener(new NetworkUtil.OnNetWorkStateChanged() {
            @Override
            public void onAvailable() {
                IotLogUtil.d(TAG,"network onAvailable");
                // Both callbacks create the handler lazily because either one may arrive first.
                if (mDelayNotifyNetworkLostHandler == null) {
                    mDelayNotifyNetworkLostHandler = new DelayNotifyNetworkLostHandler(Looper.getMainLooper());
                }
                // Cancelling the pending loss notice first means a short outage shows nothing.
                // refreshView(false, 1) then sets state 0 on every cached device and recomputes
                // texts and shortcuts with the error flag off.
                mDelayNotifyNetworkLostHandler.removeMessages(0);
                refreshView(false,1);
            }

            @Override
            public void onUnAvailable() {
                IotLogUtil.d(TAG,"network onUnAvailable");
                if (mDelayNotifyNetworkLostHandler == null) {
                    mDelayNotifyNetworkLostHandler = new DelayNotifyNetworkLostHandler(Looper.getMainLooper());
                }
                // Removing before re-sending restarts the 3000 ms window on every repeated loss
                // report.
                mDelayNotifyNetworkLostHandler.removeMessages(0);
                mDelayNotifyNetworkLostHandler.sendEmptyMessageDelayed(0, NETWORK_LOST_DELAY_NOTIFY);
            }
        });
    }

    /**
     * The JSON is built only when logging is on, so the whole list is not serialized otherwise.
     */
    private void printLogGetDeviceStatus(CopyOnWriteArrayList<NetResponseDevicesStatusNew.DeviceStatusBeanNew> deviceStatusBeanList){
        if(IotLogUtil.isShowLog()) IotLogUtil.d(TAG,"getDeviceStatus ="+ JsonUtil.buildGson().toJson(deviceStatusBeanList));
    }

    /**
     * Merges a status response into the cache, matching beans by device id. A cached bean is
     * reused, so references held by listeners see the update, and unknown ids get a new bean
     * appended. The listener receives a new list holding only this response's beans in response
     * order; cached devices missing from the response stay in the cache untouched. A null or empty
     * response calls getDevicesStatusfailed(-1, ...) and changes nothing.
     */
    private synchronized void callbackDeviceStatusForMyDevices(List<DeviceStatusBeanNew> devices, GetDeviceStatusListener devicesStatusListener){
        final CopyOnWriteArrayList<NetResponseDevicesStatusNew.DeviceStatusBeanNew> deviceStatusBeanCacheList = new CopyOnWriteArrayList<>();
        if (mDeviceStatusBeanCacheList == null){
            mDeviceStatusBeanCacheList = new CopyOnWriteArrayList<>();
        }
        if(devices != null && !devices.isEmpty()) {
            for(DeviceStatusBeanNew status : devices){
                DeviceStatusBeanNew deviceStatusBeanCache = null;
                //如果有已经存在的，说明可能是刷新，复用之前的deviceStatusBeanCache
                for(DeviceStatusBeanNew item : mDeviceStatusBeanCacheList){
                    if(StringUtils.isNotEmpty(status.getDeviceId()) && status.getDeviceId().equals(item.getDeviceId())){
                        IotLogUtil.d(TAG,"genenDeviceStatusForMyDevices find did");
                        deviceStatusBeanCache = item;
                    }
                }
                // A new bean is added to the cache before its fields are filled; the cache is a
                // CopyOnWriteArrayList, so readers iterating a snapshot never see a half-added
                // entry.
                if(deviceStatusBeanCache == null){
                    IotLogUtil.d(TAG,"genenDeviceStatusForMyDevices new  DeviceStatusBean");
                    deviceStatusBeanCache = new DeviceStatusBeanNew();
                    mDeviceStatusBeanCacheList.add(deviceStatusBeanCache);
                }
                // Category, product and room must be copied from mDeviceList before text
                // generation, because the camera branches, the mode lookup by product id and the
                // room suffix all read them.
                deviceStatusBeanCache.setDeviceId(status.getDeviceId());
                findCategoryCodeAndRoomName(deviceStatusBeanCache);
                deviceStatusBeanCache.setServices(status.getServices());
                deviceStatusBeanCache.setOnline(status.isOnline());
                deviceStatusBeanCache.setApproval(status.isApproval());
                // Texts run before shortcuts because genenDeviceStatusTextAndPower sets the power
                // flag that the brightness, temperature and acMode shortcut states read.
                genenDeviceStatusTextAndPower(deviceStatusBeanCache);
                genenDeviceInfoShortcut(deviceStatusBeanCache);
                deviceStatusBeanCacheList.add(deviceStatusBeanCache);
            }
            printLogGetDeviceStatus(deviceStatusBeanCacheList);
            if(devicesStatusListener != null){
                devicesStatusListener.getDevicesStatusSuccess(deviceStatusBeanCacheList);
            }else{
                IotLogUtil.d(TAG, "getDeviceStatus devicesStatusListener= null");
            }
        } else {
            // A null or empty device list from the server is reported as a failure, not as a
            // success with no devices.
            if(devicesStatusListener != null){
                devicesStatusListener.getDevicesStatusfailed(-1,"getDeviceStatus null 1");
            }
        }
    }

    /**
     * Lazy singleton with double-checked locking on the interface class. Every call writes a debug
     * log line.
     */
    public static IoTDeviceManagerApi getInstance(){
        Log.d(TAG,"getInstance");
        if(mInstance == null){
            synchronized (IoTDeviceManagerApi.class) {
                if(mInstance == null){
                    mInstance = new IoTDeviceManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Lets callers test for an instance without getInstance creating one as a side effect.
     */
    public static boolean isInstanceNonull() {
        return mInstance != null;
    }

    private Object parseValue() {
        return null;
    }

    /**
     * Fetches the first page (page 1, up to 200 entries, icon type 1) of the device card list.
     * When the network is down, cached cards are switched to the no-network texts and the method
     * returns without calling the listener. An error sets mIsInvalidTimestamp to whether the code
     * is exactly 412, so any other error clears the flag.
     */
    @Override
    public void getDeviceList(final GetDeviceListListener deviceListListener) {
        Log.d(TAG, "start getDeviceList");
        if (!NetworkUtil.isNetworkAvailable()) {
            IotLogUtil.d(TAG, "getDeviceStatus isNetworkUnAvailable");
            refreshView(true,4);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("iconType", 1);
        params.put("pageSize", 200);
        params.put("pageNo", 1);
        HtNetManager.getInstance().queryGetWithToken("access/device/manage/card/list", params, new HtNetCallback<DeviceListNetResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(DeviceListNetResponseBean deviceListNetResponse) {
                mIsInvalidTimestamp = false;
                // A response without data fails with -1 only when a listener exists. With no
                // listener, control reaches callbackMyDeviceList, whose catch absorbs the failure.
                if(deviceListListener != null && (deviceListNetResponse == null || deviceListNetResponse.data == null)){
                    deviceListListener.getDevicelistfailed(-1, "data == null");
                }else{
                    callbackMyDeviceList(deviceListNetResponse, deviceListListener);
                }
            }

            @Override
            public void onError(int code, String message) {
                if(deviceListListener != null){
                    deviceListListener.getDevicelistfailed(code, message);
                }
                // A plain assignment rather than a conditional set, so any non-412 error clears
                // the flag.
                mIsInvalidTimestamp = code == 412;
            }

            @Override
            public void onComplete() {
            }
        });
    }



    /**
     * Rebuilds mDeviceList in place: the same list object is cleared and refilled, so holders of
     * the reference see the new contents. Each entry gets a ComponentExtra that asks the content
     * provider method jumpToSHControlPage to open h5Url with an encoded source suffix. The
     * listener receives mDeviceList itself, not a copy. Any exception, including a response
     * without a list, is reported as getDevicelistfailed(-1, ...).
     */
    private synchronized void callbackMyDeviceList(DeviceListNetResponseBean netResponse, GetDeviceListListener devListListener){
        try {
            if (mDeviceList == null){
                mDeviceList = new CopyOnWriteArrayList<>();
            }
            mDeviceList.clear();
            for (DeviceListNetResponseBean.DataBean.ListBean data : netResponse.data.list) {
                // 不支持摄像头时不展示摄像头设备
                if (DeviceConstant.getCategoryCodeCamera().equals(data.categoryCode) && AppUtil.noSupportCamera()) {
                    // Camera entries are left out entirely when AppUtil reports no camera support,
                    // so status requests never ask for them.
                    continue;
                }
                MyDeviceListBean device = new MyDeviceListBean();
                device.setRoomName(data.roomName);
                device.setRoomId(data.roomId);
                device.setDeviceId(data.deviceId);
                device.setDeviceName(data.name);
                device.setIcon(data.icon);
                device.setCreateTime(data.createTime);
                device.setCategoryCode(data.categoryCode);
                device.setManufacturerCode(data.manufacturerCode);
                device.setProductId(data.productId);
                device.setDetailUri(data.h5Url);

                // Both uri and authority name the same content provider; only the method differs
                // from the control extras built in getCommpExtra.
                ComponentExtra componentExtra = new ComponentExtra();
                componentExtra.setUri("content://com.heytap.smarthome.iot.api.comm.IoTDeviceContentProvider");
                componentExtra.setAuthority("com.heytap.smarthome.iot.api.comm.IoTDeviceContentProvider");
                componentExtra.setMethod("jumpToSHControlPage");
                // URL-encoding turns "&" into "%26" and "=" into "%3D", so the extra ends with
                // "%26utm_source%3D8009". For example, an h5Url of "page" becomes
                // "page%26utm_source%3D8009". The catch leaves the suffix empty.
                String encode = "";
                try {
                    encode = URLEncoder.encode("&utm_source=8009","UTF-8");
                } catch (UnsupportedEncodingException e) {
                    IotLogUtil.e(TAG,"UnsupportedEncodingException");
                }
                componentExtra.setExtra(data.h5Url+encode);

                IotLogUtil.d(TAG,"getMyDeviceList getExtra"+componentExtra.getExtra());
                device.setComponentExtra(componentExtra);
                mDeviceList.add(device);
            }
            // Success is reported only after every entry is added, so listeners never see a partly
            // rebuilt list from this call.
            devListListener.getDevicelistSuccess(mDeviceList);
        } catch (Exception e){
            IotLogUtil.e(TAG, "callbackMyDeviceList Exception" + e.getMessage());
            if(devListListener != null){
                devListListener.getDevicelistfailed(-1, "callbackMyDeviceList exception");
            }
        }
    }

    /**
     * Same as the three-argument form with code 0, which never selects the invalid-timestamp
     * texts.
     */
    @Override
    public synchronized void refreshView(boolean error_online, int tag){
        refreshView(error_online,0,tag);
    }

    /**
     * Puts every cached device into an error or normal display state and notifies listeners once
     * per device. It does nothing unless the cache and the listener list are both non-empty. The
     * tag values (1 network back, 2 delayed loss, 3 offline status request, 4 offline list
     * request, 6 code 412) are only logged.
     */
    public synchronized void refreshView(boolean error_online, int code, int tag){
        if (mDeviceStatusBeanCacheList == null || mDeviceStatusBeanCacheList.size() == 0 || mDeviceStatusChangeListenerArray == null || mDeviceStatusChangeListenerArray.size() == 0) {
            return;
        }
        // Each bean's state is overwritten here, so an error refresh followed by a normal one
        // returns every device to state 0.
        for (DeviceStatusBeanNew deviceStatusBean : mDeviceStatusBeanCacheList) {

            //无网络等异常时状态置为-1
            deviceStatusBean.setState(error_online ? -1 : 0);
            // Only 412 uses the code-aware overload; every other code falls back to code 0 and the
            // branch order of the one-argument text path.
            if (code == 412){
                genenDeviceStatusTextAndPower(deviceStatusBean, code);
            } else {
                genenDeviceStatusTextAndPower(deviceStatusBean);
            }
            // The flag passed here, not the bean's online value, decides shortcut error states. So
            // after a refresh with error_online false, shortcuts follow the property values even
            // for a device whose online flag is false, until a one-argument call recomputes them.
            genenDeviceInfoShortcut(deviceStatusBean,error_online);

            // Listeners are notified inside the per-device loop, so with D devices and L listeners
            // there are D times L callbacks.
            for (DeviceStatusChangeListener listener : mDeviceStatusChangeListenerArray) {
                if (IotLogUtil.isShowLog())
                    IotLogUtil.d(TAG, "onStatusReceivered bean=01 tag=" + tag + " mDeviceStatusChangeListenerArray.size = " + mDeviceStatusChangeListenerArray.size() + "dataJson = " + JsonUtil.buildGson().toJson(deviceStatusBean));

                listener.onStatusReceivered(deviceStatusBean);
            }
        }
    }

    /**
     * Handles errors 604 and -6 from a control request. For the first cached bean with this id, it
     * sets the first "online" property of every service to false, regenerates texts and shortcuts,
     * and notifies listeners. It returns early when either the cache or the listener list is null.
     */
    private synchronized void changeStatusDeviceOffline(String did){
        IotLogUtil.d(TAG, "changeStatusDeviceOffline did=" + did);
        if(mDeviceStatusBeanCacheList == null || mDeviceStatusChangeListenerArray == null){
            return;
        }
        // The break below stops after the first matching bean, so duplicate ids beyond the first
        // are not updated.
        for (DeviceStatusBeanNew deviceStatusBean : mDeviceStatusBeanCacheList) {
            if(deviceStatusBean.getDeviceId().equals(did)){
                List<ServicesBeanNew> servicesList = deviceStatusBean.getServices();
                // The inner break leaves only the current service's property loop; later services
                // are still scanned.
                for(ServicesBeanNew services : servicesList){
                    List<PropertiesBean> properties = services.getProperties();
                    for(PropertiesBean prop : properties){
                        if("online".equals(prop.getCode())){
                            prop.setValue(Boolean.FALSE);
                            break;
                        }
                    }
                }
                genenDeviceStatusTextAndPower(deviceStatusBean);
                genenDeviceInfoShortcut(deviceStatusBean);

                for(DeviceStatusChangeListener listener : mDeviceStatusChangeListenerArray){
                    if (IotLogUtil.isShowLog())
                        IotLogUtil.d(TAG, "onStatusReceivered bean=05 mDeviceStatusChangeListenerArray.size =" + mDeviceStatusChangeListenerArray.size() + "  dataJson=" + JsonUtil.buildGson().toJson(deviceStatusBean));
                    listener.onStatusReceivered(deviceStatusBean);
                }
                break;
            }
        }
    }

    /**
     * Formats epoch milliseconds as 24-hour "HH:mm" in the default locale and time zone; an event
     * at 14:30 local gives "14:30". A new formatter is built per call, so no SimpleDateFormat
     * instance is shared between threads.
     */
    private String convertTimeDes(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    /**
     * Copies product id, category, room name and room id from mDeviceList onto the status bean.
     * With mDeviceList null the bean keeps whatever it had, so a device merged before the list
     * arrives has no category or room until the next merge.
     */
    private synchronized void findCategoryCodeAndRoomName(DeviceStatusBeanNew status){
        try{
            if(mDeviceList == null){
                IotLogUtil.d(TAG, "findCategoryCodeAndRoomName null");
                return;
            }
            // There is no break, so with duplicate ids in mDeviceList the last match wins. The
            // inner catch lets one bad entry, such as one with a null id, be skipped without
            // ending the scan.
            for(MyDeviceListBean bean : mDeviceList){
                try {
                    if (status.getDeviceId().equals(bean.getDeviceId())){
                        status.setProdectId(bean.getProductId());
                        status.setCategoryCode(bean.getCategoryCode());
                        status.setRoomName(bean.getRoomName());
                        status.setRoomId(bean.getRoomId());
                    }
                } catch (Exception e){

                }
            }
        } catch(Exception e){
            IotLogUtil.e(TAG,"findCategoryCodeAndRoomName exception");
        }
    }

    /**
     * Code 0 never selects the invalid-timestamp branch, so the display follows state, approval,
     * online and power.
     */
    private void genenDeviceStatusTextAndPower(DeviceStatusBeanNew deviceInfo){
        genenDeviceStatusTextAndPower(deviceInfo, 0);
    }

    /**
     * Derives the power flag and the small, medium, overall and home card texts plus the prominent
     * hint and value. Branches are checked in priority order: 412, state -1, not approved,
     * offline, powered off, powered non-camera, powered camera. Any exception is logged and leaves
     * the bean partly updated, for example with power already set but old texts.
     */
    private void genenDeviceStatusTextAndPower(DeviceStatusBeanNew deviceInfo, int code){
        try {
            String smallCardStatusText ="";
            String mediumCardStatusText ="";
            String overallStatusText ="";
            String prominentHint = "";
            String prominentValue = "";
            List<ServicesBeanNew> services = deviceInfo.getServices();

            boolean isOnline = deviceInfo.isOnline();
            boolean isApproval = deviceInfo.isApproval();
            boolean isPower = false;
            int targetTemperature = -1;
            int brightness = -1;

            int powerCount = 0;

            // Only properties whose siid and iid both parse to positive numbers count, so
            // unparseable ids are ignored rather than failing.
            for (ServicesBeanNew services1 : services) {
                List<PropertiesBean> properties = services1.getProperties();
                for (PropertiesBean property : properties) {
                    int siid = StringUtils.getInt(services1.getSiid());
                    int iid = StringUtils.getInt(property.getIid());
                    if(siid > 0 && iid > 0){
                        if ("power".equals(property.getCode())){
                            // The lowest positive siid wins for power. With power on siid 1024 and
                            // then on siid 512, the 512 value is used. In the reverse order the
                            // 1024 entry is skipped, because 1024 is not below 512.
                            if(powerCount == 0 || siid < powerCount){
                                isPower = StringUtils.getBoolean(property.getValue());
                                powerCount = siid;
                            }
                        } else if("acMode".equals(property.getCode()) || "lightMode".equals(property.getCode())){
                            // Mode text needs the product's metadata. Until the metadata request
                            // has succeeded the small text stays "", which still gets the " |
                            // room" suffix below.
                            if(mCacheDevicePropertyModuleMap == null){
                                IotLogUtil.d(TAG,"genenDeviceStatusTextAndPower mCacheDevicePropertyMap null");
                            }else {
                                List<GetDevicePropertyNetResponse.PropertyModuleBean> propertyModuleBeans = mCacheDevicePropertyModuleMap.get(deviceInfo.getProdectId());
                                if(propertyModuleBeans == null){
                                    IotLogUtil.d(TAG,"genenDeviceStatusTextAndPower propertyBeans null");
                                }else {
                                    smallCardStatusText = findPropertyText(propertyModuleBeans, property.getCode(), StringUtils.getInt(property.getValue()));
                                }
                            }
                        } else if ("brightness".equals(property.getCode())) {
                            // Brightness and target temperature take the last matching property in
                            // iteration order, with no lowest-siid rule.
                            brightness = StringUtils.getInt(property.getValue());
                        } else if ("targetTemperature".equals(property.getCode())){
                            targetTemperature = StringUtils.getInt(property.getValue());
                        }
                    }
                }
            }

            // Setting power here is what genenDeviceInfoShortcut later reads through getPower,
            // which is why every caller runs this method first.
            deviceInfo.setPower(isPower);
            IotLogUtil.d(TAG, "deviceInfo.Powerset() = " + isPower + "  deviceInfo=" + deviceInfo.hashCode() + "  code:" + code);

            deviceInfo.setOnline(isOnline);
            deviceInfo.setApproval(isApproval);
            // The 412 branch also stores online false on the bean, so a later one-argument
            // genenDeviceInfoShortcut treats the device as an error until a status merge sets
            // online again.
            if(code == 412){
                deviceInfo.setOnline(false);
                smallCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_invalid_timestamp);
                mediumCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_invalid_timestamp);
                overallStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_invalid_timestamp);

                prominentValue = "";
            }else if(deviceInfo.getState() == -1){
                smallCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_network_small);
                mediumCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_network_small);
                overallStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_network_small);

                prominentValue = "";
            } else if (!isApproval){
                smallCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_approval);
                mediumCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_approval);
                overallStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_approval);

                prominentValue = "";
            } else if(!isOnline){
                smallCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_off_line);
                mediumCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_off_line);
                overallStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_off_line);

                prominentValue = "";
            }else {
                // Powered off: cameras get the camera-sleep string as small and overall text.
                // Other devices get the on_line string as small text and the turn-off string as
                // overall text.
                if(!isPower){
                    // Category checks compare against DeviceConstant codes; a bean with a null
                    // category never matches the camera code and takes the non-camera paths.
                    if (DeviceConstant.getCategoryCodeCamera().equals(deviceInfo.getCategoryCode())){
                        smallCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_camera_sleep);
                        overallStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_camera_sleep);
                    }else{
                        smallCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_on_line);
                        overallStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_turnoff);
                    }

                    prominentValue = "";
                }else if(!DeviceConstant.getCategoryCodeCamera().equals(deviceInfo.getCategoryCode())){
                    // A positive target temperature takes priority over brightness. For example,
                    // targetTemperature 26 formats 26 into both the overall text and the prominent
                    // value, while brightness 60 with no temperature formats "60%".
                    if (targetTemperature > 0){
                        overallStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_targetTemperature_name_value_unit, "" + targetTemperature);

                        prominentHint = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_targetTemperature);
                        prominentValue = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_targetTemperature_value_unit, "" + targetTemperature);
                    }else if (brightness > 0){
                        overallStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_brightness_name_value, brightness+"%");

                        prominentHint = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_brightness);
                        prominentValue = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_brightness_value, brightness+"%");
                    }else{
                        // With neither value positive, air conditioners show a fixed 17 and every
                        // other non-camera category shows "1%". A lamp whose brightness reports 0
                        // therefore displays "1%".
                        if(DeviceConstant.getCategoryCodeAirconditioning().equals(deviceInfo.getCategoryCode())){
                            overallStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_targetTemperature_name_value_unit, "17");

                            prominentHint = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_targetTemperature);
                            prominentValue = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_targetTemperature_value_unit, "17");
                        }else{
                            overallStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_brightness_name_value, "1%");

                            prominentHint = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_brightness);
                            prominentValue = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_brightness_value, "1%");
                        }

                    }
                } else {
                    // A powered camera shows its latest event. With no event map or no entry for
                    // this device, both small and overall text become the no-event string.
                    String eventContent = mDeviceEventMap != null ? mDeviceEventMap.get(deviceInfo.getDeviceId()) : "";
                    IotLogUtil.d(TAG, "genenDeviceStatusTextAndPower eventContent:" + eventContent);
                    if (StringUtils.isEmpty(eventContent)) {
                        smallCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_no_event);
                        eventContent = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_no_event);
                    } else {
                        smallCardStatusText = eventContent;
                    }
                    overallStatusText = eventContent;

                    prominentValue = "";
                }
                // Every online, approved device, powered or not, gets the on_line string as its
                // medium text.
                mediumCardStatusText = UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_on_line);
            }

            // The prominent pair is cleared to null whenever power is off. When power is on in an
            // error branch, it is set to the empty strings those branches leave.
            if (isPower){
                deviceInfo.setProminentHint(prominentHint);
                deviceInfo.setProminentValue(prominentValue);
            } else {
                deviceInfo.setProminentHint(null);
                deviceInfo.setProminentValue(null);
            }
            IotLogUtil.d(TAG, "genenDeviceStatusTextAndPower smallCardStatusText:" + smallCardStatusText);
            deviceInfo.setOverallStatusText(overallStatusText);
            // The room suffix depends on category. A camera whose text is one of the fixed status
            // strings gets " | room", while event text gets a single space: an event "14:30
            // Motion" in room "Hall" becomes "14:30 Motion Hall". Non-camera text always gets " |
            // room", so an empty mode text becomes " | Hall". The no-approval, no-network and
            // invalid-timestamp texts are never suffixed.
            if (DeviceConstant.getCategoryCodeCamera().equals(deviceInfo.getCategoryCode())) {
                if(!UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_approval).equals(smallCardStatusText)
                        && !UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_network_small).equals(smallCardStatusText)
                        && !UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_invalid_timestamp).equals(smallCardStatusText)){
                    if(UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_on_line).equals(smallCardStatusText)
                            || UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_off_line).equals(smallCardStatusText)
                            || UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_camera_sleep).equals(smallCardStatusText)
                            || UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_no_event).equals(smallCardStatusText)){
                        smallCardStatusText = smallCardStatusText + " | " + deviceInfo.getRoomName();
                    }else{
                        smallCardStatusText = smallCardStatusText + " " + deviceInfo.getRoomName();
                    }
                }

            } else {
                // The offline string is not in this exclusion list, so an offline device shows it
                // followed by " | room".
                if(!UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_approval).equals(smallCardStatusText)
                        && !UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_network_small).equals(smallCardStatusText)
                        && !UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_invalid_timestamp).equals(smallCardStatusText)){
                    smallCardStatusText = smallCardStatusText + " | " + deviceInfo.getRoomName();
                }
            }
            IotLogUtil.d(TAG, "genenDeviceStatusTextAndPower finalSmallCardStatusText:" + smallCardStatusText);
            // Home card text is always identical to the small card text.
            deviceInfo.setSmallCardStatusText(smallCardStatusText);
            deviceInfo.setHomeCardStatusText(smallCardStatusText);
            deviceInfo.setMediumCardStatusText(mediumCardStatusText);
        } catch (Exception e) {
            IotLogUtil.e(TAG,"genenDeviceStatusTextAndPower exception = "+e.getMessage());
        }
    }

    /**
     * Derives the error flag from the bean's online value, so an offline device gets every
     * shortcut in its error state.
     */
    private void genenDeviceInfoShortcut(DeviceStatusBeanNew deviceStatusBean){
        genenDeviceInfoShortcut(deviceStatusBean, !deviceStatusBean.isOnline());
    }

    /**
     * Builds at most one power, one mode, one brightness and one targetTemperature shortcut, each
     * from the lowest-siid matching property. It then adjusts the temperature state, substitutes
     * category defaults, sorts, and stores the list on the bean. If a default builder returns null
     * or an exception is caught, the bean keeps its previous shortcuts.
     */
    private void genenDeviceInfoShortcut(DeviceStatusBeanNew deviceStatusBean, boolean error_online){
        try {
            List<GetDevicePropertyNetResponse.PropertyModuleBean> propertyBeans = null;
            if(mCacheDevicePropertyModuleMap != null){
                // Metadata is looked up by product id. Without it, the mode, brightness and
                // temperature shortcuts are skipped, which usually leaves fewer than three
                // shortcuts and triggers the category defaults below.
                propertyBeans = mCacheDevicePropertyModuleMap.get(deviceStatusBean.getProdectId());
            }else{
                IotLogUtil.d(TAG,"genenDeviceInfoShortcut mCacheDevicePropertyMap null");
            }
            ArrayList<DeviceInfoShortcut> deviceInfoShortcuts = new ArrayList<>();
            DeviceInfoShortcut deviceInfoShortcut;

            // Set when an acMode property holds value 4; read after the loop to disable the
            // temperature shortcut.
            boolean hasScaleACMode = false;

            int powerCount = 0;
            int lightModeCount = 0;
            int brightnessCount = 0;
            int targetTemperatureCount = 0;


            List<ServicesBeanNew> services = deviceStatusBean.getServices();
            // Property order inside services decides the order shortcuts are added; the final sort
            // only orders by kind.
            for (ServicesBeanNew services1 : services){
                List<PropertiesBean> properties = services1.getProperties();
                for (PropertiesBean property : properties) {
                    IotLogUtil.d(TAG, "code=" + property.getCode() + "  siid=" + services1.getSiid() + "  iid=" + property.getIid() + "  value=" + property.getValue());
                    int siid = StringUtils.getInt(services1.getSiid());
                    int iid = StringUtils.getInt(property.getIid());
                    if(siid > 0 && iid > 0){
                        if (property.getCode().equals("power")){
                            if(powerCount == 0 || siid < powerCount){
                                IotLogUtil.d(TAG,"P_POWER start");
                                deviceInfoShortcut = new DeviceInfoShortcut();
                                deviceInfoShortcut.setShortcutId("power");
                                deviceInfoShortcut.setStyle(DeviceInfoShortcut.STYLE_COMMON_BUTTON | DeviceInfoShortcut.STYLE_SHOW_ON_HOME_CARDS);
                                deviceInfoShortcut.setIcon("https://" + HostUrls.releaseHost() + "/static/images/uipage/icon/property/icon-property-power.svg");
                                deviceInfoShortcut.setShortcutName(UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_btn_turnon));

                                // Power state priority: error gives 256, a toggle in progress
                                // gives 2 (loading is set for 600 ms by
                                // findAndChangeDevicePowerStatus), otherwise 1 or 0 from the
                                // value.
                                if(error_online){
                                    deviceInfoShortcut.setState(256);
                                } else if(property.isLoading()){
                                    deviceInfoShortcut.setState(2);
                                } else {
                                    deviceInfoShortcut.setState(StringUtils.getBoolean(property.getValue()) ? 1 : 0);
                                }
                                deviceInfoShortcut.setComponentExtra(getCommpExtra(deviceStatusBean.getDeviceId(),siid,property));
                                deviceInfoShortcuts.add(deviceInfoShortcut);

                                IotLogUtil.d(TAG,"P_POWER end");
                                powerCount = siid;
                            }
                        } else if (property.getCode().equals("acMode") || property.getCode().equals("lightMode")) {
                            // Without metadata the siid is still recorded, so a later mode
                            // property on a higher siid is skipped as well, and no mode shortcut
                            // is added.
                            if(lightModeCount == 0 || siid < lightModeCount){
                                if(propertyBeans == null){
                                    IotLogUtil.d(TAG,"genenDeviceInfoShortcut propertyBeans null");
                                    lightModeCount = siid;
                                } else {
                                    int value = StringUtils.getInt(property.getValue());
                                    // Mode value 4 is the only acMode value that changes another
                                    // shortcut's state.
                                    if(property.getCode().equals("acMode") && value == 4){
                                        hasScaleACMode = true;
                                    }
                                    IotLogUtil.d(TAG,"P_EYEP_ROTECTION_LAMP_READING_MODE start");
                                    // An acMode shortcut is also put in its error state when power
                                    // is off. A lightMode shortcut gets only the plain error flag,
                                    // because findModePropertyShortcut disables it itself through
                                    // isOn.
                                    boolean modeErrorOnline = property.getCode().equals("acMode") ? error_online || !deviceStatusBean.getPower() : error_online;
                                    // The bean's current shortcuts are passed in, so a lightMode
                                    // value of 0 can keep the name and icon of the previously
                                    // shown mode.
                                    deviceInfoShortcut = findModePropertyShortcut(propertyBeans, deviceStatusBean.getShortcuts(), property.getCode(), StringUtils.getInt(services1.getSiid()), value, deviceStatusBean.getPower(), modeErrorOnline);
                                    deviceInfoShortcut.setComponentExtra(getCommpExtra(deviceStatusBean.getDeviceId(),siid,property));
                                    deviceInfoShortcuts.add(deviceInfoShortcut);
                                    IotLogUtil.d(TAG,"P_EYEP_ROTECTION_LAMP_READING_MODE end");
                                    lightModeCount = siid;

                                }
                            }
                        } else if ("brightness".equals(property.getCode())){
                            IotLogUtil.d(TAG,"P_EYEP_ROTECTION_LAMP_BRIGHTNESS start");
                            // The metadata check comes before the siid check, so with no metadata
                            // brightnessCount stays 0 and every brightness property is skipped.
                            if(propertyBeans == null){
                                IotLogUtil.d(TAG,"genenDeviceInfoShortcut propertyBeans null");
                            }else if(brightnessCount == 0 || siid < brightnessCount){
                                deviceInfoShortcut = new DeviceInfoShortcut();
                                deviceInfoShortcut.setShortcutId("brightness");
                                deviceInfoShortcut.setStyle(DeviceInfoShortcut.STYLE_STEP);
                                // Brightness is operable (1) only when there is no error and power
                                // is on; otherwise it gets 256.
                                if (!error_online && deviceStatusBean.getPower()){
                                    deviceInfoShortcut.setState(1);
                                } else {
                                    deviceInfoShortcut.setState(256);
                                }
                                deviceInfoShortcut.setShortcutName(UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_brightness));
                                deviceInfoShortcut.setComponentExtra(getCommpExtra(deviceStatusBean.getDeviceId(),siid,property));


                                // Min, max and unit come from the metadata module with the same
                                // code. For example, min "1.0" and max "100.0" give 1 and 100 with
                                // step 10 and the current value, serialized to JSON as the
                                // shortcut's state data.
                                StepData stepData = new StepData();
                                findMinMaxPropertyShortcut(stepData, property.getCode(), propertyBeans);
                                stepData.setStep(10);
                                stepData.setValue(StringUtils.getInt(property.getValue()));
                                deviceInfoShortcut.setStateData(JsonUtil.buildGson().toJson(stepData));
                                deviceInfoShortcuts.add(deviceInfoShortcut);

                                IotLogUtil.d(TAG,"P_EYEP_ROTECTION_LAMP_BRIGHTNESS end");
                                brightnessCount = siid;
                            }
                        } else if ("targetTemperature".equals(property.getCode())){
                            if(propertyBeans == null){
                                IotLogUtil.d(TAG,"genenDeviceInfoShortcut propertyBeans null");
                            }else if(targetTemperatureCount == 0 || siid < targetTemperatureCount){
                                IotLogUtil.d(TAG,"P_AIRCONDITIONING_TARGETTEMPERATURE start");
                                deviceInfoShortcut = new DeviceInfoShortcut();
                                deviceInfoShortcut.setShortcutId("targetTemperature");
                                deviceInfoShortcut.setStyle(DeviceInfoShortcut.STYLE_STEP);
                                deviceInfoShortcut.setShortcutName(UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_targetTemperature));
                                deviceInfoShortcut.setComponentExtra(getCommpExtra(deviceStatusBean.getDeviceId(),siid,property));
                                IotLogUtil.d(TAG, "deviceInfo.Powerget() = " + deviceStatusBean.getPower() + "  deviceInfo=" + deviceStatusBean.hashCode());
                                if (!error_online && deviceStatusBean.getPower()){
                                    deviceInfoShortcut.setState(1);
                                } else {
                                    deviceInfoShortcut.setState(256);
                                }

                                // Same step-data build as brightness but with step 1, so the
                                // temperature moves one unit per tap.
                                StepData stepData = new StepData();
                                findMinMaxPropertyShortcut(stepData, property.getCode(), propertyBeans);
                                stepData.setStep(1);
                                stepData.setValue(StringUtils.getInt(property.getValue()));
                                deviceInfoShortcut.setStateData(JsonUtil.buildGson().toJson(stepData));
                                deviceInfoShortcuts.add(deviceInfoShortcut);

                                IotLogUtil.d(TAG,"P_AIRCONDITIONING_TARGETTEMPERATURE end");
                                targetTemperatureCount = siid;
                            }
                        }
                    }
                }
            }

            //空调模式值为4或未开机时，温度不可调
            for (DeviceInfoShortcut deviceInfoShortcutItem : deviceInfoShortcuts){
                // The state set in the loop is replaced here, still taking error_online into
                // account for the temperature shortcut.
                if("targetTemperature".equals(deviceInfoShortcutItem.getShortcutId())){
                    deviceInfoShortcutItem.setState(!error_online && !hasScaleACMode && deviceStatusBean.getPower() ? 1 : 256);
                }
            }

            // A camera falls back only when it has no shortcut at all. For other devices any count
            // other than three triggers a fallback, and the defaults replace the whole list,
            // dropping partial shortcuts: a lamp left with only power and mode gets three default
            // shortcuts, all in the 256 state.
            if(DeviceConstant.getCategoryCodeCamera().equals(deviceStatusBean.getCategoryCode())){
                // A camera's default is a single power shortcut in state 256.
                if(deviceInfoShortcuts.size() == 0){//兜底
                    deviceInfoShortcuts = getDefaultCameraCuts();
                }
            }else if(deviceInfoShortcuts.size() != 3){//开关 + 模式 + 输入项查询不到
                // Categories other than air conditioner and lamp keep whatever count they built.
                if(DeviceConstant.getCategoryCodeAirconditioning().equals(deviceStatusBean.getCategoryCode())){//兜底
                    deviceInfoShortcuts = getDefaultAirconditioningCuts(propertyBeans);
                }else if(DeviceConstant.getCategoryCodeLamp().equals(deviceStatusBean.getCategoryCode())){//兜底
                    deviceInfoShortcuts = getDefaultEyeProtectionLampShortCuts(propertyBeans);
                }
            }

            // Defaults return null without metadata; the bean then keeps its previous shortcut
            // list unchanged.
            if(deviceInfoShortcuts == null) return;
            // Sorting runs after defaults are substituted, so default lists are ordered the same
            // way.
            sortDeviceShortcut(deviceInfoShortcuts);
            deviceStatusBean.setShortcuts(deviceInfoShortcuts);
        } catch (Exception e) {
            IotLogUtil.e(TAG,"genenDeviceInfoShortcut Exception = "+e.getMessage());
        }
    }

    /**
     * Default air-conditioner shortcuts for when the real ones are incomplete. Power, mode and
     * temperature all come out in state 256 and carry no ComponentExtra, so they name no control
     * target. It returns null when metadata is missing or an exception is caught.
     */
    private ArrayList<DeviceInfoShortcut> getDefaultAirconditioningCuts(List<GetDevicePropertyNetResponse.PropertyModuleBean> propertyBeans){
        if(propertyBeans == null){
            IotLogUtil.d(TAG,"getDefaultAirconditioningCuts propertyBeans null");
            return null;
        }
        try {
            IotLogUtil.d(TAG,"addDefaultAirconditioningCuts");
            ArrayList<DeviceInfoShortcut> deviceInfoShortcuts = new ArrayList<>();
            IotLogUtil.d(TAG,"P_POWER start");
            // Matches the live power shortcut's id, style, icon and name but with a fixed 256
            // state.
            DeviceInfoShortcut powerShortcut = new DeviceInfoShortcut();
            powerShortcut.setShortcutId("power");
            powerShortcut.setStyle(DeviceInfoShortcut.STYLE_COMMON_BUTTON | DeviceInfoShortcut.STYLE_SHOW_ON_HOME_CARDS);
            powerShortcut.setIcon("https://" + HostUrls.releaseHost() + "/static/images/uipage/icon/property/icon-property-power.svg");
            powerShortcut.setShortcutName(UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_btn_turnon));
            powerShortcut.setState(256);
            deviceInfoShortcuts.add(powerShortcut);
            IotLogUtil.d(TAG,"P_POWER end");

            IotLogUtil.d(TAG,"P_AIRCONDITIONING_MODE start");
            // With siid 1536, only a module entry with siid 1536 supplies mode options. Value 0
            // together with error true makes the shortcut disabled.
            deviceInfoShortcuts.add(findModePropertyShortcut(propertyBeans, null, "acMode", 1536, 0, false, true));

            IotLogUtil.d(TAG,"P_AIRCONDITIONING_TARGETTEMPERATURE default start");
            // Temperature takes min, max and unit from metadata, with step 1 and value 0.
            DeviceInfoShortcut temperatureShortcut = new DeviceInfoShortcut();
            temperatureShortcut.setShortcutId("targetTemperature");
            temperatureShortcut.setStyle(DeviceInfoShortcut.STYLE_STEP);
            temperatureShortcut.setState(256);
            temperatureShortcut.setShortcutName(UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_targetTemperature));
            StepData stepData = new StepData();
            findMinMaxPropertyShortcut(stepData, "targetTemperature", propertyBeans);
            stepData.setStep(1);
            stepData.setValue(0);
            temperatureShortcut.setStateData(JsonUtil.buildGson().toJson(stepData));
            deviceInfoShortcuts.add(temperatureShortcut);
            IotLogUtil.d(TAG,"P_AIRCONDITIONING_TARGETTEMPERATURE end");
            return deviceInfoShortcuts;
        } catch (Exception e) {
            IotLogUtil.e(TAG,"getDefaultAirconditioningCuts exception"+e.getMessage());
            return null;
        }
    }

    /**
     * Needs no metadata, so a camera always gets at least this one power shortcut in state 256 and
     * without a ComponentExtra.
     */
    private ArrayList<DeviceInfoShortcut> getDefaultCameraCuts(){
        try {
            IotLogUtil.d(TAG,"getDefaultCameraCuts");
            ArrayList<DeviceInfoShortcut> deviceInfoShortcuts = new ArrayList<>();
            IotLogUtil.d(TAG,"P_POWER start");
            DeviceInfoShortcut powerShortcut = new DeviceInfoShortcut();
            powerShortcut.setShortcutId("power");
            powerShortcut.setStyle(DeviceInfoShortcut.STYLE_COMMON_BUTTON | DeviceInfoShortcut.STYLE_SHOW_ON_HOME_CARDS);
            powerShortcut.setIcon("https://" + HostUrls.releaseHost() + "/static/images/uipage/icon/property/icon-property-power.svg");
            powerShortcut.setShortcutName(UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_btn_turnon));
            powerShortcut.setState(256);
            deviceInfoShortcuts.add(powerShortcut);
            IotLogUtil.d(TAG,"P_POWER end");
            return deviceInfoShortcuts;
        } catch (Exception e) {
            IotLogUtil.e(TAG,"getDefaultAirconditioningCuts exception"+e.getMessage());
            return null;
        }
    }

    /**
     * Lamp counterpart of getDefaultAirconditioningCuts: power, lightMode on siid 512 and
     * brightness with step 10, all in state 256, and null when metadata is missing.
     */
    private ArrayList<DeviceInfoShortcut> getDefaultEyeProtectionLampShortCuts(List<GetDevicePropertyNetResponse.PropertyModuleBean> propertyBeans){
        if(propertyBeans == null){
            IotLogUtil.d(TAG,"getDefaultAirconditioningCuts propertyBeans null");
            return null;
        }
        try {
            IotLogUtil.d(TAG,"addDefaultEyeProtectionLampShortCuts");
            ArrayList<DeviceInfoShortcut> deviceInfoShortcuts = new ArrayList<>();
            IotLogUtil.d(TAG,"P_POWER start");
            DeviceInfoShortcut powerShortcut = new DeviceInfoShortcut();
            powerShortcut.setShortcutId("power");
            powerShortcut.setStyle(DeviceInfoShortcut.STYLE_COMMON_BUTTON | DeviceInfoShortcut.STYLE_SHOW_ON_HOME_CARDS);
            powerShortcut.setIcon("https://" + HostUrls.releaseHost() + "/static/images/uipage/icon/property/icon-property-power.svg");
            powerShortcut.setShortcutName(UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_btn_turnon));
            powerShortcut.setState(256);
            deviceInfoShortcuts.add(powerShortcut);

            IotLogUtil.d(TAG,"P_EYEP_ROTECTION_LAMP_READING_MODE start");
            // No previous shortcut list is passed, so no old mode is reused. Value 0 becomes enum
            // value 1 and the first dictionary entry's name and icon, and the error flag gives
            // state 256.
            deviceInfoShortcuts.add(findModePropertyShortcut(propertyBeans, null, "lightMode", 512, 0, false, true));

            // Brightness takes min, max and unit from metadata with value 0.
            DeviceInfoShortcut brightnessShortcut = new DeviceInfoShortcut();
            brightnessShortcut.setShortcutId("brightness");
            brightnessShortcut.setStyle(DeviceInfoShortcut.STYLE_STEP);
            brightnessShortcut.setShortcutName(UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_brightness));
            brightnessShortcut.setState(256);
            StepData stepData = new StepData();
            findMinMaxPropertyShortcut(stepData, "brightness", propertyBeans);
            stepData.setStep(10);
            stepData.setValue(0);
            brightnessShortcut.setStateData(JsonUtil.buildGson().toJson(stepData));
            deviceInfoShortcuts.add(brightnessShortcut);
            IotLogUtil.d(TAG,"P_EYEP_ROTECTION_LAMP_BRIGHTNESS end");
            return deviceInfoShortcuts;
        } catch (Exception e) {
            IotLogUtil.e(TAG,"getDefaultEyeProtectionLampShortCuts error= "+e.getMessage());
            return null;
        }
    }


    /**
     * 按次序排序
     */
    private void sortDeviceShortcut(ArrayList<DeviceInfoShortcut> deviceInfoShortcuts){
        IotLogUtil.d(TAG,"sortDeviceShortcut start sort \n");
        // Collections.sort is stable, so shortcuts of equal rank keep their insertion order. Power
        // and unknown ids (rank 0) come first, then modes (1), then brightness and temperature
        // (2).
        Collections.sort(deviceInfoShortcuts, new Comparator<DeviceInfoShortcut>() {
            @Override
            public int compare(DeviceInfoShortcut shortcut1, DeviceInfoShortcut shortcut2) {
                return findCount(shortcut1.getShortcutId()) - findCount(shortcut2.getShortcutId());
            }
        });
    }

    /**
     * Rank used by the sort. Any id not listed ranks 0, together with power.
     */
    private int findCount(String shortcutId){
        int count;
        switch (shortcutId){
            case "acMode":
            case "lightMode":
                count = 1;
                break;
            case "targetTemperature":
            case "brightness":
                count = 2;
                break;
            default:
                count = 0;
        }
        return count;
    }


    /**
     * Returns the display text for a mode value. lightMode 0 short-circuits to the on_line string
     * without any lookup. Otherwise it takes the first module with the same code, on any siid, and
     * the first dictionary entry whose integer key equals the value. For example, acMode keys "1",
     * "2" and "4" with value 4 return the third entry's text. With no match it returns "".
     */
    private String findPropertyText(List<GetDevicePropertyNetResponse.PropertyModuleBean> propertyModuleBeans, String code, int key){
        IotLogUtil.d(TAG,"findPropertyText1 mode="+code+"  value ="+key);
        if ("lightMode".equals(code) && key ==  0){
            return UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_on_line);
        }
        for(GetDevicePropertyNetResponse.PropertyModuleBean bean1 : propertyModuleBeans){
            if(code.equals(bean1.code)){
                for(GetDevicePropertyNetResponse.PropertyModuleBean.ValueDictListBean bean2 : bean1.valueDictList){
                    if(StringUtils.getInt(bean2.key) == key){
                        IotLogUtil.d(TAG,"findPropertyText2 mode="+code+"  value ="+key);
                        return bean2.value;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Copies bounds and unit into StepData. There is no break, so when several modules share the
     * code the last one wins, and with no match StepData keeps its defaults.
     */
    private void findMinMaxPropertyShortcut(StepData stepData , String code, List<GetDevicePropertyNetResponse.PropertyModuleBean> propertyModuleBeans){
        for (GetDevicePropertyNetResponse.PropertyModuleBean bean1 : propertyModuleBeans){
            if(code.equals(bean1.code)){
                // Bounds are parsed as floats and truncated: "16.5" becomes 16 and "30.9" becomes
                // 30.
                stepData.setMin((int)StringUtils.getFloat(bean1.min));
                stepData.setMax((int)StringUtils.getFloat(bean1.max));
                stepData.setUnit(bean1.unit);
            }
        }
    }


    /**
     * Builds an enum-button shortcut for acMode or lightMode. The options come only from the
     * module whose code and siid both match. The current option is the one whose key equals value;
     * if none matches, index 0 (the first option's name and icon) is used while the enum value
     * keeps the real value. If the option list is empty, the catch below leaves name and icon
     * unset.
     */
    private DeviceInfoShortcut findModePropertyShortcut(List<GetDevicePropertyNetResponse.PropertyModuleBean> propertyModuleBeans, List<DeviceInfoShortcut> deviceInfoShortcuts, String code, int siid, int value, boolean isOn, boolean error_online){
        int valueCount = 0;
        DeviceInfoShortcut deviceInfoShortcut = new DeviceInfoShortcut();
        deviceInfoShortcut.setShortcutId(code);
        deviceInfoShortcut.setStyle(DeviceInfoShortcut.STYLE_ENUM_BUTTON);
        deviceInfoShortcut.setShortcutName(UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_mode));


        EnumDatas enumDatas = new EnumDatas();
        ArrayList<EnumDatas.EnumData> enumList = new ArrayList<>();
        // Every option is listed in state 1 regardless of the device state; only the current value
        // and the shortcut itself carry the enabled or disabled state.
        if(propertyModuleBeans != null){
            for(GetDevicePropertyNetResponse.PropertyModuleBean bean1 : propertyModuleBeans){
                if (code.equals(bean1.code) && siid == bean1.siid){
                    int index = 0;
                    for(GetDevicePropertyNetResponse.PropertyModuleBean.ValueDictListBean bean2 : bean1.valueDictList){
                        EnumDatas.EnumData enumData2 = new EnumDatas.EnumData();
                        enumData2.setEnumValue(StringUtils.getInt(bean2.key));
                        enumData2.setName(bean2.value);
                        enumData2.setIcon(bean2.icon);
                        enumData2.setState(1);
                        enumList.add(enumData2);
                        // There is no break, so if two keys parse to the same number the later
                        // index wins. Keys 1, 2, 4 with value 4 give valueCount 2.
                        if(value == StringUtils.getInt(bean2.key)){
                            IotLogUtil.d(TAG,"findPropertyShortcut find valueCount =  " + index);
                            valueCount = index;
                        }
                        index++;
                    }
                }
            }
        }
        enumDatas.setEnumList(enumList);

        // For lightMode, the last lightMode shortcut in the previous list supplies the old current
        // value, parsed back from its JSON state data.
        DeviceInfoShortcut lightModeShortcut = null;
        boolean isLightMode = "lightMode".equals(code);//护眼灯模式要做特殊处理显示
        if(isLightMode && deviceInfoShortcuts != null){
            for (DeviceInfoShortcut deviceInfoShortcutItem : deviceInfoShortcuts){
                if("lightMode".equals(deviceInfoShortcutItem.getShortcutId())){
                    IotLogUtil.d(TAG,"lightModeShortcut find lightModeShortcut");
                    lightModeShortcut = deviceInfoShortcutItem;
                }
            }
        }

        EnumDatas.EnumData enumData = null;
        if(lightModeShortcut != null){
            IotLogUtil.d(TAG,"lightModeShortcut not null");
            String stateData = lightModeShortcut.getStateData();
            // The state data is the JSON written by this same method earlier, so it parses back
            // into EnumDatas with the same fields.
            EnumDatas enumDatas1 = JsonUtil.buildGson().fromJson(stateData, EnumDatas.class);
            if(enumDatas1.getCurrValue() != null && StringUtils.isNotEmpty(enumDatas1.getCurrValue().getName()) && StringUtils.isNotEmpty(enumDatas1.getCurrValue().getIcon())){
                IotLogUtil.d(TAG,"lightModeShortcut getCurrValue not null");
                enumData = enumDatas1.getCurrValue();//备份之前的状态
            }
        }

        // The old name and icon are reused only when the new value is 0 and the old current value
        // had both. For example, after reading mode was shown, adjusting brightness makes
        // refreshClickTs write lightMode 0, and the shortcut keeps showing reading mode.
        boolean hasUseOldData = enumData != null && value == 0;
        if(hasUseOldData){
            IotLogUtil.d(TAG,"lightModeShortcut find light mode not refresh value ,name and icon");//模式值为0时使用备份之前的状态
        }else{
            // A fresh current value. For lightMode 0 the enum value becomes 1; other values pass
            // through, and the name and icon come from the option chosen above.
            enumData = new EnumDatas.EnumData();
            int resultValue = "lightMode".equals(code) && value == 0 ? 1 : value;//护眼灯模式值为0时取1
            enumData.setEnumValue(resultValue);

            try {
                IotLogUtil.d(TAG,"start enumList.get");
                enumData.setName(enumList.get(valueCount).getName());
                enumData.setIcon(enumList.get(valueCount).getIcon());
            } catch (Exception e) {
                IotLogUtil.e(TAG,"enumList.get exception = "+e.getMessage());
            }
        }

        // An error overrides everything, so both the shortcut and its current value get 256.
        if(error_online){
            deviceInfoShortcut.setState(256);
            enumData.setState(256);
        } else {
            // acMode is never disabled here (state 1 when there is no error); callers disable it
            // when power is off by passing error_online true.
            boolean isDisabled = "lightMode".equals(code) && (value == 0 || !isOn);//护眼灯模式值为0或未开机时状态为0
            enumData.setState(isDisabled ? 0 : 1);
            deviceInfoShortcut.setState(isDisabled ? 0 : 1);
        }
        enumDatas.setCurrValue(enumData);
        deviceInfoShortcut.setStateData(JsonUtil.buildGson().toJson(enumDatas));
        return deviceInfoShortcut;
    }

    /**
     * Requests property metadata for the given products. When the network is down it returns
     * without calling the listener, so getDeviceStatusNew's success path then never merges the
     * statuses it already received.
     */
    private void getDeviceProperty(List<DevicesPropertyRequest> devicesPropertyRequestList, final GetDevicePropertyListener getDeviceStatusListener){
        if (!NetworkUtil.isNetworkAvailable()) {
            IotLogUtil.d(TAG, "getDeviceStatus isNetworkUnAvailable");
            return;
        }
        if(IotLogUtil.isShowLog())IotLogUtil.d(TAG, "DevicesPropertyRequestList  ="+JsonUtil.buildGson().toJson(devicesPropertyRequestList));
        HtNetManager.getInstance().<GetDevicePropertyNetResponse>queryPostWithToken("access/product/property/get", devicesPropertyRequestList, new HtNetCallback<GetDevicePropertyNetResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(GetDevicePropertyNetResponse response) {
                IotLogUtil.d(TAG, JsonUtil.buildGson().toJson(response));
                // response.data maps product id to its property modules; filtering to the four
                // codes is done by the caller.
                getDeviceStatusListener.getDevicesPropertySuccess(response.data);
            }

            @Override
            public void onError(int code, String message) {
                getDeviceStatusListener.getDevicesPropertyfailed(code,message);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice per change.
     */
    @Override
    public synchronized void addDeviceStatusChangeListener(DeviceStatusChangeListener userListener) {
        IotLogUtil.d(TAG, "addDeviceStatusChangeListener");
        if(mDeviceStatusChangeListenerArray == null){
            mDeviceStatusChangeListenerArray = new CopyOnWriteArrayList<>();
        }
        mDeviceStatusChangeListenerArray.add(userListener);
    }

    /**
     * CopyOnWriteArrayList.remove removes one occurrence, so a listener added twice must be
     * removed twice.
     */
    @Override
    public synchronized void removeDeviceStatusChangeListener(DeviceStatusChangeListener userListener) {
        if(mDeviceStatusChangeListenerArray == null) return;
        mDeviceStatusChangeListenerArray.remove(userListener);
    }


    /**
     * Same duplicate behavior as the status listener list; these listeners receive bind, unbind
     * and rename events.
     */
    @Override
    public synchronized void addSubDeviceInfoChangeLisener(DeviceInfoChangedLisener userListener){
        IotLogUtil.d(TAG, "addSubDeviceInfoChangeLisener");
        if(mDeviceInfoChangeListenerArray == null){
            mDeviceInfoChangeListenerArray = new CopyOnWriteArrayList<>();
        }
        mDeviceInfoChangeListenerArray.add(userListener);
    }

    /**
     * Removes one occurrence; a null list means nothing was ever added or the manager was
     * released.
     */
    @Override
    public synchronized void removeSubDeviceInfoChangeListener(DeviceInfoChangedLisener listener){
        IotLogUtil.d(TAG, "removeSubDeviceBind");
        if(mDeviceInfoChangeListenerArray == null) return;
        mDeviceInfoChangeListenerArray.remove(listener);
    }

    /**
     * Registers mSubscriberListener for the status topic with SubscribeManager, then asks the long
     * connection to subscribe each device id to that topic. An empty id list still sends a request
     * with no devices.
     */
    @Override
    public void subscribeDeviceStatus(List<String> devicesId, SubResultCallback subResultCallback) {
        IotLogUtil.d(TAG, "subscribeDeviceStatus devicesId:" + devicesId);
        List<String> topics = new ArrayList<>();
        topics.add("lc_device_status");
        SubscribeManager.getInstance().subscribe(this,topics, null,mSubscriberListener);

        // Each device gets its own topics list holding only the status topic.
        List<SubscribeDevicesRequest.DeviceSubscribeBean> devices = new ArrayList<>();
        SubscribeDevicesRequest.DeviceSubscribeBean deviceSubscribeBean;
        List<String> topicsDeviceStatus;
        for(String did : devicesId){
            deviceSubscribeBean = new SubscribeDevicesRequest.DeviceSubscribeBean();
            deviceSubscribeBean.setDeviceId(did);
            topicsDeviceStatus = new ArrayList<>();
            topicsDeviceStatus.add("lc_device_status");
            deviceSubscribeBean.setTopics(topicsDeviceStatus);
            devices.add(deviceSubscribeBean);
        }
        LongConnectionManager.getInstance().subscribeDeviceTopics(devices, subResultCallback);
    }

    /**
     * Only the long-connection subscription is removed; the SubscribeManager registration made by
     * subscribeDeviceStatus is left as it is.
     */
    @Override
    public void unSubscribeDeviceStatus(List<String> devicesId, SubResultCallback subResultCallback) {
        List<SubscribeDevicesRequest.DeviceSubscribeBean> devices = new ArrayList<>();
        SubscribeDevicesRequest.DeviceSubscribeBean deviceSubscribeBean;
        List<String> topics;
        for(String did : devicesId){
            deviceSubscribeBean = new SubscribeDevicesRequest.DeviceSubscribeBean();
            deviceSubscribeBean.setDeviceId(did);
            topics = new ArrayList<>();
            topics.add("lc_device_status");
            deviceSubscribeBean.setTopics(topics);
            devices.add(deviceSubscribeBean);
        }
        LongConnectionManager.getInstance().unSubscribeDeviceTopics(devices, subResultCallback);
    }

    /**
     * Registers the shared listener for the bind/unbind and through-message topics, then
     * subscribes device info on the long connection.
     */
    @Override
    public void subscribeDeviceInfoChanger(SubResultCallback subResultCallback) {
        IotLogUtil.d(TAG, "SubResultCallback listener:" + subResultCallback);
        List<String> topics = new ArrayList<>();
        topics.add("lc_device_num_change");
        topics.add("lc_through_msg");
        SubscribeManager.getInstance().subscribe(this, topics,null, mSubscriberListener);
        LongConnectionManager.getInstance().subscribeDeviceInfo(subResultCallback);
    }

    /**
     * Like unSubscribeDeviceStatus, this leaves the SubscribeManager registration in place.
     */
    @Override
    public void unSubscribeDeviceInfoChanger(SubResultCallback subResultCallback) {
        LongConnectionManager.getInstance().unSubscribeDeviceInfo(subResultCallback);
    }

    /**
     * Delegates to the long connection for every topic in one call.
     */
    @Override
    public void unSubscribeAllTopic(SubResultCallback subResultCallback){
        LongConnectionManager.getInstance().unSubscribeAllTopic(subResultCallback);
    }

    /**
     * The status listener is set before connecting so connection events reach it. connect runs
     * only when not already connected, and the context argument is not used.
     */
    @Override
    public void connectLongCon(Context context, LongConnectStatusListener longConnectStatusListener) {
        SubscribeManager.getInstance().setLongConnectStatusListener(longConnectStatusListener);

        boolean isConnect = LongConnectionManager.getInstance().isConnect();
        IotLogUtil.d(TAG,"开始建立长连接 isConnect="+isConnect);
        if(!isConnect){
            LongConnectionManager.getInstance().connect();
        }
    }

    /**
     * The instance check avoids creating a LongConnectionManager just to close it.
     */
    @Override
    public void dissconnect() {
        Log.d(TAG, "dissconnect");
        if(LongConnectionManager.isInstanceNonull()){
            LongConnectionManager.getInstance().closeAndRelease();
        }
    }

    /**
     * Closes the connection, drops both listener lists and the status cache, releases the network
     * manager, and clears the singleton. mDeviceList, property metadata and the event map stay on
     * the dropped instance.
     */
    @Override
    public synchronized void dissconnectAndRelease() {
        dissconnect();
        Log.d(TAG, "dissconnectAndRelease");
        // With the lists null, every notify path returns early or skips listeners until new
        // listeners are added.
        mDeviceStatusChangeListenerArray = null;
        mDeviceInfoChangeListenerArray = null;
        mDeviceStatusBeanCacheList = null;

        if(HtNetManager.isInstanceNonull()){
            HtNetManager.getInstance().release();
        }

        // The next getInstance builds a new manager with empty caches.
        mInstance = null;
    }

    @Override
    public boolean isLongConnected() {
        return LongConnectionManager.getInstance().isConnect();
    }

    //切换开关：先展示loading，600ms后通知新的开关状态
    @Override
    public synchronized boolean findAndChangeDevicePowerStatus(String did) {
        // Toggles power optimistically. The first power property with positive siid and iid on the
        // matching device is marked loading, listeners see the loading state, and 600 ms later the
        // flipped value is stored and listeners are notified again. It returns the new intended
        // state; it returns false when there is no cache and true when the device or a valid power
        // property is not found. The server request is not sent here.
        IotLogUtil.d(TAG, "findAndChangeDevicePowerStatus0 did=" + did);
        if(mDeviceStatusBeanCacheList == null){
            IotLogUtil.d(TAG, "findAndChangeDevicePowerStatus mDeviceStatusBeanCacheList false" + did);
            return false;
        }
        IotLogUtil.d(TAG, "findAndChangeDevicePowerStatus1 mDeviceStatusBeanList size=" + mDeviceStatusBeanCacheList.size());
        for (final DeviceStatusBeanNew deviceStatusBean : mDeviceStatusBeanCacheList) {
            String deviceId = deviceStatusBean.getDeviceId();
            IotLogUtil.d(TAG, "findAndChangeDevicePowerStatus2 = " + deviceId);
            if(did.equals(deviceId)){
                IotLogUtil.d(TAG, "findAndChangeDevicePowerStatus3 statusProperties did=" + did + "    services= " + deviceStatusBean.getServices().size());
                for(ServicesBeanNew servicesBean : deviceStatusBean.getServices()){
                    for(final PropertiesBean property : servicesBean.getProperties()){
                        if("power".equals(property.getCode())){
                            int siid = StringUtils.getInt(servicesBean.getSiid());
                            int iid = StringUtils.getInt(property.getIid());
                            if(siid > 0 && iid > 0){
                                IotLogUtil.d(TAG, "findAndChangeDevicePowerStatus4  power");
                                if(mNotifyPowerchangeHandler != null){
                                    // Cancelling with the bean as token removes only this device's
                                    // pending runnable. In a double tap within 600 ms the value is
                                    // still the original one, so both taps compute the same
                                    // target: starting from on, the result is one turn-off, not
                                    // off then on.
                                    mNotifyPowerchangeHandler.removeCallbacksAndMessages(deviceStatusBean);
                                }
                                // The target is computed from the current value before loading is
                                // set, and the value itself is changed only in the delayed
                                // runnable.
                                final boolean isTurnOn = !StringUtils.getBoolean(property.getValue());
                                // Loading makes genenDeviceInfoShortcut give the power shortcut
                                // state 2 unless the device is in error.
                                property.setLoading(true);
                                genenDeviceStatusTextAndPower(deviceStatusBean);
                                genenDeviceInfoShortcut(deviceStatusBean);
                                IotLogUtil.d(TAG, "findAndChangeDevicePowerStatus5");
                                if(mDeviceStatusChangeListenerArray != null){
                                    for(DeviceStatusChangeListener listener : mDeviceStatusChangeListenerArray){
                                        if (IotLogUtil.isShowLog())
                                            IotLogUtil.d(TAG, "onStatusReceivered bean=02 mDeviceStatusChangeListenerArray.size =" + mDeviceStatusChangeListenerArray.size() + "  dataJson=" + JsonUtil.buildGson().toJson(deviceStatusBean));
                                        listener.onStatusReceivered(deviceStatusBean);
                                    }
                                }
                                // The field keeps only the most recent runnable; cancellation goes
                                // through the bean token, not this field.
                                mNotifyPowerchangeRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        property.setLoading(false);
                                        property.setValue(isTurnOn);
                                        genenDeviceStatusTextAndPower(deviceStatusBean);
                                        genenDeviceInfoShortcut(deviceStatusBean);
                                        IotLogUtil.d(TAG,"findAndChangeDevicePowerStatus6");
                                        if(mDeviceStatusChangeListenerArray != null){
                                            for(DeviceStatusChangeListener listener : mDeviceStatusChangeListenerArray){
                                                if (IotLogUtil.isShowLog())
                                                    IotLogUtil.d(TAG, "onStatusReceivered bean=03 mDeviceStatusChangeListenerArray.size =" + mDeviceStatusChangeListenerArray.size() + "  dataJson=" + JsonUtil.buildGson().toJson(deviceStatusBean));
                                                listener.onStatusReceivered(deviceStatusBean);
                                            }
                                        }
                                    }
                                };
                                if(mNotifyPowerchangeHandler == null){
                                    mNotifyPowerchangeHandler = new Handler(Looper.getMainLooper());
                                }
                                // postAtTime with a token is used because a token can be passed to
                                // removeCallbacksAndMessages, unlike a plain postDelayed.
                                mNotifyPowerchangeHandler.postAtTime(mNotifyPowerchangeRunnable, deviceStatusBean, SystemClock.uptimeMillis() + 600L);
                                return isTurnOn;
                            }
                        }
                    }
                }
            }
        }
        // True is also returned when the device has no usable power property, the same value as a
        // successful turn-on.
        return true;
    }

    /**
     * Ensures both caches hold data before calling back. When both are filled, success is called
     * synchronously. When the status cache is empty it fetches the list first if that is empty
     * too, otherwise only the statuses. When the status cache has entries but the device list is
     * empty, neither branch runs and the listener gets no call.
     */
    @Override
    public void checkDeviceListStatus(final CheckDeviceStatusListener checkDeviceStatusListener){
        // Both lists must be non-empty; a cache emptied by an online push always leads to a fetch.
        if((mDeviceList != null && mDeviceList.size() != 0) && (mDeviceStatusBeanCacheList != null && mDeviceStatusBeanCacheList.size() != 0)){ //有数据直接返回
            checkDeviceStatusListener.checkDeviceStatusSuccess();
        } else {
            // Emptiness of the status cache is what triggers a fetch.
            if(mDeviceStatusBeanCacheList == null || mDeviceStatusBeanCacheList.size() == 0 ){
                if(mDeviceList == null || mDeviceList.size() == 0){//没有数据，先获取devicelist
                    // getDeviceList's offline path never calls its listener, so in that case
                    // checkDeviceStatusListener gets no callback either.
                    getDeviceList(new GetDeviceListListener() {
                        @Override
                        public void getDevicelistSuccess(List<MyDeviceListBean> myDeviceListBeanList) {
                            getDeviceStatus(mDeviceList, new GetDeviceStatusListener() {
                                @Override
                                public void getDevicesStatusLoading() {

                                }

                                @Override
                                public void getDevicesStatusSuccess(List<DeviceStatusBeanNew> devices) {
                                    checkDeviceStatusListener.checkDeviceStatusSuccess();
                                }

                                @Override
                                public void getDevicesStatusfailed(int code, String msg) {
                                    checkDeviceStatusListener.checkDeviceStatusFailed();
                                }

                                @Override
                                public void getDevicesStatusCompleted() {

                                }
                            });
                        }

                        @Override
                        public void getDevicelistfailed(int code, String msg) {
                            checkDeviceStatusListener.checkDeviceStatusFailed();
                        }
                    });
                } else {
                    // The list is already loaded, so only statuses are fetched; a failure reports
                    // checkDeviceStatusFailed.
                    getDeviceStatus(mDeviceList, new GetDeviceStatusListener() {
                        @Override
                        public void getDevicesStatusLoading() {

                        }

                        @Override
                        public void getDevicesStatusSuccess(List<DeviceStatusBeanNew> devices) {
                            checkDeviceStatusListener.checkDeviceStatusSuccess();
                        }

                        @Override
                        public void getDevicesStatusfailed(int code, String msg) {
                            checkDeviceStatusListener.checkDeviceStatusFailed();
                        }

                        @Override
                        public void getDevicesStatusCompleted() {

                        }
                    });
                }
            }
        }
    }

    /**
     * Clears contents in place and keeps the list objects. Listeners, property metadata, the event
     * map, pending handlers and the timestamp flag are left as they are.
     */
    @Override
    public void logout(){
        IotLogUtil.d(TAG, "logout");
        if(mDeviceList != null){
            mDeviceList.clear();
        }

        if(mDeviceStatusBeanCacheList != null){
            mDeviceStatusBeanCacheList.clear();
        }
    }

    //在控制入口立即设置点击时间
    @Override
    public synchronized void refreshClickTs(String did, String code,Object value){
        // Applies a click locally right away: the clicked property gets the new value and the
        // current time as clickTs, so receivDeviceStatus ignores pushes for that code for
        // CHECK_DEVICE_STATU_DELAY ms. Brightness clicks also set lightMode to 0, and a non-zero
        // lightMode click sets power true. Missing cache, did or code makes it a no-op.
        if (mDeviceStatusBeanCacheList == null || mDeviceStatusBeanCacheList.size() == 0 || StringUtils.isEmpty(did) || StringUtils.isEmpty(code)) {
            IotLogUtil.d(TAG, "refreshClickTs null return  did="+did+"  code="+code);
            return;
        }
        // There is no break, so every cached bean with this id is updated.
        for (DeviceStatusBeanNew deviceStatusBean : mDeviceStatusBeanCacheList) {
            if(did.equals(deviceStatusBean.getDeviceId())){
                List<ServicesBeanNew> servicesBeanList = deviceStatusBean.getServices();
                for(ServicesBeanNew servicesBean : servicesBeanList){
                    List<PropertiesBean> propertiesBeans = servicesBean.getProperties();
                    for (PropertiesBean propertiesBean : propertiesBeans) {
                        // Applies to every lightMode property of the device, on any service.
                        if ("brightness".equals(code) && "lightMode".equals(propertiesBean.getCode())) {//调节亮度时模式值置0
                            propertiesBean.setValue(0);
                        }
                        if ("lightMode".equals(code) && "power".equals(propertiesBean.getCode()) && StringUtils.getInt(value) != 0){//切换到非0模式时开启电源
                            // Turning power on here makes the mode shortcut enabled at once, since
                            // findModePropertyShortcut disables lightMode when power is off.
                            propertiesBean.setValue(true);
                        }

                        // Every property with this code is stamped, on every service, not only the
                        // siid that was clicked.
                        if (code.equals(propertiesBean.getCode())){
                            long clickTs = System.currentTimeMillis();
                            IotLogUtil.d(TAG,"setClickTs did="+did+"  code="+code +" ts="+clickTs);
                            propertiesBean.setClickTs(clickTs);
                            // The power value is not written here; findAndChangeDevicePowerStatus
                            // flips it after its loading phase.
                            if(!"power".equals(code)){
                                propertiesBean.setValue(value);
                            }
                        }
                    }
                    // Regeneration and notification sit inside the service loop, so a device with
                    // two services notifies each listener twice per click.
                    genenDeviceStatusTextAndPower(deviceStatusBean);
                    genenDeviceInfoShortcut(deviceStatusBean);
                    if(mDeviceStatusChangeListenerArray != null){
                        for(DeviceStatusChangeListener listener : mDeviceStatusChangeListenerArray){
                            if (IotLogUtil.isShowLog())
                                IotLogUtil.d(TAG, "onStatusReceivered bean=04 mDeviceStatusChangeListenerArray.size =" + mDeviceStatusChangeListenerArray.size() + "  dataJson=" + JsonUtil.buildGson().toJson(deviceStatusBean));
                            listener.onStatusReceivered(deviceStatusBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the control target for a shortcut: the content provider method "controlDevice" with
     * JSON holding did, siid (stored as ssid), iid and code. It carries no value, and the field
     * names match requestConDevice's parameters.
     */
    private ComponentExtra getCommpExtra(String did, int siid, PropertiesBean property){
        ComponentExtra controlDevice = new ComponentExtra();
        controlDevice.setUri("content://com.heytap.smarthome.iot.api.comm.IoTDeviceContentProvider");
        controlDevice.setAuthority("com.heytap.smarthome.iot.api.comm.IoTDeviceContentProvider");
        controlDevice.setMethod("controlDevice");
        ComponentExtraStrBean componentExtraStrBean = new ComponentExtraStrBean();
        componentExtraStrBean.setDid(did);
        // The iid is re-parsed from the property's string; an unparseable iid is still written
        // with whatever StringUtils.getInt returns.
        componentExtraStrBean.setSsid(siid);
        componentExtraStrBean.setIid(StringUtils.getInt(property.getIid()));
        componentExtraStrBean.setCode(property.getCode());
        controlDevice.setExtra(JsonUtil.buildGson().toJson(componentExtraStrBean));
        return controlDevice;
    }

    /**
     * Collects the ids of the given list. A null list yields no ids, which makes the public
     * overload report a failure.
     */
    private void getDeviceStatus(CopyOnWriteArrayList<MyDeviceListBean> deviceList, GetDeviceStatusListener devicesStatusListener){
        ArrayList<String> devicesId = new ArrayList<>();
        if(deviceList != null){
            for(MyDeviceListBean device : deviceList){
                devicesId.add(device.getDeviceId());
            }
        }
        getDeviceStatus(devicesId, devicesStatusListener);
    }

    /**
     * Turns device ids into property-code requests by category. Lamps ask for power, brightness
     * and lightMode on siid 512, air conditioners for power, acMode and targetTemperature on siid
     * 1536, and cameras only for power on siid 11520. Ids not in mDeviceList and devices of other
     * categories are skipped, and when nothing remains the listener gets
     * getDevicesStatusfailed(-1, ...).
     */
    @Override
    public void getDeviceStatus(List<String> devicesId,GetDeviceStatusListener devicesStatusListener){
        Log.d(TAG, "getDeviceStatus");
        List<DeviceStatusRequestNew> deviceStatusRequestNews = new ArrayList<>();
        DeviceStatusRequestNew deviceStatusRequest;
        // The listener is called without a null check on these failure paths, unlike in
        // getDeviceStatusNew.
        if(mDeviceList == null){
            devicesStatusListener.getDevicesStatusfailed(-1, "getDeviceStatus mDeviceList null");
            return;
        }
        for(String did : devicesId){
            for(MyDeviceListBean myDevice : mDeviceList){
                if(myDevice.getDeviceId().equals(did)) {
                    List<String> propertyCodeList = new ArrayList<>();
                    // Codes use the code_siid_iid form parsed in getDeviceStatusNew;
                    // "brightness_512_2" means code brightness, siid 512, iid 2.
                    if (DeviceConstant.getCategoryCodeLamp().equals(myDevice.getCategoryCode())) {
                        propertyCodeList.add("power_512_1");
                        propertyCodeList.add("brightness_512_2");
                        propertyCodeList.add("lightMode_512_4");
                    } else if (DeviceConstant.getCategoryCodeAirconditioning().equals(myDevice.getCategoryCode())) {
                        propertyCodeList.add("power_1536_1");
                        propertyCodeList.add("acMode_1536_2");
                        propertyCodeList.add("targetTemperature_1536_8");
                    } else if (DeviceConstant.getCategoryCodeCamera().equals(myDevice.getCategoryCode())) {
                        propertyCodeList.add("power_11520_1");
                    }
                    // A device of any other category gets no request at all, not an empty one.
                    if (!propertyCodeList.isEmpty()) {
                        deviceStatusRequest = new DeviceStatusRequestNew();
                        deviceStatusRequest.setDeviceId(did);
                        deviceStatusRequest.setPropertyCode(propertyCodeList);
                        deviceStatusRequestNews.add(deviceStatusRequest);
                    }
                }
            }
        }
        // Reached when every id was unknown or of an unsupported category.
        if (deviceStatusRequestNews.isEmpty()){
            devicesStatusListener.getDevicesStatusfailed(-1, "deviceStatusRequestNews.isEmpty()");
            return;
        }
        getDeviceStatusNew(deviceStatusRequestNews,devicesStatusListener);
    }

    /**
     * Sends the status request and runs the merge pipeline. It may call getDevicesStatusLoading,
     * schedules the completion timeout, groups property codes by siid, and posts the request. On
     * success it rebuilds the event map, optionally fetches product metadata, and merges the
     * statuses into the cache.
     */
    private void getDeviceStatusNew(List<DeviceStatusRequestNew> deviceStatusRequestNews, final GetDeviceStatusListener devicesStatusListener){
        if (deviceStatusRequestNews == null || deviceStatusRequestNews.size() <= 0) {
            IotLogUtil.d(TAG, "start getDeviceStatus null");
            if (devicesStatusListener != null) {
                devicesStatusListener.getDevicesStatusfailed(-1, "deviceList=null");
            }
            return;
        }
        if(IotLogUtil.isShowLog())IotLogUtil.d(TAG,"start getDeviceStatus data = " + JsonUtil.buildGson().toJson(deviceStatusRequestNews));
        // When the network is down, cached cards get the no-network texts and the listener is not
        // called, not even with completed.
        if (!NetworkUtil.isNetworkAvailable()) {
            IotLogUtil.d(TAG, "getDeviceStatus isNetworkUnAvailable");
            refreshView(true,3);
            return;
        }

        // Loading is reported only while the cache is empty, so refreshes of an already shown list
        // do not show a loading state.
        if(devicesStatusListener != null && (mDeviceStatusBeanCacheList == null || mDeviceStatusBeanCacheList.size() == 0)){
            IotLogUtil.d(TAG, "getDevicesStatusLoading");
            devicesStatusListener.getDevicesStatusLoading();
        }

        // The handler is shared across requests; see GetDeviceStatusCompletedHandler.
        if(mGetDeviceStatusCompletedHandler == null){
            mGetDeviceStatusCompletedHandler = new GetDeviceStatusCompletedHandler(Looper.getMainLooper());
        }

        // This request's listener replaces any earlier one before the timeout is queued.
        mGetDeviceStatusCompletedHandler.setGetDeviceStatusListener(devicesStatusListener);
        mGetDeviceStatusCompletedHandler.sendEmptyMessageDelayed(0,GET_DEVICE_STATUS_COMPLETED_TIMEOUT);
        final DeviceStatusRequest deviceStatusRequest = new DeviceStatusRequest();
        List<DeviceStatusRequest.DeviceStatuDevicesRequest> requestDevices = new ArrayList<>();
        DeviceStatusRequest.DeviceStatuDevicesRequest requestDevice;
        for(DeviceStatusRequestNew requendevice : deviceStatusRequestNews){
            requestDevice = new DeviceStatusRequest.DeviceStatuDevicesRequest();
            requestDevice.setDeviceId(requendevice.getDeviceId());
            List<String> propertyCodes = requendevice.getPropertyCode();
            // A device with no codes is sent with only its id and no services.
            if(propertyCodes == null || propertyCodes.size() == 0){
                requestDevices.add(requestDevice);
                continue;
            }
            // Groups iids by siid. For example, "power_512_1", "brightness_512_2" and
            // "lightMode_512_4" give {512: [power/1, brightness/2, lightMode/4]}, one service with
            // three properties.
            final HashMap<Integer, List<IoTDeviceManagerNew.IidCodeBean>> iidCodeListHashMap = new HashMap<>();
            for(String propertyCode : propertyCodes){
                try {
                    //格式为 code_siid_iid
                    String[] properties = propertyCode.split("_");
                    // A malformed entry such as "power" throws on the array index or the parse;
                    // the catch logs it and skips only that entry.
                    String code = properties[0];
                    int siid = Integer.parseInt(properties[1]);
                    int iid = Integer.parseInt(properties[2]);

                    // The list is put back into the map after each add, so the first code for a
                    // siid creates the list and later ones extend it.
                    List<IoTDeviceManagerNew.IidCodeBean> iidCodeList = iidCodeListHashMap.get(siid);
                    if (iidCodeList == null){
                        iidCodeList = new ArrayList<>();
                    }

                    IidCodeBean iidCodeBean = new IidCodeBean();
                    iidCodeBean.setCode(code);
                    iidCodeBean.setIid(iid);
                    iidCodeList.add(iidCodeBean);
                    iidCodeListHashMap.put(siid, iidCodeList);
                }catch (Exception exception){
                    IotLogUtil.e(TAG,"propertyCode error continue error = "+exception.getMessage());
                }
            }

            for(int siid : iidCodeListHashMap.keySet()){
                List<DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest> servicesRequestList = new ArrayList<>();
                DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest servicesRequest = new DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest();
                servicesRequest.setSiid(siid);
                List<IidCodeBean> iidCodeBeans = iidCodeListHashMap.get(siid);
                if(iidCodeBeans != null && iidCodeBeans.size() != 0){
                    List<DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest.PropertiesRequest> propertiesRequestList = new ArrayList<>();
                    for(IidCodeBean iidCodeBean : iidCodeBeans){
                        DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest.PropertiesRequest propertiesRequest = new DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest.PropertiesRequest();
                        propertiesRequest.setIid(iidCodeBean.getIid());
                        propertiesRequest.setCode(iidCodeBean.getCode());
                        propertiesRequestList.add(propertiesRequest);
                    }
                    servicesRequest.setProperties(propertiesRequestList);
                    servicesRequestList.add(servicesRequest);
                    requestDevice.setServices(servicesRequestList);
                }
            }
            requestDevices.add(requestDevice);
        }

        // The request holds one entry per device from deviceStatusRequestNews, in that order.
        deviceStatusRequest.setDevices(requestDevices);
        HtNetManager.getInstance().<NetResponseDevicesStatusNew>queryPostWithToken("access/common/device/status", deviceStatusRequest, new HtNetCallback<NetResponseDevicesStatusNew>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(NetResponseDevicesStatusNew myDevicesStatusResponse) {
                // Success clears the flag before any validation, so even an empty response
                // re-enables long-connection pushes.
                mIsInvalidTimestamp = false;
                if(mDeviceStatusBeanCacheList == null){
                    mDeviceStatusBeanCacheList = new CopyOnWriteArrayList<>();
                }

                // An empty response returns without calling the listener; onComplete still reports
                // completion.
                if(myDevicesStatusResponse == null || myDevicesStatusResponse.getData() == null || myDevicesStatusResponse.getData().getDevices() == null || myDevicesStatusResponse.getData().getDevices().size() <= 0){
                    IotLogUtil.d(TAG, "MyDevicesStatusResponse null");
                    return;
                }

                //重置网络状态
                for (DeviceStatusBeanNew deviceCacheItem : mDeviceStatusBeanCacheList){
                    // Every cached bean, including devices missing from this response, goes back
                    // to state 0, but texts are regenerated only for the devices merged below.
                    deviceCacheItem.setState(0);
                }

                //生成event map
                if (mDeviceEventMap == null) {
                    // The event map is rebuilt on every success, so a device whose event is no
                    // longer listed loses its event text.
                    mDeviceEventMap = new ConcurrentHashMap<>();
                }
                // Clearing before refill keeps events from earlier responses from lingering.
                mDeviceEventMap.clear();
                List<DeviceEventBeanNew> deviceEventList = myDevicesStatusResponse.getData().getDeviceEventList();
                if(deviceEventList != null && !deviceEventList.isEmpty()){
                    for (DeviceEventBeanNew deviceEvent : deviceEventList) {
                        // For example, an event at 14:30 with content "Motion" is stored as "14:30
                        // Motion"; a later event for the same device overwrites an earlier one.
                        String eventContent = convertTimeDes(deviceEvent.getEventTime()) + " " + deviceEvent.getContent();
                        IotLogUtil.d(TAG, "onSuccess eventContent:" + eventContent);
                        mDeviceEventMap.put(deviceEvent.getDeviceId(), eventContent);
                    }
                }

                final List<DeviceStatusBeanNew> devicesStatus = myDevicesStatusResponse.getData().getDevices();

                // Keyed by product id, so devices sharing a product cause only one metadata
                // request.
                final Map<String, DevicesPropertyRequest> devicesPropertyRequestMap = new HashMap<>();
                List<DevicesPropertyRequest> devicesPropertyRequestList = null;

                for (DeviceStatusBeanNew deviceStatusBean : devicesStatus){
                    // Holds the manager's lock while reading mDeviceList, the same lock
                    // callbackMyDeviceList holds while rebuilding it. A null list reports failure
                    // and abandons the whole success path.
                    synchronized (IoTDeviceManager.this){
                        if(mDeviceList == null){
                            IotLogUtil.d(TAG, "getDeviceStatus mDeviceList null");
                            devicesStatusListener.getDevicesStatusfailed(-1, "deviceList is null");
                            return;
                        }
                        String did = deviceStatusBean.getDeviceId();
                        for (MyDeviceListBean device : mDeviceList){
                            if(device == null){
                                continue;
                            }
                            //摄像头不需要查询属性
                            if (DeviceConstant.getCategoryCodeCamera().equals(device.getCategoryCode())) {
                                // Cameras never add metadata requests, because their status texts
                                // use events, not mode dictionaries.
                                continue;
                            }
                            final String pid = device.getProductId();
                            // A product already in the map is skipped before the id comparison, so
                            // only the first device of each product contributes codes.
                            if(devicesPropertyRequestMap.containsKey(pid)){
                                continue;
                            }
                            // Requests are built only for device list entries whose id matches
                            // this status entry.
                            if(did.equals(device.getDeviceId())){
                                DevicesPropertyRequest devicesPropertyRequest = new DevicesPropertyRequest();
                                devicesPropertyRequest.setPid(pid);
                                List<DevicesPropertyRequest.PropertyCodeBean> codeList = new ArrayList<>();
                                List<ServicesBeanNew> servicesBeans = deviceStatusBean.getServices();
                                if (servicesBeans != null){
                                    for (ServicesBeanNew servicesBean : servicesBeans){
                                        if (servicesBean != null){
                                            if (StringUtils.getInt(servicesBean.getSiid()) > 0){
                                                List<PropertiesBean> propertiesBeans = servicesBean.getProperties();
                                                if (propertiesBeans != null && !propertiesBeans.isEmpty()){
                                                    for (PropertiesBean propertiesBean : propertiesBeans){
                                                        if (propertiesBean != null && !StringUtils.isEmpty(propertiesBean.getCode())){
                                                            String code = propertiesBean.getCode();
                                                            // Only these four codes need metadata; each one
                                                            // found on a positive siid adds an entry, so a code
                                                            // on two services is requested twice.
                                                            if ("lightMode".equals(code)  || "brightness".equals(code) || "acMode".equals(code) || "targetTemperature".equals(code)){
                                                                DevicesPropertyRequest.PropertyCodeBean propertyCodeBean = new DevicesPropertyRequest.PropertyCodeBean();
                                                                propertyCodeBean.setCode(propertiesBean.getCode());
                                                                propertyCodeBean.setSiid(StringUtils.getInt(servicesBean.getSiid()));
                                                                codeList.add(propertyCodeBean);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // When the status carries none of the four codes, lamps fall back
                                // to lightMode and brightness on siid 512 and air conditioners to
                                // acMode and targetTemperature on siid 1536; other categories then
                                // request nothing.
                                if (codeList.isEmpty()){
                                    if (DeviceConstant.getCategoryCodeLamp().equals(device.getCategoryCode())){
                                        DevicesPropertyRequest.PropertyCodeBean propertyCodeBean = new DevicesPropertyRequest.PropertyCodeBean();
                                        propertyCodeBean.setCode("lightMode");
                                        propertyCodeBean.setSiid(512);
                                        codeList.add(propertyCodeBean);

                                        propertyCodeBean = new DevicesPropertyRequest.PropertyCodeBean();
                                        propertyCodeBean.setCode("brightness");
                                        propertyCodeBean.setSiid(512);
                                        codeList.add(propertyCodeBean);
                                    } else if (DeviceConstant.getCategoryCodeAirconditioning().equals(device.getCategoryCode())) {
                                        DevicesPropertyRequest.PropertyCodeBean propertyCodeBean = new DevicesPropertyRequest.PropertyCodeBean();
                                        propertyCodeBean.setCode("acMode");
                                        propertyCodeBean.setSiid(1536);
                                        codeList.add(propertyCodeBean);

                                        propertyCodeBean = new DevicesPropertyRequest.PropertyCodeBean();
                                        propertyCodeBean.setCode("targetTemperature");
                                        propertyCodeBean.setSiid(1536);
                                        codeList.add(propertyCodeBean);
                                    }
                                }

                                // Products with no codes are left out, and when none remain the
                                // statuses are merged without metadata.
                                if (!codeList.isEmpty()){
                                    devicesPropertyRequest.setCodeList(codeList);
                                    devicesPropertyRequestMap.put(pid, devicesPropertyRequest);
                                }
                            }
                        }
                    }
                }

                // Flattens the per-product requests into the list body the metadata endpoint
                // takes.
                try{
                    devicesPropertyRequestList = devicesPropertyRequestMap.values().stream().collect(Collectors.toList());
                }catch (Exception e){
                    IotLogUtil.e(TAG, "获取设备模式请求状态失败 =" + e.getMessage());
                }

                // With metadata requests pending, the merge waits for them. If that request fails,
                // the listener gets the failure and the statuses just fetched are never merged
                // into the cache.
                if (devicesPropertyRequestList != null && devicesPropertyRequestList.size() > 0){
                    final List<DevicesPropertyRequest> finalDevicesPropertyRequestList = devicesPropertyRequestList;
                    getDeviceProperty(finalDevicesPropertyRequestList, new GetDevicePropertyListener() {
                        @Override
                        public void getDevicesPropertySuccess(Map<String, List<GetDevicePropertyNetResponse.PropertyModuleBean>> devicesPropertyMap) {
                            // The metadata cache is created even if the response map turns out
                            // null.
                            if(mCacheDevicePropertyModuleMap == null){
                                mCacheDevicePropertyModuleMap = new ConcurrentHashMap<>();
                            }
                            if(devicesPropertyMap == null){
                                return;
                            }
                            // Each product's cached entry is replaced only when the response has
                            // at least one of the four codes for it; otherwise the older entry
                            // stays.
                            for(String pid : devicesPropertyMap.keySet()){
                                List<GetDevicePropertyNetResponse.PropertyModuleBean> propertyModuleBeans = devicesPropertyMap.get(pid);
                                List<GetDevicePropertyNetResponse.PropertyModuleBean> resultPropertyModuleBeans = new ArrayList<>();
                                if(propertyModuleBeans != null){
                                    for(GetDevicePropertyNetResponse.PropertyModuleBean propertyModuleBean : propertyModuleBeans){
                                        if("lightMode".equals(propertyModuleBean.code) || "brightness".equals(propertyModuleBean.code) || "acMode".equals(propertyModuleBean.code) || "targetTemperature".equals(propertyModuleBean.code)){
                                            resultPropertyModuleBeans.add(propertyModuleBean);
                                            // The same list object is stored again on each
                                            // matching module, so the map ends up holding the
                                            // complete filtered list.
                                            mCacheDevicePropertyModuleMap.put(pid, resultPropertyModuleBeans);
                                            IotLogUtil.d(TAG,"getDevicesPropertySuccess code ="+propertyModuleBean.code+"\n");
                                            IotLogUtil.d(TAG,"getDevicesPropertySuccess valueDictList ="+JsonUtil.buildGson().toJson(propertyModuleBean));
                                        }
                                    }
                                }
                            }

                            // Merging after metadata is stored lets texts and shortcuts find the
                            // mode dictionaries and step bounds.
                            callbackDeviceStatusForMyDevices(devicesStatus, devicesStatusListener);
                        }

                        @Override
                        public void getDevicesPropertyfailed(int code, String message) {
                            // The status listener receives the metadata error code and message
                            // unchanged.
                            devicesStatusListener.getDevicesStatusfailed(code, message);
                        }
                    });
                } else {
                    callbackDeviceStatusForMyDevices(devicesStatus, devicesStatusListener);
                }
            }

            // Errors other than 412 leave mIsInvalidTimestamp as it was, unlike getDeviceList,
            // which clears it.
            @Override
            public void onError(int code, String message) {
                IotLogUtil.d(TAG,"getDeviceStatus onError code="+code);
                if(devicesStatusListener != null){
                    devicesStatusListener.getDevicesStatusfailed(code,message);
                }
                // The listener is told first, then every cached card gets the invalid-timestamp
                // texts and pushes are suspended.
                if (code == 412){
                    refreshView(true,code,6);
                    mIsInvalidTimestamp = true;
                }
            }

            // Removing the timeout message means completion is normally reported only from here.
            // The metadata request is a separate asynchronous call, so completed can arrive before
            // getDevicesStatusSuccess.
            @Override
            public void onComplete() {
                IotLogUtil.d(TAG,"getDeviceStatus onComplete");
                if(mGetDeviceStatusCompletedHandler != null){
                    mGetDeviceStatusCompletedHandler.removeMessages(0);
                }

                if(devicesStatusListener != null){
                    devicesStatusListener.getDevicesStatusCompleted();
                }
            }
        });
    }

    //长连接唯一状态最新刷新入口
    private synchronized void receivDeviceStatus(String did, long ts, List<ServiceListBean> serviceListBeans) {
        // Merges a long-connection push into the cached bean of the first device with this id,
        // then regenerates and notifies. It does nothing without a non-empty cache and at least
        // one status listener, or when the id is not cached.
        IotLogUtil.d(TAG, "receivDeviceStatus did=" + did);
        if(mDeviceStatusBeanCacheList == null || mDeviceStatusBeanCacheList.size() == 0 || mDeviceStatusChangeListenerArray == null || mDeviceStatusChangeListenerArray.size() == 0){
            return;
        }
        // Index search with a break, so only the first bean with this id is updated.
        int getDeviceStatusBeanIndex = -1;
        for (int i = 0; i < mDeviceStatusBeanCacheList.size(); i++){
            if (did.equals(mDeviceStatusBeanCacheList.get(i).getDeviceId())){
                getDeviceStatusBeanIndex = i;
                break;
            }
        }

        if(getDeviceStatusBeanIndex < 0){
            return;
        }

        // Edits go straight into the cached bean, so listeners holding it see the new values even
        // before they are notified.
        DeviceStatusBeanNew deviceStatusBean = mDeviceStatusBeanCacheList.get(getDeviceStatusBeanIndex);

        for (ServiceListBean serviceListBean : serviceListBeans) {
            int siid = serviceListBean.getSiid();
            List<PropertiesBean> newPropBeans = serviceListBean.getProperties();

            // Each pushed property is compared against every cached property of every service, so
            // the cost is pushed times cached properties.
            for (PropertiesBean newPropBean : newPropBeans) {
                List<ServicesBeanNew> services = deviceStatusBean.getServices();
                for(ServicesBeanNew servicesBean : services){
                    List<PropertiesBean> oldProperties = servicesBean.getProperties();
                    for (PropertiesBean oldProperty : oldProperties) {
                        // "online" is copied into every service that has it, whatever the siid and
                        // click time. continue then skips the click-time check for that property.
                        if (oldProperty.getCode().equals(newPropBean.getCode()) && oldProperty.getCode().equals("online")) {
                            IotLogUtil.d(TAG, "onlineStatusChange value=" + newPropBean.getValue());
                            oldProperty.setValue(newPropBean.getValue());
                            continue;
                        }
                        // Other codes must also match the siid. Taking T as the click time, with
                        // the push timestamp converted by AppUtil.getSysServiceTs: a push at
                        // T+3000 gives T-2000, not after T, and is ignored; a push at T+6000 gives
                        // T+1000 and is applied. A property never clicked has clickTs 0 and always
                        // updates.
                        if (oldProperty.getCode().equals(newPropBean.getCode()) && StringUtils.getInt(servicesBean.getSiid()) == siid){
                            if (IotLogUtil.isShowLog())
                                IotLogUtil.d(TAG, "property equals code=" + newPropBean.getCode() + "  ts = " + AppUtil.getSysServiceTs(ts) + "  clickTs=" + oldProperty.getClickTs());
                            //点击后短时间内不用长连接状态覆盖，避免页面闪烁
                            if (AppUtil.getSysServiceTs(ts) - CHECK_DEVICE_STATU_DELAY > oldProperty.getClickTs()) {
                                IotLogUtil.d(TAG, "property equals code setvalue code=" + oldProperty.getCode() + "   value=" + newPropBean.getValue());
                                oldProperty.setValue(newPropBean.getValue());
                            }
                        }
                    }
                }
            }

        }

        // Texts run before shortcuts because shortcuts read the power flag set by the text pass.
        genenDeviceStatusTextAndPower(deviceStatusBean);
        genenDeviceInfoShortcut(deviceStatusBean);

        // Listeners are notified even when no pushed property matched, so they receive the
        // unchanged bean.
        for (DeviceStatusChangeListener listener : mDeviceStatusChangeListenerArray) {
            if (IotLogUtil.isShowLog())
                IotLogUtil.d(TAG, "onStatusReceivered bean=00 mDeviceStatusChangeListenerArray.size =" + mDeviceStatusChangeListenerArray.size() + "  dataJson=" + JsonUtil.buildGson().toJson(deviceStatusBean));
            listener.onStatusReceivered(deviceStatusBean);
        }
    }

    /**
     * Forwards bind changes to device-info listeners. Flag 1 is reported as "device-bind" and any
     * other flag as "device-unbind", each with the device ids and the raw message JSON. The status
     * cache and device list are not changed.
     */
    private synchronized void receivDeviceNumChange(String dataString){
        IotLogUtil.d(TAG, "receivDeviceBind  data = "+dataString + (mDeviceInfoChangeListenerArray == null?"null":"  mDeviceBindListenerArraySize="+mDeviceInfoChangeListenerArray.size()));
        if(mDeviceInfoChangeListenerArray == null || mDeviceInfoChangeListenerArray.size() == 0){
            return;
        }
        // Parsing happens after the listener check, so messages with no listeners are not parsed.
        DeviceBindMessage deviceBindMessage = JsonUtil.buildGson().fromJson(dataString, DeviceBindMessage.class);
        if (deviceBindMessage.msg == null){
            return;
        }
        for (DeviceInfoChangedLisener listener : mDeviceInfoChangeListenerArray) {
            // The flag is read per listener; every listener gets the same label for one message.
            if(deviceBindMessage.msg.flag == 1){
                IotLogUtil.d(TAG, "receivDeviceBind DEVICE_INFO_BINDED");
                listener.onDeviceInfoChanged(deviceBindMessage.msg.deviceIds, "device-bind",dataString);
            } else {
                IotLogUtil.d(TAG, "receivDeviceBind DEVICE_INFO_UNBINDED");
                listener.onDeviceInfoChanged(deviceBindMessage.msg.deviceIds, "device-unbind",dataString);
            }
        }
    }

    /**
     * Routes through messages by biz: "device-rename" goes to receivDeviceRenameMsg,
     * "room-name-change" to receivRoomRenameMsg for each list element, and anything else is
     * ignored. The room path updates status beans and notifies status listeners, yet it runs only
     * when at least one device-info listener is registered.
     */
    private synchronized void receivRenameMsg(String throughDataStr){
        if(mDeviceInfoChangeListenerArray == null || mDeviceInfoChangeListenerArray.size() == 0){
            return;
        }

        // A message without msg, biz or throughData is dropped.
        ThroughMessage throughMessage = JsonUtil.buildGson().fromJson(throughDataStr,ThroughMessage.class);
        if(throughMessage.msg == null || StringUtils.isEmpty(throughMessage.msg.biz) || throughMessage.msg.throughData == null){
            IotLogUtil.d(TAG, "receivDeviceRenameMsg throughMessage null return");
            return;
        }
        // throughData is a plain Object parsed by Gson; serializing it back to JSON lets it be
        // parsed again into the concrete rename bean.
        if("device-rename".equals(throughMessage.msg.biz)){//单个设备改名
            try {
                // A failure converting or handling this one message is caught and logged.
                String dataStr = JsonUtil.buildGson().toJson(throughMessage.msg.throughData);
                IotLogUtil.d(TAG, "receivDeviceRenameMsg biz=device-rename  throughDataStr=" +dataStr);
                receivDeviceRenameMsg(dataStr);
            } catch (Exception e){
                IotLogUtil.e(TAG,"TOPIC_BIZ_DEVICE_RENAME exception");
            }
        } else if("room-name-change".equals(throughMessage.msg.biz)){//房间改名
            // A room-name change whose throughData is not a List is ignored; each element is
            // handled separately and a failing element does not stop the rest.
            List<Object> throughDataList = null;
            if(throughMessage.msg.throughData instanceof List){
                IotLogUtil.d(TAG, "receivDeviceRenameMsg biz is list");
                throughDataList = (List)throughMessage.msg.throughData;
            }
            if(throughDataList != null){
                for(Object object : throughDataList){
                    try {
                        String dataStr = JsonUtil.buildGson().toJson(object);
                        IotLogUtil.d(TAG, "receivDeviceRenameMsg biz=room-name-change  throughDataStr=" +dataStr);
                        receivRoomRenameMsg(dataStr);
                    } catch (Exception e){
                        IotLogUtil.e(TAG,"TOPIC_BIZ_DEVICE_RENAME exception");
                    }
                }
            }
        }
    }

    /**
     * Applies one room rename. If deviceIds is present, those devices get the new room name and
     * id; otherwise devices whose roomId equals the bean id get the new name only. Both the status
     * cache and mDeviceList are updated, so later status merges copy the new name through
     * findCategoryCodeAndRoomName. It runs under the lock of receivRenameMsg.
     */
    private void receivRoomRenameMsg(String dataStr) {
        IotLogUtil.d(TAG, "receivRoomRenameMsg start=1 " + dataStr);
        // An empty status cache returns before mDeviceList is touched, so that list keeps the old
        // room name too.
        if (mDeviceStatusBeanCacheList == null || mDeviceStatusBeanCacheList.size() == 0) {
            IotLogUtil.d(TAG, "mDeviceStatusBeanCacheList null return");
            return;
        }
        RoomRenameBean roomRenameBean = JsonUtil.buildGson().fromJson(dataStr, RoomRenameBean.class);
        IotLogUtil.d(TAG, "receivRoomRenameMsg start=2 ");
        if(roomRenameBean == null){
            IotLogUtil.d(TAG, "receivRoomRenameMsg null return");
            return;
        }
        // Recomputed for every bean; true when deviceIds is non-null and non-empty.
        boolean isDid = false;
        for (DeviceStatusBeanNew deviceStatusBean : mDeviceStatusBeanCacheList) {
            isDid = roomRenameBean.deviceIds !=null && roomRenameBean.deviceIds.size() > 0;
            if(isDid){
                for(String did : roomRenameBean.deviceIds){
                    if (deviceStatusBean.getDeviceId().equals(did)) {
                        IotLogUtil.d(TAG, "receivRoomRenameMsg find did DeviceStatusBean1=" + did);
                        if (mDeviceStatusChangeListenerArray != null) {
                            IotLogUtil.d(TAG, "receivRoomRenameMsg find did DeviceStatusBean2=" + did);
                            for (DeviceStatusChangeListener listener : mDeviceStatusChangeListenerArray) {
                                // The setters run inside the listener loop, so a cached bean is
                                // renamed only when at least one status listener is registered;
                                // mDeviceList below is updated regardless.
                                deviceStatusBean.setRoomName(roomRenameBean.newName);
                                deviceStatusBean.setRoomId(roomRenameBean.id);
                                listener.onStatusReceivered(deviceStatusBean);
                            }
                        }
                    }
                }

            }else{
                // Without device ids the rename matches by room id and keeps the bean's existing
                // room id.
                if (deviceStatusBean.getRoomId().equals(roomRenameBean.id)) {
                    IotLogUtil.d(TAG, "receivRoomRenameMsg find getRoomId DeviceStatusBean1=" + deviceStatusBean.getRoomId());
                    if (mDeviceStatusChangeListenerArray != null) {
                        IotLogUtil.d(TAG, "receivRoomRenameMsg find getRoomId DeviceStatusBean2=" + deviceStatusBean.getRoomId());
                        for (DeviceStatusChangeListener listener : mDeviceStatusChangeListenerArray) {
                            deviceStatusBean.setRoomName(roomRenameBean.newName);
                            listener.onStatusReceivered(deviceStatusBean);
                        }
                    }
                }
            }
        }

        // Creating an empty list here leaves nothing to update; it only ensures mDeviceList is no
        // longer null.
        if(mDeviceList == null){
            mDeviceList = new CopyOnWriteArrayList<>();
        }
        // Same matching rules as the status beans: explicit ids set name and id, a room-id match
        // sets the name only.
        for(MyDeviceListBean device : mDeviceList){
            isDid = roomRenameBean.deviceIds !=null && roomRenameBean.deviceIds.size() > 0;
            if(isDid){
                for(String did : roomRenameBean.deviceIds){
                    if (device.getDeviceId().equals(did)) {
                        IotLogUtil.d(TAG, "find did MyDeviceListBean=" + did);
                        device.setRoomName(roomRenameBean.newName);
                        device.setRoomId(roomRenameBean.id);
                    }
                }
            }else {
                if (device.getRoomId().equals(roomRenameBean.id)) {
                    IotLogUtil.d(TAG, "find getRoomId MyDeviceListBean=" + device.getRoomId());
                    device.setRoomName(roomRenameBean.newName);
                }
            }
        }
    }

    /**
     * Forwards a single device rename to device-info listeners; an empty new name is dropped. Each
     * listener gets a one-element id list, the label "device-rename" and the new name, not the raw
     * JSON the bind path sends. Cached beans and mDeviceList keep the old name.
     */
    private void receivDeviceRenameMsg(String dataStr) {
        ThroughMessage.DeviceRenameBean dsb = JsonUtil.buildGson().fromJson(dataStr, ThroughMessage.DeviceRenameBean.class);

        if(dsb == null || StringUtils.isEmpty(dsb.newName)){
            IotLogUtil.d(TAG, "receivDeviceRenameMsg null return");
            return;
        }

        // A fresh id list is built for each listener, so no listener shares its list with another.
        for (DeviceInfoChangedLisener listener : mDeviceInfoChangeListenerArray) {
            ArrayList<String> did = new ArrayList<>();
            did.add(dsb.deviceId);
            IotLogUtil.d(TAG, "receivDeviceRenameMsg throughDataStr  renameBean.newName=" +dsb.newName);
            listener.onDeviceInfoChanged(did, "device-rename", dsb.newName);
        }
    }
}
