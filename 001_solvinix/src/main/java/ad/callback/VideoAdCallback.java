/*
 * Serializable callback reporting a video ad's failure with code and message, or its receipt with
 * a total.
 */
package ad.callback;

import java.io.Serializable;

import ad.model.AdBean;

public interface VideoAdCallback extends Serializable {
    public void onFailedReceived(final AdBean ads, final int code, final String msg);
    public void onReceivedVideo(final AdBean ads, int total);
}
