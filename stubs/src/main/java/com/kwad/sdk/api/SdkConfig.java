// Stand-in for the KuaiShou ad SDK's SdkConfig, built by its Builder. The stand-in contacts no
// server, so the app id is accepted and not kept.
package com.kwad.sdk.api;

public class SdkConfig {

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig();
        }
    }
}
