/*
 * Requests an ordered list of ad sources for one splash slot and starts a splash ad in the
 * caller's container from the first usable source. Whenever a source is skipped or reports an
 * error, it moves on to the next one. show stores the activity, container and listener and sends
 * the request. The parsed list goes through the Handler to loadFromIndex, which starts one SDK.
 * Error callbacks re-enter loadFromIndex at currentIndex, so every path shares adSequence and that
 * index.
 */
package com.kc.openset;

import adsdk.core.support.GdtSplashListener;
import adsdk.core.support.LogUtil;
import adsdk.core.support.SdkUtil;
import adsdk.core.support.SigmobSplashListener;
import adsdk.core.support.TouTiaoSplashListener;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashAdRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.oneway.export.Ad.OWSplashAd;
import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.enums.OnewaySdkError;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OSETSplash {

    public OSETListener listener;
    public List<Integer> shownIds = new ArrayList<>();
    public String responseBody;// 存放服务端返回的相关数据
    public JSONArray adSequence;//存放广告顺序列表
    public Activity activity;
    public ViewGroup container;
    /**
     * Points past the entry being loaded, so a retry from here never repeats the failed source.
     */
    public int currentIndex;//当前加载广告顺序

    /**
     * Built in a field initializer without a Looper, so it runs the first load on the thread that
     * created this object rather than the HTTP callback thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                loadFromIndex((JSONArray) msg.obj, currentIndex);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError("S70002", e.getMessage());
            }
        }
    };

    public OWSplashAdListener oneWaySplashListener = new OWSplashAdListener() {
        @Override
        public void onAdShow() {
            listener.onShow();
        }

        @Override
        public void onAdClick() {
            listener.onClick();
        }

        @Override
        public void onAdFinish() {
            listener.onClose();
        }

        @Override
        public void onAdError(OnewaySdkError error, String s) {
            // The error is logged by ordinal; the message text s is not included.
            LogUtil.error("showSplashError", "code:C" + error.ordinal() + "---message:" + error);
            try {
                // Falls through to the next entry; an exhausted list ends in S70002.
                loadFromIndex(adSequence, currentIndex);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError("S70002", e.getMessage());
            }
        }
    };

    public static OSETSplash getInstance() {
        return new OSETSplash();
    }

    /**
     * The container must stay attached for the whole sequence, because each source draws into it.
     */
    public void show(final Activity act, final ViewGroup container, String advertId, @NonNull final OSETListener listener) {
        this.listener = listener;
        this.activity = act;
        this.container = container;
        shownIds.clear();
        // Resetting to 0 lets a reused instance start again from the top of the new list.
        currentIndex = 0;
        Map<String, Object> map = new HashMap<>();
        map.put("appKey", SdkUtil.appKey);
        map.put("advertId", advertId);
        SdkUtil.sendRequest("http://ads-api.example/ad/sdk/sequence", map, new Callback() {

            @Override
            public void onFailure(final Call call, final IOException e) {
                listener.onError("S70001", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    responseBody = response.body().string();
                    LogUtil.debug("httpresponse", responseBody);
                    JSONObject jso = new JSONObject(responseBody);
                    // Loads only on code 1 with a non-empty data array; otherwise the server code
                    // becomes the error, e.g. code 2 gives "S2".
                    if (jso.getInt("code") == 1) {
                        adSequence = jso.getJSONArray("data");
                        if (adSequence != null && adSequence.length() != 0) {
                            Message msg = new Message();
                            msg.obj = adSequence;
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else {
                            listener.onError("S" + jso.getInt("code"), jso.getString("message"));
                        }
                    } else {
                        listener.onError("S" + jso.getInt("code"), jso.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("S70001", e.getMessage());
                }
            }
        });
    }

    /**
     * Starts at most one source per call and returns once it is started. Entries with an empty key
     * or no configured appkey are skipped.
     */
    public final void loadFromIndex(JSONArray adSequence, int index) throws JSONException {
        for (int i = index; i < adSequence.length(); ) {
            JSONObject osetJson = adSequence.getJSONObject(i);
            i++;
            // Set before dispatch; for example, dispatching entry 2 leaves currentIndex at 3 for
            // any retry.
            this.currentIndex = i;
            switch (osetJson.getString("advertisingAgency")) {
                case "guangdiantong":
                    if (osetJson.getString("key") == null || osetJson.getString("key").equals("") || SdkUtil.getConfigValue(activity, osetJson.getString("advertisingAgency") + "_appkey").equals("")) {
                        continue;
                    }
                    String gdtapp_id = SdkUtil.getConfigValue(activity, osetJson.getString("advertisingAgency") + "_appkey");
                    String gdtPosId = osetJson.getString("key");
                    // Fetches the ad and shows it in the container in a single call.
                    new SplashAD(activity, gdtapp_id, gdtPosId, new GdtSplashListener(this)).fetchAndShowIn(container);
                    return;
                case "chuanshanjia":
                    if (osetJson.getString("key") == null || osetJson.getString("key").equals("") || SdkUtil.getConfigValue(activity, osetJson.getString("advertisingAgency") + "_appkey").equals("")) {
                        continue;
                    }
                    String ctsPosId = osetJson.getString("key");
                    TTAdManager mTTAdManager = TTAdSdk.getAdManager();
                    TTAdNative mTTAdNative = mTTAdManager.createAdNative(activity);
                    // Uses the splash slot builder rather than the reward-video one.
                    AdSlot adSlot = OSETSDK.getInstance().getAdSlot(ctsPosId);
                    mTTAdNative.loadSplashAd(adSlot, new TouTiaoSplashListener(this, container), 2000); //2s超时时间
                    return;
                case "sigmob":
                    if (osetJson.getString("key") == null || osetJson.getString("key").equals("") || SdkUtil.getConfigValue(activity, osetJson.getString("advertisingAgency") + "_appkey").equals("")) {
                        continue;
                    }
                    String sigmobPosId = osetJson.getString("key");
                    WindSplashAdRequest request = new WindSplashAdRequest(sigmobPosId, "", null);
                    request.setDisableAutoHideAd(false);
                    // The request is configured before the WindSplashAD is built, because building
                    // it is what starts the ad.
                    request.setFetchDelay(2);
                    new WindSplashAD(activity, container, request, new SigmobSplashListener(this));
                    return;
                case "oneway":
                    if (!SdkUtil.getConfigValue(activity, osetJson.getString("advertisingAgency") + "_appkey").equals("")) {
                        // Unlike the reward path, there is no ready check: it shows directly and
                        // relies on oneWaySplashListener for errors.
                        OWSplashAd.show(activity, container, oneWaySplashListener);
                        return;
                    }
                    // Without a oneway appkey the switch is left and the loop continues.
                    break;
            }
        }
        // Reached when every remaining entry was skipped or had an unknown agency.
        listener.onError("S70002", "未能匹配到合适的广告");
    }

    /**
     * Puts a loaded TTSplashAd's view into the container and forwards its events to the listener.
     */
    public final void showTouTiaoSplash(TTSplashAd ttSplashAd, ViewGroup container) {
        View view = ttSplashAd.getSplashView();
        // Clears whatever the container held first, so the splash view is the only child.
        container.removeAllViews();
        container.addView(view);
        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                listener.onClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                listener.onShow();
            }

            @Override
            public void onAdSkip() {
                // Skipping and running out of time both end the splash, so both report onClose.
                listener.onClose();
            }

            @Override
            public void onAdTimeOver() {
                listener.onClose();
            }
        });
    }
}
