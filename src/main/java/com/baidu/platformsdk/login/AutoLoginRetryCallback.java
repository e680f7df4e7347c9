/*
 * Relays the forbidden-account dialog's callback to the owning controller, which then opens
 * saved-account selection.
 */
package com.baidu.platformsdk.login;

import com.baidu.platformsdk.ui.dialog.CallbackDialogListener;

class AutoLoginRetryCallback implements CallbackDialogListener {
    final AutoLoginResultCallback resultCallback;

    AutoLoginRetryCallback(AutoLoginResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onCallback() {
        resultCallback.controller.loginWithSavedAccount();
    }
}
