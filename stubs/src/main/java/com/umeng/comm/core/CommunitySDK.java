// Stand-in for the UMeng community SDK's CommunitySDK: initialising it connects to nothing.
package com.umeng.comm.core;

import android.content.Context;

public interface CommunitySDK {
    void initSDK(Context context);
}
