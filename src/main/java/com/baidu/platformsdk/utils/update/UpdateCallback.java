/*
 * Receives the update check result and acts only on code 0 with a model that reports an update. It
 * then builds an AlertDialog from the model's version, description, download URL and forced flag.
 * The download listener serves the normal positive button. For a forced update it also serves a
 * replacement click handler, attached after show so that a tap does not dismiss the dialog.
 */
package com.baidu.platformsdk.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.update.GameUpdateModel;

/**
 * Shows the game update check's answer: when a newer version exists, a dialog offers its download
 * page; a forced update can not be put off.
 */
public class UpdateCallback implements ICallback<GameUpdateModel> {

    private final Activity activity;

    public UpdateCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallback(int code, String msg, final GameUpdateModel model) {
        // Errors, a missing model and answers with no update show nothing. A finishing activity is
        // skipped, because showing a dialog on it would fail.
        if (code != 0 || model == null || !model.hasUpdate() || activity.isFinishing()) {
            return;
        }
        final DialogInterface.OnClickListener download = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty URL does nothing: an optional dialog still closes, and a forced one
                // stays open.
                if (!TextUtils.isEmpty(model.getDownloadUrl())) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(model.getDownloadUrl())));
                }
            }
        };
        // The title is the resource string, followed by a space and the version when one is given.
        // A forced update's dialog ignores the back key and outside touches.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(ResourceUtil.getStringId(activity, "bd_game_update_title"))
                        + (TextUtils.isEmpty(model.getVersion()) ? "" : " " + model.getVersion()))
                .setMessage(model.getDescription())
                .setCancelable(!model.isForced())
                .setPositiveButton(ResourceUtil.getStringId(activity, "bd_game_update_now"), download);
        // Only an optional update gets the later button; its null listener just dismisses the
        // dialog.
        if (!model.isForced()) {
            builder.setNegativeButton(ResourceUtil.getStringId(activity, "bd_game_update_later"), null);
        }
        // show must come first, because getButton returns null until the dialog has been created.
        final AlertDialog shown = builder.show();
        if (model.isForced()) {
            // the button's own listener would dismiss the dialog: a forced update's dialog stays
            shown.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download.onClick(shown, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }
    }
}
