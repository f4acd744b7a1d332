/*
 * Requests a native express (template) ad the same way: the constructor stores the activity,
 * credentials, slot id, container and optional extra map, adds a "miitId" entry when one can be
 * read, then asks an ad loader from AdLoaderFactory to fetch a native express ad with this object
 * as its parameter source. After setImplement stores the concrete ad, load, show, destroy and
 * video control calls are forwarded to it. Before that every call does nothing and isReady is
 * false.
 */
package com.talnobex.appsdkdex.ecpresspot;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.talnobex.appsdkdex.AdLoaderFactory;
import com.talnobex.common.IAdLoader;
import com.talnobex.common.INativeExpressInterface;
import com.talnobex.common.INativeExpressParameter;
import com.talnobex.common.XAdNativeExpressListener;
import com.talnobex.miit.MiitHelperFactory;

import java.util.HashMap;
import java.util.Map;

public class NativeExpressPot implements INativeExpressInterface, INativeExpressParameter {
    private INativeExpressInterface nativeExpressInterface;
    private IAdLoader iAdLoader;
    private String mAppToken;
    private String mAppKey;
    private String adslotId;
    private Activity activity;
    private ViewGroup viewGroup;
    /**
     * Same instance as the map passed in, so adding "miitId" also changes the caller's map.
     */
    private Map mapNativeExpDrop;
    private XAdNativeExpressListener wmTemplateAdListener;


    /**
     * The appId argument is passed on as the app key, which getAppId later returns.
     */
    public NativeExpressPot(Activity activity, String mAppToken, String appId, String adslotId, ViewGroup viewGroup, XAdNativeExpressListener wmTemplateAdListener) {
        this(activity, mAppToken, appId, adslotId, viewGroup, null, wmTemplateAdListener);
    }

    public NativeExpressPot(Activity activity, String mAppToken, String mAppKey, String adslotId, ViewGroup viewGroup, Map maptreDrop, XAdNativeExpressListener wmNativeAdListener) {
        try {
            // Returns before any field is set, so getters yield null and no request is made.
            if (wmNativeAdListener == null) {
                Log.d("NativeExpressPot", "监听器不能为空");
                return;
            }
            this.activity = activity;
            this.mAppToken = mAppToken;
            this.mAppKey = mAppKey;
            this.adslotId = adslotId;
            this.viewGroup = viewGroup;
            this.wmTemplateAdListener = wmNativeAdListener;
            String miitId = "";
            if (maptreDrop != null) {
                mapNativeExpDrop = maptreDrop;
            }
            // A failure here is ignored and leaves miitId empty, so the map is not touched.
            try {
                miitId = MiitHelperFactory.getMiitID(activity.getApplicationContext());
            } catch (Throwable e) {
            }
            if (!TextUtils.isEmpty(miitId)) {
                Log.d("NativeExpressPot", "miitId----" + miitId);
                // Map is created only when an identifier must be stored and the caller gave none.
                if (mapNativeExpDrop == null) {
                    mapNativeExpDrop = new HashMap();
                }
                mapNativeExpDrop.put("miitId", miitId);
            }
            // A null loader is reported as onNoAd with code 10001 instead of fetching; other
            // errors are only printed by the catch below.
            iAdLoader = AdLoaderFactory.getAdLoader(activity.getApplicationContext(), this.mAppToken, this.mAppKey);
            if (iAdLoader != null) {
                iAdLoader.fetchNativeExpress(this);
            } else {
                wmNativeAdListener.onNoAd("10001广告初始化失败");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onDestroy and the video controls, an exception thrown by the delegate here is not
     * caught and reaches the caller.
     */
    @Override
    public void onLoad() {
        if (nativeExpressInterface != null) {
            nativeExpressInterface.onLoad();
        }

    }

    @Override
    public void onShow(Context context) {
        if (nativeExpressInterface != null) {
            nativeExpressInterface.onShow(context);
        }
    }

    /**
     * Returns false until an implementation has been set through setImplement.
     */
    @Override
    public boolean isReady() {
        return nativeExpressInterface != null && nativeExpressInterface.isReady();
    }


    /**
     * Exceptions from the delegate are caught and printed, so teardown never throws to the caller.
     */
    @Override
    public void onDestroy() {
        try {
            if (nativeExpressInterface != null) {
                nativeExpressInterface.onDestroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startVideo() {
        try {
            if (nativeExpressInterface != null) {
                nativeExpressInterface.startVideo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopVideo() {
        try {
            if (nativeExpressInterface != null) {
                nativeExpressInterface.stopVideo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoMute(boolean videoMute) {
        try {
            if (nativeExpressInterface != null) {
                nativeExpressInterface.setVideoMute(videoMute);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Later calls go to this implementation; passing null makes them no-ops again.
     */
    @Override
    public void setImplement(INativeExpressInterface implement) {
        this.nativeExpressInterface = implement;
    }

    @Override
    public Activity getNativeExpressAct() {
        return activity;
    }

    @Override
    public String getAppToken() {
        return mAppToken;
    }

    @Override
    public String getAppId() {
        return mAppKey;
    }

    @Override
    public String getAdslotId() {
        return adslotId;
    }

    @Override
    public ViewGroup getNativeExpressViewGroup() {
        return viewGroup;
    }

    @Override
    public Map getMapNativeExpdrop() {
        return mapNativeExpDrop;
    }

    @Override
    public XAdNativeExpressListener getNativeExpressListener() {
        return wmTemplateAdListener;
    }
}
