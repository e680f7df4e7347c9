/*
 * Wraps the JSON body of a config reply, which validate checks before it is wrapped. validate
 * requires six keys to give non-empty strings through JsonUtils.getString, checks them in list
 * order, and reports the first one that fails.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServerConfig {
	private JSONObject json;

	public ServerConfig(JSONObject json) {
		this.json = json;
	}

	public static MutablePair<Boolean, String> validate(Context context, JSONObject json) {
		List<String> keyList = new ArrayList<String>(6);
		keyList.add("GetPassword_UserBaidu");
		keyList.add("GetPassword_UserDuoku");
		keyList.add("GetPassword_User91");
		keyList.add("GetPassword_Pay91");
		keyList.add("AnnounceTimeInterval");
		keyList.add("BaiduPassportReigster_Url");

		// Example: if "GetPassword_User91" is empty, the result is (false, "GetPassword_User91")
		// even when later keys are also missing. When all six are present the result is (true,
		// null).
		for (int i = 0; i < keyList.size(); i++) {
			String key = keyList.get(i);
			String value = JsonUtils.getString(json, key);
			if (TextUtils.isEmpty(value)) {
				return new MutablePair<Boolean, String>(false, key);
			}
		}

		return new MutablePair<Boolean, String>(true, null);
	}

	/**
	 * Reads from the stored object and returns whatever JsonUtils.getString gives for an absent
	 * key.
	 */
	public String getString(String key) {
		return JsonUtils.getString(json, key);
	}

	public JSONObject getJson() {
		return json;
	}

}
