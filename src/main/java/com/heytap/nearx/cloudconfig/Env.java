/*
 * Enumerates three environments; isDebug is true for TEST and DEV, and testUpdateUrl joins a test
 * host to an update path.
 */
package com.heytap.nearx.cloudconfig;

import app.core.HostUrls;

import com.heytap.nearx.cloudconfig.util.UtilsKt;

/**
 * 开发环境指定
 *
 */
public enum Env {
    /**
     * 发布的正式环境配置
     */
    RELEASE,
    /**
     * 测试环境配置
     */
    TEST,
    /**
     * 开发环境配置
     */
    DEV;

    /**
     * 是否Debug
     */
    public final boolean isDebug() {
        switch (this) {
            case TEST:
            case DEV:
                return true;
            case RELEASE:
            default:
                return false;
        }
    }

    /**
     * Returns the same result for every constant because it never reads this.
     */
    public final String testUpdateUrl() {
        return HostUrls.INSTANCE.testHost() + UtilsKt.checkUpdateUrl();
    }

}
