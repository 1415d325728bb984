// Stand-in for the quick-app card SDK's card (org.brivirel.card.api.Card): a card of a quick app,
// loaded from its uri by the card runtime and shown in a view.
package org.brivirel.card.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.nearme.instant.xcard.BlurInterface;
import com.nearme.instant.xcard.IRenderListener;
import com.nearme.instant.xcard.IRenderListenerV1;
import com.nearme.instant.xcard.statitics.StatFieldConfig;

import java.util.Map;

public interface Card {
    void load();

    void load(String uri);

    void load(String uri, String configJson);

    void load(String uri, boolean skipCache);

    void setErrorPlaceHolder(View view);

    void setErrorPlaceHolder(int resId);

    void setLoadingPlaceHolder(View view);

    void setLoadingPlaceHolder(int resId);

    void changeVisibilityManually(boolean manual);

    void destroy();

    void fold(boolean fold);

    int getCardState();

    Bitmap getCardViewSnapshot();

    Object getCustomConfig(String key);

    String getUri();

    View getView();

    boolean isDestroyed();

    boolean isRefreshable();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onHide();

    void onLoadData();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onShow();

    void onSubscribe();

    void onUnsubscribe();

    void registerMessageCallback(CardCallback callback);

    void unregisterMessageCallback();

    void replyMessage(int code, String message);

    void sendMessage(int code, String message);

    void setAutoDestroy(boolean autoDestroy);

    void setCardBlurHandler(BlurInterface handler);

    void setExtras(Map<String, Object> extras);

    void setLifecycleCallback(CardLifecycleCallback callback);

    void setMessageCallback(CardMessageCallback callback);

    void setPackageListener(PackageListener listener);

    void setRefreshable(boolean refreshable);

    void setRenderListener(IRenderListener listener);

    void setRenderListenerV1(IRenderListenerV1 listener);

    void setScrollState(int state);

    void setStatFieldConfig(StatFieldConfig config);

    void setVisible(boolean visible);

    boolean supportLoadData();

    void updateViewAlpha(float alpha);
}
