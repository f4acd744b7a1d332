/*
 * Callback contract for an ad's lifecycle: readiness, receipt, failure with a message, click,
 * display and close, plus spread-prepare closing and render success.
 */
package ad.callback;

import ad.video.AdApiHelper;

public interface AdEventListener {

    public void onAdReady(AdApiHelper adApiHodler);

    public void onAdRecieved(AdApiHelper adApiHodler);

    public void onAdRecieveFailed(AdApiHelper adApiHodler, String msg);

    public void onAdClicked(AdApiHelper adSpreadView);

    public void onAdDisplayed(AdApiHelper adSpreadView);

    public void onAdClosedAd(AdApiHelper adSpreadView);

    public void onAdSpreadPrepareClosed();

    public void onRenderSuccess();
}
