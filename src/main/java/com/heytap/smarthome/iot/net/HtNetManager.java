/*
 * Owns the process-wide HTTP stack. The constructor picks an https release host, or an http test
 * host in debug, builds a Client with fixed timeouts, the platform default trust manager and
 * interceptors, and wraps it in a Retrofit RequestInterface. Callers go through the double-checked
 * singleton and a query method; the token variants first ask the account manager for login status
 * and build the call only when an account arrives. Results are subscribed on the io scheduler and
 * delivered on the Android main thread to an observer wrapping the HtNetCallback, and release
 * drops the singleton so the next getInstance builds a new one.
 */
package com.heytap.smarthome.iot.net;

import app.core.Client;
import app.core.HostUrls;
import app.core.SessionCacheConfig;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

import com.heytap.common.LogLevel;
import com.heytap.httpdns.env.ApiEnv;
import com.heytap.smarthome.iot.account.AccountEntity;
import com.heytap.smarthome.iot.account.IAccountLoginStatusListener;
import com.heytap.smarthome.iot.account.IotAccountManager;
import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;
import com.heytap.smarthome.iot.net.interceptor.LoggerInterceptor;
import com.heytap.smarthome.iot.net.interceptor.RequestInterceptor;
import com.heytap.smarthome.iot.net.subscriber.HtNetObserver;
import com.heytap.smarthome.iot.util.AppUtil;
import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.JsonUtil;
import com.heytap.smarthome.iot.util.NetworkUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HtNetManager {
    private static final long CLOUD_ID = 66938L;
    private static String TAG = "HtNetManager";

    /**
     * volatile is required by the double-checked locking in getInstance so that another thread
     * never sees a partly built instance.
     */
    private static volatile HtNetManager mInstance;
    private RequestInterface mRequestInterface;
    private Client client;
    private String mServerUrl;
    private static int TIMEOUT = 10;//超时时间，单位为秒
    /**
     * Receives WORKING when the manager is created and RELEASE from release.
     */
    private PublishSubject mPublishSubject;


    private HtNetManager() {
        IotLogUtil.d(TAG, "start instance HtNetManager");
        mPublishSubject = PublishSubject.create();
        mPublishSubject.onNext(NetworkLifeCycleEvent.WORKING);
        String scheme = "https://";
        String server = HostUrls.releaseHost();
        // Debug builds change both scheme and host, so test traffic goes over plain http.
        if (AppUtil.isDebugEnv()) {
            scheme = "http://";
            server = HostUrls.testHost();
        }
        String url = scheme + server + NetworkUtil.URL_VERSION;
        Client.HttpClientBuilder httpClientBuilder = getHttpClientBuilder();
        httpClientBuilder.addInterceptor(new RequestInterceptor());

        // The logger interceptor is added only when logging is enabled, and always after
        // RequestInterceptor.
        if (IotLogUtil.isShowLog()) {
            httpClientBuilder.addInterceptor(new LoggerInterceptor());
        }

        Client mClient = httpClientBuilder.build();

        // Both fields must be set before initHttpRetrofitServer, which uses mServerUrl as the base
        // URL and client as the call factory.
        mServerUrl = url;
        client = mClient;
        IotLogUtil.d(TAG, "start initHttpRetrofitServer");
        initHttpRetrofitServer();

    }


    /**
     * Builds a TLS socket factory that uses only the given trust manager; the nulls select default
     * key managers and random source. An unavailable TLS provider becomes an AssertionError.
     */
    private static SSLSocketFactory systemDefaultSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new AssertionError(); // The system has no TLS. Just give up.
        }
    }

    /**
     * Public and static, so a client with the same settings can be built without the singleton. A
     * context failure only skips the session cache config and is logged; any failure while
     * building the trust manager or socket factory is caught as Throwable and logged, leaving
     * sslSocketFactory unset.
     */
    public static Client.HttpClientBuilder getHttpClientBuilder() {

        Client.HttpClientBuilder builder = new Client().newBuilder();
        //构建网络库配置
        SessionCacheConfig.Builder configBuilder = new SessionCacheConfig.Builder();
        if (AppUtil.isDebugEnv()) {
            configBuilder.setApiEnv(ApiEnv.DEV);
        }
        configBuilder.setLogLevel(LogLevel.LEVEL_NONE);
        try {
            builder.config(configBuilder.build(AppUtil.getAppContext()));
        } catch (AppUtil.CustomContextNullException e) {
            IotLogUtil.d(TAG, "CustomContextNullException builder.config");
        }
        // Connect, write and read each time out after TIMEOUT seconds, 10 here.
        builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .followSslRedirects(true);
        try {
            X509TrustManager trustManager = systemDefaultTrustManager();
            builder.sslSocketFactory(systemDefaultSslSocketFactory(trustManager));
        } catch (Throwable e) {
            IotLogUtil.e("Acme_error", "error msg =" + e.getMessage() + "  stackTrace=" + e.getStackTrace());
        }

        return builder;
    }

    /**
     * Uses the platform default algorithm with the system key store (null). Exactly one
     * X509TrustManager is expected; anything else throws IllegalStateException, which
     * getHttpClientBuilder catches and logs.
     */
    private static X509TrustManager systemDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException(
                        "Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            throw new AssertionError(); // The system has no TLS. Just give up.
        }
    }

    /**
     * Lets a caller test for an instance without creating one, for example before calling release.
     */
    public static boolean isInstanceNonull() {
        return mInstance != null;
    }

    public static HtNetManager getInstance() {
        if (mInstance == null) {
            synchronized (HtNetManager.class) {
                if (mInstance == null) {
                    mInstance = new HtNetManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Static and independent of the singleton; the caller attaches the returned builder's cache
     * policy to its own request.
     */
    public static Request.Builder getRequestBuilder(boolean isForceRefresh) {
        Request.Builder builder = new Request.Builder();
        if (isForceRefresh) {
            builder.cacheControl(new CacheControl.Builder().noCache().noStore().build());//忽略cache
        } else {
            builder.cacheControl(new CacheControl.Builder().maxAge(60, TimeUnit.SECONDS).build());//60秒内从缓存拿数据
        }
        return builder;
    }

    private void initHttpRetrofitServer() {
        IotLogUtil.d(TAG, "initHttpRetrofitServer ");
        // The guard keeps the first interface if this runs again; only the constructor calls it.
        if (mRequestInterface == null) {
            // createSynchronous makes each returned Observable run its call on the subscribing
            // thread, so the io scheduler chosen in the subscribe helpers is where the network
            // work happens.
            Retrofit restAdapter = new Retrofit.Builder().baseUrl(mServerUrl)
                    .callFactory(client).addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous()).build();
            mRequestInterface = restAdapter.create(RequestInterface.class);
            IotLogUtil.d(TAG, "initHttpRetrofitServer mRequestInterface create =" + mRequestInterface.hashCode());

        }
    }

    /**
     * @Description 请求固有格式的数据走的是这个方法回调
     */
    private void startSubscribe(Observable<ResponseBody> observable, HtNetCallback htNetCallback) {
        // Unlike startCloudSubscribe, this does not call onStart itself.
        HtNetObserver mNetObserver = new HtNetObserver(htNetCallback);
        observable.subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完事后处理结果在主线程中执行
                .subscribe(mNetObserver);
    }

    private void startCloudSubscribe(Observable<ResponseBody> observable, HtNetCallback htNetCallback) {
        OtherNetObserver mNetObserver = new OtherNetObserver(htNetCallback);
        // onStart runs on the caller's thread before subscription, so it comes before any result
        // reaches the observer.
        htNetCallback.onStart();
        observable.subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完事后处理结果在主线程中执行
                .subscribe(mNetObserver);
    }


    /**
     * Get 请求
     *
     * @param queryMap null 则传一个空的map进来
     */
    public void queryCloudGet(String url, Map<String, Object> queryMap, HtNetCallback htNetCallback) {
        // A null query map is replaced by an empty one so the interface always receives a map.
        if (queryMap == null) {
            queryMap = new HashMap<>();
        }
        Observable observable = mRequestInterface.queryCloudGetRx(url, queryMap);
        startCloudSubscribe(observable, htNetCallback);
    }

    public void queryGetWithToken(String url, Map<String, Object> queryMap, HtNetCallback htNetCallback) {
        if (queryMap == null) {
            queryMap = new HashMap<>();
        }
        final String finalUrl = url;
        final Map<String, Object> finalQueryMap = queryMap;
        // The request is built inside the login callback because it needs the account's token and
        // device id; when the callback receives null the method returns and htNetCallback is never
        // called.
        IotAccountManager.getInstance().getLoginStatus(new IAccountLoginStatusListener() {
            @Override
            public void onLoginStatus(AccountEntity accountEntity) {
                IotLogUtil.d("IotAccountManager_" + TAG, "onLoginStatus");
                if (accountEntity == null) {
                    IotLogUtil.w("IotAccountManager_" + TAG, "accountEntity ==null");
                    return;
                }
                IotLogUtil.v("IotAccountManager_" + TAG, "islogin=" + accountEntity.isLogin()
                        + " deviceId=" + accountEntity.getDeviceId());
                Observable<ResponseBody> observable = mRequestInterface.queryGetRxWithToken(
                        finalUrl, accountEntity.getToken(), accountEntity.getDeviceId(), finalQueryMap);
                startSubscribe((Observable) observable, htNetCallback);
            }
        });
    }

    public void queryPostWithToken(String url, final Object object, HtNetCallback htNetCallback) {
        final String finalUrl = url;

        IotAccountManager.getInstance().getLoginStatus(new IAccountLoginStatusListener() {
            @Override
            public void onLoginStatus(AccountEntity accountEntity) {
                IotLogUtil.d("IotAccountManager_" + TAG, "onLoginStatus");
                if (accountEntity == null) {
                    IotLogUtil.w("IotAccountManager_" + TAG, "accountEntity ==null");
                    return;
                }
                IotLogUtil.v("IotAccountManager_" + TAG, "islogin=" + accountEntity.isLogin()
                        + " deviceId=" + accountEntity.getDeviceId());
                // The object is turned into JSON with the project Gson when the login callback
                // runs and is sent as a UTF-8 JSON body.
                RequestBody body = RequestBody.create(MediaType.get(
                        "application/json; charset=utf-8"), JsonUtil.buildGson().toJson(object));
                Observable<ResponseBody> observable = mRequestInterface.queryPostRxWithToken(
                        finalUrl, accountEntity.getToken(), accountEntity.getDeviceId(), body);
                startSubscribe((Observable) observable, htNetCallback);
            }
        });
    }

    /**
     * Clears the singleton so the next getInstance creates a new manager with a new client and
     * interface; holders of the old reference can still use it. RELEASE is then emitted on this
     * instance's subject.
     */
    public void release() {
        IotLogUtil.d(TAG, "release HtNetManager");
        mInstance = null;
        mPublishSubject.onNext(NetworkLifeCycleEvent.RELEASE);

    }

}
