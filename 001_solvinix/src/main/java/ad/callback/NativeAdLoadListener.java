/*
 * Callback contract for loading native ads: it receives the returned list, failures with a
 * request-failed flag, readiness and rotation messages, and supplies count and size.
 */
package ad.callback;

import android.os.Message;

import java.util.List;

import ad.model.AdDataBean;

public interface NativeAdLoadListener extends BaseAdListener{

    public void onNativeAdReturned(AdDataBean bean, List adList);
    public int getAdCount();
    public void rotatedAd(Message msg);
    public int getNativeWidth();
    public int getNativeHeight();
    public void onAdFailed(AdDataBean bean, String msg, boolean isReqFailed);
    public void onReady(AdDataBean bean, boolean isReady);
}
