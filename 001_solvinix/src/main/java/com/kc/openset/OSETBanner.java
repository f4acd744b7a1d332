/*
 * Loads a banner ad into a caller-supplied container. It fetches an ordered list of ad sources
 * from a server and tries them one at a time. show stores the activity, container and listener,
 * clears the container, and posts the downloaded JSON array to sequenceHandler, which starts
 * loadFromSequence at index 0. loadFromSequence starts the first usable source and returns. Render
 * failures call it again from currentIndex, so each failure moves to the next entry; when the list
 * runs out, onError reports S70002. Results reach the caller only through the OSETListener.
 */
package com.kc.openset;

import openset.sdk.support.BannerAdListener;
import openset.sdk.support.BannerLoadListener;
import openset.sdk.support.DislikeListener;
import openset.sdk.support.LogUtil;
import openset.sdk.support.SdkUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：开发者需要调用的类
 */
public class OSETBanner {
    /**
     * Holds the ad view. It is cleared at each show and again when an express banner renders, so
     * only the latest banner stays in it.
     */
    public ViewGroup container;
    public Activity activity;
    public OSETListener listener;
    /**
     * The server-supplied source list, kept so that failure callbacks can resume it after show has
     * returned.
     */
    public JSONArray adSequence;
    /**
     * Index of the next entry to try, not of the one loading: loadFromSequence sets it to i + 1
     * before starting entry i.
     */
    public int currentIndex;
    public List<Integer> playedIndexes = new ArrayList<>();
    public String responseBody;
    /**
     * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that builds this object; getInstance must run on a thread with a Looper. The network
     * callback below uses it to get back onto that thread before touching views and ad SDKs.
     */
    public Handler sequenceHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                // Starts from currentIndex, which show has just reset to 0, rather than from any
                // value carried in the message.
                loadFromSequence((JSONArray) msg.obj, currentIndex);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError("S70002", e.getMessage());
            }
        }
    };

    /**
     * Returns a new object on each call, so each banner slot keeps its own sequence state.
     */
    public static OSETBanner getInstance() {
        return new OSETBanner();
    }

    public void show(Activity activity, String advertId, ViewGroup container, OSETListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.container = container;
        // Clears any previous banner before the new request, so old views do not stay beside the
        // new one.
        container.removeAllViews();

        // Reset so that a repeated show on the same object starts the list from the top.
        currentIndex = 0;
        playedIndexes.clear();

        Map<String, Object> params = new HashMap<>();
        params.put("appKey", SdkUtil.appKey);
        params.put("advertId", advertId);
        // The callback runs on an OkHttp worker thread. It only parses JSON and hands the list to
        // sequenceHandler, leaving all ad and view work to the Handler's thread.
        SdkUtil.request("https://sdk-api.example/ad/sdk/sequence", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError("S70001", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    responseBody = response.body().string();
                    LogUtil.debug("httpresponse", responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.getInt("code");
                    // A code of 1 with a non-empty data array starts loading. Any other code goes
                    // to onError as "S" plus the code, e.g. code 40001 gives S40001 with the
                    // server's message.
                    if (code == 1) {
                        adSequence = jsonObject.getJSONArray("data");
                        if (adSequence != null && adSequence.length() != 0) {
                            Message message = new Message();
                            message.obj = adSequence;
                            message.what = 0;
                            sequenceHandler.sendMessage(message);
                        } else {
                            // An empty list with code 1 is reported as S1 with the server message.
                            listener.onError("S" + jsonObject.getInt("code"), jsonObject.getString("message"));
                        }
                    } else {
                        listener.onError("S" + jsonObject.getInt("code"), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON, or a missing code, data or message field, lands here as
                    // S70001 with the JSON error text.
                    listener.onError("S70001", e.getMessage());
                }
            }
        });
    }

    // Tries the agencies in order from start; a failed one resumes at currentIndex.
    public final void loadFromSequence(JSONArray adSequence, int start) throws JSONException {
        // Worked example for [chuanshanjia, guangdiantong]: a call from 0 sets currentIndex to 1
        // and loads chuanshanjia. If that fails to render, the retry from 1 sets currentIndex to 2
        // and loads guangdiantong. A further failure starts at 2, the loop body never runs, and
        // S70002 is reported.
        for (int i = start; i < adSequence.length(); i++) {
            JSONObject ad = adSequence.getJSONObject(i);
            currentIndex = i + 1;
            // An agency that matches no case falls through the switch, and the loop moves on to
            // the next entry.
            switch (ad.getString("advertisingAgency")) {
                case "chuanshanjia":
                    // An entry is skipped when its key is empty or no app key is configured for
                    // that agency under "<agency>_appkey". getString throws JSONException if a
                    // field is absent, which ends the walk via the caller's catch.
                    if (ad.getString("key") == null || ad.getString("key").equals("") || SdkUtil.getConfig(activity, ad.getString("advertisingAgency") + "_appkey").equals(""))
                        continue;
                    String adid = ad.getString("key");
                    TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                    // Loading is asynchronous. The return stops the walk so only one source is in
                    // flight, and the result arrives through BannerLoadListener, which holds this
                    // object.
                    mTTAdNative.loadBannerExpressAd(OSETSDK.getInstance().getAdSlot(adid), new BannerLoadListener(this));
                    return;
                case "guangdiantong":
                    if (ad.getString("key") == null || ad.getString("key").equals("") || SdkUtil.getConfig(activity, ad.getString("advertisingAgency") + "_appkey").equals(""))
                        continue;
                    String bannerid = ad.getString("key");
                    // The view is built with the configured app key for this agency and the
                    // entry's key. It is added to the container straight away, before the ad has
                    // loaded.
                    UnifiedBannerView unifiedBannerView = new UnifiedBannerView(activity, SdkUtil.getConfig(activity, ad.getString("advertisingAgency") + "_appkey"), bannerid, new BannerAdListener(this));
                    unifiedBannerView.loadAD();
                    unifiedBannerView.setRefresh(0);
                    container.addView(unifiedBannerView);
                    return;
            }
        }
        listener.onError("S70002", "\u672a\u80fd\u5339\u914d\u5230\u5408\u9002\u7684\u5e7f\u544a");
    }

    /**
     * Wires a loaded ByteDance express banner to the caller's listener and to the source sequence.
     * The container parameter hides the field, so the rendered view goes wherever the caller
     * passes.
     */
    public final void bindExpressAd(TTNativeExpressAd ad, final ViewGroup container) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                listener.onClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                listener.onShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // Logs with a B-prefixed code, then resumes the list at currentIndex, which
                // already points past this source.
                LogUtil.error("showBannerError", "code:B" + code + "---message--" + msg);
                try {
                    loadFromSequence(adSequence, currentIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("S70002", e.getMessage());
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The view is added only once rendered, replacing whatever the container held.
                container.removeAllViews();
                container.addView(view);
            }
        });
        // Dislike events are handled by DislikeListener, which receives this object.
        ad.setDislikeCallback(activity, new DislikeListener(this));
    }
}
