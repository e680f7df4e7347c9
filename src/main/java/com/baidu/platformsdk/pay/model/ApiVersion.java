/*
 * Immutable version descriptor: the shared DEFAULT_VERSION has name "1", version name "1.0" and
 * sequence 0, while every instance built through the public constructor reports version name "2.0"
 * with its given sequence.
 */
package com.baidu.platformsdk.pay.model;

public class ApiVersion {
    public static final ApiVersion DEFAULT_VERSION = new ApiVersion("1");
    private String name;
    private String versionName = "1.0";
    private long sequence = 0;
    private ApiVersion(String name) {
        this.name = name;
    }

    public ApiVersion(String name, long sequence) {
        this.name = name;
        this.sequence = sequence;
        this.versionName = "2.0";
    }

    public String getName() {
        return name;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getSequence() {
        return sequence;
    }


}
