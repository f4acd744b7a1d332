/*
 * Requests a banner ad from the activity, credentials, slot id, container, animation type and
 * optional extra map given to the constructor, which asks an ad loader from AdLoaderFactory to
 * fetch a banner and passes this object so the loader can read those values through the getters.
 * Once setImplement supplies a concrete banner, the lifecycle methods forward to it; before that
 * they do nothing and isReady reports false.
 */
package com.talnobex.appsdkdex.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.talnobex.appsdkdex.AdLoaderFactory;
import com.talnobex.common.IAdLoader;
import com.talnobex.common.IBannerInterface;
import com.talnobex.common.IBannerParameter;
import com.talnobex.common.XAdBannerListener;
import com.talnobex.miit.MiitHelperFactory;

import java.util.HashMap;
import java.util.Map;

public class WmBannerViewUtil implements IBannerInterface, IBannerParameter {
    private IBannerInterface banner;
    private String mAppToken;
    private String mAppKey;
    private String mAdslotId;
    private Activity mActivity;
    /**
     * Holds the caller's own map instance, not a copy, so the "miitId" entry added in the
     * constructor also appears in the map the caller passed.
     */
    private Map mapBackdrop;
    private int annimationType;
    private ViewGroup mViewGroup;
    private IAdLoader iAdLoader;
    private XAdBannerListener wMBannerListener;

    /**
     * Passes a null map, so an extra map exists only if a miit id can be read.
     */
    public WmBannerViewUtil(Activity act, String apptoken, String appKey, String adslotId, ViewGroup mViewGroup, int annimType, XAdBannerListener wMBannerListener) {
        this(act, apptoken, appKey, adslotId, mViewGroup, annimType, null, wMBannerListener);
    }

    public WmBannerViewUtil(Activity act, String apptoken, String appKey, String adslotId, ViewGroup mViewGroup, int annimType, Map mapBackdrop, XAdBannerListener wMBannerListener) {
        try {
            // Returns before any field is stored, so every getter then yields null or 0 and no
            // fetch is started.
            if (wMBannerListener == null) {
                Log.d("WmBannerViewUtil", "监听器不能为空");
                return;
            }
            this.mActivity = act;
            this.mAppToken = apptoken;
            this.mAppKey = appKey;
            this.mAdslotId = adslotId;
            this.mViewGroup = mViewGroup;
            this.annimationType = annimType;
            this.wMBannerListener = wMBannerListener;
            String miitId = "";
            if (mapBackdrop != null) {
                this.mapBackdrop = mapBackdrop;
            }
            // Any failure to read the identifier is ignored; miitId stays empty and the map is
            // left as the caller gave it.
            try {
                miitId = MiitHelperFactory.getMiitID(act.getApplicationContext());
            } catch (Throwable e) {
            }
            if (!TextUtils.isEmpty(miitId)) {
                Log.d("WmBannerViewUtil", "miitId----" + miitId);
                // Creates the map on demand so the identifier can be attached even when the caller
                // passed none.
                if (this.mapBackdrop == null) {
                    this.mapBackdrop = new HashMap();
                }
                this.mapBackdrop.put("miitId", miitId);
            }
            // If no loader is returned, the listener gets onNoAd with code 10001 and no fetch
            // happens; any Throwable from the fetch is swallowed by the outer catch without
            // notice.
            iAdLoader = AdLoaderFactory.getAdLoader(act.getApplicationContext(), mAppToken, appKey);
            if (iAdLoader != null) {
                iAdLoader.fetchBanner(this);
            } else {
                wMBannerListener.onNoAd("10001广告初始化失败");
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onLoad() {
        if (banner != null) {
            banner.onLoad();
        }

    }

    @Override
    public void onShow(Context context) {
        if (banner != null) {
            banner.onShow(context);
        }

    }

    /**
     * Reports not ready if setImplement has not run yet.
     */
    @Override
    public boolean isReady() {
        return banner != null && banner.isReady();
    }

    @Override
    public void onReset() {
        if (banner != null) {
            banner.onReset();
        }

    }

    @Override
    public void onStop() {
        if (banner != null) {
            banner.onStop();
        }

    }

    @Override
    public void onDestroy() {
        if (banner != null) {
            banner.onDestroy();
        }

    }

    /**
     * Replaces the delegate; every later lifecycle call goes to this implementation.
     */
    @Override
    public void setImplement(IBannerInterface implement) {
        this.banner = implement;
    }

    @Override
    public String getAppToken() {
        return mAppToken;
    }

    @Override
    public String getAdslotId() {
        return mAdslotId;
    }

    @Override
    public int getAnimationType() {
        return annimationType;
    }

    @Override
    public ViewGroup getBannerViewGroup() {
        return mViewGroup;
    }

    @Override
    public Activity getBannerAct() {
        return mActivity;
    }

    /**
     * Returns the appKey given to the constructor, not a separate id.
     */
    @Override
    public String getAppId() {
        return mAppKey;
    }

    @Override
    public Map getMapBackDrop() {
        return mapBackdrop;
    }

    @Override
    public XAdBannerListener getBannerListener() {
        return wMBannerListener;
    }
}
