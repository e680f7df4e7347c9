/*
 * Builds the update-check request and reads its answer through BaseRequest hooks. create sets the
 * URL, the encryption type and the action. buildBody supplies the JSON body. handleResult turns a
 * successful reply into a GameUpdateModel placed in result.second.
 */
package com.baidu.platformsdk.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the SDK server (action 12) whether a newer version of the game exists. Sends the game's
 * package name and version code; the answer gives UpdateType (0 none, 1 optional, 2 forced),
 * Version, DownloadUrl and Description.
 */
public class GameUpdateRequest extends BaseRequest<GameUpdateModel> {

    /**
     * Private, so instances come only from create, which sets the encryption type and action
     * before use.
     */
    private GameUpdateRequest(Context context, String url, ProtocolContext ctx) {
        super(context, url, ctx);
    }

    public static GameUpdateRequest create(Context context) {
        GameUpdateRequest request = new GameUpdateRequest(context, UrlConfig.gameCallUrl,
                ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.setAction((short) 12);
        return request;
    }

    @Override
    protected String getKey() {
        // Uses the call URL as the key whenever it is non-empty and falls back to BaseRequest's
        // key otherwise.
        return !TextUtils.isEmpty(UrlConfig.gameCallUrl) ? UrlConfig.gameCallUrl : super.getKey();
    }

    @Override
    protected JSONObject buildBody(ProtocolContext ctx) throws JSONException {
        JSONObject body = new JSONObject();
        Context context = getContext();
        int versionCode = 0;
        try {
            // Flag 0 asks for no extra package data, since only versionCode is used.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            // an unknown version asks as version 0
        }
        body.put("PackageName", context.getPackageName());
        body.put("VersionCode", versionCode);
        return body;
    }

    @Override
    protected boolean handleResult(ProtocolContext ctx, int resultCode,
            MutablePair<String, GameUpdateModel> result, JSONObject body) {
        // The base handling runs first. This override fills the model only for result code 0; for
        // any other code it returns true and leaves result.second as it was.
        super.handleResult(ctx, resultCode, result, body);
        if (resultCode == 0) {
            Number type = JsonUtils.getNumber(body, "UpdateType");
            // A success reply without UpdateType counts as a failure: absentMessage's text goes
            // into result.first and false is returned.
            if (type == null) {
                result.first = absentMessage("UpdateType");
                return false;
            }
            GameUpdateModel model = new GameUpdateModel();
            // UpdateType 0 gives both flags false, 1 gives hasUpdate true and forced false, and 2
            // gives both true. Any other non-zero value counts as an optional update.
            model.setHasUpdate(type.intValue() != 0);
            model.setForced(type.intValue() == 2);
            model.setVersion(JsonUtils.getString(body, "Version"));
            model.setDownloadUrl(JsonUtils.getString(body, "DownloadUrl"));
            model.setDescription(JsonUtils.getString(body, "Description"));
            result.second = model;
        }
        return true;
    }
}
