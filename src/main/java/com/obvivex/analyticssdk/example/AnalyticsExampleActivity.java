/*
 * Shows how a host Activity wires the library in. onCreate builds a status label and a button,
 * sets both consent flags, then calls init. onResume and onPause report the page, and the button
 * sends one custom event.
 */
package com.obvivex.analyticssdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivex.analyticssdk.BaseSdk;
import com.obvivex.analyticssdk.core.SdkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The host app's part of the analytics library, as an example: init at start (after the user's
 * consent), the page's resume and pause, and one custom event from a button.
 */
public class AnalyticsExampleActivity extends Activity {
  /**
   * One SdkManager per Activity instance, shared by the lifecycle calls and the click handler.
   */
  final SdkManager analytics = new SdkManager();
  TextView status;
  Button sendEvent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    status = new TextView(this);
    status.setText("analytics: starting");
    sendEvent = new Button(this);
    sendEvent.setText("Send event");
    sendEvent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("screen", "example");
        // Each click sends the same name, value and extras.
        analytics.trackEvent(AnalyticsExampleActivity.this, "example_click", "1", extras);
      }
    });
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.addView(status);
    root.addView(sendEvent);
    setContentView(root);

    // the user has agreed to the privacy policy and to the app-list use
    BaseSdk.setUserPrivacyGet(true);
    // Both flags are set before the init call below.
    BaseSdk.setAppListGet(true);
    analytics.init(this, "example_app", "example_key", "example_channel", new SdkManager.InitCallback() {
      @Override
      public void onInitFinished() {
        // The label changes only once init reports that it has finished.
        status.setText("analytics: ready");
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    analytics.onActivityResume(this);
  }

  @Override
  protected void onPause() {
    // The page is reported before super.onPause, mirroring onResume, which reports after
    // super.onResume.
    analytics.onActivityPause(this);
    super.onPause();
  }
}
