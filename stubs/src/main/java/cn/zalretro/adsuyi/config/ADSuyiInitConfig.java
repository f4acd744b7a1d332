// Stand-in for the ADSuyi ad SDK's ADSuyiInitConfig, built by its Builder. The stand-in contacts
// no server, so the app id is accepted and not kept.
package cn.zalretro.adsuyi.config;

public class ADSuyiInitConfig {

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public ADSuyiInitConfig build() {
            return new ADSuyiInitConfig();
        }
    }
}
