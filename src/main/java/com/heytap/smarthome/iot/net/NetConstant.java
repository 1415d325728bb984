/*
 * Holds shared constants for the net package: relative endpoint paths with no leading slash,
 * result and paging values, and error codes with some fixed error texts. The codes 0, -2, 1, 604,
 * 905, -1 and 3158 equal the codes of the NetErrorCodeParse.ErrorCode entries, so
 * NetErrorCodeParse.getErrorMsg resolves each of them to that entry's localized text. The codes
 * -11 to -14, -101, 412 and 9998 match no entry, so getErrorMsg returns the message given with
 * them, or the network-timeout text when that message is empty.
 */
package com.heytap.smarthome.iot.net;

public class NetConstant {

    public static final String GET_PROPERTY = "access/product/property/get";

    public static final String DEVICES_STATUS = "device/status";

    public static final String LONG_CONN_SUBSCRIBE_TOPIC = "long-conn/subscribe";

    public static final String LONG_CONN_UNSUBSCRIBE_TOPIC = "long-conn/unsubscribe";

    public static final String LONG_CONN_SUBSCRIBE_DEVICE = "long-conn/subscribe/device";

    public static final String LONG_CONN_UNSUBSCRIBE_DEVICE = "long-conn/unsubscribe/device";

    public static final String LONG_CONN_REGISTER = "long-conn/register";

    public static final String UI_CARD_INFO = "access/device/manage/uiCard/info";

    public static final String UI_CARD_INFO_UNBIND = "access/device/manage/unBind/uiCard/info";

    public static final String DEVICE_CONTROL = "access/device/control";

    /**
     * The three *_NEW paths share the access/common/device prefix, while their older counterparts
     * sit under different prefixes, so choosing one over the other changes the endpoint path and
     * not only a suffix.
     */
    public static final String DEVICE_CONTROL_NEW = "access/common/device/control";

    public static final String DEVICE_LIST = "access/device/manage/card/list";

    public static final String DEVICE_LIST_NEW = "access/common/device/list";

    public static final String DEVICE_WHITE_LIST = "access/device/manage/white/list";

    public static final String LANGUAGE_RESOURCE = "access/language/resource";

    public static final String DEVICES_STATUS_NEW = "access/common/device/status";

    /**
     * Same value as ErrorCode.SUCCESS and as the retCd an HtNetException gets from its no-argument
     * constructor.
     */
    public static final int SUCCESS_CODE = 0;

    public static final int IOCON_TYPE = 2;

    public static final int FROM_DEVICE_CENTER = 9;

    /**
     * Page numbering starts at 1, not 0, and PAGE_SIZE sets the number of items requested per
     * page.
     */
    public static final int PAGE_START = 1;

    public static final int PAGE_SIZE = 100;

    public static final int ERROR_CODE_INVALID_TIMESTAMP = 412;

    /**
     * The description of JSON解析出错
     *
     */
    public static final int ERROR_JSON_ERROR_CODE = -2;

    /**
     * The description of 未知的错误
     *
     */
    public static final int ERROR_UNKNOWN_ERROR_CODE = 1;

    /**
     * The description of 设备不在线状态status错误
     *
     */
    public static final int ERROR_DEVICE_OFFLINE_CODE = 604;

    /**
     * The description of push消息初始化失败
     *
     */
    public static final int ERROR_MESSAGE_PUSH_INIT_ERROR_CODE = 905;

    /**
     * The description of 网络异常
     *
     */
    public static final int ERROR_NET_ERROR_CODE = -1;

    /**
     * The description of 访问AccessToken超时
     *
     */
    public static final int ERROR_ACCESS_TOKEN_TIMEOUT_CODE = 3158;

    /**
     * The description of ContextNull异常code
     *
     */
    public static final int ERROR_CONTEXT_NULL_EXCEPTION_CODE = -13;

    /**
     * The description of ContextNull异常单文本
     *
     */
    public static final String ERROR_CONTEXT_NULL_EXCEPTION_STR = "Context_Null_Exception";

    /**
     * The description of 请求参数错误
     *
     */
    public static final int ERROR_REQUEST_DATA_ERROR_CODE = -11;

    /**
     * The description of 请求参数错误单文本
     *
     */
    public static final String ERROR_REQUEST_DATA_ERROR_STR = "ERROR_REQUEST_DATA_ERROR";

    /**
     * The description of 响应数据为空的错误码
     *
     */
    public static final int ERROR_RESPONSE_DATA_EMPTY_CODE = -12;

    /**
     * The description of 响应数据为空
     *
     */
    public static final String ERROR_RESPONSE_DATA_EMPTY_STR = "ERROR_RESPONSE_DATA_EMPTY";

    /**
     * The description of 文件下载失败
     *
     */
    public static final String ERROR_FILE_DOWNLOAD_FAILED_STR = "ERROR_FILE_DOWNLOAD_FAILED";

    /**
     * No ErrorCode entry has this code, so getErrorMsg never turns it into enum text.
     */
    public static final int ERROR_CODE_DEVICE_UNBINDED = 9998;

    /**
     * The description of 网络请求超时
     *
     */
    public static final int ERROR_REQUEST_TIMES_OUT = -14;

    /**
     * The description of 没有网络
     *
     */
    public static final int ERROR_NO_NETWORK = -101;
}
