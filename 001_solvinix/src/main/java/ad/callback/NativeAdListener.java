/*
 * Listener contract for native ads, extending AdBaseListener: it adds a visibility-change callback
 * and a display-mode query. It redeclares inherited members for the logo, icon and ad bean, click
 * checking and click motion, request interception, view clicks and whether the ad can be closed.
 */
package ad.callback;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;

import ad.model.AdBean;
import ad.model.AdDataBean;

import com.jalnotra.ad.view.video.motion.ClickMotion;

public interface NativeAdListener extends AdBaseListener {

    public void onVisiblityChange(int visibility);

    public int getDisplayMode();

    @Override
    public String getAdLogo();

    @Override
    public AdBean getAdsBean();

    @Override
    public String getAdIcon();

    @Override
    public void checkClick(String url, Handler handle);

    @Override
    public void setClickMotion(ClickMotion motion, Rect urls);

    @Override
    public WebResourceResponse shouldInterceptRequest(
            String url);

    @Override
    public void onViewClicked(MotionEvent event,
                              AdDataBean data, String data2, float touch_x, float touch_y);

    @Override
    public boolean getCloseble();
}
