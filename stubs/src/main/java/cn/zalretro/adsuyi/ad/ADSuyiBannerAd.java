// Stand-in for the ADSuyi ad SDK's ADSuyiBannerAd: a load answers "no ad" (onAdFailed posted on
// the main looper); nothing is shown or refreshed.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;

public class ADSuyiBannerAd {
    public static final int NO_AD = -1;
    private ADSuyiBannerAdListener listener;

    public ADSuyiBannerAd(Activity activity, ViewGroup container) {
    }

    public void setAutoRefreshInterval(int seconds) {
    }

    public void setListener(ADSuyiBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId) {
        ADSuyiBannerAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailed(new ADSuyiError(NO_AD, "no ad for " + posId)));
        }
    }
}
