package h5.sgs.stub;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN (part of GameServer, the game's SDK server): the game update check, action 12
 * (update.GameUpdateRequest). The server knows the latest release of each game package (a test
 * publishes one with release); the answer compares it with the asking version: UpdateType 0 none,
 * 1 newer version, 2 newer version that must be installed.
 */
public final class SpineActions {

    /** package name -> latest release: VersionCode, Version, DownloadUrl, Description, Forced */
    static final Map<String, JSONObject> releases = new ConcurrentHashMap<String, JSONObject>();

    private SpineActions() {
    }

    static void register(GameServer s) {
        s.on(12, SpineActions::gameUpdate);
    }

    /** Publishes the latest release of a game package. */
    public static void release(String packageName, int versionCode, String version, String downloadUrl,
            String description, boolean forced) throws Exception {
        releases.put(packageName, new JSONObject().put("VersionCode", versionCode).put("Version", version)
                .put("DownloadUrl", downloadUrl).put("Description", description).put("Forced", forced));
    }

    private static JSONObject gameUpdate(GameServer.Call call) throws Exception {
        JSONObject latest = releases.get(call.body.optString("PackageName"));
        JSONObject answer = GameServer.ok();
        if (latest == null || latest.getInt("VersionCode") <= call.body.optInt("VersionCode")) {
            return answer.put("UpdateType", 0);
        }
        return answer.put("UpdateType", latest.getBoolean("Forced") ? 2 : 1)
                .put("Version", latest.getString("Version"))
                .put("DownloadUrl", latest.getString("DownloadUrl"))
                .put("Description", latest.getString("Description"));
    }
}
