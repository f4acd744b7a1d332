// Stand-in for the UMeng social SDK's WeChat handler: registering it enables nothing.
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

public class UMWXHandler {
    public UMWXHandler(Activity activity, String appId, String appSecret) {
    }

    public void addToSocialSDK() {
    }
}
