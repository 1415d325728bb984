/*
 * Defines the string and integer constants shared by the account layer: the names of account
 * operations, result codes carried in a SignInAccount, request result codes, the auth scope,
 * minimum SDK and app requirements, and the logout broadcast action. Each group sits in its own
 * nested class, but every field is static final, so callers read them without an instance, for
 * example AccountConstant.SignInAccountResultCode.ACCOUNT_NOT_LOGIN, which AccountWrapper places
 * in its fallback result. Nothing here holds state or runs logic.
 */
package com.heytap.msp.account;

import androidx.annotation.Keep;

/** @note AccountSDK相关常量 */
@Keep
public class AccountConstant {

    // 方法名
    @Keep
    public class MethodName {
        /**
         * The value has no "s" after "Setting", while the constant name has one; the value matches
         * AccountWrapper's startAccountSettingActivity method, so anything matched against this
         * string must use the value as written.
         */
        public static final String START_ACCOUNT_SETTINGS_ACTIVITY = "startAccountSettingActivity";
        public static final String IS_LOGIN = "isLogin";
        public static final String GET_SIGN_IN = "getSignIn";
        public static final String GET_ACCOUNT_INFO = "getAccountInfo";
        public static final String GET_ACCOUNT_NAME = "getAccountName";
        public static final String GET_USER_NAME = "getUserName";
        public static final String GET_TOKEN = "getToken";
        public static final String GET_ACCOUNT_ENTITY = "getAccountEntity";
        public static final String GET_ACCOUNT_RESULT = "getAccountResult";
        /**
         * The request names come in pairs, a plain one and an "account"-prefixed one (REQ_TOKEN
         * with ACCOUNT_REQ_TOKEN, REQ_RE_SIGN_IN with ACCOUNT_REQ_RE_SIGN_IN), and each pair has
         * distinct values, so code keyed on these strings tells them apart.
         */
        public static final String REQ_SIGN_IN_ACCOUNT = "reqSignInAccount";
        public static final String ACCOUNT_REQ_TOKEN = "accountReqToken";
        public static final String REQ_TOKEN = "reqToken";
        public static final String REQ_LOGOUT = "reqLogout";
        public static final String REQ_RE_SIGN_IN = "reqReSignIn";
        public static final String REQ_ACCOUNT_COUNTRY = "reqAccountCountry";
        /**
         * Unlike most entries, the value here keeps the constant's own wording rather than a "req"
         * or "get" prefix, so it is a query name and not a request.
         */
        public static final String IS_SUPPORT_ACCOUNT_COUNTRY = "isSupportAccountCountry";
        public static final String ACCOUNT_REQ_RE_SIGN_IN = "accountReqReSignIn";
    }

    /** SignInAccount对象中resultCode错误码 */
    @Keep
    public class SignInAccountResultCode {
        // 获取远程数据失败
        public static final String GET_REMOTE_DATA_FAILED = "1004";

        // 操作失败
        public static final String OPERATION_FAILED = "1003";

        // 登录异常失败
        public static final String ACCOUNT_LOGIN_FAILED = "1002";

        // 当前账户未登录失败
        public static final String ACCOUNT_NOT_LOGIN = "1001";

        // 获取用户信息成功
        public static final String GET_USER_INFO_SUCCESS = "1000";

        // 获取缓存用户信息成功
        public static final String GET_CACHE_USER_INFO_SUCCESS = "2000";

        // 网络异常失败
        public static final String NETWORK_EXCEPTION = "2001";

        // 账号异常
        public static final String ACCOUNT_EXCEPTION = "3013";

        // 用户ID不存在
        public static final String USERID_NOT_EXIST = "3031";

        // 登录态异常
        public static final String TOKEN_INVALID = "3040";
    }

    // 请求结果码
    @Keep
    public class UserEntityResult {
        // 请求成功
        public static final int REQ_SUCCESS = 30001001;

        // 请求失败
        public static final int REQ_FAILED = 30001002;

        // 用户取消返回的值
        public static final int REQ_CANCEL = 30001004;

        // 被占用
        public static final int REQ_OCCUPY = 30001005;

        // 发生异常
        public static final int REQ_EXCEPTION = 30001006;

        // 安装包不存在
        public static final int REQ_APK_NOT_EXIST = 30001007;

        // 参数错误
        public static final int REQ_PARAM_ERROR = 30001102;

        // 低于版本的账号SDK
        public static final int REQ_LOW_VERSION_SDK = 30003041;

        // 账号不存在
        public static final int REQ_NONE_ACCOUNT = 30003042;

        // token不存在
        public static final int REQ_TOKEN_NOT_EXIST = 30003040;

        // 用户中心不存在
        public static final int REQ_USER_CENTER_NOT_EXIST = 30003043;

        // 不支持的账号
        public static final int REQ_NO_SUPPORT_ACCOUNT = 30003044;

        // 不支持输出AccountName
        public static final int REQ_NO_SUPPORT_ACCOUNT_NAME = 30003045;

        // 不显示登录页
        public static final int REQ_NOT_SHOW_LOGIN_PAGE = 30003046;
    }

    /** 账号权限scope */
    @Keep
    public class AuthScope {
        /**
         * The only scope defined; its value is the lowercase word "profile", which is compared as
         * a string.
         */
        public static final String AUTH_SCOPE_PROFILE = "profile"; // 获取用户信息权限scope
    }

    /** account sdk */
    @Keep
    public class SdkInfo {
        /**
         * The business number is kept as a String rather than an int, so it compares by text and
         * any leading characters count.
         */
        public static final String BIZ_NO = "1000002";
        /**
         * APP_MIN_CODE is an integer version code and APP_MIN_VERSION its readable form; a change
         * to one needs a matching change to the other.
         */
        public static final int APP_MIN_CODE = 1050000;
        public static final String APP_MIN_VERSION = "1.5.0";
        /**
         * The module minimum is given the same way, as an integer code plus a version string.
         */
        public static final int MODULE_MIN_CODE = 1;
        public static final String MODULE_MIN_VERSION = "1.0.1";
    }

    /** 广播相关字段 */
    @Keep
    public class Receiver {
        /**
         * The fully qualified action string for the logout broadcast; a receiver's filter has to
         * match it exactly.
         */
        public static final String LOGOUT_ACTION = "com.heytap.msp.usercenter.account_logout"; // 登出广播
    }
}
