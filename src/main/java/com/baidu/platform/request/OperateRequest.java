/*
 * Requests operation settings for the game and turns the reply into an OperateInfo. create stores
 * the token and orientation that buildBody later sends. handleResult checks the required fields,
 * builds the OperateInfo and copies its screen flag into GlobalConfig.screenOrientation.
 */
package com.baidu.platform.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platform.model.OperateInfo;
import com.baidu.platform.resource.GlobalConfig;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperateRequest extends BaseRequest<OperateInfo> {
    private String accessToken;
    private int screenOrient;

    /**
     * The only way to build one, since the constructor is private; the action and encrypt type are
     * set here before the caller sends the request.
     */
    public static OperateRequest create(Context context, String accessToken, int orientation) {
        OperateRequest request = new OperateRequest(context);
        request.setAction((short) 0xc8);
        request.setEncryptType(4);
        request.accessToken = accessToken;
        request.screenOrient = orientation;
        return request;
    }

    private OperateRequest(Context context) {
        super(context, "https://mg.baidu.com/operation/game/call", ProtocolContext.getInstance());
    }

    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int code, MutablePair<String, OperateInfo> result, JSONObject responseJson) {
        // The base class handles the reply first. This override only adds to result when code is
        // 0, and for any other code it returns true with result as the base class left it.
        super.handleResult(protocolContext, code, result, responseJson);
        if (code == 0) {
            String operateUrl = JsonUtils.getString(responseJson, "OperateUrl");
            // Required field: an empty or missing OperateUrl makes the call return false, with the
            // absent-field message in result.first.
            if (TextUtils.isEmpty(operateUrl)) {
                result.first = absentMessage("OperateUrl");
                return false;
            }
            // Also required; its absence fails the same way as a missing OperateUrl.
            Number screenFlag = JsonUtils.getNumber(responseJson, "Screen_Landscape_Flag");
            if (screenFlag == null) {
                result.first = absentMessage("Screen_Landscape_Flag");
                return false;
            }
            // AnnounceUrl, MultipleUrls and UnRead are optional and may be missing.
            String announceUrl = JsonUtils.getString(responseJson, "AnnounceUrl");
            JSONArray multiUrlArray = JsonUtils.getJSONArray(responseJson, "MultipleUrls");
            Number unreadCount = JsonUtils.getNumber(responseJson, "UnRead");

            OperateInfo info = new OperateInfo();
            info.setOperateUrl(operateUrl);
            info.setScreenFlag(screenFlag.intValue());
            info.setAnnounceUrl(announceUrl);
            if (multiUrlArray != null && multiUrlArray.length() > 0) {
                try {
                    // Collected into a list first, so a JSONException on any element leaves
                    // multipleUrls unset rather than partly filled; e.g. ["a","b"] becomes
                    // {"a","b"}.
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < multiUrlArray.length(); i++) {
                        list.add(multiUrlArray.getString(i));
                    }
                    info.setMultipleUrls(list.toArray(new String[list.size()]));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            info.setUnreadCount(unreadCount != null ? unreadCount.intValue() : 0);
            // Shared side effect: later readers of GlobalConfig.screenOrientation see the flag
            // from the reply instead of the default 1.
            GlobalConfig.screenOrientation = info.getScreenFlag();
            result.first = "ok";
            result.second = info;
        }
        return true;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
        // Sends the values given to create, plus two fields read from AutoLoginInfo when the body
        // is built.
        JSONObject body = new JSONObject();
        body.put("AccessToken", this.accessToken);
        body.put("Screen_Orient", this.screenOrient);
        body.put("PushUserId", AutoLoginInfo.defaultAccountType);
        body.put("PushChannelId", AutoLoginInfo.lastLoginKey);
        return body;
    }
}
