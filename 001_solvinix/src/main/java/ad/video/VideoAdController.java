/*
 * Loads and plays one video ad at a time. init queues an AdRequestTask on a single-thread
 * executor. The request calls back into this class, which builds an AdSpreadAdapter through
 * AdApiHelper.handlerAd from a Bundle of display settings. The processing, videoReady and
 * videoPlaying flags are shared state that gate new requests and playback; the callbacks update
 * them and pass outcomes to the registered AdViewVideoInterface. When an entry fails, onAdFailed
 * and rotatedAd try other entries of the AdBean's AgDataBean list. One static instance is shared
 * until destroy clears it.
 */
package ad.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ad.model.AdBean;
import ad.model.AdDataBean;
import ad.callback.VideoAdCallback;
import ad.callback.VideoAdListener2;
import ad.sdk.download.report.ReportHelper;
import ad.sdk.video.adapter.AdSpreadAdapter;
import com.jalnotra.ad.view.video.AdViewVideoInterface;
import com.jalnotra.ad.view.video.AdRequestTask;
import com.jalnotra.utils.AdUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class VideoAdController implements VideoAdCallback, VideoAdListener2 {
    private Context context;
    /**
     * Created lazily by getInstance and reset to null by destroy, so the next getInstance builds a
     * fresh controller.
     */
    public static VideoAdController instance;
    /**
     * True from onVideoPlayStarted until finish, close or a failure path; playVideo does nothing
     * while it is set.
     */
    private boolean videoPlaying;
    private AdSpreadAdapter videoAd;
    /**
     * Set when a request is queued, and init calls are turned away while it is true; ready,
     * cancel, finish and failure callbacks clear it.
     */
    private boolean processing;
    private boolean videoReady=false;
    private String videoVast;
    private AdBean adsBean;
    /**
     * 自动关闭视频 达到自动关闭视频播放的效果
     */
    private boolean autoClose = false;
    /**
     * -1 until setVideoOrientation is called; it is sent as "vastOrientation" in every adapter
     * Bundle.
     */
    private int orientation = -1;
    /**
     * Times of the two latest onVideoReceived calls, 0 when nothing has arrived since the last
     * close; onCloseBtnClicked compares them.
     */
    private long previousReceived = 0;
    private long lastReceived = 0;

    /**
     * Static single-thread pool, so queued ad requests run one after another off the caller's
     * thread.
     */
    private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private AdViewVideoInterface videoListener;
    /**
     * "#undefine" means no color was set; createVideoAd sends "#000000" in its place.
     */
    private String backgroundColor = "#undefine";

    private VideoAdController(Context context) {
        this.context = context;
        AdApiHelper.initDownloadPath(this.context);

    }

    /**
     * The stored context is replaced on every call, so later requests and adapters use the latest
     * caller's context.
     */
    public static VideoAdController getInstance(Context context) {
        if (instance == null) {
            instance = new VideoAdController(context);
        }
        instance.context = context;
        return instance;
    }

    /**
     * Passes request type 6 for a non-rewarded call and 7 for a rewarded one to AdRequestTask; a
     * call made while processing is only logged and dropped.
     */
    public void init(String appId, String posId, boolean isReward) {
        if (processing) {
            AdUtils.logInfo("video request is processing");
            return;
        }
        AdApiHelper.registerBatteryReceiver(context);
        this.processing = true;
        this.videoReady = false;
        if (!isReward) {
            executor.execute(new AdRequestTask(this.context, appId, posId, this, 6));
        } else {
            executor.execute(new AdRequestTask(this.context, appId, posId, this, 7));
        }
    }

    /**
     * Expects an adapter to have been created. Clearing the static instance makes the next
     * getInstance build a new controller.
     */
    public void destroy() {
        videoAd.destroyAd();
        instance = null;
    }

    /**
     * Forwards with a null first argument; any Throwable, including one from a missing adapter, is
     * caught and printed.
     */
    public void notifyWinPrice(int price) {
        try {
            this.videoAd.notifyWinPrice(null, price);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onFailedReceived(AdBean adsBean, int errorCode, String errorMessage) {
        this.adsBean = adsBean;
        // This case resets the flags but does not call the listener.
        if (errorMessage.equals("VideoActivity NOT Found")) {
            this.processing = false;
            this.videoReady = false;
            AdUtils.logInfo("AdViewVideoActivity not found in manifest");
            return;
        }
        // With no aggregation source to fall back to, the failure ends the load and the listener
        // is told.
        if (adsBean == null || adsBean.getAgDataBean() == null || TextUtils.isEmpty(adsBean.getAgDataBean().getAggsrc())) {
            this.processing = false;
            this.videoReady = false;
            AdUtils.logInfo("onFailedReceived = " + errorCode + "   " + errorMessage);
            if (videoListener != null) {
                videoListener.onFailedReceivedVideo(errorMessage);
            }
        } else {
            // Falls back to the top-level AgDataBean, with toNexts false and index -1. If building
            // succeeds, the adapter's later callbacks decide readiness, so the listener hears
            // nothing yet.
            videoAd = createVideoAd(context,adsBean,false,-1,adsBean.getAgDataBean());
            if (videoAd == null) {
                this.processing = false;
                this.videoReady = false;
                if (videoListener != null) {
                    videoListener.onFailedReceivedVideo(errorMessage);
                }
            }
        }
    }

    public void setAdViewVideoInterface(AdViewVideoInterface listener) {
        this.videoListener = listener;
    }

    @Override
    public void onReceived(AdDataBean adDataBean, boolean requestNextAd) {
        // Both arguments are ignored; this only records a receive, with no VAST string.
        onVideoReceived(null);
    }

    @Override
    public void onReady(AdDataBean adDataBean, boolean requestNextAd) {
        this.processing = false;
        this.videoReady = true;
        if (videoListener != null) {
            // false tells the listener the video was freshly loaded; onDownloadExist passes true.
            videoListener.onVideoReady(false);
        }
    }

    public void onDisplay(AdDataBean adDataBean, boolean requestNextAd) {

    }

    /**
     * Display settings are read when each adapter is built, so setters called later only affect
     * adapters made after them. Callers treat a null result from handlerAd as failure to build.
     */
    private AdSpreadAdapter createVideoAd(Context context, AdBean adsBean, boolean toNexts, int requestNextAd, AdDataBean forcedNextAd){
        AdSpreadAdapter videoAd;
        Bundle bundle = new Bundle();
        bundle.putSerializable("adsBean", adsBean);
        bundle.putBoolean("closeable", autoClose);
        bundle.putInt("vastOrientation", orientation);
        bundle.putString("bgColor", backgroundColor.equals("#undefine")
                ? "#000000" : backgroundColor);
        videoAd = AdApiHelper.handlerAd(context,toNexts,requestNextAd,forcedNextAd,this,bundle);
        return  videoAd;
    }
    @Override
    public void onVastParseDone() {

    }
    @Override
    public void onError(String video_process_error) {

    }

    @Override
    public void onReceivedVideo(AdBean adsBean,int requestNextAd) {
        this.adsBean = adsBean;
        if (adsBean != null) {
            videoAd = createVideoAd(context,adsBean,true,-1,null);
        }
    }

    @Override
    public void onVideoReceived(String vastXml) {
        // Example: a first receive at t=1000 sets both fields to 1000; a second at t=1500 leaves
        // previous=1000 and last=1500, so they differ.
        if (previousReceived == 0) {
            previousReceived = lastReceived = System.currentTimeMillis();
        } else {
            previousReceived = lastReceived;
            lastReceived = System.currentTimeMillis();
        }
        if (videoListener != null) {
            videoListener.onReceivedVideo(vastXml);
        }
    }

    @Override
    public void onVideoClicked(AdDataBean video) {
        try {
            if (video != null && video.getCliUrls() != null) {
                ReportHelper.reportOtherUrls(video.getCliUrls());
            }
            if (videoListener != null) {
                videoListener.onVideoClicked();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onVideoPlayStarted(AdDataBean video) {
        // The flag is set before reporting, so playVideo stays blocked even if reporting throws.
        videoPlaying = true;
        try {
            if (video != null && video.getImpUrls() != null) {
                ReportHelper.reportOtherUrls(video.getImpUrls());

            }

            if (videoListener != null) {
                videoListener.onVideoStartPlayed();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onVideoPlayFinished(AdDataBean video) {
        // videoReady is left unchanged here; onCloseBtnClicked decides it.
        videoPlaying = false;
        processing = false;
        try {
            if (videoListener != null) {
                videoListener.onVideoFinished();
            }

        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onCloseBtnClicked() {
        videoPlaying = false;
        // stays ready only if another video was received after the previous one
        if (previousReceived == lastReceived) {
            videoReady = false;
        } else {
            videoReady = true;
        }
        // Zeroing both makes the next onVideoReceived take the first-receive branch.
        previousReceived = lastReceived = 0;
        if (videoListener != null) {
            videoListener.onVideoClosed();
        }

    }



    @Override
    public void onAdFailed(AdDataBean adBean,String failMsg, boolean isVideoError) {
        try {
            if (adBean!=null && adBean.getFailUrls()!=null){
                ReportHelper.reportOtherUrls(adBean.getFailUrls(),failMsg);
            }
            // Looks up the index of the next entry after the failed one; -1 means none is left.
            final int next = AdApiHelper.getAgDataBeanPosition(this.adsBean,adBean);
            if (next!=-1){
                AdDataBean agDataBean = this.adsBean.getAgDataBeanList().get(next);
                // adsBean here is the field, not the failed entry, so the whole response is passed
                // on with the chosen index.
                videoAd = createVideoAd(context,adsBean,false,next,agDataBean);
                if (videoAd==null){
                    videoPlaying = false;
                    processing = false;
                    videoReady = false;
                    if (videoListener != null) {
                        videoListener.onFailedReceivedVideo("video create failed");
                    }
                }
            }else{
                videoPlaying = false;
                processing = false;
                videoReady = false;
                if (videoListener != null) {
                    videoListener.onFailedReceivedVideo(failMsg);
                }
            }
        } catch (Throwable ignored) {
            videoPlaying = false;
            processing = false;
            videoReady = false;
            if (videoListener != null) {
                videoListener.onFailedReceivedVideo(failMsg);
            }
            ignored.printStackTrace();
        }
    }
    @Override
    public void onRewarded(String rewardMsg) {
        if (videoListener!=null){
            videoListener.onRewarded(rewardMsg);
        }
    }

    @Override
    public void onDownloadExist() {
        // The file is already on disk, so the ad is ready at once.
        this.processing = false;
        this.videoReady = true;

        if (videoListener != null) {
            videoListener.onVideoReady(true);
        }
    }

    @Override
    public void onDownloadStart() {
        if (videoListener != null) {
            videoListener.onVideoDownloadStart();
        }
    }

    @Override
    public void onDownloadReady() {

    }
    @Override
    public void onDownloadCancel() {
        // Unlike the failure paths, a cancel does not notify the listener.
        this.processing = false;
        this.videoReady = false;
    }

    public String getVideoVast() {
        return videoVast;
    }

    public boolean isReady() {
        AdUtils.logInfo("isReady="+videoReady);
        return videoReady;
    }

    /**
     * Makes playVideo refuse until a later ready callback; processing is not touched.
     */
    public void cancelVideoReady() {
        this.videoReady = false;
    }

    /**
     * Checks run in order: playing, then ready. With no adapter it returns silently.
     */
    public void playVideo(Context context) {
        AdUtils.logInfo("isReady="+videoReady+";isProcessing="+processing);
        if (videoPlaying) {
            AdUtils.logInfo("video is playing");
            return;
        }
        if (!videoReady) {
            AdUtils.logInfo("video is not ready");
            return;
        }
        if (videoAd != null) {
            videoAd.playVideo(context);
        }
    }

    public Intent getVideoDataIntent() {
        if (this.videoAd!=null){
            return videoAd.getVideoData();
        }else{
            return null;
        }
    }

    public void setVideoBackgroundColor(String color) {
        // Only the "#" prefix and the length are checked. For example "#FF0000" (7) and
        // "#80FF0000" (9) pass, while "#FFF" is rejected.
        if (!color.startsWith("#") || (color.length() != 7 && color.length() != 9)) {
            AdUtils.logInfo("color is not valid");
            return;
        }
        backgroundColor = color;
    }

    public void setVideoOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public AdBean getAdsBean() {
        return adsBean;
    }

    public void autoCloseEnable(boolean autoClose) {
        this.autoClose = autoClose;
    }

    @Override
    public void rotatedAd(Message msg) {
        // Entry at index arg1 of the AgDataBean list is tried; a null adapter moves to the next
        // index by recursion. Example: with 3 entries and arg1=1, if entries 1 and 2 both fail,
        // arg1 reaches 3 and "rotated error" is sent.
        try {
            // The copy is incremented, so the caller's Message is left unchanged.
            Message nextMsg = Message.obtain(msg);
            AdBean adsBeans = adsBean;
            if (adsBeans.getAgDataBeanList() == null) {
                videoPlaying = false;
                processing = false;
                videoReady = false;
                if (videoListener!=null){
                    videoListener.onFailedReceivedVideo("request failed");
                }
            }  else if (nextMsg.arg1 < adsBeans.getAgDataBeanList().size()) {
                AdDataBean adBean = adsBean.getAgDataBeanList().get(nextMsg.arg1);
                AdSpreadAdapter nextAd = createVideoAd(context,adsBeans,false,nextMsg.arg1,adBean);
                if (nextAd==null){
                    ++nextMsg.arg1;
                    rotatedAd(nextMsg);
                } else {
                    videoAd = nextAd;
                }

            } else {
                // No entry is left, so state is reset and a set listener is told of the failure.
                videoPlaying = false;
                processing = false;
                videoReady = false;
                if (videoListener!=null){
                    videoListener.onFailedReceivedVideo("rotated error");
                }
            }
        } catch (Throwable ignored) {
            // Flags are reset only when a listener is set; a null adsBean also lands here.
            ignored.printStackTrace();
            if (videoListener!=null){
                videoPlaying = false;
                processing = false;
                videoReady = false;
                videoListener.onFailedReceivedVideo("rotated tc error");
            }
        }
    }

    /**
     * Unlike the other init, a turned-away call reports to the given listener, the listener is
     * installed, and requestExtra goes to AdRequestTask in place of a type code.
     */
    public void init(String appId, String posId, String requestExtra, AdViewVideoInterface listener, boolean isReward) {
        if (processing) {
            AdUtils.logInfo("video request is processing");
            if (listener != null) {
                listener.onFailedReceivedVideo("video is processing");
            }
            return;
        }
        AdApiHelper.registerBatteryReceiver(context);
        this.processing = true;
        this.videoReady = false;
        setAdViewVideoInterface(listener);
        executor.execute(new AdRequestTask(this.context, appId, posId, this, requestExtra));
    }

    public void init(String appId, String posId, String requestExtra, AdViewVideoInterface listener) {
        init(appId, posId, requestExtra, listener, false);
    }
}
