/*
 * Wraps a batch of tags as a protocol request whose body is a versioned TAGLIST array. TagManager
 * creates one request per attempt and sends it through RequestExecutor or a CallbackTask.
 */
package com.baidu.platformsdk.message;

import android.content.Context;

import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkSettings;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagUploadRequest extends BaseRequest<Void> {
    private List<Tag> tags;

    private TagUploadRequest(Context context) {
        super(context, UrlConfig.USER_ACTION_URL, ProtocolContext.getInstance());
    }


    /**
     * The list is kept by reference, so the sort in buildBody reorders the caller's list.
     */
    public static TagUploadRequest create(Context context, int retryCount, List<Tag> tags) {
        TagUploadRequest request = new TagUploadRequest(context);
        request.setAction((short) 0x28);
        request.setEncryptType(0);
        request.tags = tags;
        return request;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        Collections.sort(tags);
        JSONObject data = new JSONObject();
        data.put("VER", "1.0.0");

        JSONArray tagArray = new JSONArray();
        // A new formatter is made for each body because SimpleDateFormat is not thread-safe, and
        // bodies can be built on several executor threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Read once per body. When the SDK is disabled, PerformanceTags are left out of the array,
        // but every tag is still logged.
        boolean enabled = SdkSettings.getInstance().isSdkEnabled();
        for (Tag tag : tags) {
            boolean isPerforManceTag = tag instanceof PerformanceTag;
            if (!isPerforManceTag || enabled) {
                tagArray.put(tag.toJson(format));
            }
            Logger.debug("BaiduPlatformSDK", "tag in request. " + "PerformanceTag: " + isPerforManceTag + ", " + tag.toLogString(format));
        }

        data.put("TAGLIST", tagArray);
        return data;
    }

    @Override
    protected boolean handleResult(ProtocolContext context, int resultCode, MutablePair<String, Void> output, JSONObject json) {
        super.handleResult(context, resultCode, output, json);

        // Result 0 marks the output as ok; 40100 clears the static product version and the login
        // user name. The method returns true for every code.
        if (resultCode == 0) {
            output.first = "ok";
        } else if(resultCode == 40100){
            UrlConfig.productVersion = null;
            LoginManager.getInstance().setLoginUserName(null);
        }
        return true;
    }
}
