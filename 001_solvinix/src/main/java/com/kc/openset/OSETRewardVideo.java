/*
 * Fetches an ordered list of ad sources from the server for one ad slot and loads a rewarded video
 * from the first usable source, moving on down the list whenever a source is skipped or reports a
 * failure. show resets the state and sends the request. A parsed non-empty list is handed through
 * the Handler to loadFromIndex, which picks one entry and starts that SDK's load. The SDK
 * callbacks call loadFromIndex again from currentIndex. adSequence, currentIndex, activity and
 * listener are shared by all of these paths and must be set by show first.
 */
package com.kc.openset;

import adsdk.core.support.GdtRewardListener;
import adsdk.core.support.LogUtil;
import adsdk.core.support.MintegralRewardListener;
import adsdk.core.support.SdkUtil;
import adsdk.core.support.SigmobRewardListener;
import adsdk.core.support.TouTiaoRewardListener;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindVideoAdRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OSETRewardVideo {

    public List<Integer> shownIds = new ArrayList<>();
    public String responseBody;// 存放服务端返回的相关数据
    /**
     * Kept on the instance so failure callbacks can resume in the same list after the first load
     * has been handed off.
     */
    public JSONArray adSequence;//存放广告顺序列表
    public RewardVideoAD rewardVideoAd;
    /**
     * Index of the next entry to try, not the one in flight: loadFromIndex raises it before
     * dispatching, so it is 1 while entry 0 is loading.
     */
    public int currentIndex;//当前加载广告顺序
    public OSETVIdeoListener listener;
    public Activity activity;
    /**
     * True only after a oneway init was started because no ad was ready yet; onAdReady reads it to
     * decide whether to show.
     */
    public boolean showPending;//oneway广告加载完成后是否显示广告

    /**
     * Handler() with no Looper binds to the thread that built this object, so the first load runs
     * there rather than on the thread that delivers the HTTP callback.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                // show reset currentIndex to 0, so this first pass starts at the top of the
                // sequence.
                loadFromIndex((JSONArray) msg.obj, currentIndex);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError("S70002", e.getMessage());
            }
        }
    };

    public OWRewardedAdListener oneWayListener = new OWRewardedAdListener() {
        @Override
        public void onAdShow(String s) {
            listener.onShow();
        }

        @Override
        public void onAdReady() {
            // Shows only when a show was actually pending, and clears the flag afterwards so a
            // later ready event does not show a second time.
            if(showPending){
                showOneWay(activity);
                showPending=false;
            }
        }

        @Override
        public void onAdFinish(String s, OnewayAdCloseType onewayAdCloseType, String s1) {

        }

        @Override
        public void onAdClose(String s, OnewayAdCloseType onewayAdCloseType) {
            listener.onClose();
        }

        @Override
        public void onAdClick(String s) {
            listener.onClick();
        }

        @Override
        public void onSdkError(OnewaySdkError onewaySdkError, String s) {
            LogUtil.error("showRewardVodeoError", "code:C" + onewaySdkError.name() + "---message:" + s);
            try {
                // A oneway error moves on to the entry after the failed one; if none is left,
                // loadFromIndex reports S70002.
                loadFromIndex(adSequence, currentIndex);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError("S70002", e.getMessage());
            }
        }
    };

    public final void showOneWay(Activity activity) {
        OWRewardedAd.show(activity);
    }

    /**
     * Every call builds a new object, so each show keeps its own listener, sequence and position.
     */
    public static OSETRewardVideo getInstance() {
        return new OSETRewardVideo();
    }

    /**
     * The listener is stored before the request so that every error path, including network
     * failure, can report through it.
     */
    public void show(final Activity act, String advertId, final OSETVIdeoListener listener) {
        this.listener = listener;
        this.activity = act;
        // Both resets are needed because an instance can be shown again; a stale currentIndex
        // would skip the first entries of the new list.
        currentIndex = 0;
        shownIds.clear();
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
                    // Only code 1 with a non-empty data array starts loading. Code 1 with an empty
                    // array reports "S1", and code 3 reports "S3", each with the server's message.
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
                    // Malformed JSON is reported with S70001, the same code as a network failure.
                    listener.onError("S70001", e.getMessage());
                }
            }
        });
    }

    /**
     * Walks from index to the end and starts at most one load; it returns as soon as a load has
     * been started, and it never waits for that load to finish.
     */
    public final void loadFromIndex(JSONArray adSequence, int index) throws JSONException {
        for (int i = index; i < adSequence.length(); ) {
            JSONObject osetJson = adSequence.getJSONObject(i);
            i++;
            // Advancing before the switch is what lets a failure resume at the next entry: with
            // entries [A, B, C] and index 0, A is dispatched and currentIndex becomes 1, so a
            // retry tries B.
            this.currentIndex = i;
            switch (osetJson.getString("advertisingAgency")) {
                case "guangdiantong":
                    // An entry with an empty key, or whose agency has no configured
                    // "<agency>_appkey" value, is skipped and the loop moves to the next one.
                    if (osetJson.getString("key") == null || osetJson.getString("key").equals("") || SdkUtil.getConfigValue(activity, osetJson.getString("advertisingAgency") + "_appkey").equals("")) {
                        continue;
                    }
                    String gdtapp_id = SdkUtil.getConfigValue(activity, osetJson.getString("advertisingAgency") + "_appkey");
                    String gdtPosId = osetJson.getString("key");
                    //激励视频广告
                    rewardVideoAd = new RewardVideoAD(activity, gdtapp_id, gdtPosId, new GdtRewardListener(this));
                    rewardVideoAd.loadAD();
                    return;
                case "chuanshanjia":
                    if (osetJson.getString("key") == null || osetJson.getString("key").equals("") || SdkUtil.getConfigValue(activity, osetJson.getString("advertisingAgency") + "_appkey").equals("")) {
                        continue;
                    }
                    String ctsPosId = osetJson.getString("key");
                    TTAdManager mTTAdManager = TTAdSdk.getAdManager();
                    TTAdNative mTTAdNative = mTTAdManager.createAdNative(activity);
                    AdSlot adSlot = OSETSDK.getInstance().getAdSlotVideoReward(ctsPosId);
                    mTTAdNative.loadRewardVideoAd(adSlot, new TouTiaoRewardListener(this));
                    return;
                case "huiliang":
                    if (osetJson.getString("key") == null || osetJson.getString("key").equals("") || SdkUtil.getConfigValue(activity, osetJson.getString("advertisingAgency") + "_appkey").equals("")) {
                        continue;
                    }
                    String MintegralRewardPosID = osetJson.getString("key");
                    MTGRewardVideoHandler mMTGRewardVideoHandle = new MTGRewardVideoHandler(activity, MintegralRewardPosID);
                    mMTGRewardVideoHandle.setRewardVideoListener(new MintegralRewardListener(this, mMTGRewardVideoHandle));
                    mMTGRewardVideoHandle.load();
                    return;
                case "sigmob":
                    if (osetJson.getString("key") == null || osetJson.getString("key").equals("") || SdkUtil.getConfigValue(activity, osetJson.getString("advertisingAgency") + "_appkey").equals("")) {
                        continue;
                    }
                    String sigmobRewardPosID = osetJson.getString("key");
                    // The shared object's listener is replaced on every dispatch, so only the
                    // newest request's listener receives events.
                    WindRewardedVideoAd windRewardedVideoAd = WindRewardedVideoAd.sharedInstance(); //获取单例对象
                    WindVideoAdRequest videoAdRequest = new WindVideoAdRequest(sigmobRewardPosID, "", true, null);
                    windRewardedVideoAd.setWindRewardedVideoAdListener(new SigmobRewardListener(this, videoAdRequest));
                    windRewardedVideoAd.loadAd(videoAdRequest);
                    return;
                case "oneway":
                    // oneway needs only the configured appkey and ignores the key. Without an
                    // appkey it breaks out of the switch, so the loop continues just as it does
                    // for an unknown agency name.
                    if (!SdkUtil.getConfigValue(activity, osetJson.getString("advertisingAgency") + "_appkey").equals("")) {
                        // If an ad is already ready it is shown at once; otherwise init is
                        // started, and onAdReady shows the ad through showPending.
                        if (OWRewardedAd.isReady()) {
                            showOneWay(activity);
                        } else {
                            OWRewardedAd.init(activity, oneWayListener);
                            showPending=true;
                        }
                        return;
                    }
                    break;
            }
        }
        // Reached only when no entry from index onward could be started, including when index
        // already equals the list length.
        listener.onError("S70002", "未能匹配到合适的广告");
    }

    /**
     * Routes a loaded TTRewardVideoAd's show, click and close events to the stored listener.
     * Completion, reward and skip events are not passed on.
     */
    public final void setTouTiaoListener(final TTRewardVideoAd ttRewardVideoAd) {
        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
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
            public void onVideoError() {
                try {
                    // A playback error resumes the sequence at the next untried entry.
                    loadFromIndex(adSequence, currentIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("S70002", e.getMessage());
                }
            }

            @Override
            public void onRewardVerify(boolean b, int i, String s) {

            }

            @Override
            public void onSkippedVideo() {

            }
        });
    }

}
