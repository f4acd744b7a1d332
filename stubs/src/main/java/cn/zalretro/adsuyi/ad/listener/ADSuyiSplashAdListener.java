// Stand-in for the ADSuyi ad SDK's ADSuyiSplashAdListener: the splash callbacks (with the
// countdown tick and the skip).
package cn.zalretro.adsuyi.ad.listener;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;

public interface ADSuyiSplashAdListener extends ADSuyiAdListener {
    void onADTick(long secondsLeft);

    void onAdSkip(ADSuyiAdInfo adInfo);
}
