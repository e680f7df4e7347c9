/*
 * Shows a one-button dialog for a forbidden account, taking the phone number, title and
 * description from a '#'-separated string. Each part that is absent or empty falls back to a
 * string resource. The enum's ordinals fix the field positions: tel first, title second and desc
 * third.
 */
package com.baidu.platformsdk.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.platformsdk.ui.confirm.SingleButtonDialog;
import com.baidu.platform.resource.ResourceUtil;

import java.util.Arrays;

public class AccountForbiddenHelper {

    enum AccountForbiddenField {
        tel,
        title,
        desc
    }

    public static void show(Context context, String data, final CallbackDialogListener onClickListener) {
        final SingleButtonDialog warnCertificateFailedDialog = new SingleButtonDialog(context);
        warnCertificateFailedDialog.setButton(context.getString(ResourceUtil.getStringId(context, "bdp_dialog_accountforbidden_ok")), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is called, and a null listener just
                // closes the dialog.
                warnCertificateFailedDialog.dismiss(); // 对话框消失

                if (onClickListener != null) {
                    onClickListener.onCallback();
                }
            }
        });

        String[] split = new String[AccountForbiddenField.values().length];
        // For "12#Closed", copyOf pads the array to three entries, giving tel 12, title Closed and
        // a null desc that takes the default; fields beyond the third are dropped, and null or
        // empty data leaves all three null.
        if (!(data == null || data.isEmpty())) {
            // 字段不足时补齐为 null，缺失的字段使用默认文案
            split = Arrays.copyOf(splitFields(data), AccountForbiddenField.values().length);
        }

        String tel = split[AccountForbiddenField.tel.ordinal()];
        if (tel == null || tel.isEmpty()) {
            tel = context.getString(ResourceUtil.getStringId(context, "bdp_dialog_accountforbidden_phonenumber"));
        }

        String title = split[AccountForbiddenField.title.ordinal()];
        if (title == null || title.isEmpty()) {
            title = context.getString(ResourceUtil.getStringId(context, "bdp_dialog_accountforbidden_title"));
        }

        String desc = split[AccountForbiddenField.desc.ordinal()];
        if (desc == null || desc.isEmpty()) {
            desc = context.getString(ResourceUtil.getStringId(context, "bdp_dialog_accountforbidden_desc"));
        }

        String content = desc + " " + tel;

        warnCertificateFailedDialog.setTitle(title, 20); // 设置标题
        warnCertificateFailedDialog.setContent(content);
        warnCertificateFailedDialog.show(); // 显示对话框
    }

    private static String[] splitFields(String fields) {
        // String.split drops trailing empty fields, so "12##" yields one entry, and the padding in
        // show turns the missing entries into null.
        return fields.split("#");
    }
}
