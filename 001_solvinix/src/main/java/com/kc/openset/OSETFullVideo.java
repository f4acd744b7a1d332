/*
 * Plays a full-screen video ad by downloading an ordered list of ad sources from a server and
 * trying them one by one until one starts. show stores the activity and listener and, on a good
 * response, posts the list to sequenceHandler, which begins loadFromSequence at index 0. Each
 * source is loaded through its own SDK and listener object. ByteDance ads are wired up in
 * bindFullScreenAd, and Oneway events arrive through interstitialAdListener. A Oneway SDK error
 * resumes the list from currentIndex, and when no entry remains the caller gets S70002.
 */
package com.kc.openset;

import openset.sdk.support.FullVideoLoadListener;
import openset.sdk.support.LogUtil;
import openset.sdk.support.MtgVideoListener;
import openset.sdk.support.SdkUtil;
import openset.sdk.support.SigmobVideoListener;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindVideoAdRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.oneway.export.Ad.OWInterstitialAd;
import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OSETFullVideo {
    public Activity activity;
    public OSETVIdeoListener listener;
    public JSONArray adSequence;
    /**
     * Index of the next entry to try. It is set to i + 1 before entry i starts loading, so a retry
     * from here skips the failed source.
     */
    public int currentIndex;
    public List<Integer> playedIndexes = new ArrayList<>();
    public String responseBody;
    /**
     * Set just before Oneway init when no ad is ready yet. onAdReady shows an ad only while it is
     * true.
     */
    public boolean waitingToShow;
    /**
     * Built with the no-argument constructor, so it delivers on the Looper of the constructing
     * thread. The network callback uses it to start ad loading back on that thread.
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

    public static OSETFullVideo getInstance() {
        return new OSETFullVideo();
    }

    /**
     * Sets the flag on the given object and returns the value passed in, not the previous one.
     */
    public static boolean setWaitingToShow(OSETFullVideo video, boolean waitingToShow) {
        video.waitingToShow = waitingToShow;
        return waitingToShow;
    }

    /**
     * Resetting currentIndex means a second show on the same object starts over from the first
     * source.
     */
    public void show(Activity activity, String advertId, OSETVIdeoListener listener) {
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
                // Network failures report S70001 with a fixed message rather than the exception
                // text.
                listener.onError("S70001", "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    responseBody = response.body().string();
                    LogUtil.debug("httpresponse", responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.getInt("code");
                    // Only code 1 with a non-empty data array proceeds. Other codes become "S"
                    // plus the code, such as S2 for code 2, with the server message.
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
                    // Unparseable bodies and missing fields also give S70001, here with the JSON
                    // error text.
                    listener.onError("S70001", e.getMessage());
                }
            }
        });
    }

    // Tries the agencies in order from start; a failed one resumes at currentIndex.
    public final void loadFromSequence(JSONArray adSequence, int start) throws JSONException {
        // Example with [sigmob, oneway] from 0: currentIndex becomes 1, and if sigmob's key is
        // empty it is skipped. At i = 1 currentIndex becomes 2 and Oneway is tried. If Oneway
        // reports an SDK error, the retry starts at 2, finds nothing, and reports S70002.
        for (int i = start; i < adSequence.length(); i++) {
            JSONObject ad = adSequence.getJSONObject(i);
            currentIndex = i + 1;
            // An agency with no matching case is passed over silently.
            switch (ad.getString("advertisingAgency")) {
                case "chuanshanjia":
                    // Skips an entry with an empty key or no configured "<agency>_appkey". A
                    // missing key field throws JSONException to the caller.
                    if (ad.getString("key") == null || ad.getString("key").equals("") || SdkUtil.getConfig(activity, ad.getString("advertisingAgency") + "_appkey").equals(""))
                        continue;
                    String adid = ad.getString("key");
                    TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                    // The load listener gets both this object and the activity. The walk stops
                    // here, and the outcome comes back through that listener.
                    mTTAdNative.loadFullScreenVideoAd(OSETSDK.getInstance().getAdSlotVideoFull(adid), new FullVideoLoadListener(this, activity));
                    return;
                case "oneway": {
                    // Oneway needs only a configured app key; the entry's key field is not read.
                    if (SdkUtil.getConfig(activity, ad.getString("advertisingAgency") + "_appkey").equals(""))
                        continue;
                    // A ready ad is shown at once. Otherwise the flag is set before init so that
                    // the onAdReady callback knows to show it.
                    if (OWInterstitialAd.isReady()) {
                        OWInterstitialAd.show(activity);
                    } else {
                        waitingToShow = true;
                        OWInterstitialAd.init(activity, interstitialAdListener);
                    }
                    return;

                }
                case "huiliang": {
                    if (ad.getString("key") == null || ad.getString("key").equals("") || SdkUtil.getConfig(activity, ad.getString("advertisingAgency") + "_appkey").equals(""))
                        continue;
                    String unitId = ad.getString("key");
                    MTGInterstitialVideoHandler mtgInterstitialVideoHandler = new MTGInterstitialVideoHandler(activity, unitId);
                    // The listener holds the handler it belongs to, and it is attached before load
                    // is called.
                    mtgInterstitialVideoHandler.setInterstitialVideoListener(new MtgVideoListener(this, mtgInterstitialVideoHandler));
                    mtgInterstitialVideoHandler.load();
                    return;
                }
                case "sigmob": {
                    if (ad.getString("key") == null || ad.getString("key").equals("") || SdkUtil.getConfig(activity, ad.getString("advertisingAgency") + "_appkey").equals(""))
                        continue;
                    String placementId = ad.getString("key");
                    // The rewarded-video singleton is reused. Setting its listener on each call
                    // directs its events to this object.
                    WindRewardedVideoAd sigmobVideoAd = WindRewardedVideoAd.sharedInstance();
                    // Built from the entry's key; the same request object is handed both to the
                    // listener and to loadAd.
                    WindVideoAdRequest interstitialAdRequest = new WindVideoAdRequest(placementId, "", false, null);
                    sigmobVideoAd.setWindRewardedVideoAdListener(new SigmobVideoListener(this, interstitialAdRequest));
                    sigmobVideoAd.loadAd(interstitialAdRequest);
                    return;
                }
            }
        }
        listener.onError("S70002", "\u672a\u80fd\u5339\u914d\u5230\u5408\u9002\u7684\u5e7f\u544a");
    }

    /**
     * Forwards show, bar click and close of a ByteDance full-screen video to the caller. Video
     * completion and skip are not reported.
     */
    public final void bindFullScreenAd(TTFullScreenVideoAd ad) {
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onShow();
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onClick();
            }

            @Override
            public void onAdClose() {
                listener.onClose();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
    }

    /**
     * Oneway callbacks for this object. It is passed to init and reports clicks, close, show,
     * readiness and SDK errors back through listener and the sequence.
     */
    public OWInterstitialAdListener interstitialAdListener = new OWInterstitialAdListener() {
        @Override
        public void onAdClick(String s) {
            listener.onClick();
        }

        @Override
        public void onAdClose(String s, OnewayAdCloseType onewayAdCloseType) {
            listener.onClose();
        }

        @Override
        public void onAdFinish(String s, OnewayAdCloseType onewayAdCloseType, String s1) {

        }

        @Override
        public void onAdReady() {
            // Shows only when this object asked for an ad, then clears the flag so a later ready
            // event does not show a second one.
            if (waitingToShow) {
                OWInterstitialAd.show(activity);
                setWaitingToShow(OSETFullVideo.this, false);
            }
        }

        @Override
        public void onAdShow(String s) {
            listener.onShow();
        }

        @Override
        public void onSdkError(OnewaySdkError e, String errMsg) {
            // Logs the Oneway error name with a C prefix, then moves on to the next source from
            // currentIndex.
            LogUtil.error("showFullVideoError", "code:C" + e.name() + "---message:" + errMsg);
            try {
                loadFromSequence(adSequence, currentIndex);
            } catch (JSONException e1) {
                e1.printStackTrace();
                listener.onError("S70002", e1.getMessage());
            }
        }
    };
}
