/*
 * Reports banner close clicks to the ad listener on the main thread, through a Handler bound to
 * the main looper. Releasing the adapter drops any pending posts and the handler itself.
 */
package cn.zalretro.adsuyi.adapter.toutiao.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;

/**
 * @Description: 穿山甲 banner 适配器
 */
public class BannerAdapter extends BaseAdapter2<ADSuyiBannerAdListener> {

    private Handler handler;

    public BannerAdapter(Activity activity, String adPositionId) {
        super(activity, adPositionId);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCloseClick(View view) {
        // After release the handler is null, so later close clicks are ignored.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getAdListener() != null) getAdListener().onAdClose(BannerAdapter.this);
                }
            });
        }
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        if (handler != null) {
            // Passing null removes every queued callback, so no close event fires after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
