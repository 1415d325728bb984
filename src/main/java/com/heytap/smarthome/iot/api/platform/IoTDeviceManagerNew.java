/*
 * Serves as the single entry point for device lists, device status, device control, language
 * resources and the long connection. Requests go to HtNetManager, and each callback is adapted
 * onto the caller's listener. Pushes from SubscribeManager arrive through mSubscriberListener and
 * dispatchSubEvent and are fanned out to the registered status and info listeners. The instance is
 * a lazily built singleton; dissconnectAndRelease tears it down so the next getInstance starts
 * with empty state. Shared state is the two listener lists, a device cache filled by getDeviceList
 * and read when a room is renamed, and the language-download bookkeeping maps. Property codes
 * travel as code_siid_iid strings: status results and pushes build them, while property queries
 * and control calls split them back apart.
 */
package com.heytap.smarthome.iot.api.platform;

import android.app.OplusActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.heytap.smarthome.api_iot.R;
import com.heytap.smarthome.iot.api.comm.bean.ControlDeviceNetResponseNew;
import com.heytap.smarthome.iot.api.comm.bean.SubscribeDevicesRequest;
import com.heytap.smarthome.iot.api.platform.bean.DeviceEventBeanNew;
import com.heytap.smarthome.iot.api.platform.bean.DeviceWhiteListBeanNew;
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceInfoBeanNew;
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceStatusBeanNew;
import com.heytap.smarthome.iot.api.platform.bean.NetResponseDeviceListNew;
import com.heytap.smarthome.iot.api.platform.bean.NetResponseDevicesStatusNew;
import com.heytap.smarthome.iot.api.platform.bean.NetResponseLanguageResource;
import com.heytap.smarthome.iot.api.platform.bean.PropertiesBean;
import com.heytap.smarthome.iot.api.platform.bean.ServicesBeanNew;
import com.heytap.smarthome.iot.api.platform.bean.request.DeviceControlRequestNew;
import com.heytap.smarthome.iot.api.platform.bean.request.DeviceStatusRequest;
import com.heytap.smarthome.iot.api.platform.bean.request.DeviceStatusRequestNew;
import com.heytap.smarthome.iot.api.platform.inter.BaseIoTCallback;
import com.heytap.smarthome.iot.api.platform.inter.DeviceInfoChangedLisenerNew;
import com.heytap.smarthome.iot.api.platform.inter.DeviceStatusChangeListenerNew;
import com.heytap.smarthome.iot.api.platform.inter.DeviceWhiteListListenerNew;
import com.heytap.smarthome.iot.api.platform.inter.GetDeviceStatusListenerNew;
import com.heytap.smarthome.iot.api.platform.inter.GetLanguageListener;
import com.heytap.smarthome.iot.api.platform.inter.GetMyDeviceListListenerNew;
import com.heytap.smarthome.iot.api.platform.inter.GetUICardKeyCallbackNew;
import com.heytap.smarthome.iot.api.platform.presenter.GetMyDeviceUICardPresenter;
import com.heytap.smarthome.iot.download.DownloadListener;
import com.heytap.smarthome.iot.download.DownloadManager;
import com.heytap.smarthome.iot.longconnect.LongConnectStatusListener;
import com.heytap.smarthome.iot.longconnect.LongConnectionManager;
import com.heytap.smarthome.iot.longconnect.bean.iot.DeviceBindMessage;
import com.heytap.smarthome.iot.longconnect.bean.iot.DeviceStatusMessage;
import com.heytap.smarthome.iot.longconnect.bean.iot.ServiceListBean;
import com.heytap.smarthome.iot.longconnect.bean.iot.ThroughMessage;
import com.heytap.smarthome.iot.longconnect.connect.SubResultCallback;
import com.heytap.smarthome.iot.longconnect.subscribe.SubscribeListener;
import com.heytap.smarthome.iot.longconnect.subscribe.SubscribeManager;
import com.heytap.smarthome.iot.net.HtNetCallback;
import com.heytap.smarthome.iot.net.HtNetManager;
import com.heytap.smarthome.iot.util.AppUtil;
import com.heytap.smarthome.iot.util.BasePrefUtil;
import com.heytap.smarthome.iot.util.FileUtil;
import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.JsonUtil;
import com.heytap.smarthome.iot.util.ListUtils;
import com.heytap.smarthome.iot.util.NetworkUtil;
import com.heytap.smarthome.iot.util.StringUtils;
import com.heytap.smarthome.iot.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IoTDeviceManagerNew implements IoTDeviceManagerApiNew {
    private static final String TAG = "IoTDeviceManagerNew";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager. It is written under the IoTDeviceManagerApiNew class lock, which
     * dissconnectAndRelease also takes when it clears the instance.
     */
    private static volatile IoTDeviceManagerApiNew mInstance = null;
    /**
     * Receivers of bind, unbind, rename, room-name, online and approval changes. The list is null
     * until the first addSubDeviceInfoChangeLisener and is set back to null by
     * dissconnectAndRelease, which is why readers check for null. Being copy-on-write, it lets
     * dispatch loops iterate while listeners are added or removed without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<DeviceInfoChangedLisenerNew> mDeviceInfoChangeListenerArray;
    /**
     * Receivers of per-property status updates, both from pushes and from successful control
     * calls. It is created lazily and reset in the same way as the info listener list.
     */
    private CopyOnWriteArrayList<DeviceStatusChangeListenerNew> mDeviceStatusChangeListenerNewArray;
    /**
     * Holds the filtered devices from the last successful getDeviceList and is cleared and
     * refilled on each one. receivRoomRenameMsg reads it to find the devices in a renamed room and
     * rewrites their room in place. It is null until a list has been fetched.
     */
    private CopyOnWriteArrayList<MyDeviceInfoBeanNew> mDeviceCacheList;
    /**
     * Created on first use by either UI-card getter and then reused. requestConDevice notifies it
     * only once it exists.
     */
    GetMyDeviceUICardPresenter mGetMyDeviceUICardPresenter;
    /**
     * Start times of recent getLanguageFilePath requests; the check inside that method uses them
     * as a per-hour request limit.
     */
    private List<Long> mLastGetLanguageTimeList = new ArrayList();
    /**
     * Together with the duration below, this bounds how many language requests run within an hour,
     * measured from the oldest stored timestamp.
     */
    public final static int GET_LANGUAGE_MAX_TIMES = 5;
    public final static long GET_LANGUAGE_MAX_TIME_MIN_DURING = 60 * 60 * 1000;//1 hour
    //getLanguageFilePath for downloadFile listening
    private HashMap<String, DownloadListener> mLanguageDownloadListenerMap = new HashMap<>();
    //getLanguageFilePath callers waiting on a download that is already running for the same path
    private HashMap<String, List<GetLanguageListener>> mLanguagePendingListenerMap = new HashMap<>();

    /**
     * Private so that instances come only from getInstance. NetworkUtil.init runs on every
     * construction, including the one that follows a release.
     */
    private IoTDeviceManagerNew() {
        Log.d(TAG, "IoTDeviceManagerNew create");
        NetworkUtil.init();
    }

    /**
     * Double-checked locking: the unlocked null test keeps the common path lock-free. The second
     * test inside the lock stops two threads that both saw null from each building a manager. The
     * method returns the interface type, so callers cannot reach the private helpers.
     */
    public static IoTDeviceManagerApiNew getInstance() {
        Log.d(TAG, "IoTDeviceManagerNew getInstance");
        if (mInstance == null) {
            synchronized (IoTDeviceManagerApiNew.class) {
                if (mInstance == null) {
                    mInstance = new IoTDeviceManagerNew();
                }
            }
        }
        return mInstance;
    }

    // Handle the app from the control center
    private void handleAppFromControlCenter(Context context) {
        if (context == null) {
            IotLogUtil.e(TAG, "handleAppFromControlCenter  context==null");
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // The uid comes from the package's ApplicationInfo. The uid and package name are
            // handed to the platform activity manager before jumpHeythings starts its activity.
            // Any exception here, such as a failed package lookup, is only logged, so the jump
            // still goes ahead.
            int appUid = packageManager.getApplicationInfo(packageName, 0).uid;
            OplusActivityManager mOplusActivityManager = new OplusActivityManager();
            mOplusActivityManager.handleAppFromControlCenter(packageName, appUid);
        } catch (Exception e) {
            IotLogUtil.e(TAG, "handleAppFromControlCenter  error =" + e.getMessage());
        }
    }

    /**
     * Lets callers test for a live manager without creating one as a side effect of getInstance.
     */
    public static boolean isInstanceNonull() {
        return mInstance != null;
    }

    /**
     * Serialises the whole status list to JSON only when logging is on, so the conversion costs
     * nothing otherwise.
     */
    private void printLogGetDeviceStatus(CopyOnWriteArrayList<NetResponseDevicesStatusNew.DeviceStatusBeanNew> deviceStatusBeans) {
        if (IotLogUtil.isShowLog()) {
            String dataJson = JsonUtil.buildGson().toJson(deviceStatusBeans);
            IotLogUtil.d(TAG, "getDeviceStatus =" + dataJson);
        }
    }

    /**
     * Handles the lc_device_num_change topic. It returns before parsing when no info listener is
     * registered, and returns when the parsed message has no msg body. A flag of 1 is reported as
     * device-bind and any other flag as device-unbind. Every listener gets the affected device ids
     * plus the raw JSON string, so it can read fields that are not mapped here.
     */
    private synchronized void receivDeviceNumChange(String throughDataStr) {
        Log.d(TAG, "receivDeviceNumChange");
        IotLogUtil.d(TAG, "receivDeviceBind  data = " + throughDataStr + (mDeviceInfoChangeListenerArray == null ?
                "null" : "  mDeviceBindListenerArraySize=" + mDeviceInfoChangeListenerArray.size()));
        if (mDeviceInfoChangeListenerArray == null || mDeviceInfoChangeListenerArray.size() == 0) {
            return;
        }
        DeviceBindMessage deviceBindMessage = JsonUtil.buildGson().fromJson(throughDataStr,
                DeviceBindMessage.class);
        if (deviceBindMessage.msg == null) {
            return;
        }
        for (DeviceInfoChangedLisenerNew deviceInfoChangedListener : mDeviceInfoChangeListenerArray) {
            if (deviceBindMessage.msg.flag == 1) {//bind
                IotLogUtil.d(TAG, "receivDeviceBind DEVICE_INFO_BINDED");
                deviceInfoChangedListener.onDeviceNumChanged(deviceBindMessage.msg.deviceIds, "device-bind", throughDataStr);
            } else {
                IotLogUtil.d(TAG, "receivDeviceBind DEVICE_INFO_UNBINDED");
                deviceInfoChangedListener.onDeviceNumChanged(deviceBindMessage.msg.deviceIds, "device-unbind", throughDataStr);
            }
        }
    }

    /**
     * Turns one device-rename payload, already re-serialised to JSON by receivRenameMsg, into an
     * onDeviceInfoChanged call with the key name for each info listener. It relies on its only
     * caller having checked that the listener list is non-null and non-empty.
     */
    private void receivDeviceRenameMsg(String deviceRenameBeanStr) {
        Log.d(TAG, "receivDeviceRenameMsg");
        ThroughMessage.DeviceRenameBean renameBean = JsonUtil.buildGson().fromJson(deviceRenameBeanStr, ThroughMessage.DeviceRenameBean.class);
        if (renameBean == null) {
            IotLogUtil.d(TAG, "receivDeviceRenameMsg null return");
            return;
        }
        for (DeviceInfoChangedLisenerNew deviceInfoChangedListener : mDeviceInfoChangeListenerArray) {
            IotLogUtil.d(TAG, "receivDeviceRenameMsg throughDataStr  renameBean.newName=" + renameBean.newName);
            deviceInfoChangedListener.onDeviceInfoChanged(renameBean.deviceId, "name", renameBean.newName);
        }
    }

    /**
     * Converts one pushed status message into property updates. Services with siid 0 are skipped,
     * and so are properties with an empty code or a null value. The online and approval codes go
     * straight to info listeners as onDeviceInfoChanged(deviceId, code, value). Every other
     * property with a non-zero iid becomes code_siid_iid: code power in service 2 with iid 1 gives
     * power_2_1. Status listeners are called once with the whole list, and not at all if the list
     * ends up empty.
     */
    private synchronized void receivDeviceStatus(String deviceId, List<ServiceListBean> serviceList) {
        Log.d(TAG, "receivDeviceStatus");
        List<MyDeviceStatusBeanNew.MyDevicePropertyNew> list = new ArrayList<>();
        for (ServiceListBean serviceListBean : serviceList) {
            int siid = serviceListBean.getSiid();
            if (siid == 0) {
                continue;
            }
            List<PropertiesBean> propertyList = serviceListBean.getProperties();
            for (PropertiesBean property : propertyList) {
                String code = property.getCode();
                Object value = property.getValue();
                if (StringUtils.isEmpty(code) || value == null) {
                    IotLogUtil.d(TAG, "code = empty or value = null continue");
                    continue;
                }
                // Tested before the iid check, so online and approval are forwarded even when
                // their iid is 0, and they never appear in the status list.
                if ("online".equals(code) || "approval".equals(code)) {
                    if (mDeviceInfoChangeListenerArray != null && mDeviceInfoChangeListenerArray.size() > 0) {
                        for (DeviceInfoChangedLisenerNew deviceInfoChangedListener : mDeviceInfoChangeListenerArray) {
                            IotLogUtil.d(TAG, "receivDeviceStatus onDeviceInfoChanged deivceId="
                                    + deviceId + " code=" + code + " value=" + value);
                            deviceInfoChangedListener.onDeviceInfoChanged(deviceId, code, value);
                        }
                    }
                    continue;
                }
                int iid = property.getIid();
                if (iid == 0) {
                    continue;
                }
                MyDeviceStatusBeanNew.MyDevicePropertyNew propertyNew = new MyDeviceStatusBeanNew.MyDevicePropertyNew();
                propertyNew.setCode(code + "_" + siid + "_" + iid);
                // Booleans become 1 or 0, so pushed values take the same numeric form that
                // getDeviceStatusByProperty produces for the same property.
                if (StringUtils.checkBoolean(value)) {
                    value = StringUtils.getBoolean(value) ? 1 : 0;
                }
                propertyNew.setValue(value);
                list.add(propertyNew);
            }
        }
        if (list.size() == 0) {
            return;
        }
        if (mDeviceStatusChangeListenerNewArray != null && mDeviceStatusChangeListenerNewArray.size() > 0) {
            if (IotLogUtil.isShowLog()) {
                String dataJson = JsonUtil.buildGson().toJson(list);
                IotLogUtil.d(TAG, "onStatusReceivered bean=00 mDeviceStatusChangeListenerArray.size =" + mDeviceStatusChangeListenerNewArray.size() + "  dataJson=" + dataJson);
            }
            for (DeviceStatusChangeListenerNew deviceStatusChangeListener : mDeviceStatusChangeListenerNewArray) {
                deviceStatusChangeListener.onStatusReceivered(deviceId, list);
            }
        }
    }

    /**
     * Handles the lc_through_msg topic, whose msg carries a biz type and an untyped throughData
     * payload. The payload is turned back into JSON and parsed again into the bean for its biz
     * type. device-rename carries one object; room-name-change carries a list of room beans, each
     * handled on its own. Other biz values are ignored. An exception from one list entry is logged
     * and does not stop the remaining entries.
     */
    private synchronized void receivRenameMsg(String throughDataStr) {
        Log.d(TAG, "receivRenameMsg");
        if (mDeviceInfoChangeListenerArray == null || mDeviceInfoChangeListenerArray.size() == 0) {
            IotLogUtil.d(TAG, "receivDeviceRenameMsg mDeviceInfoChangeListenerArray null return");
            return;
        }
        ThroughMessage throughMessage = JsonUtil.buildGson().fromJson(throughDataStr,
                ThroughMessage.class);
        if (throughMessage.msg == null || StringUtils.isEmpty(throughMessage.msg.biz)
                || throughMessage.msg.throughData == null) {
            IotLogUtil.d(TAG, "receivDeviceRenameMsg throughMessage null return");
            return;
        }
        // throughData was deserialised as a generic Object, so it is written back to JSON to parse
        // it again into the typed rename bean.
        if ("device-rename".equals(throughMessage.msg.biz)) {
            try {
                String dataJsonStr = JsonUtil.buildGson().toJson(throughMessage.msg.throughData);
                IotLogUtil.d(TAG, "receivDeviceRenameMsg biz=device-rename  throughDataStr="
                        + dataJsonStr);
                receivDeviceRenameMsg(dataJsonStr);
            } catch (Exception e) {
                IotLogUtil.e(TAG, "TOPIC_BIZ_DEVICE_RENAME exception");
            }
        } else if ("room-name-change".equals(throughMessage.msg.biz)) {
            List<Object> listModel = null;
            // A room-name-change payload that is not a JSON array is dropped without any callback.
            if (throughMessage.msg.throughData instanceof List) {
                IotLogUtil.d(TAG, "receivDeviceRenameMsg biz is list");
                listModel = (List<Object>) throughMessage.msg.throughData;
            }
            if (listModel == null) {
                return;
            }
            for (Object roomRenameBeanObj : listModel) {
                try {
                    String dataJsonStr = JsonUtil.buildGson().toJson(roomRenameBeanObj);
                    IotLogUtil.d(TAG, "receivDeviceRenameMsg biz=room-name-change  throughDataStr="
                            + dataJsonStr);
                    receivRoomRenameMsg(dataJsonStr);
                } catch (Exception e) {
                    IotLogUtil.e(TAG, "TOPIC_BIZ_ROOM_NAME_CHANGE exception");
                }
            }
        }
    }

    /**
     * Applies one room rename. When the message lists device ids, each id is reported to every
     * info listener with the key roomName, and any cached device with that id gets a new room
     * bean; this cache write repeats once per listener with the same values. Without ids, the room
     * id is matched against the cache instead, so only devices from the last getDeviceList are
     * found. An empty new name is reported as the localized no-room string, while the cache keeps
     * the raw name.
     */
    private void receivRoomRenameMsg(String roomRenameBeanStr) {
        Log.d(TAG, "receivRoomRenameMsg");
        IotLogUtil.d(TAG, "receivRoomRenameMsg start " + roomRenameBeanStr);
        ThroughMessage.RoomRenameBean roomRenameBean = JsonUtil.buildGson().fromJson(roomRenameBeanStr, ThroughMessage.RoomRenameBean.class);
        if (roomRenameBean == null) {
            IotLogUtil.d(TAG, "receivRoomRenameMsg null return");
            return;
        }
        if (roomRenameBean.deviceIds != null && roomRenameBean.deviceIds.size() != 0) {
            IotLogUtil.d(TAG, "receivRoomRenameMsg  deviceIds size=" + roomRenameBean.deviceIds.size());
            for (String did : roomRenameBean.deviceIds) {
                for (DeviceInfoChangedLisenerNew deviceInfoChangedLisenerNew : mDeviceInfoChangeListenerArray) {
                    IotLogUtil.d(TAG, "receivRoomRenameMsg deviceIds notNull \uFF0C" + "did=" + did + "  roonName=" + roomRenameBean.newName);
                    if (mDeviceCacheList != null && mDeviceCacheList.size() != 0) {
                        for (MyDeviceInfoBeanNew deviceInfoBeanNew : mDeviceCacheList) {
                            if (did.equals(deviceInfoBeanNew.getDeviceId())) {
                                MyDeviceInfoBeanNew.MyRoomBean myRoomBean = new MyDeviceInfoBeanNew.MyRoomBean();
                                myRoomBean.setId(roomRenameBean.id);
                                myRoomBean.setName(roomRenameBean.newName);
                                deviceInfoBeanNew.setRoom(myRoomBean);
                            }
                        }
                    }

                    deviceInfoChangedLisenerNew.onDeviceInfoChanged(did, "roomName",
                            StringUtils.isEmpty(roomRenameBean.newName) ? UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_room) : roomRenameBean.newName);
                }
            }
        } else {
            IotLogUtil.d(TAG, "receivRoomRenameMsg deviceIds null \uFF0C"+"find cache roomList");
            if (mDeviceCacheList != null && mDeviceCacheList.size() != 0) {
                IotLogUtil.d(TAG, "receivRoomRenameMsg deviceIds null \uFF0C" + "mDeviceCacheList size=" + mDeviceCacheList.size());
                for (MyDeviceInfoBeanNew deviceInfoBeanNew : mDeviceCacheList) {
                    IotLogUtil.d(TAG, "receivRoomRenameMsg deviceIds null \uFF0C"
                            + " roomRenameBean.id=" + roomRenameBean.id
                            + " deviceInfoBeanNew.getRoomId()=" + deviceInfoBeanNew.getRoomId()
                            + " did=" + deviceInfoBeanNew.getDeviceId());
                    // roomRenameBean.id is the receiver of equals here. Any exception from this
                    // payload is caught by the loop in receivRenameMsg.
                    if (roomRenameBean.id.equals(deviceInfoBeanNew.getRoomId())) {
                        for (DeviceInfoChangedLisenerNew deviceInfoChangedLisenerNew : mDeviceInfoChangeListenerArray) {
                            String did = deviceInfoBeanNew.getDeviceId();
                            MyDeviceInfoBeanNew.MyRoomBean myRoomBean = new MyDeviceInfoBeanNew.MyRoomBean();
                            myRoomBean.setId(roomRenameBean.id);
                            myRoomBean.setName(roomRenameBean.newName);
                            deviceInfoBeanNew.setRoom(myRoomBean);
                            IotLogUtil.d(TAG, "receivRoomRenameMsg deviceIds null \uFF0C" + "did=" + did + "  roonName=" + roomRenameBean.newName);
                            deviceInfoChangedLisenerNew.onDeviceInfoChanged(did, "roomName",
                                    StringUtils.isEmpty(roomRenameBean.newName) ? UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_room) : roomRenameBean.newName);
                        }
                    }
                }
            }

        }
    }

    /**
     * Creates the list on first use. Adding the same listener twice stores it twice, and it is
     * then called twice for each update.
     */
    @Override
    public synchronized void addDeviceStatusChangeListener(DeviceStatusChangeListenerNew deviceStatusChangeListener) {
        Log.d(TAG, "addDeviceStatusChangeListener");
        if (mDeviceStatusChangeListenerNewArray == null) {
            mDeviceStatusChangeListenerNewArray = new CopyOnWriteArrayList();
        }
        mDeviceStatusChangeListenerNewArray.add(deviceStatusChangeListener);
    }

    /**
     * Creates the info listener list on first use. Duplicates are kept, so each registration
     * produces its own callback.
     */
    @Override
    public synchronized void addSubDeviceInfoChangeLisener(DeviceInfoChangedLisenerNew deviceInfoChangedListener) {
        Log.d(TAG, "addSubDeviceInfoChangeLisener");
        if (mDeviceInfoChangeListenerArray == null) {
            mDeviceInfoChangeListenerArray = new CopyOnWriteArrayList();
        }
        mDeviceInfoChangeListenerArray.add(deviceInfoChangedListener);
    }

    /**
     * Registers the status listener with SubscribeManager before connecting, so it is in place
     * when the connection reports its state. A connect is issued only when LongConnectionManager
     * reports that it is not already connected.
     */
    @Override
    public void connectLongCon(Context context, LongConnectStatusListener longConnectStatusListener) {
        SubscribeManager.getInstance().setLongConnectStatusListener(longConnectStatusListener);

        boolean isConnect = LongConnectionManager.getInstance().isConnect();
        Log.d(TAG, "start connectLongCon isConnect=" + isConnect);
        if (!isConnect) {
            LongConnectionManager.getInstance().connect();
        }
    }

    /**
     * Checks for an existing LongConnectionManager before closing, so no getInstance call is made
     * when no manager exists.
     */
    @Override
    public void dissconnect() {
        Log.d(TAG, "dissconnect");
        if (LongConnectionManager.isInstanceNonull()) {
            LongConnectionManager.getInstance().closeAndRelease();
        }
    }

    /**
     * Full teardown: closes the connection, drops both listener lists, releases HtNetManager if it
     * exists, and clears the singleton. The next getInstance therefore builds a new manager with
     * an empty device cache, and listeners must be registered again.
     */
    @Override
    public synchronized void dissconnectAndRelease() {
        Log.d(TAG, "dissconnectAndRelease");
        dissconnect();
        mDeviceStatusChangeListenerNewArray = null;
        mDeviceInfoChangeListenerArray = null;
        if (HtNetManager.isInstanceNonull()) {
            HtNetManager.getInstance().release();
        }
        // Cleared under the same class lock that getInstance uses, so a concurrent getInstance
        // sees either the old instance or a fresh one built after this point.
        synchronized (IoTDeviceManagerApiNew.class) {
            mInstance = null;
        }
    }

    /**
     * Fetches one page of devices and filters it. A device passes if it is visible by rule and its
     * UI-card spec value has bit 0 set: a value of 3 passes, 2 does not. The filtered list
     * replaces the device cache and also goes to the listener. An empty filtered list is still
     * delivered as success, not as an error. With a null listener no request is made.
     */
    @Override
    public void getDeviceList(GetMyDeviceListListenerNew deviceListListener) {
        Log.d(TAG, "start getDeviceList");

        if (deviceListListener == null) {
            return;
        }
        // Without a network the listener gets -101 at once and no request is sent; the other
        // request methods follow the same pattern.
        if (!NetworkUtil.isNetworkAvailable()) {
            IotLogUtil.d(TAG, "getDeviceStatus isNetworkUnAvailable");
            deviceListListener.onError(-101, "isNetworkUnAvailable");
            return;
        }
        // The query parameters are fixed: start 1, size 100, icon type 2, plus the version from
        // AppUtil.getSmarthomeAppVersion.
        Map<String, Object> map = new HashMap();
        map.put("iconType", 2);
        map.put("size", 100);
        map.put("start", 1);
        map.put("smarthomeVersion", AppUtil.getSmarthomeAppVersion());
        HtNetManager.getInstance().queryPostWithToken("access/common/device/list", map, new HtNetCallback<NetResponseDeviceListNew>() {
            @Override
            public void onStart() {
                deviceListListener.onStart();
            }

            @Override
            public void onComplete() {
                deviceListListener.onComplete();
            }

            @Override
            public void onError(int code, String message) {
                deviceListListener.onError(code, message);
            }

            @Override
            public void onSuccess(NetResponseDeviceListNew resultBean) {
                // A missing body, data field or devices field is reported as -12 and leaves the
                // existing cache untouched.
                if (resultBean == null || resultBean.data == null || resultBean.data.devices == null) {
                    IotLogUtil.d(TAG, "getDeviceList empty data 1");
                    deviceListListener.onError(-12, "ERROR_RESPONSE_DATA_EMPTY");
                } else {
                    List<MyDeviceInfoBeanNew> resultList = new ArrayList<>();
                    List<MyDeviceInfoBeanNew> originList = resultBean.data.devices;
                    if (mDeviceCacheList == null) {
                        mDeviceCacheList = new CopyOnWriteArrayList();
                    }
                    // The cache is cleared only after a usable response. It holds the same
                    // filtered objects the caller receives, so a later room rename edits those
                    // objects too.
                    mDeviceCacheList.clear();
                    for (MyDeviceInfoBeanNew deviceInfoBeanNew : originList) {
                        if (deviceInfoBeanNew.isVisibleByRule() && (deviceInfoBeanNew.getUiCardUseSpecsInt() & 1) != 0) {
                            resultList.add(deviceInfoBeanNew);
                            mDeviceCacheList.add(deviceInfoBeanNew);
                        }
                    }
                    if (resultList.size() == 0) {
                        IotLogUtil.d(TAG, "getDeviceList empty data 2");
                    }
                    deviceListListener.onSuccess(resultList);
                }
            }
        });
    }

    /**
     * Fetches the white list with a token-authorised GET that has no parameters. A null or empty
     * data list is reported as -12 instead of success.
     */
    @Override
    public void getDeviceWhiteList(DeviceWhiteListListenerNew deviceWhiteListListenerNew) {
        Log.d(TAG, "getDeviceWhiteList");

        if (deviceWhiteListListenerNew == null) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            IotLogUtil.d(TAG, "getDeviceStatus isNetworkUnAvailable");
            deviceWhiteListListenerNew.onError(-101, "isNetworkUnAvailable");
            return;
        }
        HtNetManager.getInstance().queryGetWithToken("access/device/manage/white/list", null, new HtNetCallback<DeviceWhiteListBeanNew>() {
            @Override
            public void onStart() {
                deviceWhiteListListenerNew.onStart();
            }

            @Override
            public void onComplete() {
                deviceWhiteListListenerNew.onComplete();
            }

            @Override
            public void onError(int code, String message) {
                deviceWhiteListListenerNew.onError(code, message);
            }

            @Override
            public void onSuccess(DeviceWhiteListBeanNew resultBean) {
                if (resultBean == null || resultBean.getData() == null || resultBean.getData().size() == 0) {
                    if (deviceWhiteListListenerNew != null) {
                        deviceWhiteListListenerNew.onError(-12, "ERROR_RESPONSE_DATA_EMPTY");
                    }
                    return;
                }
                deviceWhiteListListenerNew.onSuccess(resultBean.getData());
            }


        });
    }

    /**
     * Wraps each device id in a request with no property codes, which asks for the whole device,
     * and forwards to getDeviceStatusByProperty. A null or empty id list is answered with -11 and
     * no request is made.
     */
    @Override
    public void getDeviceStatus(final List<String> devicesId, List<Integer> useSpecList,
                                final GetDeviceStatusListenerNew devicesStatusListener) {
        Log.d(TAG, "IoTDeviceManagerNew getDeviceStatus useSpace=" + useSpecList);
        if (devicesId != null && devicesId.size() != 0) {
            List<DeviceStatusRequestNew> list = new ArrayList<>();
            for (String did : devicesId) {
                DeviceStatusRequestNew deviceStatusRequestNew = new DeviceStatusRequestNew();
                deviceStatusRequestNew.setDeviceId(did);
                list.add(deviceStatusRequestNew);
            }
            getDeviceStatusByProperty(list, useSpecList, devicesStatusListener);

            return;
        }

        if (devicesStatusListener != null) {
            devicesStatusListener.onError(-11, "ERROR_REQUEST_DATA_ERROR");
        }
    }

    /**
     * get DeviceStatus by SIID and IID
     *
     * @param deviceStatusList       list of deviceStatus request
     * @param devicesStatusListener
     */
    @Override
    public void getDeviceStatusByProperty(final List<DeviceStatusRequestNew> deviceStatusList,
                                          List<Integer> useSpecList,
                                          final GetDeviceStatusListenerNew devicesStatusListener) {
        // Runs the optional log, the listener check, the empty-list check (-11) and the network
        // check (-101) in that order before building anything. It then builds one request entry
        // per device: a device with property codes lists only those properties, grouped by
        // service, while a device without codes carries only its id.
        if (IotLogUtil.isShowLog()) {
            String dataJson = JsonUtil.buildGson().toJson(deviceStatusList);
            IotLogUtil.d(TAG, "start getDeviceStatus data = " + dataJson);
        }

        if (devicesStatusListener == null) {
            return;
        }

        if (deviceStatusList == null || deviceStatusList.size() <= 0) {
            IotLogUtil.d(TAG, "start getDeviceStatus null");
            devicesStatusListener.onError(-11, "deviceList=null");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            IotLogUtil.d(TAG, "getDeviceStatus isNetworkUnAvailable");
            devicesStatusListener.onError(-101, "isNetworkUnAvailable");
            return;
        }
        ArrayList<DeviceStatusRequest.DeviceStatuDevicesRequest> devicesList = new ArrayList<>();
        //deal every devices
        for (DeviceStatusRequestNew deviceStatusRequest : deviceStatusList) {
            //get every device
            DeviceStatusRequest.DeviceStatuDevicesRequest deviceStuatsRequest = new DeviceStatusRequest.DeviceStatuDevicesRequest();
            deviceStuatsRequest.setDeviceId(deviceStatusRequest.getDeviceId());
            //without property codes the whole device is requested
            List<String> propertyCodeList = deviceStatusRequest.getPropertyCode();
            if (propertyCodeList != null && propertyCodeList.size() != 0) {//property codes have the form code_siid_iid
                //group properties by siid
                Map<Integer, List<IidCodeBean>> iidCodeListMap = new HashMap<>();
                for (String propertyCode : propertyCodeList) {
                    try {
                        // Each code is split on underscores, so switch_2_1 gives code switch, siid
                        // 2 and iid 1. A code with fewer than three parts, or with a non-numeric
                        // siid or iid, throws, and only that code is skipped. The code part itself
                        // must contain no underscore, otherwise its second piece is read as the
                        // siid.
                        String[] property = propertyCode.split("_");
                        String code = property[0];
                        int siid = Integer.parseInt(property[1]);
                        int iid = Integer.parseInt(property[2]);
                        // Entries with the same siid collect in one list, so switch_2_1 and
                        // mode_2_4 become a single service 2 with two properties.
                        List<IidCodeBean> iidCodeList = iidCodeListMap.get(siid);
                        if (iidCodeList == null) {
                            iidCodeList = new ArrayList<>();
                        }
                        IidCodeBean iidCodeBean = new IidCodeBean();
                        iidCodeBean.setCode(code);
                        iidCodeBean.setIid(iid);
                        iidCodeList.add(iidCodeBean);
                        iidCodeListMap.put(siid, iidCodeList);
                    } catch (Exception e) {
                        IotLogUtil.e(TAG, "propertyCode error continue error = " + e.getMessage());
                    }
                }

                ArrayList<DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest> servicesList = new ArrayList<>();
                // Services are emitted in HashMap key order, not in the order the codes were
                // given.
                Iterator<Integer> iterator = iidCodeListMap.keySet().iterator();
                while (iterator.hasNext()) {
                    int siidKeyInt = iterator.next();
                    //GET service
                    DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest servicesRequest = new DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest();
                    servicesRequest.setSiid(siidKeyInt);
                    //GET properties
                    List<IidCodeBean> iidCodeList = iidCodeListMap.get(siidKeyInt);
                    if (iidCodeList == null || iidCodeList.size() == 0) {
                        continue;
                    }
                    ArrayList<DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest.PropertiesRequest> propertiesList = new ArrayList<>();
                    for (IidCodeBean iidCodeBean : iidCodeList) {
                        DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest.PropertiesRequest propertiesRequest = new DeviceStatusRequest.DeviceStatuDevicesRequest.ServicesRequest.PropertiesRequest();
                        propertiesRequest.setIid(iidCodeBean.getIid());
                        propertiesRequest.setCode(iidCodeBean.getCode());
                        propertiesList.add(propertiesRequest);
                    }
                    servicesRequest.setProperties(propertiesList);
                    servicesList.add(servicesRequest);
                    // The device keeps a reference to servicesList, so services added on later
                    // passes are included as well.
                    deviceStuatsRequest.setServices(servicesList);
                }

            }
            // A device whose codes all failed to parse is still sent, with no services set.
            devicesList.add(deviceStuatsRequest);
        }

        DeviceStatusRequest requestBean = new DeviceStatusRequest();
        requestBean.setDevices(devicesList);
        // The UI-card spec list is sent unchanged; the overloads without this argument send 1, 2
        // and 3.
        requestBean.setUiCardUseSpecList(useSpecList);
        HtNetManager.getInstance().queryPostWithToken("access/common/device/status", requestBean, new HtNetCallback<NetResponseDevicesStatusNew>() {

            @Override
            public void onStart() {
                devicesStatusListener.onStart();
            }

            @Override
            public void onComplete() {
                IotLogUtil.d(TAG, "getDeviceStatus onComplete");
                devicesStatusListener.onComplete();
            }

            @Override
            public void onError(int code, String message) {
                devicesStatusListener.onError(code, message);
            }

            @Override
            public void onSuccess(NetResponseDevicesStatusNew resultBean) {

                List<MyDeviceStatusBeanNew> result = new ArrayList<>();

                // A response with no devices is reported as -12.
                if (resultBean == null || resultBean.getData() == null || resultBean.getData().getDevices() == null || resultBean.getData().getDevices().size() == 0) {
                    devicesStatusListener.onError(-12, "ERROR_RESPONSE_DATA_EMPTY");

                    return;
                }

                List<NetResponseDevicesStatusNew.DeviceStatusBeanNew> devices = resultBean.getData().getDevices();
                // Events arrive as a separate list in the response and are joined to devices by
                // device id.
                List<DeviceEventBeanNew> deviceEventList = resultBean.getData().getDeviceEventList();

                for (NetResponseDevicesStatusNew.DeviceStatusBeanNew deviceStatusBeanNew : devices) {

                    MyDeviceStatusBeanNew myDeviceStatusBeanNew = new MyDeviceStatusBeanNew();

                    String deviceId = deviceStatusBeanNew.getDeviceId();

                    //get DeviceEventBeanNew by deviceId
                    if (deviceEventList != null) {
                        for (DeviceEventBeanNew deviceEventBeanNew : deviceEventList) {
                            // If several events share a device id, the last one in the list is
                            // kept.
                            if (deviceId.equals(deviceEventBeanNew.getDeviceId())) {
                                myDeviceStatusBeanNew.setEventBean(deviceEventBeanNew);
                            }
                        }
                    }

                    myDeviceStatusBeanNew.setDeviceId(deviceId);
                    myDeviceStatusBeanNew.setApproval(deviceStatusBeanNew.isApproval());
                    myDeviceStatusBeanNew.setOnline(deviceStatusBeanNew.isOnline());
                    List<ServicesBeanNew> services = deviceStatusBeanNew.getServices();
                    // A device without a services list is skipped entirely, its approval and
                    // online values included, so it is missing from the result.
                    if (services == null) {
                        continue;
                    }
                    ArrayList<MyDeviceStatusBeanNew.MyDevicePropertyNew> myDeviceProperties = new ArrayList<>();
                    for (ServicesBeanNew service : services) {
                        int siid = service.getSiid();
                        if (siid == 0) {
                            continue;
                        }
                        List<PropertiesBean> properties = service.getProperties();
                        for (PropertiesBean property : properties) {
                            Object value = property.getValue();
                            String code = property.getCode();
                            int iid = property.getIid();
                            // Uses the same filters as pushed status: siid 0, iid 0, an empty code
                            // or a null value drop the property.
                            if (value == null || iid == 0 || StringUtils.isEmpty(code)) {
                                continue;
                            }
                            MyDeviceStatusBeanNew.MyDevicePropertyNew myDeviceProperty = new MyDeviceStatusBeanNew.MyDevicePropertyNew();
                            myDeviceProperty.setCode(code + "_" + siid + "_" + iid);
                            // Values are normalised in a fixed order, and the first check that
                            // accepts the value wins: boolean to 1 or 0, then long, then integer,
                            // then double. A value that none of the checks accepts is kept as
                            // received.
                            if (StringUtils.checkBoolean(value)) {
                                value = StringUtils.getBoolean(value) ? 1 : 0;
                            } else if (StringUtils.checkLong(value)) {
                                value = StringUtils.getLong(value);
                            } else if (StringUtils.checkInteger(value)) {
                                value = StringUtils.getInt(value);
                            } else if (StringUtils.checkDouble(value)) {
                                value = StringUtils.getDouble(value);
                            }
                            myDeviceProperty.setValue(value);
                            myDeviceProperties.add(myDeviceProperty);
                        }
                    }
                    myDeviceStatusBeanNew.setPropertyList(myDeviceProperties);
                    result.add(myDeviceStatusBeanNew);
                }

                // Reached when every returned device lacked a services list; this case is also
                // reported as -12.
                if (result.size() == 0) {
                    devicesStatusListener.onError(-12, "ERROR_RESPONSE_DATA_EMPTY");
                    return;
                }
                devicesStatusListener.onSuccess(result);
            }

        });
    }

    /**
     * Both UI-card getters share one lazily created presenter and differ only in the type constant
     * they pass. A null callback returns before the presenter is created.
     */
    @Override
    public void getHeythingsUICardKey(List<String> siidCodes, int count, GetUICardKeyCallbackNew getUICardKeyCallbackNew) {
        Log.d(TAG, "IoTDeviceManagerNew getHeythingsUICardKey");

        if (getUICardKeyCallbackNew == null) {
            return;
        }
        if (mGetMyDeviceUICardPresenter == null) {
            mGetMyDeviceUICardPresenter = new GetMyDeviceUICardPresenter();
        }
        mGetMyDeviceUICardPresenter.requestUICard(siidCodes, count, getUICardKeyCallbackNew, GetMyDeviceUICardPresenter.TYPE_HEYTHINGS);
    }

    /**
     * Same flow as getHeythingsUICardKey, but requests the TYPE_OTHER cards.
     */
    @Override
    public void getOtherUICardKey(List<String> siidCodes, int count, GetUICardKeyCallbackNew getUICardKeyCallbackNew) {
        Log.d(TAG, "IoTDeviceManagerNew getOtherUICardKey");

        if (getUICardKeyCallbackNew == null) {
            return;
        }
        if (mGetMyDeviceUICardPresenter == null) {
            mGetMyDeviceUICardPresenter = new GetMyDeviceUICardPresenter();
        }
        mGetMyDeviceUICardPresenter.requestUICard(siidCodes, count, getUICardKeyCallbackNew, GetMyDeviceUICardPresenter.TYPE_OTHER);
    }

    /**
     * Generic authorised GET for any path. The raw response string goes to the listener unchanged,
     * with the usual -101 early return when there is no network.
     */
    @Override
    public void getRequest(String url, Map<String, Object> params, final BaseIoTCallback<String> listener) {
        if (listener == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            listener.onError(-101, "isNetworkUnAvailable");
            return;
        }
        HtNetManager.getInstance().queryGetWithToken(url, params, new HtNetCallback<String>() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onComplete() {
                listener.onComplete();
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * Reflects LongConnectionManager's current state; nothing is cached in this class.
     */
    @Override
    public boolean isLongConnected() {
        return LongConnectionManager.getInstance().isConnect();
    }

    /**
     * Convenience overload that leaves the device name in the link as it is.
     */
    @Override
    public void jumpHeythings(String deeplinkControlPath, String location) {
        jumpHeythings(deeplinkControlPath,location,null);
    }

    /**
     * skip to iot deviceControlpage
     */
    @Override
    public void jumpHeythings(String deeplinkControlPath, String location, String deviceName) {
        // Opens a deep link as a new-task activity from the application context. Bridge links are
        // rewritten first, and the platform activity manager is told about the jump. A given
        // device name is written into the link before it is parsed. Any exception, including one
        // from a null path, is caught and logged, so a failed jump returns quietly.
        Log.d(TAG, "jumpHeythings");
        IotLogUtil.d(TAG, "jumpSHDeviceControlPage deeplinkControlPath="
                + deeplinkControlPath + " deviceName=" + deviceName);

        try {
            //Rewrite a bridgepage deeplink to the native or corebus address
            if (deeplinkControlPath.contains("bridgepage")) {
                // Links that name the local plugin page go to native, and all other bridge links
                // go to corebus; replace swaps every occurrence of bridgepage in the string.
                if (deeplinkControlPath.contains("launch_action=action_all_plugin_local_page")) {
                    deeplinkControlPath = deeplinkControlPath.replace("bridgepage", "native");
                } else {
                    deeplinkControlPath = deeplinkControlPath.replace("bridgepage", "corebus");
                }
            }

            // Runs before startActivity, so the platform activity manager learns about this
            // package before the activity is launched.
            handleAppFromControlCenter(AppUtil.getAppContext());

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (StringUtils.isNotEmpty(deviceName)) {
                deeplinkControlPath = StringUtils.replaceUriDeviceName(deeplinkControlPath, deviceName);
            }
            intent.setData(Uri.parse(deeplinkControlPath));
            // Needed because the activity is started from the application context rather than from
            // an Activity, and Android rejects such a start without the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (StringUtils.isNotEmpty(location)) {
                intent.putExtra("card_jump_location", location);
            }
            // A fixed source marker is sent with every jump, while the location extra is added
            // only when it is non-empty.
            intent.putExtra("jump_bridge_from_where", "8009");
            IotLogUtil.d(TAG, "jumpSHDeviceControlPage  deeplinkControlPath="
                    + deeplinkControlPath + "  location=" + location);
            AppUtil.getAppContext().startActivity(intent);
        } catch (Exception e) {
            IotLogUtil.d(TAG, "CustomContextNullException = " + e.getMessage());
        }
    }

    /**
     * Form without a callback: errors show only in the log and through listener side effects.
     */
    @Override
    public synchronized void requestConDevice(String did, String propertyCode, int controlType, String controlParam, Object value) {
        Log.d(TAG, "requestConDevice ");
        requestConDevice(did, propertyCode, controlType, controlParam, value, null);
    }

    /**
     * The UI-card presenter, when it exists, is told first, together with the status listener
     * list; its exceptions are logged and do not block the network call. The property code is then
     * split as code_siid_iid, so switch_2_1 gives code switch, siid 2 and iid 1. A malformed code
     * is answered with -11 before any request is made. Every control request carries fromType 9.
     */
    @Override
    public synchronized void requestConDevice(String did, String propertyCode, int controlType, String controlParam, Object value,
                                              final BaseIoTCallback<String> callback) {
        if (mGetMyDeviceUICardPresenter != null) {
            try {
                mGetMyDeviceUICardPresenter.requestDeviceControl(did, propertyCode, controlType, controlParam, value,
                        mDeviceStatusChangeListenerNewArray);
            } catch (Exception e) {
                IotLogUtil.e(TAG, "requestConDevice mGetMyDeviceUICardPresenter.requestDeviceControl error");
            }
        }
        String code;
        int siid;
        int iid;
        //property codes have the form code_siid_iid
        try {
            String[] property = propertyCode.split("_");
            code = property[0];
            // A null code, or one with fewer than three parts, throws here and takes the -11 path.
            siid = StringUtils.getInt(property[1]);
            iid = StringUtils.getInt(property[2]);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(-11, "code error = " + propertyCode);
            }
            return;
        }
        if (IotLogUtil.isShowLog()) {
            IotLogUtil.d(TAG, "requestConDevice did =" + did + " code" + code + "  siid" + siid + "  iid=" + iid);
        }
        DeviceControlRequestNew requestBean = new DeviceControlRequestNew();
        requestBean.setDeviceId(did);
        requestBean.setCode(code);
        requestBean.setFromType(9);
        requestBean.setSiid(siid);
        requestBean.setIid(iid);
        requestBean.setValue(value);
        HtNetManager.getInstance().queryPostWithToken("access/common/device/control", requestBean, new HtNetCallback<ControlDeviceNetResponseNew>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                IotLogUtil.d(TAG, "requestConDevice onError code=" + errorCode + " message=" + message);
                // Codes 604 and -6 both mean the device is offline. Every info listener gets
                // online=false for this device, and the caller sees the error as 604 with the
                // message device offline. Other codes pass through unchanged.
                if (errorCode == 604 || errorCode == -6) {
                    if (mDeviceInfoChangeListenerArray != null) {
                        for (DeviceInfoChangedLisenerNew deviceInfoChangedListener : mDeviceInfoChangeListenerArray) {
                            deviceInfoChangedListener.onDeviceInfoChanged(did, "online", Boolean.FALSE);
                        }
                    }
                    message = "device offline";
                    errorCode = 604;
                }
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }

            @Override
            public void onSuccess(ControlDeviceNetResponseNew resultBean) {
                // On success, the sent value is pushed to status listeners as the device's new
                // state under the original code_siid_iid string, without waiting for a status
                // push. The callback then gets the fixed string controlSeccess.
                if (ListUtils.isNotNullOrEmpty(mDeviceStatusChangeListenerNewArray)) {
                    List<MyDeviceStatusBeanNew.MyDevicePropertyNew> list = new ArrayList<>();
                    MyDeviceStatusBeanNew.MyDevicePropertyNew propertyNew = new MyDeviceStatusBeanNew.MyDevicePropertyNew();
                    propertyNew.setCode(propertyCode);
                    propertyNew.setValue(value);
                    list.add(propertyNew);
                    for (DeviceStatusChangeListenerNew deviceStatusChangeListener : mDeviceStatusChangeListenerNewArray) {
                        deviceStatusChangeListener.onStatusReceivered(did, list);
                    }
                }
                if (callback != null) {
                    callback.onSuccess("controlSeccess");
                }
                IotLogUtil.d(TAG, "requestConDevice onSuccess");
            }
        });
    }

    /**
     * Only logs; no listeners, caches or connections are cleared on logout.
     */
    @Override
    public void onLogout() {
        IotLogUtil.d(TAG, "logout");
    }

    /**
     * Generic authorised POST that mirrors getRequest. The request bean goes to HtNetManager as
     * given, and the raw string result is forwarded.
     */
    @Override
    public void postRequest(String url, Object requestBean, final BaseIoTCallback<String> listener) {
        if (listener == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            listener.onError(-101, "isNetworkUnAvailable");
            return;
        }
        HtNetManager.getInstance().queryPostWithToken(url, requestBean, new HtNetCallback<String>() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onComplete() {
                listener.onComplete();
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * Removing from a list that was never created does nothing. CopyOnWriteArrayList.remove drops
     * only the first occurrence, so a listener added twice needs two removals.
     */
    @Override
    public synchronized void removeDeviceStatusChangeListener(DeviceStatusChangeListenerNew deviceStatusChangeListener) {
        if (mDeviceStatusChangeListenerNewArray == null) {
            return;
        } else {
            mDeviceStatusChangeListenerNewArray.remove(deviceStatusChangeListener);
        }
    }

    /**
     * Same rules as removeDeviceStatusChangeListener, applied to the info listener list.
     */
    @Override
    public synchronized void removeSubDeviceInfoChangeListener(DeviceInfoChangedLisenerNew changedListener) {
        Log.d(TAG, "removeSubDeviceBind");
        if (mDeviceInfoChangeListenerArray == null) {
            return;
        } else {
            mDeviceInfoChangeListenerArray.remove(changedListener);
        }
    }

    /**
     * Registers this manager with SubscribeManager for the device-count and pass-through topics,
     * so they are routed through mSubscriberListener. It then asks the long connection to
     * subscribe to device info, passing the caller's callback. Routing is registered before the
     * server subscription is requested.
     */
    @Override
    public void subscribeDeviceInfoChanger(final SubResultCallback callback) {
        Log.d(TAG, "SubResultCallback");
        IotLogUtil.d(TAG, "SubResultCallback listener:" + callback);
        List<String> topicList = new ArrayList<>();
        topicList.add("lc_device_num_change");
        topicList.add("lc_through_msg");
        SubscribeManager.getInstance().subscribe(this, topicList, null, mSubscriberListener);

        LongConnectionManager.getInstance().subscribeDeviceInfo(callback);
    }

    /**
     * Registers the status topic with SubscribeManager. It then builds one subscription entry per
     * device id, each with only the lc_device_status topic, and sends all of them in one call.
     * Callers must pass a non-null list; an empty list sends an empty subscription.
     */
    @Override
    public void subscribeDeviceStatus(List<String> devicesIdList, final SubResultCallback callback) {
        Log.d(TAG, "subscribeDeviceStatus");
        IotLogUtil.d(TAG, "subscribeDeviceStatus devicesId:" + devicesIdList);
        List<String> topicList = new ArrayList<>();
        topicList.add("lc_device_status");
        SubscribeManager.getInstance().subscribe(this, topicList, null, mSubscriberListener);
        List<SubscribeDevicesRequest.DeviceSubscribeBean> deviceSubscribeList = new ArrayList<>();
        for (String deviceId : devicesIdList) {
            SubscribeDevicesRequest.DeviceSubscribeBean devicesBean = new SubscribeDevicesRequest.DeviceSubscribeBean();
            devicesBean.setDeviceId(deviceId);
            List<String> subTopicList = new ArrayList<>();
            subTopicList.add("lc_device_status");
            devicesBean.setTopics(subTopicList);
            deviceSubscribeList.add(devicesBean);
        }
        LongConnectionManager.getInstance().subscribeDeviceTopics(deviceSubscribeList, callback);
    }

    /**
     * Delegates to LongConnectionManager. The SubscribeManager routing set up by the subscribe
     * methods is left in place.
     */
    @Override
    public void unSubscribeAllTopic(SubResultCallback callback) {
        Log.d(TAG, "unSubscribeAllTopic");
        LongConnectionManager.getInstance().unSubscribeAllTopic(callback);
    }

    /**
     * Delegates to LongConnectionManager only; the topic routing registered by
     * subscribeDeviceInfoChanger stays as it is.
     */
    @Override
    public void unSubscribeDeviceInfoChanger(SubResultCallback callback) {
        Log.d(TAG, "unSubscribeDeviceInfoChanger");
        LongConnectionManager.getInstance().unSubscribeDeviceInfo(callback);
    }

    /**
     * Mirror of subscribeDeviceStatus: it builds the same per-device entries but leaves the
     * SubscribeManager routing in place, so status pushes for devices still subscribed keep
     * arriving.
     */
    @Override
    public void unSubscribeDeviceStatus(List<String> devicesId, SubResultCallback callback) {
        Log.d(TAG, "unSubscribeDeviceStatus");
        List<SubscribeDevicesRequest.DeviceSubscribeBean> deviceSubscribeList = new ArrayList<>();
        for (String deviceId : devicesId) {
            SubscribeDevicesRequest.DeviceSubscribeBean devicesBean = new SubscribeDevicesRequest.DeviceSubscribeBean();
            devicesBean.setDeviceId(deviceId);
            List<String> subTopicList = new ArrayList<>();
            subTopicList.add("lc_device_status");
            devicesBean.setTopics(subTopicList);
            deviceSubscribeList.add(devicesBean);
        }
        LongConnectionManager.getInstance().unSubscribeDeviceTopics(deviceSubscribeList, callback);
    }

    /**
     * Uses the default UI-card spec list 1, 2 and 3 for callers that do not choose one.
     */
    @Override
    public void getDeviceStatus(List<String> devicesId, GetDeviceStatusListenerNew devicesStatusListener) {
        Log.d(TAG, "IoTDeviceManagerNew getDeviceStatus");
        List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(3);
        getDeviceStatus(devicesId, list, devicesStatusListener);
    }

    /**
     * Same default spec list as the id-based overload, for property-level requests.
     */
    @Override
    public void getDeviceStatusByProperty(List<DeviceStatusRequestNew> deviceStatusList, GetDeviceStatusListenerNew devicesStatusListener) {
        List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(3);
        getDeviceStatusByProperty(deviceStatusList, list, devicesStatusListener);
    }

    /**
     * Delivers, through the listener, the local path of the language resource for a region and
     * language. The call is rate limited. It asks the server for the current version and download
     * URL and compares them with the version stored after the last successful download. Equal
     * versions return the existing file path at once. Otherwise a download is started or joined,
     * and the path comes from its success callback.
     */
    @Override
    public void getLanguageFilePath(String region, String language, GetLanguageListener listener) {
        Log.d(TAG, "getLanguageFilePath region=" + region + "  language=" + language);
        IotLogUtil.d(TAG,
                "getLanguageFilePath region:" + region + "  language:" + language + "  listener:" + listener
                        + " mLastGetLanguageTimeList.size: " + mLastGetLanguageTimeList.size());
        if (!NetworkUtil.isNetworkAvailable()) {
            IotLogUtil.d(TAG, "getDeviceStatus isNetworkUnAvailable");
            if (listener != null) {
                listener.onError(-101, "isNetworkUnAvailable");
            }
            return;
        }
        
        // Rate limit: each of the first six calls appends a timestamp, because the add runs while
        // the size is 5 or less. From the seventh call on, the size is 6. If the oldest stamp is
        // under an hour old, the call fails with -14 and no request is made. Otherwise the list is
        // cleared and this call proceeds without recording itself, so counting restarts with the
        // next call.
        if(mLastGetLanguageTimeList.size() > GET_LANGUAGE_MAX_TIMES){
            if( System.currentTimeMillis() - mLastGetLanguageTimeList.get(0) < GET_LANGUAGE_MAX_TIME_MIN_DURING){
                if (listener != null) {
                    listener.onError(-14, "isNetworkUnAvailable");
                }
                return;
            }else{
                mLastGetLanguageTimeList.clear();
            }
        } else {
            mLastGetLanguageTimeList.add(System.currentTimeMillis());
        }


        Map<String, Object> map = new HashMap<>();
        map.put("region", region);
        map.put("language", language);
        HtNetManager.getInstance()
                .queryGetWithToken("access/language/resource", map, new HtNetCallback<NetResponseLanguageResource>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {
                        //Finish, nothing to do
                    }

                    @Override
                    public void onError(int code, String message) {
                        IotLogUtil.d(TAG, "getLanguageFilePath onError code:" + code + "  message:" + message);
                        if (null != listener) {
                            listener.onError(code, message);
                        }
                    }

                    @Override
                    public void onSuccess(NetResponseLanguageResource resultBean) {
                        IotLogUtil.d(TAG, "getLanguageFilePath onSuccess resultBean:" + resultBean);
                        // The response must carry data, a positive version and a non-empty
                        // download URL; anything else is answered with -12.
                        if (resultBean == null || resultBean.getData() == null || resultBean.getData().getVersion() <= 0 || StringUtils.isEmpty(resultBean.getData().getDownloadUrl())) {
                            if (listener != null) {
                                listener.onError(-12, "ERROR_RESPONSE_DATA_EMPTY");
                            }
                            return;
                        }
                        NetResponseLanguageResource.LanguageResourceData data = resultBean.getData();
                        // The stored version is keyed by the region and language returned by the
                        // server. The file path below is built from the method arguments.
                        int localVersion = BasePrefUtil.getLanguageResourceVersion(data.getRegion(), data.getLanguage());
                        IotLogUtil.d(TAG,
                                "getLanguageFilePath onSuccess localVersion:" + localVersion + "  netVersion:" + data.getVersion());
                        // Any difference from the stored version leads to a download, not only a
                        // newer server version.
                        if (localVersion != data.getVersion()) {
                            String languagePath = FileUtil.getLanguagePath(region, language);
                            DownloadListener downloadListener =null;
                            // There is one download listener per target path. If a download for
                            // the same path is still pending, this call's listener is queued and
                            // gets the result of that download. A running download is not started
                            // again; a paused one is resumed.
                            if(mLanguageDownloadListenerMap.containsKey(languagePath)){
                                IotLogUtil.d(TAG, "getLanguageFilePath will go to download, containsKey languagePath:" + languagePath);
                                downloadListener = mLanguageDownloadListenerMap.get(languagePath);
                                if (null != listener) {
                                    List<GetLanguageListener> pending = mLanguagePendingListenerMap.get(languagePath);
                                    if (pending == null) {
                                        pending = new ArrayList<>();
                                        mLanguagePendingListenerMap.put(languagePath, pending);
                                    }
                                    pending.add(listener);
                                }
                            }else{
                                IotLogUtil.d(TAG, "getLanguageFilePath will go to download, languagePath:" + languagePath +"  create downloadListener");
                                downloadListener = new DownloadListener() {
                                    @Override
                                    public void onDownloadStart() {

                                    }

                                    @Override
                                    public void onDownloadPause() {

                                    }

                                    @Override
                                    public void onDownloadSuccess(String filePath) {
                                        IotLogUtil.d(TAG,
                                                "getLanguageFilePath bindAndStartDownload onDownloadSuccess filePath:" + filePath);
                                        // The version is stored only after a successful download,
                                        // so a failed download leaves the versions unequal and the
                                        // next call tries again.
                                        BasePrefUtil.setLanguageResourceVersion(data.getRegion(), data.getLanguage(), data.getVersion());
                                        if (null != listener) {
                                            listener.onSuccess(filePath);
                                        }
                                        // The pending list is removed before it is notified, and
                                        // the path's download listener is dropped last, so the
                                        // next call for this path creates a fresh listener.
                                        List<GetLanguageListener> pendingSuccess = mLanguagePendingListenerMap.remove(languagePath);
                                        if (pendingSuccess != null) {
                                            for (GetLanguageListener pendingListener : pendingSuccess) {
                                                pendingListener.onSuccess(filePath);
                                            }
                                        }
                                        mLanguageDownloadListenerMap.remove(languagePath);
                                    }

                                    @Override
                                    public void onDownloadFailed(int code) {
                                        IotLogUtil.d(TAG,
                                                "getLanguageFilePath bindAndStartDownload onDownloadFailed code:" + code);
                                        // The first caller and every queued caller receive the
                                        // same failure code.
                                        if (null != listener) {
                                            listener.onError(code, "ERROR_FILE_DOWNLOAD_FAILED");
                                        }
                                        List<GetLanguageListener> pendingFailed = mLanguagePendingListenerMap.remove(languagePath);
                                        if (pendingFailed != null) {
                                            for (GetLanguageListener pendingListener : pendingFailed) {
                                                pendingListener.onError(code, "ERROR_FILE_DOWNLOAD_FAILED");
                                            }
                                        }

                                        mLanguageDownloadListenerMap.remove(languagePath);
                                    }

                                    @Override
                                    public void onDownloadProgressChanged(int progress) {

                                    }
                                };
                                mLanguageDownloadListenerMap.put(languagePath,downloadListener);
                            }
                            IotLogUtil.d(TAG, "getLanguageFilePath will go to download, downloadListener:" + downloadListener);

                            // Called for both new and joined downloads, always with the one
                            // listener kept for this path.
                            DownloadManager.Companion.getInstance().bindAndStartDownload(data.getDownloadUrl(), data.getContentSize(), data.getRegion(), FileUtil.getLanguagePath(region, language), data.getMd5(),downloadListener);

                        } else {
                            if (null != listener) {
                                // Versions match, so no download runs: the final path is built
                                // from the argument-based directory and the fixed language file
                                // name.
                                listener.onSuccess(FileUtil.getFinalFilePath(FileUtil.getLanguagePath(region, language),FileUtil.FILE_LANGUAGE_NAME));
                            }
                        }
                    }

                });
    }

    /**
     * Holds one parsed property, its code and iid, while getDeviceStatusByProperty groups
     * properties by siid.
     */
    public static class IidCodeBean {
        private String code;
        private int iid;

        public String getCode() {
            return this.code;
        }

        public int getIid() {
            return this.iid;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setIid(int iid) {
            this.iid = iid;
        }
    }

    /**
     * One listener per manager instance, passed to every SubscribeManager.subscribe call. It logs
     * each message and hands it to dispatchSubEvent.
     */
    private SubscribeListener mSubscriberListener = (String topic, String deviceId, long timestamp, String data) -> {
        Log.d(TAG, "SubscribeListener topic =" + topic);
        IotLogUtil.d(TAG, "topic =" + topic + "  deviceId=" + deviceId + "  data=" + data + "  ts=" + timestamp);
        dispatchSubEvent(topic, deviceId, timestamp, data);
    };

    /**
     * Routes each topic to its handler, and ignores unknown topics. Status messages are parsed
     * here and dropped unless they carry at least one service. receivDeviceStatus is then called
     * with the deviceId delivered alongside the topic.
     */
    private void dispatchSubEvent(String topic, String deviceId, long timestamp, String data) {
        switch (topic) {
            case "lc_through_msg":
                receivRenameMsg(data);
                break;
            case "lc_device_num_change":
                receivDeviceNumChange(data);
                break;
            case "lc_device_status":
                DeviceStatusMessage deviceStatusMessage = JsonUtil.buildGson().fromJson(data,
                        DeviceStatusMessage.class);
                if (deviceStatusMessage == null || deviceStatusMessage.getMsg() == null ||
                        deviceStatusMessage.getMsg().getServiceList() == null
                        || deviceStatusMessage.getMsg().getServiceList().size() == 0) {
                    return;
                }
                receivDeviceStatus(deviceId, deviceStatusMessage.getMsg().getServiceList());
                break;
            default:
                break;
        }
    }

}
