// Stand-in for the CSJ ad SDK's TTAdConfig, built by its Builder. The stand-in contacts no
// server, so the app id and name are accepted and not kept.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
