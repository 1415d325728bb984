/*
 * Applies client TLS session-cache settings to SSL contexts through a shared singleton. Each of
 * the three methods does nothing when its configuration argument is null. Otherwise it sets the
 * client session context's cache size to 800 sessions and its timeout to 604800 seconds. The
 * Conscrypt method also selects a session strategy, and it attaches a file-backed persistent cache
 * when a usable directory is given.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.net.SSLSessionCache;

import com.heytap.conscrypt.Strategy;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;

import org.conscrypt.ClientSessionContext;
import org.conscrypt.FileClientSessionCache;
import org.conscrypt.OpenSSLContextImpl;
import org.conscrypt.SSLClientSessionCache;

public final class SslSessionCacheConfigurer {
    public static final SslSessionCacheConfigurer INSTANCE = new SslSessionCacheConfigurer();

    public final void configureSessionCache(SSLSessionCache cacheConfig, SSLContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (cacheConfig != null) {
            SSLSessionContext clientSessionContext = context.getClientSessionContext();
            Intrinsics.checkNotNullExpressionValue(clientSessionContext, "context.clientSessionContext");
            clientSessionContext.setSessionCacheSize(800);
            SSLSessionContext clientSessionContext2 = context.getClientSessionContext();
            Intrinsics.checkNotNullExpressionValue(clientSessionContext2, "context.clientSessionContext");
            // The timeout is in seconds: 604800 = 7 × 24 × 3600, or seven days.
            clientSessionContext2.setSessionTimeout(604800);
        }
    }

    public final void configureFileSessionCache(File cacheDir, SSLContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (cacheDir != null) {
            SSLSessionContext clientSessionContext = context.getClientSessionContext();
            Intrinsics.checkNotNullExpressionValue(clientSessionContext, "context.clientSessionContext");
            clientSessionContext.setSessionCacheSize(800);
            SSLSessionContext clientSessionContext2 = context.getClientSessionContext();
            Intrinsics.checkNotNullExpressionValue(clientSessionContext2, "context.clientSessionContext");
            clientSessionContext2.setSessionTimeout(604800);
        }
    }

    /**
     * A strategy value of 1 selects OPEN, and any other value, including 0, selects
     * GOOGLE_RECOMMEND.
     */
    public final void configureClientSessionCache(SessionCacheConfig cacheConfig, OpenSSLContextImpl sslContext) {
        Intrinsics.checkNotNullParameter(sslContext, "sslContext");
        if (cacheConfig != null) {
            int strategyType = cacheConfig.getStrategy();
            File dir = cacheConfig.getCacheDirectory();
            SSLClientSessionCache sessionCache = null;
            if (dir != null) {
                try {
                    // If the directory cannot be used, the IOException is swallowed and
                    // sessionCache stays null, so only the in-memory size and timeout are applied.
                    sessionCache = FileClientSessionCache.usingDirectory(dir);
                } catch (IOException e) {
                }
            }
            SSLSessionContext sessionContext = sslContext.engineGetClientSessionContext();
            if (sessionContext != null) {
                sessionContext.setSessionCacheSize(800);
                sessionContext.setSessionTimeout(604800);
                // The strategy and the persistent cache apply only when the context is Conscrypt's
                // ClientSessionContext; other implementations get just the size and timeout.
                ClientSessionContext clientSessionContext = sessionContext instanceof ClientSessionContext ? (ClientSessionContext) sessionContext : null;
                if (clientSessionContext != null) {
                    // Any Throwable from setStrategy is ignored, so a failure there still lets the
                    // persistent cache be attached below.
                    try {
                        if (strategyType == 1) {
                            clientSessionContext.setStrategy(Strategy.OPEN);
                        } else {
                            clientSessionContext.setStrategy(Strategy.GOOGLE_RECOMMEND);
                        }
                    } catch (Throwable t) {
                    }
                    if (sessionCache != null) {
                        clientSessionContext.setPersistentCache(sessionCache);
                    }
                }
            }
        }
    }
}
