// Stand-in for the AdView ad SDK's InitSDKManager: initialising contacts nothing.
package com.jalnotra.open;

import android.content.Context;

public class InitSDKManager {
    private static final InitSDKManager INSTANCE = new InitSDKManager();

    public static InitSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }
}
