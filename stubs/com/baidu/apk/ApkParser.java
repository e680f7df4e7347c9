package com.baidu.apk;

import java.io.File;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * STAND-IN for the outside channel-in-APK reader (package com.baidu.apk, not in the tree), used by
 * protocol.ChannelManager. The channel packer writes "key=value" lines (properties) into the APK's zip
 * comment, which leaves the signature intact; "channel" is the channel id, every line is metadata.
 */
public final class ApkParser {

    private ApkParser() {
    }

    /** The channel info of the APK, or null when the file is not a readable APK or carries none. */
    public static ApkInfo parse(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            if (comment == null || comment.trim().isEmpty()) {
                return null;
            }
            Properties props = new Properties();
            props.load(new StringReader(comment));
            Map<String, String> metadata = new LinkedHashMap<String, String>();
            for (String key : props.stringPropertyNames()) {
                metadata.put(key, props.getProperty(key));
            }
            return new ApkInfo(metadata.get("channel"), metadata);
        } catch (Exception e) {
            return null;
        }
    }
}
