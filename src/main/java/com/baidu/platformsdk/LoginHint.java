/*
 * Shows a short toast of the hint, with the account name on its own line above it when one is
 * given.
 */
package com.baidu.platformsdk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The short notice after a login step: the account's name and what happens next.
 */
public final class LoginHint {

    private LoginHint() {
    }

    public static void show(Context context, String account, String hint) {
        String text = TextUtils.isEmpty(account) ? hint : account + "\n" + hint;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
