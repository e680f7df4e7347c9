package com.baidu.platformsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.login.AccountUpgradeController;
import com.baidu.platformsdk.login.LoginManager;

/**
 * Hosts the guest upgrade screen (AccountUpgradeController). isGuestForbid is the server's
 * IsGuestForbid of the last login: while it is set, a guest may not leave the upgrade screen.
 * Started as a relay that starts itself for the screen's result and hands it to the callback that
 * LoginManager.setBindCallback kept (AccountManager.verifyLogin).
 */
public class VisitorBindActivity extends BaseActivity {

    public static String isGuestForbid;

    private ControllerStack manager;

    /**
     * Opens the upgrade screen; scene 3 means the upgrade was asked for on the way to pay.
     */
    public static void show(Context context, int scene) {
        Intent intent = new Intent(context, VisitorBindActivity.class);
        intent.putExtra("scene", scene);
        intent.putExtra("relay", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows the note that guests must upgrade, and returns true, while the server forbids guests.
     */
    public static boolean showIsGuestforbidNote(Context context) {
        if (TextUtils.isEmpty(isGuestForbid) || "0".equals(isGuestForbid)) {
            return false;
        }
        Toast.makeText(context, ResourceUtil.getStringId(context, "bdp_account_guest_forbid_note"),
                Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public ControllerStack getViewControllerManager() {
        return manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("relay", false)) {
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(getIntent()).putExtra("relay", false).setFlags(0), 1);
            }
            return;
        }
        manager = createViewControllerManager();
        manager.push(new AccountUpgradeController(manager, getIntent().getIntExtra("scene", 1)), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (manager != null || requestCode != 1) {
            return;
        }
        ICallback<Void> callback = LoginManager.getInstance().getBindCallback();
        if (callback != null && data != null) {
            callback.onCallback(data.getIntExtra("intent_key_callback_result_code", -1),
                    data.getStringExtra("intent_key_callback_result_desc"), null);
        }
        finish();
    }
}
