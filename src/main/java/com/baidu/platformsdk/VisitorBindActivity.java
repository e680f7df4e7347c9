/*
 * Hosts the guest account upgrade flow in its own controller stack and holds the guest-forbidden
 * flag from the last login. show() starts the screen in a new task with a scene number. onCreate
 * builds the stack and pushes AccountUpgradeController with that scene. showIsGuestforbidNote
 * reads the static flag to decide whether to warn.
 */
package com.baidu.platformsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.login.AccountUpgradeController;

/**
 * Hosts the guest upgrade screen (AccountUpgradeController). isGuestForbid is the server's
 * IsGuestForbid of the last login: while it is set, a guest may not leave the upgrade screen.
 */
public class VisitorBindActivity extends BaseActivity {

    /**
     * Static and public, so any code can write it; this class only reads it.
     */
    public static String isGuestForbid;

    private ControllerStack manager;

    /**
     * Opens the upgrade screen; scene 3 means the upgrade was asked for on the way to pay.
     */
    public static void show(Context context, int scene) {
        // NEW_TASK lets a Context that is not an Activity, such as an application context, start
        // the screen.
        Intent intent = new Intent(context, VisitorBindActivity.class);
        intent.putExtra("scene", scene);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows the note that guests must upgrade, and returns true, while the server forbids guests.
     */
    public static boolean showIsGuestforbidNote(Context context) {
        // Null, empty and "0" all count as "guests allowed": no toast, and the result is false.
        // Any other value, such as "1", shows the long toast and returns true.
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
        // The stack must exist before the push, and getViewControllerManager hands back this same
        // instance. A missing "scene" extra gives scene 1.
        manager = createViewControllerManager();
        manager.push(new AccountUpgradeController(manager, getIntent().getIntExtra("scene", 1)), null);
    }
}
