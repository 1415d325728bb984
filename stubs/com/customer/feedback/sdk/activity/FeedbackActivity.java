// Stand-in for the feedback SDK's page (com.customer.feedback.sdk.activity.FeedbackActivity).
// The real page is served by the vendor's feedback service, which can't be had; the stand-in
// opens in the orientation set on FeedbackHelper and says that the service is unavailable.
package com.customer.feedback.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.customer.feedback.sdk.FeedbackHelper;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(FeedbackHelper.getInstance(this).getCommonOrientationType());
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("Feedback service unavailable");
        setContentView(message);
    }
}
