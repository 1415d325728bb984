/*
 * Declares callbacks for a cloud config controller: setup with a context and map, retry timing,
 * update failure and retry success.
 */
package app.core;

import android.content.Context;

import com.oplus.nearx.cloudconfig.CloudConfigCtrl;

import java.util.Map;

public interface CloudConfigCallback {
    void initialize(CloudConfigCtrl cloudConfigCtrl, Context context, Map map);

    long getRetryTime();

    void onCheckUpdateFailed(String str);

    void onRetrySuccess();
}
