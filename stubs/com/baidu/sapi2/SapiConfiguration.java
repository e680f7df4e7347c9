/*
 * Builds an immutable configuration that keeps only the application context and the product line's
 * tpl, appId and signKey; the other builder setters ignore their arguments.
 */
package com.baidu.sapi2;

import android.content.Context;

/**
 * Stand-in for the passport SDK's configuration (com.baidu.sapi2): keeps the product line and the
 * context the stand-in reads the device from.
 */
public class SapiConfiguration {
    final Context context;
    final String tpl;
    final String appId;
    final String signKey;

    private SapiConfiguration(Builder builder) {
        context = builder.context;
        tpl = builder.tpl;
        appId = builder.appId;
        signKey = builder.signKey;
    }

    public static class Builder {
        private final Context context;
        private String tpl;
        private String appId;
        private String signKey;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setProductLineInfo(String tpl, String appId, String signKey) {
            this.tpl = tpl;
            this.appId = appId;
            this.signKey = signKey;
            return this;
        }

        public Builder sofireSdkConfig(String appKey, String secretKey, int hostId) {
            return this;
        }

        public Builder wxAppID(String wxAppId) {
            return this;
        }

        public Builder qqAppID(String qqAppId) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder setSupportFaceLogin(boolean support) {
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
