// Stand-in for the ADSuyi ad SDK's ADSuyiSplashAd: a load answers "no ad" (onAdFailed posted on
// the main looper); nothing else fires.
package cn.zalretro.adsuyi.ad;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;

public class ADSuyiSplashAd {
    public static final int NO_AD = -1;
    private ADSuyiSplashAdListener listener;

    public ADSuyiSplashAd(Fragment fragment, ViewGroup container) {
    }

    public void setListener(ADSuyiSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId) {
        ADSuyiSplashAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailed(new ADSuyiError(NO_AD, "no ad for " + posId)));
        }
    }
}
