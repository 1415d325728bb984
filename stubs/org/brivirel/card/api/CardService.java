// Stand-in for the quick-app card SDK's service (org.brivirel.card.api.CardService): the card
// runtime's entry point, which makes cards and manages the quick apps behind them.
package org.brivirel.card.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.nearme.instant.xcard.CardMessageManager;
import com.nearme.instant.xcard.ICardEngineCallback;
import com.nearme.instant.xcard.ICardEngineListener;
import com.nearme.instant.xcard.ICardStatusListener;
import com.nearme.instant.xcard.IInterceptor;
import com.nearme.instant.xcard.ILaunchInterceptor;
import com.nearme.instant.xcard.ILaunchInterceptorV1;
import com.nearme.instant.xcard.provider.HostLocationAsyncProvider;
import com.nearme.instant.xcard.provider.HostLocationProvider;
import com.nearme.instant.xcard.statitics.StatConfig;

import org.brivirel.card.api.debug.CardDebugController;
import org.brivirel.card.api.debug.CardDebugService;

import java.util.Collection;
import java.util.Map;

public interface CardService {
    void init(Context context, String note);

    void init(Context context, String packageName, ICardEngineCallback callback);

    void init(Context context, String packageName, ICardEngineListener listener);

    void setLaunchInterceptor(ILaunchInterceptor interceptor);

    void setLaunchInterceptorV1(ILaunchInterceptorV1 interceptor);

    void setCardInterceptor(IInterceptor interceptor);

    void initOaps(String hostUrl, String serviceUrl);

    void setConfig(CardConfig config);

    void setLocationProvider(HostLocationProvider provider);

    boolean grantPermissions(String packageName);

    void setStatisticsListener(StatisticsListener listener);

    Card createCard(Context context);

    Card createCard(Context context, String path);

    boolean isSupport(int featureType);

    Collection<String> getPermissionDescriptions(String packageName);

    void setSdkInitTimeParams(Bundle timeParams);

    void install(String packageName, String checksum, InstallListener listener);

    void install(String packageName, int versionCode, InstallListener listener);

    void uninstall(String packageName, UninstallListener listener);

    void download(String packageName, String checksum, DownloadListener listener);

    void download(String packageName, int versionCode, DownloadListener listener);

    void queryStatus(Context context, ICardStatusListener listener, String... packageName);

    void getAllApps(GetAllAppsListener listener);

    CardInfo getCardInfo(String packageName);

    AppInfo getAppInfo(String packageName);

    void setTheme(Context context, String themePackage);

    void updateToNormalMode(boolean roundScreen);

    void updateToMaterialMode(boolean roundScreen);

    void updateToSingleClockMode(int backgroundColor);

    void updateToSingleColorMode(int backgroundColor, boolean isSingleColorMode);

    void updateToSingleColorMode(Bitmap backgroundBitmap, boolean roundScreen);

    void updateToInverseColorMode(boolean roundScreen);

    void setStatConfig(StatConfig statConfig);

    boolean isSetStatConfig();

    void setMinFontScale(float minFontScale);

    void setMaxFontScale(float maxFontScale);

    void setRuntimeErrorListener(RuntimeErrorListener listener);

    void setLocationAsyncProvider(HostLocationAsyncProvider provider);

    CardDebugController getCardDebugController();

    CardDebugService getCardDebugService();

    int getPlatformVersion();

    String getCardEngineVersion();

    int getCardEngineVersionCode();

    void suppressPermissionDialog(boolean suppress);

    void setSupportBlurBackground(boolean supportBlurBackground, Map<String, Object> extra);

    CardMessageManager getCardMessageManager();

    void setResContext(Context context);

    Inset createInset(Activity activity);

    Inset createInset(Activity activity, String uid);

    boolean executeAnima(boolean isAnima);

    boolean executeAnima(boolean isAnima, Bundle extras);

    void release();

    void clearImageCache();
}
