/*
 * Listener contract for video ads, extending BaseAdListener, that follows one ad through failure,
 * readiness and receipt, each flagged for splash. It then covers playback start and finish,
 * reward, error, download start, ready, cancel and exist, close-button and video clicks, VAST
 * parse completion and rotation messages, and it supplies the ad bean.
 */
package ad.callback;

import android.os.Message;

import ad.model.AdBean;
import ad.model.AdDataBean;

public interface VideoAdListener2 extends BaseAdListener{
    public void onAdFailed(AdDataBean dataBean, String msg, boolean isSplash);

    public void onReady(AdDataBean dataBean, boolean isSplash);

    public void onReceived(AdDataBean dataBean, boolean isSplash);

    public void onVideoPlayStarted(AdDataBean dataBean);

    public void onVideoPlayFinished(AdDataBean dataBean);

    public void onRewarded(String data);

    public void onError(String data);

    public void onDownloadStart();

    public void onDownloadReady();

    public void onDownloadCancel();

    public void onDownloadExist();

    public void onCloseBtnClicked();

    public void onVideoClicked(AdDataBean dataBean);

    public AdBean getAdsBean();

    public void onVastParseDone();

    public void onVideoReceived(String data);

    public void rotatedAd(Message msg);
}
