/*
 * Handles the outcome of an automatic login started by AutoLoginViewController. On success it
 * reports a general success event plus one keyed to the stored login method, and it finishes the
 * controller only for type-0 credentials. Codes 95 and 80030 each show an account-forbidden dialog
 * whose actions lead back to saved-account selection. Any other code falls back to one-key login
 * and shows a toast.
 */
package com.baidu.platformsdk.login;

import android.text.TextUtils;

import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.ui.dialog.AccountForbiddenHelper;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platform.resource.ToastUtils;

class AutoLoginResultCallback extends AutoLoginViewController.TimedResultCallback {
    final AutoLoginViewController controller;
    final AccountInfo accountInfo;

    AutoLoginResultCallback(AutoLoginViewController controller, AccountInfo accountInfo) {
        // TimedResultCallback is a non-static inner class of AutoLoginViewController, so its
        // constructor needs the enclosing controller as qualifier; that constructor also records
        // the start time used by postResult.
        controller.super();
        this.controller = controller;
        this.accountInfo = accountInfo;
    }

    @Override
    protected void onResult(int resultCode, String resultDesc, Object ext) {

        if (resultCode == 0) {
            ActionReporter.getInstance(controller.getActivity()).report(new ActionData().applyEvent(EventTypes.autoLoginSuccess));

            // The stored action value picks a second, method-specific event: 100 and 102 give the
            // pass event, 101 one-key, 103 QQ and 104 Wx; any other value applies no event.
            int action = PreferenceStore.getInstance(controller.getAppContext()).getInt("bdp_auto_login_action");
            ActionData data = new ActionData();
            switch (action) {
                case 100:
                case 102:
                    data.applyEvent(EventTypes.autoLoginPassSuccess);
                    break;
                case 101:
                    data.applyEvent(EventTypes.autoLoginOnekeySuccess);
                    break;
                case 103:
                    data.applyEvent(EventTypes.autoLoginQQSuccess);
                    break;
                case 104:
                    data.applyEvent(EventTypes.autoLoginWxSuccess);
                    break;
            }
            if (data.getActionId() != null) {
                ActionReporter.getInstance(controller.getActivity()).report(data);
            }

            // For credential types other than 0 the method returns after reporting, leaving the
            // screen open.
            if (accountInfo.getCredential().getType() != 0) {
                return;
            }

            controller.finishWithResult(resultCode, resultDesc, null);
        } else if (resultCode == 95) {
            /**
             * 账号封禁处理
             */
            AccountForbiddenHelper.show(controller.getActivity(), resultDesc, new AutoLoginRetryCallback(this));
        } else if (resultCode == 80030) {
            // 80030 uses the controller's own dialog with the account name instead of
            // AccountForbiddenHelper.
            controller.showAccountForbiddenDialog(controller.getActivity(), accountInfo.getName());
            return;
        } else {
            // TextUtils.isEmpty covers both null and empty descriptions, which fall back to the
            // default failure string.
            controller.tryOneKeyLogin();
            if (TextUtils.isEmpty(resultDesc)) {
                ToastUtils.showShort(controller.getAppContext(), ResourceUtil.getStringId(controller.getAppContext(), "bdp_account_autologin_fail"));
            } else {
                ToastUtils.showShort(controller.getAppContext(), resultDesc);
            }
        }
    }
}
