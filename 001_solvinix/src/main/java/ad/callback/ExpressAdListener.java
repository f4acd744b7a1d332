/*
 * Listener contract for express ads, extending AdBaseListener: it adds a render-success callback
 * flagged for splash, a drawable spread logo, a behave icon and a notify type. It redeclares
 * inherited members for the logo, icon, ad bean, click confirmation, click motion, click checking,
 * request interception and view clicks.
 */
package ad.callback;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;

import ad.model.AdBean;
import ad.model.AdDataBean;

import com.jalnotra.ad.view.video.motion.ClickMotion;

public interface ExpressAdListener extends AdBaseListener{

    void onRenderSuccess(AdDataBean dataBean, boolean isSplash);

    Drawable getSpreadLogo();

    @Override
    String getAdLogo();

    @Override
    String getAdIcon();

    String getBehaveIcon();

    @Override
    AdBean getAdsBean();

    @Override
    boolean isClickableConfirm();

    @Override
    void setClickMotion(ClickMotion motion, Rect area);

    int getNotifyType();

    @Override
    void checkClick(String url, Handler handle);

    @Override
    WebResourceResponse shouldInterceptRequest(String url);

    @Override
    public void onViewClicked(MotionEvent event,
                               AdDataBean data, String data2, float touch_x, float touch_y);
}
