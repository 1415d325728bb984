/*
 * Fetches UI card definitions for a list of products, joins each card's logic document with its
 * layout document, and records the rules that let one property change drive another. requestUICard
 * first rebuilds whatever complete cards the local database holds and runs them through gotoNext.
 * It then posts a network request and runs the reply through the same gotoNext path, persisting
 * each complete card and layout pair. gotoNext records the card beans, and getUIModule loads every
 * card-info and layout body through cacheUiModel, from the database or by download, counting down
 * one shared latch; a background thread waits on that latch, merges logic with layout per product
 * and hands the map to the callback. The result maps and the active-rule map are instance fields
 * shared across calls and threads, and requestDeviceControl later reads the stored rules to turn a
 * changed value into derived property updates for the listeners.
 */
package com.heytap.smarthome.iot.api.platform.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.heytap.smarthome.iot.api.mydevice.bean.UiCardLogicBean;
import com.heytap.smarthome.iot.api.platform.bean.DeviceUiCardNetResponseNew;
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceStatusBeanNew.MyDevicePropertyNew;
import com.heytap.smarthome.iot.api.platform.bean.request.MyUiCardHeythingsRequestNew;
import com.heytap.smarthome.iot.api.platform.bean.request.MyUiCardOtherRequestNew;
import com.heytap.smarthome.iot.api.platform.inter.DeviceStatusChangeListenerNew;
import com.heytap.smarthome.iot.api.platform.inter.GetUICardKeyCallbackNew;
import com.heytap.smarthome.iot.db.UiModelDBUtils;
import com.heytap.smarthome.iot.db.UiModelDbBean;
import com.heytap.smarthome.iot.net.BaseNetRequest;
import com.heytap.smarthome.iot.net.HtNetCallback;
import com.heytap.smarthome.iot.net.HtNetManager;
import com.heytap.smarthome.iot.util.AppUtil;
import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.JsonUtil;
import com.heytap.smarthome.iot.util.ListUtils;
import com.heytap.smarthome.iot.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;

public class GetMyDeviceUICardPresenter {
    /**
     * Type 1 makes getReQuest send the product ids and makes requestUICard post to the
     * bound-device endpoint; any other value, such as TYPE_OTHER, sends the same list as product
     * models to the unbind endpoint.
     */
    public static int TYPE_HEYTHINGS = 1;
    public static int TYPE_OTHER = 2;
    private static final String TAG = "GetMyDeviceUICardPresenter";
    /**
     * Tag passed to cacheUiModel that decides whether fetched content goes into mCardInfoResultMap
     * (this value) or mLayoutResultMap (any other value, such as LAYOUT_TYPE).
     */
    private static final int CARDINFO_TYPE = 1;
    private static final int LAYOUT_TYPE = 2;
    /**
     * Card beans keyed by product id plus "_" plus useSpec, e.g. "p1_0"; gotoNext fills it and the
     * merge thread reads it to find each product's card id, card version and layout key.
     */
    private Map<String, DeviceUiCardNetResponseNew.DataBean.CardInfoBean> mCardBeanMap = new ConcurrentHashMap<>();
    //布局版本：layout
    private Map<String, Integer> mLayoutVersionMap = new ConcurrentHashMap<>();
    //cardInfo存储，key为cardInfo id
    private Map<String, String> mCardInfoResultMap = new ConcurrentHashMap<>();
    //layout存储，key为layoutKey
    private Map<String, String> mLayoutResultMap = new ConcurrentHashMap<>();
    //主动属性map存储
    private Map<String, List<UiCardLogicBean.LogicBean.ActiveBean>> activeBeanMap = new ConcurrentHashMap<>();
    /**
     * Sample card logic document with the fields the merge thread and the rule code read: a layout
     * name, a component list, logic.default bindings, logic.active rules made of initiative
     * conditions and passive effects, and event bindings. Its third active rule fires when
     * lightMode_512_4 equals 4 (operator 1) and has a type 2 passive that sets brightness_512_2 to
     * "50", which is the kind of rule requestDeviceControl turns into a property update.
     */
    String LOGIC_STRING = "{    \"layout\": \"smallCard\",    \"component\": [        {            \"id\": \"power_512_1\",            \"componentName\": \"DCIconSwitch\",            \"componentType\": 2,            \"order\": 2,            \"siid\": 512,            \"iid\": 1,            \"name\": \"\u5f00\u5173\",            \"nameVisible\": false,            \"format\": 1,            \"unit\": \"\",            \"step\": 1,            \"min\": \"0.0\",            \"max\": \"0.0\",            \"options\": {                \"0\": {                    \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-power.svg\",                    \"label\": \"\u5173\u95ed\"                },                \"1\": {                    \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-power.svg\",                    \"label\": \"\u6253\u5f00\"                }            },            \"value\": \"\",            \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-power.svg\",            \"subjectType\": 0        },        {            \"id\": \"lightMode_512_4\",            \"componentName\": \"text\",            \"componentType\": 1,            \"order\": 9,            \"siid\": 512,            \"iid\": 4,            \"name\": \"\u706f\u5f53\u524d\u6a21\u5f0f\",            \"nameVisible\": false,            \"format\": 2,            \"unit\": \"\",            \"step\": 1,            \"min\": \"0.0\",            \"max\": \"4.0\",            \"options\": {                \"1\": {                    \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-lightMode-1.svg\",                    \"label\": \"Reading\"                },                \"2\": {                    \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-lightMode-2.svg\",                    \"label\": \"Screen_Reading\"                },                \"4\": {                    \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-lightMode-4.svg\",                    \"label\": \"Leisure\"                }            },            \"value\": \"\",            \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-lightMode.svg\",            \"subjectType\": 0        },        {            \"id\": \"brightness_512_2\",            \"componentName\": \"text\",            \"componentType\": 1,            \"order\": 1,            \"siid\": 512,            \"iid\": 2,            \"name\": \"\u4eae\u5ea622\",            \"nameVisible\": true,            \"format\": 4,            \"unit\": \"%\",            \"step\": 1,            \"min\": \"0.0\",            \"max\": \"100.0\",            \"options\": {},            \"value\": 0,            \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-brightness.svg\",            \"subjectType\": 0        }    ],    \"logic\": {        \"default\": [            {                \"id\": \"image\",                \"attr\": {                    \"src\": \"${device.icon}\"                }            },            {                \"id\": \"device_name\",                \"attr\": {                    \"text\": \"${device.name}\"                }            },            {                \"id\": \"status\",                \"attr\": {                    \"text\": \"${device.onlineDesc}\"                }            },            {                \"id\": \"room\",                \"attr\": {                    \"text\": \"${device.roomName}\"                }            },            {                \"id\": \"DCSwitch\",                \"pro\": \"power_512_1\",                \"attr\": {                    \"icon\": \"${component.power_512_1.icon}\",                    \"selected\": \"${component.power_512_1.value}\"                }            },            {                \"id\": \"DCModeButton\",                \"pro\": \"lightMode_512_4\",                \"attr\": {                    \"options\": \"${component.lightMode_512_4.options}\"                }            },            {                \"id\": \"DCStepper\",                \"pro\": \"brightness_512_2\",                \"attr\": {                    \"value\": \"${component.brightness_512_2.value}\"                }            }        ],        \"active\": [            {                \"initiative\": [                    {                        \"key\": \"${component.power_512_1.value}\",                        \"format\": 1,                        \"operator\": 1,                        \"value\": \"0\"                    }                ],                \"passive\": [                    {                        \"id\": \"DCModeButton\",                        \"type\": 1,                        \"attr\": {                            \"enable\": \"false\"                        }                    },                    {                        \"id\": \"DCModeButton\",                        \"type\": 1,                        \"attr\": {                            \"enable\": \"false\"                        }                    }                ]            },            {                \"initiative\": [                    {                        \"key\": \"${component.power_512_1.value}\",                        \"format\": 1,                        \"operator\": 1,                        \"value\": \"1\"                    }                ],                \"passive\": [                    {                        \"id\": \"DCModeButton\",                        \"type\": 1,                        \"attr\": {                            \"enable\": \"true\"                        }                    },                    {                        \"id\": \"DCModeButton\",                        \"type\": 1,                        \"attr\": {                            \"enable\": \"true\"                        }                    }                ]            },            {                \"initiative\": [                    {                        \"key\": \"${component.lightMode_512_4.value}\",                        \"format\": 2,                        \"operator\": 1,                        \"value\": \"4\"                    }                ],                \"passive\": [                    {                        \"id\": \"brightness_512_2\",                        \"type\": 2,                        \"value\": \"50\"                    }                ]            }        ]    },    \"eventModel\": [        {            \"viewId\": \"device_card\",            \"eventType\": \"click\",            \"actionType\": \"heythings_jump\",            \"uri\": \"${device.deviceControlUri}\"        },        {            \"viewId\": \"DCSwitch\",            \"eventType\": \"click\",            \"actionType\": \"heythings_control\",            \"code\": \"power_512_1\"        },        {            \"viewId\": \"DCModeButton\",            \"eventType\": \"click\",            \"actionType\": \"heythings_control\",            \"code\": \"lightMode_512_4\"        },        {            \"viewId\": \"DCStepper\",            \"eventType\": \"click\",            \"actionType\": \"heythings_control\",            \"code\": \"brightness_512_2\"        }    ]}";
    /**
     * Sample layout document: a constraint layout root with child views, each naming its type, id,
     * constraints and sizes, in the form mLayoutResultMap holds after cacheUiModel strips the
     * outer quoting.
     */
    String LAYOUT_STRING = "{    \"layout\": {        \"type\": \"constraint\",        \"id\": \"device_card\",        \"layout_width\": \"match_parent\",        \"layout_height\": \"match_parent\",        \"package\": \"com.heytap.mydevices\",        \"child\": [            {                \"type\": \"image\",                \"id\": \"device_icon\",                \"layout_constraintTop_toTopOf\": \"parent\",                \"layout_constraintStart_toStartOf\": \"parent\",                \"layout_marginTop\": 16,                \"layout_marginStart\": 16,                \"layout_width\": 18,                \"layout_height\": 18,                \"placeholder\": \"@drawable/device_card_place_holder\",                \"forceDarkAllowed\": \"false\",                \"borderRadius\": 4,                \"imageType\": 1            },            {                \"type\": \"text\",                \"id\": \"device_name\",                \"layout_width\": 0,                \"layout_height\": \"wrap_content\",                \"layout_constraintStart_toEndOf\": \"device_icon\",                \"layout_constraintTop_toTopOf\": \"device_icon\",                \"layout_constraintBottom_toBottomOf\": \"device_icon\",                \"layout_constraintEnd_toStartOf\": \"status\",                \"layout_constraintHorizontal_chainStyle\": \"spread_inside\",                \"layout_constrainedWidth\": true,                \"layout_marginStart\": 8,                \"layout_marginEnd\": 8,                \"lines\": \"1\",                \"singleLine\": true,                \"ellipsize\": \"end\",                \"gravity\": \"start\",                \"textAlignment\": \"viewStart\",                \"textDirection\": \"locale\",                \"textSize\": 12,                \"textColor\": \"@color/color_black_55\"            },            {                \"type\": \"text\",                \"id\": \"status\",                \"layout_constraintEnd_toStartOf\": \"line\",                \"layout_constraintBaseline_toBaselineOf\": \"device_name\",                \"layout_constraintHorizontal_chainStyle\": \"spread_inside\",                \"layout_constraintStart_toEndOf\": \"device_name\",                \"layout_marginEnd\": 8,                \"lines\": \"1\",                \"singleLine\": true,                \"ellipsize\": \"end\",                \"layout_width\": \"wrap_content\",                \"layout_height\": \"wrap_content\",                \"textColor\": \"@color/color_black_55\",                \"textSize\": 12            },            {                \"type\": \"text\",                \"id\": \"line\",                \"layout_constraintEnd_toStartOf\": \"room\",                \"layout_constraintTop_toTopOf\": \"room\",                \"layout_constraintBottom_toBottomOf\": \"room\",                \"layout_marginEnd\": 8,                \"layout_width\": 0.67,                \"layout_height\": 10,                \"background\": \"#4D00000\"            },            {                \"type\": \"text\",                \"id\": \"room\",                \"layout_constraintEnd_toEndOf\": \"parent\",                \"layout_constraintBaseline_toBaselineOf\": \"device_name\",                \"lines\": \"1\",                \"layout_marginEnd\": 16,                \"layout_width\": \"wrap_content\",                \"layout_height\": \"wrap_content\",                \"textColor\": \"@color/color_black_55\",                \"textSize\": 12            },            {                \"type\": \"DCSwitch\",                \"id\": \"switch\",                \"layout_constraintStart_toStartOf\": \"parent\",                \"layout_constraintEnd_toStartOf\": \"modeButton\",                \"layout_constraintTop_toBottomOf\": \"device_icon\",                \"layout_constraintBottom_toBottomOf\": \"parent\",                \"layout_constraintVertical_bias\": \"0.538\",                \"layout_width\": \"wrap_content\",                \"layout_height\": \"wrap_content\",                \"layout_marginTop\": 28,                \"layout_marginStart\": 12,                \"enable\": true            },            {                \"type\": \"DCModeButton\",                \"id\": \"modeButton\",                \"layout_constraintStart_toEndOf\": \"switch\",                \"layout_constraintEnd_toStartOf\": \"stepper\",                \"layout_constraintTop_toBottomOf\": \"device_icon\",                \"layout_constraintBottom_toBottomOf\": \"parent\",                \"layout_constraintVertical_bias\": \"0.538\",                \"layout_width\": \"wrap_content\",                \"layout_height\": \"wrap_content\",                \"layout_marginTop\": 28,                \"enable\": true,                \"visibility\": \"gone\"            },            {                \"type\": \"DCStepper\",                \"id\": \"stepper\",                \"layout_constraintStart_toEndOf\": \"modeButton\",                \"layout_constraintEnd_toEndOf\": \"parent\",                \"layout_constraintTop_toBottomOf\": \"device_icon\",                \"layout_constraintBottom_toBottomOf\": \"parent\",                \"layout_constraintVertical_bias\": \"0.538\",                \"layout_width\": 0,                \"layout_height\": \"wrap_content\",                \"layout_marginTop\": 28,                \"layout_marginEnd\": 12            }        ]    }}";

    /**
     * Results of compareDouble, meaning left is less than, equal to, or greater than right;
     * checkActive compares against these.
     */
    private static final int DOUBLE_COM_REULST_LSS = -1;
    private static final int DOUBLE_COM_REULST_EQU = 0;
    private static final int DOUBLE_COM_REULST_GTR = 1;

    /**
     * Builds the request body for requestUICard; useSpec is set on both kinds, and the same list
     * is sent as product ids for type 1 or as product models for any other type.
     */
    private BaseNetRequest getReQuest(List<String> productIds, int useSpec, int type) {
        if (type == TYPE_HEYTHINGS) {
            MyUiCardHeythingsRequestNew myUiCardHeythingsRequest = new MyUiCardHeythingsRequestNew();
            myUiCardHeythingsRequest.setUseSpec(useSpec);
            myUiCardHeythingsRequest.setProductIds(productIds);
            return myUiCardHeythingsRequest;
        }
        MyUiCardOtherRequestNew myUiCardOtherRequestNew = new MyUiCardOtherRequestNew();
        myUiCardOtherRequestNew.setUseSpec(useSpec);
        myUiCardOtherRequestNew.setProductModels(productIds);
        return myUiCardOtherRequestNew;
    }

    /**
     * Delivers cards in two passes: first from the local database, then from the server, each pass
     * ending in gotoNext, so the callback can receive onComplete and onSuccess once per pass that
     * has data. Products that end up with no complete card from either source are reported through
     * onError(-111, ...).
     */
    public void requestUICard(final List<String> productIds, final int useSpec, final GetUICardKeyCallbackNew getCardCallback, int type) {
        // Starts as a copy of the requested ids; each product is removed once a complete card and
        // layout are found in the database or in the server reply, and whatever remains is
        // reported as a JSON array.
        final List<String> emptyProduceIds = new ArrayList<>();
        BaseNetRequest request = getReQuest(productIds, useSpec, type);
        if (IotLogUtil.isShowLog()) {
            IotLogUtil.d(TAG, "requestUICard getCardCallback=" + getCardCallback.hashCode());
            IotLogUtil.d(TAG, "requestUICard request=" + JsonUtil.buildGson().toJson(request));
        }
        // onStart fires once per call, before the cache lookup and the network request.
        if (getCardCallback != null) {
            getCardCallback.onStart();
        }
        //先使用本地缓存的卡片信息，再向服务器请求最新的卡片信息
        final DeviceUiCardNetResponseNew dateBean = new DeviceUiCardNetResponseNew();
        // A response-shaped object built by hand so cached entries can go through gotoNext exactly
        // like a server reply; its maps are concurrent like the presenter's own.
        dateBean.data = new DeviceUiCardNetResponseNew.DataBean();
        dateBean.data.cardInfo = new ConcurrentHashMap<String, DeviceUiCardNetResponseNew.DataBean.CardInfoBean>();
        dateBean.data.layoutInfo = new ConcurrentHashMap<String, DeviceUiCardNetResponseNew.DataBean.LayoutInfoBean>();

        // A null or empty list ends the call with onError(-1, "productIds null") before any
        // network request is sent.
        if (ListUtils.isNotNullOrEmpty(productIds)) {
            for (String productId : productIds) {
                emptyProduceIds.add(productId);
                try {
                    // The database key is product id plus "_" plus useSpec, e.g. "p1_2"; the
                    // stored value is a JSON object whose cardInfo and layoutInfo fields each hold
                    // JSON text, the format written in onSuccess below. A missing row or malformed
                    // value throws into the empty catch, leaving the product in emptyProduceIds.
                    JsonObject jsonObject = JsonParser.parseString(UiModelDBUtils.getCardInfo(productId + "_" + useSpec)).getAsJsonObject();
                    String strCard = jsonObject.get("cardInfo").getAsString();
                    String strLayout = jsonObject.get("layoutInfo").getAsString();
                    Gson gson = new Gson();
                    DeviceUiCardNetResponseNew.DataBean.CardInfoBean cardInfo = gson.fromJson(strCard, DeviceUiCardNetResponseNew.DataBean.CardInfoBean.class);
                    DeviceUiCardNetResponseNew.DataBean.LayoutInfoBean layoutInfo = gson.fromJson(strLayout, DeviceUiCardNetResponseNew.DataBean.LayoutInfoBean.class);
                    // Only a complete pair counts as cached: the card needs a download URL and a
                    // layout key, and its layout needs a layout URL.
                    if (cardInfo != null && StringUtils.isNotEmpty(cardInfo.downloadUrl) && StringUtils.isNotEmpty(cardInfo.layoutKey)
                            && layoutInfo != null && StringUtils.isNotEmpty(layoutInfo.layoutUrl)) {
                        dateBean.data.cardInfo.put(productId, cardInfo);
                        // Layouts are keyed by layout key, so products that share a layout share
                        // one entry and one download later.
                        dateBean.data.layoutInfo.put(cardInfo.layoutKey, layoutInfo);
                        emptyProduceIds.remove(productId);
                    }
                } catch (Exception e) {

                }
            }
            // Runs once after the loop with everything found in the cache; if nothing complete was
            // cached, gotoNext only logs and the caller waits for the network pass.
            gotoNext(productIds, useSpec, getCardCallback, dateBean);
        } else {
            getCardCallback.onError(-1, "productIds null");
            return;
        }

        // Endpoint paths are relative and chosen by the same type that chose the request body.
        String url = "";
        if (type == TYPE_HEYTHINGS) {
            url = "access/device/manage/uiCard/info";
        } else {
            url = "access/device/manage/unBind/uiCard/info";
        }
        HtNetManager.getInstance().queryPostWithToken(url, request, new HtNetCallback<DeviceUiCardNetResponseNew>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(DeviceUiCardNetResponseNew dateBean) {
                // This dateBean is the server reply and shadows the cache-built object of the
                // outer method.
                IotLogUtil.d(TAG, "requestCardInfo onSuccess result=" + dateBean.toString());
                // Second pass: the server reply goes through the same merge path, so the callback
                // may receive a fresh onComplete and onSuccess built from the network data.
                gotoNext(productIds, useSpec, getCardCallback, dateBean);
                if (dateBean.data != null && ListUtils.isNotNullOrEmpty(productIds)) {
                    for (String productId : productIds) {
                        try {
                            // For each requested product, look up its card and that card's layout;
                            // incomplete or absent entries are skipped, and any exception here is
                            // swallowed, so the product stays in emptyProduceIds.
                            DeviceUiCardNetResponseNew.DataBean.CardInfoBean cardInfo = dateBean.data.cardInfo.get(productId);
                            DeviceUiCardNetResponseNew.DataBean.LayoutInfoBean layoutInfo = dateBean.data.layoutInfo.get(cardInfo.layoutKey);
                            if (cardInfo == null||StringUtils.isEmpty(cardInfo.downloadUrl)||
                                    StringUtils.isEmpty(cardInfo.layoutKey)||layoutInfo==null||
                                    StringUtils.isEmpty(layoutInfo.layoutUrl)){
                                continue;
                            }
                            // Persists the pair in the same two-string JSON format that the cache
                            // read above parses, so the next call with the same useSpec can start
                            // from the database.
                            JsonObject jsontemp = new JsonObject();
                            Gson gson = new Gson();
                            String strCard = gson.toJson(cardInfo);
                            String strLayout = gson.toJson(layoutInfo);
                            jsontemp.addProperty("cardInfo", strCard);
                            jsontemp.addProperty("layoutInfo", strLayout);
                            UiModelDBUtils.updateUICardBean(productId + "_" + useSpec, jsontemp.toString());
                            emptyProduceIds.remove(productId);
                        }catch (Exception e){}
                    }
                }
                // Ids still listed here were found complete neither in the cache nor in the reply;
                // they are sent as code -111 with JSON array text such as ["p2"].
                if (ListUtils.isNotNullOrEmpty(emptyProduceIds)) {
                    JSONArray jsonArray = new JSONArray();
                    for (String productId : emptyProduceIds) {
                        jsonArray.put(productId);
                    }
                    getCardCallback.onError(-111, jsonArray.toString());
                }
            }

            @Override
            public void onError(int errcode, String message) {
                // On a network failure only the products the cache could not supply are reported;
                // cached cards were already handed on by the first gotoNext call.
                if (ListUtils.isNotNullOrEmpty(emptyProduceIds)) {
                    JSONArray jsonArray = new JSONArray();
                    for (String productId : emptyProduceIds) {
                        jsonArray.put(productId);
                    }
                    getCardCallback.onError(-111, jsonArray.toString());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Requires a reply whose card map and layout map are both non-empty; otherwise it only logs.
     * It copies every non-null card into mCardBeanMap and then starts the download and merge work
     * in getUIModule.
     */
    private void gotoNext(final List<String> productIds, final int useSpec, final GetUICardKeyCallbackNew getCardCallback, final DeviceUiCardNetResponseNew dateBean) {
        if (dateBean != null &&
                dateBean.data != null &&
                dateBean.data.cardInfo != null && dateBean.data.cardInfo.size() != 0 &&
                dateBean.data.layoutInfo != null && dateBean.data.layoutInfo.size() != 0) {
            final Map<String, DeviceUiCardNetResponseNew.DataBean.CardInfoBean> cardInfo = dateBean.data.cardInfo;
            final Map<String, DeviceUiCardNetResponseNew.DataBean.LayoutInfoBean> layoutInfo = dateBean.data.layoutInfo;
            Iterator<String> iterator = cardInfo.keySet().iterator();
            while (iterator.hasNext()) {
                String cardInfoKey = iterator.next();
                DeviceUiCardNetResponseNew.DataBean.CardInfoBean cardObj = cardInfo.get(cardInfoKey);
                if (cardObj != null) {
                    // Key is the card map key plus "_" plus useSpec, matching the suffix the merge
                    // thread builds from each product id.
                    mCardBeanMap.put(cardInfoKey + "_" + useSpec, cardObj);
                }
            }
            try {
                getUIModule(productIds, useSpec, cardInfo, layoutInfo, getCardCallback);
            } catch (AppUtil.CustomContextNullException e) {
                // If cacheUiModel throws this exception, getUIModule stops before starting its
                // merge thread, so this pass delivers nothing to the callback.
                IotLogUtil.d(TAG, "CustomContextNullException null");
            }

        } else {
            IotLogUtil.d(TAG, "requestCardInfo onSuccess result null");
        }
    }

    /**
     * Requests one body per card and one per layout through cacheUiModel, then starts a thread
     * that waits for all of them and merges the results per product.
     */
    private void getUIModule(final List<String> productIds, final int useSpec, final Map<String, DeviceUiCardNetResponseNew.DataBean.CardInfoBean> cardInfo
            , final Map<String, DeviceUiCardNetResponseNew.DataBean.LayoutInfoBean> layoutInfo, final GetUICardKeyCallbackNew getCardCallback) throws AppUtil.CustomContextNullException {

        // One latch count per entry in the two maps; e.g. two products that share one layout give
        // 2 + 1 = 3 counts, and each cacheUiModel call counts down once.
        int countDownCount = cardInfo.size() + layoutInfo.size();
        IotLogUtil.d(TAG, "countDownLatch countDownCount=" + countDownCount);
        final CountDownLatch countDownLatch = new CountDownLatch(countDownCount);

        Iterator<String> iterator = cardInfo.keySet().iterator();
        while (iterator.hasNext()) {
            String cardInfoKey = iterator.next();
            DeviceUiCardNetResponseNew.DataBean.CardInfoBean cardInfoBean = cardInfo.get(cardInfoKey);
            // Card content is stored under the card id, not the product id; a null card version is
            // passed as -1, which is also the version used for the database lookup.
            cacheUiModel(countDownLatch, cardInfoBean.id, cardInfoBean.version == null ? -1 : cardInfoBean.version, cardInfoBean.downloadUrl, CARDINFO_TYPE);
        }

        iterator = layoutInfo.keySet().iterator();
        while (iterator.hasNext()) {
            String infoKey = iterator.next();
            DeviceUiCardNetResponseNew.DataBean.LayoutInfoBean layoutInfoBean = layoutInfo.get(infoKey);
            if (layoutInfoBean == null) {
                continue;
            }
            // Records each layout's version by layout key so the merge thread can stamp it on the
            // card; the content itself is stored under the map key, so the map keys must equal the
            // cards' layout keys for the merge lookups to hit.
            mLayoutVersionMap.put(layoutInfoBean.layoutKey, layoutInfoBean.layoutVersion);
            cacheUiModel(countDownLatch, infoKey, layoutInfoBean.layoutVersion, layoutInfoBean.layoutUrl, LAYOUT_TYPE);
        }

        // Waiting happens on a new thread so the caller is not blocked; an interrupt is only
        // logged and the merge still runs on whatever content has arrived.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = JsonUtil.buildGson();
                IotLogUtil.d(TAG, "countDownLatch await data start");
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    IotLogUtil.e(TAG, "countDownLatch InterruptedException");
                }
                IotLogUtil.d(TAG, "countDownLatch go on");
                boolean isEmulator = IotLogUtil.isShowLog();
                // onComplete is sent before the emptiness check, so it precedes both onSuccess and
                // the -12 error.
                if (getCardCallback != null) {
                    getCardCallback.onComplete();
                }
                // The result maps belong to the presenter and keep content from earlier calls, so
                // this error only fires when either map holds nothing at all.
                if (mCardInfoResultMap == null || mCardInfoResultMap.size() == 0 ||
                        mLayoutResultMap == null || mLayoutResultMap.size() == 0) {
                    getCardCallback.onError(-12, "ERROR_RESPONSE_DATA_EMPTY");
                    return;
                }

                //整合业务模板、布局模板
                Map<String, String> putResultMap = new HashMap<String, String>();
                // Each product is merged on its own; any missing piece skips only that product and
                // leaves it out of the result map.
                for (String productId : productIds) {
                    if (StringUtils.isEmpty(productId)) {
                        continue;
                    }
                    String suffix = productId + "_" + useSpec;
                    DeviceUiCardNetResponseNew.DataBean.CardInfoBean cardInfoBean = mCardBeanMap.get(suffix);
                    if (cardInfoBean == null) {
                        continue;
                    }
                    String cardId = cardInfoBean.id;
                    Integer cardVersion_temp = cardInfoBean.version;
                    // A card without a version is stamped as -1.
                    int cardVersion = cardVersion_temp == null ? -1 : cardVersion_temp;
                    String layoutKey = cardInfoBean.layoutKey;
                    int layoutVersion = -1;
                    // Layout version stays -1 when the layout key is empty or no version was
                    // recorded for it.
                    if (StringUtils.isNotEmpty(layoutKey) && mLayoutVersionMap.get(cardInfoBean.layoutKey) != null) {
                        layoutVersion = mLayoutVersionMap.get(cardInfoBean.layoutKey);
                    }
                    if (StringUtils.isEmpty(cardId)) {
                        continue;
                    }
                    // Card content is looked up by card id, as stored by cacheUiModel.
                    String strCardInfo = mCardInfoResultMap.get(cardId);
                    if (StringUtils.isEmpty(strCardInfo)) {
                        continue;
                    }
                    UiCardLogicBean uiCardLogicBean;
                    try {
                        // A parse failure is logged and treated like missing content, so the
                        // product is skipped.
                        uiCardLogicBean = gson.fromJson(strCardInfo, UiCardLogicBean.class);
                    } catch (Exception e) {
                        uiCardLogicBean = null;
                        IotLogUtil.e(TAG, "uiCardLogicBean fromJson error e=" + e.getMessage());
                    }
                    // The logic document must carry a non-empty layout field (a name such as
                    // "smallCard" in LOGIC_STRING); after the checks below it is replaced with the
                    // full layout document.
                    if (uiCardLogicBean == null || StringUtils.isEmpty(uiCardLogicBean.getLayout())) {
                        continue;
                    }
                    // Keys and versions are stamped onto the bean so they travel with the JSON
                    // handed to the callback.
                    uiCardLogicBean.setCardInfoKey(cardId);
                    uiCardLogicBean.setCardInfoVersion(cardVersion);
                    uiCardLogicBean.setLayoutKey(layoutKey);
                    uiCardLogicBean.setLayoutVersion(layoutVersion);
                    if (StringUtils.isEmpty(layoutKey)) {
                        continue;
                    }
                    String strueLayout = mLayoutResultMap.get(layoutKey);
                    if (StringUtils.isEmpty(strueLayout)) {
                        continue;
                    }
                    // Replaces the layout name with the layout document text fetched for this key.
                    uiCardLogicBean.setLayout(strueLayout);
                    // Results are keyed by the plain product id, without the useSpec suffix, and
                    // hold the merged bean as JSON text.
                    String key = productId;
                    String value = gson.toJson(uiCardLogicBean);
                    putResultMap.put(key, value);

                    //记录主动属性
                    List<UiCardLogicBean.LogicBean.ActiveBean> activeBeanList = uiCardLogicBean.getLogic().getActive();
                    // Rules are stored under the product id plus useSpec suffix, the same key
                    // requestDeviceControl rebuilds from its cardKey and useSpec.
                    findActiveProperty(suffix, activeBeanList);
                }
                // isEmulator is only the log switch; it gates the dump of every merged card.
                if (isEmulator) {
                    Iterator<String> putKeys = putResultMap.keySet().iterator();
                    while (putKeys.hasNext()) {
                        String key = putKeys.next();
                        IotLogUtil.d(TAG, "getCardCallback success getCardCallback =" + getCardCallback.hashCode());
                        IotLogUtil.d(TAG, "getCardCallback success count=0  key=" + key + "  content=" + putResultMap.get(key));
                    }
                }
                // onSuccess can receive an empty map when every product was skipped above.
                getCardCallback.onSuccess(putResultMap);
            }
        }).start();
    }

    /**
     * Resolves one card or layout body: a database row for this key and version with non-empty
     * content is used directly, otherwise the URL is downloaded. Every path counts the latch down
     * once: at once for an empty URL or a database hit, and in onComplete after a download.
     */
    private void cacheUiModel(final CountDownLatch countDownLatch, final String key, final int version, final String url, final int type) throws AppUtil.CustomContextNullException {
        IotLogUtil.d(TAG, "cacheUiModel start key=" + key + "  version=" + version + "  url=" + url + " time=" + System.currentTimeMillis());
        UiModelDbBean uiModelDbBean = UiModelDBUtils.getUiModel(key, version);
        if (uiModelDbBean == null || uiModelDbBean.getModelVersion() < uiModelDbBean.getModelVersion() || StringUtils.isEmpty(uiModelDbBean.getModelContent())) {
            IotLogUtil.d(TAG, "cacheUiModel startNet url=" + url);
            //去下载
            if (StringUtils.isEmpty(url)) {
                countDownLatch.countDown();
                return;
            }
            // A plain GET of the content URL; the body arrives as a string.
            HtNetManager.getInstance().queryCloudGet(url, null, new HtNetCallback<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String dataStr) {
                    IotLogUtil.d(TAG, "cacheUiModel onSuccess dataStr= " + dataStr);
                    // An empty body stores nothing; the latch is still released in onComplete.
                    if (StringUtils.isEmpty(dataStr)) {
                        IotLogUtil.d(TAG, "cacheUiModel onSuccess dataStr null");
                        return;
                    }
                    // Card content is stored as received; layout content comes as a quoted JSON
                    // string and is unwrapped first.
                    if (type == CARDINFO_TYPE) {
                        mCardInfoResultMap.put(key, dataStr);
                    } else {
                        // Removes one leading and one trailing quote, then every backslash; e.g.
                        // "{\"a\":1}" with its outer quotes becomes {"a":1}. Backslashes inside
                        // values are removed too.
                        if (dataStr.startsWith("\"")) {
                            dataStr = dataStr.replaceFirst("\"", "");
                        }
                        if (dataStr.endsWith("\"")) {
                            dataStr = replaceLast(dataStr, "\"", "");
                        }
                        dataStr = dataStr.replace("\\", "");
                        IotLogUtil.d(TAG, "cacheUiModel layout =" + dataStr);
                        mLayoutResultMap.put(key, dataStr);
                    }
                    // The database row is keyed by key and version, and layouts are saved after
                    // unwrapping, so a later hit returns ready-to-use content.
                    UiModelDBUtils.updateUiModel(key, version, dataStr);
                }

                @Override
                public void onError(int errcode, String message) {
                    // A failed download stores nothing; the latch is released in onComplete.
                    IotLogUtil.e(TAG, "cacheUiModel onError msg= " + message);
                }

                @Override
                public void onComplete() {
                    IotLogUtil.d(TAG, "cacheUiModel onComplete");
                    // Countdown sits in onComplete so success and error both release one latch
                    // slot.
                    countDownLatch.countDown();
                }

            });
        } else {
            //去内存中，或者去缓存中找
            countDownLatch.countDown();
            IotLogUtil.d(TAG, "cacheUiModel db中找到数据 key=" + key + "  version =" + version);
            // Database content goes into the same maps as downloads; layout rows were saved
            // already unwrapped, so no cleanup is needed here.
            if (type == CARDINFO_TYPE) {
                mCardInfoResultMap.put(key, uiModelDbBean.getModelContent());
            } else {
                mLayoutResultMap.put(key, uiModelDbBean.getModelContent());
            }
        }

    }

    /**
     * The greedy (.*) with the DOTALL flag captures everything up to the last match, across
     * newlines, so only the final occurrence is replaced; e.g. replaceLast("a\"b\"", "\"", "")
     * gives a"b. regex is a regular expression and replacement is read as a replacement pattern,
     * so $ and backslash in either are special.
     */
    public static String replaceLast(String text, String regex, String replacement) {
        return text.replaceFirst("(?s)(.*)" + regex, "$1" + replacement);
    }

    /**
     * 找到主动属性，并存储下来 ，type=2是主动属性
     */
    private void findActiveProperty(String cardKey, List<UiCardLogicBean.LogicBean.ActiveBean> activeBeanList) {
        // Null or empty rules store nothing and leave any earlier entry for this card key in
        // place.
        if (activeBeanList == null || activeBeanList.size() == 0) {
            return;
        }
        // finalActive only counts rules with at least one type 2 passive; when the count is
        // non-zero the whole original list is stored, including rules without one. With
        // LOGIC_STRING only the third of three rules qualifies, so the count is 1 and all three
        // rules are stored.
        List<UiCardLogicBean.LogicBean.ActiveBean> finalActive = new ArrayList<>();
        for (UiCardLogicBean.LogicBean.ActiveBean activeBean :
                activeBeanList) {
            if (activeBean == null || activeBean.getPassive() == null) {
                continue;
            }
            boolean findActive = false;
            for (UiCardLogicBean.LogicBean.ActiveBean.PassiveBean passiveBean :
                    activeBean.getPassive()) {
                if (passiveBean == null) {
                    continue;
                }
                if (passiveBean.getType() == 2) {
                    findActive = true;
                }
            }
            if (findActive) {
                finalActive.add(new UiCardLogicBean.LogicBean.ActiveBean());
            }
        }
        if (finalActive.size() != 0) {
            activeBeanMap.put(cardKey, activeBeanList);
        }
    }

    /**
     * Compares the condition's value with the new value after converting both through transValue:
     * operator 1 equal, 2 condition value greater than new value, 3 condition value less, 4 range
     * check against min and max, 5 not equal; any other operator gives false. E.g. operator 1 with
     * value "4" and new value 4 gives true.
     */
    private boolean checkActive(UiCardLogicBean.LogicBean.ActiveBean.InitiativeBean initiativeBean, Object newValueObj) {
        String operateValue = initiativeBean.getValue();
        int operator = initiativeBean.getOperator();
        if (operator == 1) {
            return compareDouble(transValue(operateValue), transValue(newValueObj)) == DOUBLE_COM_REULST_EQU ? true : false;
        } else if (operator == 2) {
            return compareDouble(transValue(operateValue), transValue(newValueObj)) == DOUBLE_COM_REULST_GTR ? true : false;
        } else if (operator == 3) {
            return compareDouble(transValue(operateValue), transValue(newValueObj)) == DOUBLE_COM_REULST_LSS ? true : false;
        } else if (operator == 4) {
            Object maxObj = initiativeBean.getMax();
            Object minObj = initiativeBean.getMin();
            // Traced for min 0, max 100: new value 50 makes both flags true, while 0 or 100 each
            // leave one flag false, so only values strictly between min and max pass unless min
            // equals max and the value equals both.
            boolean needMax = new Double(transValue(newValueObj)).equals(new Double(transValue(minObj)));
            boolean needMin = new Double(transValue(newValueObj)).equals(new Double(transValue(maxObj)));
            needMin = compareDouble(transValue(minObj), transValue(newValueObj)) == DOUBLE_COM_REULST_LSS ? true : needMin;
            needMax = compareDouble(transValue(maxObj), transValue(newValueObj)) == DOUBLE_COM_REULST_GTR ? true : needMax;
            return needMax && needMin;
        } else if (operator == 5) {
            return compareDouble(transValue(operateValue), transValue(newValueObj)) == DOUBLE_COM_REULST_EQU ? false : true;
        }
        return false;
    }

    /**
     * Tries boolean, int, long and double in turn; each check that succeeds overwrites the earlier
     * result, so the last matching conversion wins, and a value matching none gives 0. A boolean
     * true becomes 1.
     */
    private double transValue(Object object) {
        double value = 0;
        if (StringUtils.checkBoolean(object)) {
            value = StringUtils.getBoolean(object) ? 1 : 0;
        }
        if (StringUtils.checkInteger(object)) {
            value = StringUtils.getInt(object);
        }
        if (StringUtils.checkLong(object)) {
            value = StringUtils.getLong(object);
        }
        if (StringUtils.checkDouble(object)) {
            value = StringUtils.getDouble(object);
        }
        return value;
    }

    /**
     * Applies stored rules after the property siid_iid of a device takes the value obj: each rule
     * with a condition naming that property and satisfied by obj contributes its type 2 passives
     * as new property values, which are sent to every listener under deviceId.
     */
    public void requestDeviceControl(String deviceId, String siid_iid, int useSpec, String cardKey, Object obj,
                                     CopyOnWriteArrayList<DeviceStatusChangeListenerNew> myDeviceStatusChangedListeners) {
        // No rules have been recorded by any merge yet, so there is nothing to derive.
        if (ListUtils.isNullOrEmpty(activeBeanMap)) {
            IotLogUtil.d(TAG, "requestDeviceControl activeBeanMap null");
            return;
        }
        if (StringUtils.isNullOrEmpty(cardKey)) {
            IotLogUtil.d(TAG, "requestDeviceControl cardKey null");
            return;
        }
        // Rebuilds the key findActiveProperty used, e.g. cardKey "p1" with useSpec 0 gives "p1_0".
        cardKey = cardKey + "_" + useSpec;
        List<UiCardLogicBean.LogicBean.ActiveBean> activeBeanList = activeBeanMap.get(cardKey);
        if (ListUtils.isNullOrEmpty(activeBeanList)) {
            IotLogUtil.d(TAG, "requestDeviceControl activeBeanList null");
            return;
        }
        List<MyDevicePropertyNew> myDevicePropertyList = new ArrayList<>();
        for (UiCardLogicBean.LogicBean.ActiveBean activeBean : activeBeanList) {
            boolean findActive = false;
            // Only conditions whose key has the ${component. prefix, the .value} suffix and
            // contains siid_iid are checked, and the last such condition decides; with
            // LOGIC_STRING, siid_iid "512_4" and value 4 select the third rule.
            for (UiCardLogicBean.LogicBean.ActiveBean.InitiativeBean initiativeBean : activeBean.getInitiative()) {
                String key = initiativeBean.getKey();
                if (StringUtils.isNotEmpty(key)) {
                    String start = "${component.";
                    String end = ".value}";
                    if (key.startsWith(start) && key.contains(siid_iid) && key.endsWith(end)) {
                        IotLogUtil.d(TAG, "找到满足条件的属性");
                        findActive = checkActive(initiativeBean, obj);
                        IotLogUtil.d(TAG, "判断是否满足条件  findActive=" + findActive);
                    }
                }
            }
            if (!findActive) {
                continue;
            }
            List<UiCardLogicBean.LogicBean.ActiveBean.PassiveBean> passives = activeBean.getPassive();
            for (UiCardLogicBean.LogicBean.ActiveBean.PassiveBean passiveBean : passives) {
                // Only type 2 passives produce property values; type 1 passives, which change view
                // attributes such as enable, are ignored here.
                if (passiveBean.getType() != 2) {
                    continue;
                }
                MyDevicePropertyNew myDevicePropertyNew = new MyDevicePropertyNew();
                myDevicePropertyNew.setCode(passiveBean.getId());
                // The passive id becomes the property code and its value is read as an int, e.g.
                // "50" for brightness_512_2 becomes 50.
                myDevicePropertyNew.setValue(StringUtils.getInt(passiveBean.getValue()));
                myDevicePropertyList.add(myDevicePropertyNew);
            }
        }
        IotLogUtil.d(TAG, "requestDeviceControl myDevicePropertyList=" + JsonUtil.buildGson().toJson(myDevicePropertyList));
        // Listeners are called only when at least one property was derived.
        if (ListUtils.isNotNullOrEmpty(myDevicePropertyList) && myDeviceStatusChangedListeners != null) {
            for (DeviceStatusChangeListenerNew listener : myDeviceStatusChangedListeners) {
                listener.onStatusReceivered(deviceId, myDevicePropertyList);
            }
        }
    }

    /**
     * Orders like Double.compare: plain comparisons first, then the bit patterns decide ties, so
     * -0.0 ranks below 0.0, NaN ranks above every other value, and two NaNs with the same bits are
     * equal.
     */
    private static int compareDouble(double left, double right) {
        if (left < right)
            return DOUBLE_COM_REULST_LSS;
        if (left > right)
            return DOUBLE_COM_REULST_GTR;
        long leftBits = Double.doubleToLongBits(left);
        long rightBits = Double.doubleToLongBits(right);
        if (leftBits == rightBits)
            return DOUBLE_COM_REULST_EQU;
        if (leftBits < rightBits) {
            return DOUBLE_COM_REULST_LSS;
        } else {
            return DOUBLE_COM_REULST_GTR;
        }
    }
}
