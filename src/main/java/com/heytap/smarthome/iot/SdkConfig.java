/*
 * Holds process-wide SDK settings in static fields and builds the objects the connection layer is
 * configured with. Setters store the app key, secret, sign and terminal type, and each getter
 * returns whatever was last set, so callers must set values before reading them. Environment, DNS
 * resolver and log level are chosen on each call from the AppUtil and IotLogUtil flags. Executors
 * and the heartbeat strategy are built new on every call.
 */
package com.heytap.smarthome.iot;

import app.core.DnsResolver;
import app.core.HeartbeatMonitor;
import app.core.HostUrls;
import app.core.HttpDnsClient;
import app.core.TapConnectionListener;

import android.content.Context;

import com.heytap.connect.Env;
import com.heytap.connect.api.logger.LogLevel;
import com.heytap.connect.config.executor.ExecutorFactory;
import com.heytap.smarthome.iot.util.AppUtil;
import com.heytap.smarthome.iot.util.IotLogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SdkConfig {


    /**
     * Both URLs are fixed once, when the class loads, but getDns asks HostUrls for the host again
     * when it works out the port.
     */
    private static final String TEST_DNS = "https://" + HostUrls.testHost();
    private static final String RELEASE_DNS = "https://" + HostUrls.releaseHost();
    private static String APP_KEY = "";

    public static String getAppSecret() {
        return APP_SECRET;
    }

    public static void setAppSecret(String appSecret) {
        APP_SECRET = appSecret;
    }

    private static String APP_SECRET = "";

    public static String getAppSign() {
        return APP_SIGN;
    }

    public static void setAppSign(String appSign) {
        APP_SIGN = appSign;
    }

    private static String APP_SIGN = "";

    private static int TERMINAL_TYPE ;

    public static void setTeminalType(int mTeminalType) {
        TERMINAL_TYPE = mTeminalType;
    }

    public static String getTeminalType() {
        // Concatenation gives the decimal text, so 3 becomes "3". If the setter was never called,
        // the int default 0 gives "0".
        String s = "" + TERMINAL_TYPE;
        return  s;
    }
    public static int getTeminalTypeByInt() {
        return  TERMINAL_TYPE;
    }





    public static void setAppKey(String appKey) {
        APP_KEY = appKey;
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    /**
     * Uses the same AppUtil.isDebugEnv() check as getEnv(), so the DNS host and Env always agree.
     * The test host uses port 80 and the release host uses 443, unless the host setting names a port.
     */
    public static DnsResolver getDns(final Context context) {
        if (AppUtil.isDebugEnv()) {
            return new HttpDnsClient(context, TEST_DNS, HostUrls.port(HostUrls.testHost(), 80));
        }
        return new HttpDnsClient(context, RELEASE_DNS, HostUrls.port(HostUrls.releaseHost(), 443));
    }


    public static Env getEnv() {
        boolean isDebug = AppUtil.isDebugEnv();
        if (isDebug) {
            return Env.TEST;
        } else {
            return Env.RELEASE;
        }
    }

    public static LogLevel getLogLevel() {
        // Logging is either fully verbose or fully off, with no level in between.
        if (IotLogUtil.isShowLog()) {
            return LogLevel.LEVEL_VERBOSE;
        } else {
            return LogLevel.LEVEL_NONE;
        }
    }

    public static int getMaxBytesInMessage() {
        // 4 * 1024 * 1024 = 4,194,304 bytes.
        return 4 * 1024 * 1024;
    }

    public static ExecutorFactory getExecutorFactory() {
        // Each method creates a new pool per call, so calling one twice gives two separate pools.
        return new ExecutorFactory() {
            @Override
            public ExecutorService coreExecutor() {
                // With three fixed threads, a fourth task waits in the pool's queue until a thread
                // is free.
                return Executors.newFixedThreadPool(3);
            }

            @Override
            public ExecutorService receiveMessageExecutor() {
                // A single thread runs received-message tasks one at a time, in the order they
                // were submitted.
                return Executors.newSingleThreadExecutor();
            }

            @Override
            public ExecutorService workExecutor() {
                return Executors.newSingleThreadExecutor();
            }

            public ScheduledExecutorService scheduledExecutor() {
                return Executors.newSingleThreadScheduledExecutor();
            }
        };
    }

    public static TapConnectionListener getHeartbeatStrategy() {
        // The L suffix keeps the product, 60,000, a long.
        return new HeartbeatMonitor(60 * 1000L);
    }
}
