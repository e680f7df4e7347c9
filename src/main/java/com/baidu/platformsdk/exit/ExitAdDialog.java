/*
 * Builds the exit-confirmation dialog from a JSON response whose "type" picks the ad body: 1 for
 * one featured game, 2 for up to three game tiles, 3 for a web page. The constructor checks the
 * JSON in advance and sets shouldExit when nothing could be shown, so show() goes straight to
 * GameExitHelper.destroyAndExit instead of opening. Otherwise onInflateView parses the same JSON
 * again, builds the body, saves the response's NextTag for the next request, and wires the exit
 * and stay buttons. If a body builder returns null, the dialog presses its own exit button once it
 * is shown.
 */
package com.baidu.platformsdk.exit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.image.ImageLoader;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.WebViewUtils;
import com.baidu.platformsdk.widget.BaseDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitAdDialog extends BaseDialog {

    /**
     * Container inside the parent layout that receives the chosen ad view; it is assigned in
     * onInflateView before any view is added.
     */
    LinearLayout contentLayout;
    /**
     * Raw response text, parsed once in the constructor for the early check and again in
     * onInflateView to build the body.
     */
    String json;

    // set when there is nothing to show, so show() exits directly
    boolean shouldExit = false;

    /**
     * May be null; the exit button then ends the process instead of calling back.
     */
    OnGameExitListener exitListener;

    public ExitAdDialog(Context context, String json, OnGameExitListener listener) {
        super(context);
        this.json = json;
        this.exitListener = listener;

        try {
            JSONObject joResponse = new JSONObject(json);
            // A missing "type" reads as 0, which neither check below matches, so shouldExit stays
            // false; onInflateView then builds no view for 0 and exits through btnA.
            int type = joResponse.optInt("type", 0);

            // get throws when "url" is absent, and the catch turns that into shouldExit; a url
            // equal to the text "null" also counts as nothing to show.
            if (type == 3 && joResponse.get("url").equals("null")) {
                shouldExit = true;
            }

            if (type == 1 || type == 2) {
                // getJSONArray throws when "data" is missing or not an array, and the catch below
                // then sets shouldExit; an empty array such as "data":[] sets it here directly.
                if (joResponse.getJSONArray("data") != null
                        && joResponse.getJSONArray("data").length() == 0) {
                    shouldExit = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unparseable JSON, such as an empty string, means show() exits without opening the
            // dialog.
            shouldExit = true;
        }
    }

    /**
     * Shows only the first "data" entry, with its videoPoster as the picture; returns null, which
     * leads to the automatic exit, when the array is empty, the entry has no downloadUrl, or any
     * lookup throws.
     */
    public View buildSingleAd(LayoutInflater inflater, JSONObject joResponse) {
        try {
            JSONArray jsonArray = joResponse.getJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) {
                return null;
            }
            View view = inflater.inflate(ResourceUtil.getLayoutId(context,
                    "bdp_dialog_exit_ads_single"), null);

            String videoPoster = jsonArray.getJSONObject(0).optString("videoPoster");
            String appName = jsonArray.getJSONObject(0).optString("appName");
            String gameDesc = jsonArray.getJSONObject(0).optString("gameDesc");

            final String downloadUrl = jsonArray.getJSONObject(0).optString("downloadUrl");

            if (TextUtils.isEmpty(downloadUrl)) {
                return null;
            }

            ImageView gameImage = (ImageView) view.findViewById(ResourceUtil.getViewId(context,
                    "game_image"));
            // init is called before getInstance each time a picture is bound, using the dialog's
            // context.
            ImageLoader.init(getContext());
            ImageLoader.getInstance().displayImage(videoPoster, gameImage);

            TextView name = (TextView) view.findViewById(ResourceUtil.getViewId(context, "game_name"));
            name.setText(appName);

            TextView desc = (TextView) view.findViewById(ResourceUtil.getViewId(context, "game_desc"));
            desc.setText(gameDesc);

            // The download button passes this entry's downloadUrl to openUrl.
            view.findViewById(ResourceUtil.getViewId(context, "game_download")).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openUrl(downloadUrl);
                }
            });

            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Opens url with a VIEW intent wrapped in a chooser with a fixed title, so the user picks the
     * app; the activity is started from the dialog's context.
     */
    public void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        getContext().startActivity(Intent.createChooser(intent, "请选择浏览器"));
    }

    /**
     * Fills the fixed slots item1 to item3 from the first three "data" entries, with each entry's
     * icon as the picture; entries past the third are ignored, and unlike buildSingleAd an empty
     * downloadUrl does not reject an entry.
     */
    public View buildThreeAds(LayoutInflater inflater, JSONObject joResponse) {
        try {
            JSONArray jsonArray = joResponse.getJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) {
                return null;
            }
            View view = inflater.inflate(ResourceUtil.getLayoutId(context,
                    "bdp_dialog_exit_ads_three"), null);

            for (int i = 1; i <= 3; i++) {
                View item = view.findViewById(ResourceUtil.getViewId(context, "item" + i));

                // With fewer entries than slots, the remaining slots stay as the layout defines
                // them; with two entries, i = 3 is skipped and item3 is not filled.
                if (jsonArray.length() < i) {
                    continue;
                }

                JSONObject data = jsonArray.getJSONObject(i - 1);

                String videoPoster = data.optString("icon");
                String appName = data.optString("appName");
                String gameDesc = data.optString("gameDesc");

                final String downloadUrl = data.optString("downloadUrl");

                ImageView gameImage = (ImageView) item.findViewById(ResourceUtil.getViewId(context,
                        "game_icon"));
                ImageLoader.init(getContext());
                ImageLoader.getInstance().displayImage(videoPoster, gameImage);

                TextView name = (TextView) item.findViewById(ResourceUtil.getViewId(context, "game_name"));
                name.setText(appName);

                TextView desc = (TextView) item.findViewById(ResourceUtil.getViewId(context, "game_desc"));
                desc.setText(gameDesc);

                item.findViewById(ResourceUtil.getViewId(context, "game_download")).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openUrl(downloadUrl);
                    }
                });
            }

            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a WebView loading the response's "url", or null when that value is empty or missing;
     * context must be an Activity for the cast passed to WebViewUtils.configure.
     */
    public View buildWebAd(LayoutInflater inflater, JSONObject joResponse) {
        WebView webView = new WebView(context);
        String url = joResponse.optString("url");

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        WebViewUtils.configure((Activity) context, webView);
        webView.loadUrl(url);

        return webView;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        // Builds the parent layout with both buttons, then adds the ad body that matches the
        // response type.
        View root = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_dialog_exit_ads_parents"), null);
        contentLayout = (LinearLayout) root.findViewById(ResourceUtil.getViewId(context, "game_content"));

        // btnA confirms the exit: it dismisses the dialog, then either tells the listener and
        // calls BDGameSDK.destroy(), or, with no listener, ends the process outright.
        root.findViewById(ResourceUtil.getViewId(context, "btnA")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
                if (exitListener != null) {
                    exitListener.onGameExit();
                    BDGameSDK.destroy();
                } else {
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            }
        });

        // btnB only dismisses the dialog and leaves the game running.
        root.findViewById(ResourceUtil.getViewId(context, "btnB")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View view = null;
        try {
            JSONObject joResponse = new JSONObject(json);
            int type = joResponse.optInt("type", 0);
            // Any type other than 1, 2 or 3 leaves view null, which the branch below turns into an
            // exit.
            switch (type) {
                case 1:
                    view = buildSingleAd(inflater, joResponse);
                    break;
                case 2:
                    view = buildThreeAds(inflater, joResponse);
                    break;
                case 3:
                    view = buildWebAd(inflater, joResponse);
                    break;
            }

            // This response's NextTag is saved as PreviousTag, which PreviousTagRequest sends with
            // the next request; a missing NextTag saves an empty string, and nothing is saved if
            // the JSON fails to parse.
            PreferenceStore.getInstance(context).putString("PreviousTag", joResponse.optString("NextTag"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // no ad content: exit as button A does (the game's exit callback, or the process ends),
        // once the dialog is up so that it is dismissed too
        if (null == view) {
            final View exitButton = root.findViewById(ResourceUtil.getViewId(context, "btnA"));
            exitButton.post(new Runnable() {
                @Override
                public void run() {
                    exitButton.performClick();
                }
            });
        } else {
            contentLayout.addView(view);
        }

        return root;
    }

    @Override
    public void show() {
        // context must be an Activity, because the early-exit path casts it.
        if (shouldExit) {
            GameExitHelper.destroyAndExit((Activity) context, exitListener);
            return;
        }

        super.show();
    }
}
