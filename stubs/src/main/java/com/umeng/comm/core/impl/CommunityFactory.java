// Stand-in for the UMeng community SDK's CommunityFactory: hands out one offline CommunitySDK.
package com.umeng.comm.core.impl;

import android.content.Context;

import com.umeng.comm.core.CommunitySDK;

public class CommunityFactory {
    private static final CommunitySDK SDK = context -> {
    };

    public static CommunitySDK getCommSDK(Context context) {
        return SDK;
    }
}
