package com.baidu.apk;

import java.util.Map;

/**
 * STAND-IN for the outside channel-in-APK reader's result (see ApkParser): the channel id and the
 * metadata written into the APK.
 */
public final class ApkInfo {

    private final String channel;
    private final Map<String, String> metadata;

    ApkInfo(String channel, Map<String, String> metadata) {
        this.channel = channel;
        this.metadata = metadata;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }
}
