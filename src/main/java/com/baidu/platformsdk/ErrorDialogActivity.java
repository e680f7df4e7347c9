/*
 * Reads the ResponseData from the Intent, builds an AlertDialog from it and sets the activity's
 * result from the button the user taps. The second button is added only when its label is not
 * empty. Every path, whether a click or a cancel, finishes the activity, and AssistActivity passes
 * on only the result code.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ResponseData;

/**
 * Shows the server-defined dialog of an answer with ErrorCode -5000 (extra "bundle_key_error_msg", a
 * ResponseData: name = Content, url/status/token = BtnOneMsg/BtnOneType/BtnOneUrl, sessionId/timeout/extra
 * = BtnTwoMsg/BtnTwoType/BtnTwoUrl). A button of type 1 goes on with the request (result -5001); type 2
 * opens its URL and drops the request; any other type, or backing out, drops it.
 */
public class ErrorDialogActivity extends Activity {

    /**
     * Passed back through AssistActivity to ErrorDialogCallback as the code that means go on.
     */
    public static final int RESULT_CONTINUE = -5001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResponseData data = (ResponseData) getIntent().getSerializableExtra("bundle_key_error_msg");
        // With no data there is nothing to show, and the activity ends with the default canceled
        // result.
        if (data == null) {
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(data.getName())
                .setPositiveButton(data.getUrl(), clickOf(data.getStatus(), data.getToken()))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
        if (!TextUtils.isEmpty(data.getSessionId())) {
            builder.setNegativeButton(data.getSessionId(), clickOf(data.getTimeout(), data.getExtra()));
        }
        builder.show();
    }

    private DialogInterface.OnClickListener clickOf(final int type, final String url) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only type 1 calls setResult; every other path finishes without it, so the
                // activity returns RESULT_CANCELED.
                if (type == 1) {
                    setResult(RESULT_CONTINUE);
                } else if (type == 2 && !TextUtils.isEmpty(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                finish();
            }
        };
    }
}
