/*
 * An activity with no UI of its own that hands its launch intent to
 * QQWalletPayChannel.handleAnswer and then finishes at once.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the QQ wallet app's answer (scheme "qwallet" + package name) and hands it to the QQ
 * wallet flow that is waiting for it.
 */
public class QQWalletResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QQWalletPayChannel.handleAnswer(this, getIntent());
        finish();
    }
}
