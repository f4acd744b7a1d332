/*
 * Presents VideoAdController through the VideoManager interface. loadVideoAd fetches the shared
 * controller and starts a non-rewarded request, and most other methods forward to it only once
 * that has happened. setVideoListener wraps an AdViewVideoListener in an AdViewVideoInterface that
 * logs each event and forwards most of them. Orientation is also kept locally so the wrapped
 * listener can report it.
 */
package ad.video;

import android.content.Context;
import android.text.TextUtils;

import com.jalnotra.ad.view.video.AdViewVideoInterface;
import com.jalnotra.open.VideoManager;
import com.jalnotra.open.interfaces.AdViewVideoListener;
import com.jalnotra.utils.AdUtils;

public class VideoManagerWrapper implements VideoManager {
    /**
     * Null until loadVideoAd runs with both ids non-empty; it is the shared singleton, so wrappers
     * share one controller.
     */
    private VideoAdController controller;
    /**
     * Stored even before a load and returned by the wrapped listener's getOrientation.
     */
    private int orientation;

    @Override
    public void autoCloseEnable(boolean enable) {
        AdUtils.logInfo("autoCloseEnable enable:" + enable);
        if (controller != null) {
            controller.autoCloseEnable(enable);
        }
    }

    @Override
    public boolean isReady() {
        AdUtils.logInfo("isReady");
        if (controller != null) {
            return controller.isReady();
        } else {
            return false;
        }
    }

    @Override
    public void loadVideoAd(Context context, String appId, String posId) {
        // Empty or null ids only log and leave any earlier controller in place.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId)) {
            AdUtils.logInfo("loadVideoAd appId: " + appId + "posId" + posId);
            this.controller = VideoAdController.getInstance(context);
            this.controller.init(appId,posId,false);
        } else {
            AdUtils.logInfo("appId或者posId参数不正确，请传入正确值后再试！");
        }
    }

    @Override
    public void notifyWinPrice(int price) {
        AdUtils.logInfo("notifyWinPrice");
        this.controller.notifyWinPrice(price);
    }
    @Override
    public void playVideo(Context context) {
        AdUtils.logInfo("playVideo");
        if (controller != null) {
            controller.playVideo(context);
        }
    }

    @Override
    public void setVideoBackgroungColor(String color) {
        AdUtils.logInfo("setVideoBackgroungColor color:" + color);
        if (controller != null) {
            controller.setVideoBackgroundColor(color);
        }
    }

    @Override
    public void setVideoListener(final AdViewVideoListener listener) {
        if (controller != null) {
            controller.setAdViewVideoInterface(new AdViewVideoInterface() {
                @Override
                public void onReceivedVideo(String error) {
                    AdUtils.logInfo("onReceivedVideo" + error);
                    if (listener != null) {
                        listener.onReceivedVideo();
                    }
                }

                @Override
                public void onFailedReceivedVideo(String error) {
                    AdUtils.logInfo("onFailedReceivedVideo error" + error);
                    if (listener != null) {
                        listener.onFailedReceivedVideo(error);
                    }
                }

                public void onPlayedError(String error) {
                    AdUtils.logInfo("onVideoClosed error" + error);
                    if (listener != null) {
                        listener.onPlayedError(error);
                    }
                }

                @Override
                public void onVideoReady(boolean requestNextAd) {
                    AdUtils.logInfo("onVideoReady" + requestNextAd);
                    if (listener != null) {
                        listener.onVideoReady();
                    }
                }

                @Override
                public void onVideoStartPlayed() {
                    AdUtils.logInfo("onVideoStartPlayed");
                    if (listener != null) {
                        listener.onVideoStartPlayed();
                    }
                }

                @Override
                public void onVideoFinished() {
                    AdUtils.logInfo("onVideoFinished");
                    if (listener != null) {
                        listener.onVideoFinished();
                    }

                }

                @Override
                public void onVideoClosed() {
                    AdUtils.logInfo("onVideoClosed");
                    if (listener != null) {
                        listener.onVideoClosed();
                    }
                }

                @Override
                public void onVideoClicked() {
                    AdUtils.logInfo("onVideoClicked");
                    if (listener != null) {
                        listener.onVideoClicked();
                    }
                }

                @Override
                public void onVideoDownloadStart() {
                    AdUtils.logInfo("onVideoDownloadStart");
                }

                // Reads the wrapper's field at call time, so a later setVideoOrientation is
                // reflected.
                public int getOrientation() {
                    AdUtils.logInfo("getOrientation");
                    return orientation;
                }

                @Override
                public void onRewarded(String v) {
                    AdUtils.logInfo("onRewarded msg"+v);
                    if (listener!=null){
                        listener.onRewarded(v);
                    }
                }
            });
        }
    }

    @Override
    public void setVideoOrientation(int orientation) {
        AdUtils.logInfo("setVideoOrientation orientation:" + orientation);
        this.orientation = orientation;
        if (controller != null) {
            controller.setVideoOrientation(orientation);
        }
    }
}
