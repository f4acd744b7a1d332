// Stand-in for the CSJ ad SDK's TTRewardVideoAd: the type of a loaded reward video ad (the
// stand-in loads none).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {
    void showRewardVideoAd(Activity activity);
}
