/*
 * Fixed retry policy for cloud config. It keeps the CloudConfigCtrl passed to initialize and
 * reports a constant retry time of 30000. It logs a debug line when an update check fails and does
 * nothing when a retry succeeds.
 */
package app.core;

import android.content.Context;

import com.oplus.nearx.cloudconfig.CloudConfigCtrl;

import java.util.Map;

public final class CloudRetryPolicy implements CloudConfigCallback {

    public CloudConfigCtrl cloudConfigCtrl;

    @Override
    public void initialize(CloudConfigCtrl cloudConfigCtrl, Context context, Map map) {
        NotNullChecks.checkParameterIsNotNull(cloudConfigCtrl, "cloudConfigCtrl");
        NotNullChecks.checkParameterIsNotNull(context, "context");
        NotNullChecks.checkParameterIsNotNull(map, "map");
        this.cloudConfigCtrl = cloudConfigCtrl;
    }

    @Override
    public long getRetryTime() {
        return 30000;
    }

    @Override
    public void onCheckUpdateFailed(String tag) {
        NotNullChecks.checkParameterIsNotNull(tag, "tag");
        CloudConfigCtrl cloudConfigCtrl = this.cloudConfigCtrl;
        // Until initialize runs the controller is null and a failure is silently ignored; logging
        // also needs the controller to return a non-null logger.
        if (cloudConfigCtrl != null) {
            CloudLog logger = cloudConfigCtrl.getLogger();
            if (logger != null) {
                CloudLog.debug$default(logger, "DefaultRetryPolicyTAG", "request failed.....default policy catch", null, null, 12, null);
            }
        }
    }

    @Override
    public void onRetrySuccess() {
    }
}
