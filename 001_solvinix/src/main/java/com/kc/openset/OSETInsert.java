/*
 * Shows an interstitial ad by fetching an ordered list of ad sources for an advert id and trying
 * them in turn. show keeps the activity and listener and posts the server's list to
 * sequenceHandler, which calls loadFromSequence from index 0. A ByteDance express interstitial is
 * bound in bindExpressAd, which shows it on the activity once rendered. On render failure,
 * bindExpressAd resumes the list from currentIndex. A GDT interstitial is created, loaded and kept
 * in interstitialAd. When the list is used up, the caller receives S70002.
 */
package com.kc.openset;

import openset.sdk.support.InsertAdListener;
import openset.sdk.support.InsertExpressLoadListener;
import openset.sdk.support.LogUtil;
import openset.sdk.support.SdkUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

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

public class OSETInsert {
    public Activity activity;
    public OSETListener listener;
    public JSONArray adSequence;
    /**
     * Points one past the entry being loaded, so failure callbacks continue with the next source.
     */
    public int currentIndex;
    public List<Integer> playedIndexes = new ArrayList<>();
    /**
     * The most recently created GDT interstitial; each GDT attempt replaces it.
     */
    public UnifiedInterstitialAD interstitialAd;
    /**
     * Posts to the Looper of the thread that built this object, which moves the start of loading
     * off the OkHttp callback thread.
     */
    public Handler sequenceHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                loadFromSequence((JSONArray) msg.obj, currentIndex);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError("S70002", e.getMessage());
            }
        }
    };

    public static OSETInsert getInstance() {
        return new OSETInsert();
    }

    /**
     * No container is taken: the ad is shown over the given activity.
     */
    public void show(Activity activity, String advertId, OSETListener listener) {
        this.listener = listener;
        this.activity = activity;

        currentIndex = 0;
        playedIndexes.clear();

        Map<String, Object> params = new HashMap<>();
        params.put("appKey", SdkUtil.appKey);
        params.put("advertId", advertId);
        SdkUtil.request("https://sdk-api.example/ad/sdk/sequence", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are reported as S70001 with a fixed message.
                listener.onError("S70001", "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is kept in a local here, not in a field.
                    String responseBody = response.body().string();
                    LogUtil.debug("httpresponse", responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.getInt("code");
                    // Code 1 with non-empty data starts loading. Anything else is reported as "S"
                    // plus the code, for example S0 for code 0, with the server message.
                    if (code == 1) {
                        adSequence = jsonObject.getJSONArray("data");
                        if (adSequence != null && adSequence.length() != 0) {
                            Message message = new Message();
                            message.obj = adSequence;
                            message.what = 0;
                            sequenceHandler.sendMessage(message);
                        } else {
                            listener.onError("S" + jsonObject.getInt("code"), jsonObject.getString("message"));
                        }
                    } else {
                        listener.onError("S" + jsonObject.getInt("code"), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors and missing fields are reported as S70001 with the JSON error
                    // text.
                    listener.onError("S70001", e.getMessage());
                }
            }
        });
    }

    // Tries the agencies in order from start; a failed one resumes at currentIndex.
    public final void loadFromSequence(JSONArray adSequence, int start) throws JSONException {
        // Example for [chuanshanjia, guangdiantong] from 0: currentIndex becomes 1 while the
        // ByteDance ad loads. If it fails to render, the retry from 1 loads the second entry and
        // leaves currentIndex at 2, so one more retry would report S70002.
        for (int i = start; i < adSequence.length(); i++) {
            JSONObject ad = adSequence.getJSONObject(i);
            currentIndex = i + 1;
            switch (ad.getString("advertisingAgency")) {
                case "chuanshanjia":
                    // Skipped when the key is empty or "<agency>_appkey" is not configured.
                    if (ad.getString("key") == null || ad.getString("key").equals("") || SdkUtil.getConfig(activity, ad.getString("advertisingAgency") + "_appkey").equals(""))
                        continue;
                    String adid = ad.getString("key");
                    TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                    // The express load is asynchronous. The result goes to
                    // InsertExpressLoadListener, and the walk stops here.
                    mTTAdNative.loadInteractionExpressAd(OSETSDK.getInstance().getAdSlot(adid),new InsertExpressLoadListener(this));
                    return;
                case "guangdiantong":
                    if (ad.getString("key") == null || ad.getString("key").equals("") || SdkUtil.getConfig(activity, ad.getString("advertisingAgency") + "_appkey").equals(""))
                        continue;
                    String pw = ad.getString("key");
                    // Built with the configured app key for this agency and the entry's key.
                    // InsertAdListener receives this object so it can report back.
                    interstitialAd = new UnifiedInterstitialAD(activity, SdkUtil.getConfig(activity, ad.getString("advertisingAgency") + "_appkey"), pw, new InsertAdListener(this));
                    interstitialAd.loadAD();
                    return;
            }
        }
        listener.onError("S70002", "\u672a\u80fd\u5339\u914d\u5230\u5408\u9002\u7684\u5e7f\u544a");
    }

    /**
     * Connects a ByteDance express interstitial to the caller's listener and to the retry path.
     */
    public final void bindExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                listener.onClose();
            }

            @Override
            public void onAdClicked(View view, int i) {
                listener.onClick();
            }

            @Override
            public void onAdShow(View view, int i) {
                listener.onShow();
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                // The ad is displayed only after rendering succeeds, on the activity stored by
                // show.
                ad.showInteractionExpressAd(activity);
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                // Logs a B-prefixed code, then tries the next source from currentIndex.
                LogUtil.error("showInsertError", "code:B" + i + "---message:" + s);
                try {
                    loadFromSequence(adSequence, currentIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("S70002", e.getMessage());
                }
            }
        });
    }
}
