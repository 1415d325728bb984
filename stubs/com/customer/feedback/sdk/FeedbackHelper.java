// Stand-in for the feedback SDK's settings holder (com.customer.feedback.sdk.FeedbackHelper).
package com.customer.feedback.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;

public class FeedbackHelper {
    private static volatile FeedbackHelper instance;

    private int commonOrientationType = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private FeedbackHelper() {
    }

    public static FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedbackHelper.class) {
                if (instance == null) {
                    instance = new FeedbackHelper();
                }
            }
        }
        return instance;
    }

    /** The screen orientation (an ActivityInfo.SCREEN_ORIENTATION_ value) of the feedback page. */
    public void setCommonOrientationType(int type) {
        commonOrientationType = type;
    }

    public int getCommonOrientationType() {
        return commonOrientationType;
    }
}
