/*
 * Native ad model that implements NativeAd: setters fill the display data (title, images, icons,
 * video, end page) plus a wrapped ad object and its AdSpreadAdapter. The NativeAd methods hand
 * that object to the adapter to render, control video, report impressions and status, and notify a
 * win price. The type string picks the path: "9999" gates impression reporting and price notices
 * and switches express rendering to the stored view. Most adapter calls catch any Throwable and
 * print it, so failures do not reach the caller; videoResume and videoStop have no such catch.
 */
package ad.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ad.download.report.ReportHelper;
import ad.video.adapter.AdSpreadAdapter;
import ad.video.adapter.impression.AdImpressionAdapter;

import com.jalnotra.open.NativeAd;
import com.jalnotra.open.interfaces.AdNativeInteractionListener;
import com.jalnotra.utils.AdUtils;

import java.util.List;

public class NativeAdData implements NativeAd {

    /**
     * Compared against "9999" and "1006" by the reporting and rendering methods; it must be set
     * before they run, because a null type makes equals throw, which the catch blocks swallow.
     */
    private String type;
    private String title, secDescription;
    private String adImage, adIcon;
    private String preImgUrl;
    private String videoUrl;
    private int duration;
    private String iconUrl, appName;
    private int iconWidth, iconHeight;
    private int imageWidth, imageHeight;
    private String adFlagIcon, adFlagLogo;
    private String endHtml;
    /**
     * Written by setEndHtmlUrl and read by getEngHtmlUrl.
     */
    private String engHtmlUrl;
    private List<String> imageList;
    // 广告类型
    private int adType;
    // 广告ID
    private int adId;
    /**
     * Appended to impression URLs as a sufid parameter when non-zero; position 3, for example,
     * adds "&sufid=3".
     */
    private int currentPosition;
    /**
     * Passed to the adapter in place of the ad object when a "9999" ad is rendered as an express
     * ad.
     */
    private View nativeView;
    /**
     * Wrapped ad object that every adapter call receives; most methods do nothing when it is null,
     * and reportVideoStatus casts it to AdBean.
     */
    private Object ad;
    /**
     * Supplies the impression URLs that reportImpression sends on the "9999" path.
     */
    private AdDataBean agDataBean;
    /**
     * Receives all rendering and reporting calls; reportImpression casts it to
     * AdImpressionAdapter, so on that path it must implement that type.
     */
    private AdSpreadAdapter adapter;

    public void setAgDataBean(AdDataBean agDataBean) {
        this.agDataBean = agDataBean;
    }

    public AdDataBean getAgDataBean() {
        return agDataBean;
    }

    @Override
    public int getIconHieght() {
        return iconHeight;
    }

    public void setIconHieght(int iconHieght) {
        this.iconHeight = iconHieght;
    }

    @Override
    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    @Override
    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getPreImgUrl() {
        return preImgUrl;
    }

    public void setPreImgUrl(String preImgUrl) {
        this.preImgUrl = preImgUrl;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String getSec_description() {
        return secDescription;
    }

    public void setSec_description(String secDescription) {
        this.secDescription = secDescription;
    }

    @Override
    public String getAdIcon() {
        return adIcon;
    }

    public void setAdIcon(String adIcon) {
        this.adIcon = adIcon;
    }

    @Override
    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    @Override
    public String getAdFlagIcon() {
        return adFlagIcon;
    }

    public void setAdFlagIcon(String adFlagIcon) {
        this.adFlagIcon = adFlagIcon;
    }

    @Override
    public String getAdFlagLogo() {
        return adFlagLogo;
    }

    public void setAdFlagLogo(String adFlagLogo) {
        this.adFlagLogo = adFlagLogo;
    }

    @Override
    public String getEngHtmlUrl() {
        return engHtmlUrl;
    }

    public void setEndHtmlUrl(String endHtmlUrl) {
        this.engHtmlUrl = endHtmlUrl;
    }

    @Override
    public String getEndHtml() {
        return endHtml;
    }

    public void setEndHtml(String endHtml) {
        this.endHtml = endHtml;
    }


    @Override
    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }


    public void setDescription(String description) {
    }

    /**
     * Stores the value later returned by getdAppName.
     */
    public void setdAppName(String appName) {
        this.appName = appName;
    }


    @Override
    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }


    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    @Override
    public String getdAppName() {
        return appName;
    }


    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public View getNativeView() {
        return nativeView;
    }

    public void setNativeView(View nativeView) {
        this.nativeView = nativeView;
    }

    public void setAdapter(AdSpreadAdapter adapter) {
        this.adapter = adapter;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    @Override
    public void reportImpression(View myView) {
        try {
            // With no ad object the call only logs and reports nothing.
            if (ad == null) {
                AdUtils.logInfo("object is null");
                return;
            }
            // The condition holds only when type is "9999", since that value already excludes
            // "1006"; any other type reports nothing.
            if (!type.equals("1006") && type.equals("9999")) {
                if (agDataBean != null) {
                    // The impression URLs are turned into one string before the position suffix is
                    // appended.
                    String urls = String.valueOf(agDataBean.getImpUrls());
                    if (currentPosition != 0) {
                        urls = urls + "&sufid=" + currentPosition;
                    }
                    ReportHelper.reportOtherUrls(urls);
                }
                // If the adapter does not implement AdImpressionAdapter, the cast throws and the
                // catch prints it, so the URL report above still stands while the adapter report
                // is skipped.
                AdImpressionAdapter bdAdapter = (AdImpressionAdapter) adapter;
                bdAdapter.reportImpression(myView, ad);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void notifyWinPrice(int rate) {
        try {
            // Only "9999" ads forward the price; rate reaches the adapter unchanged together with
            // the ad object, which is not checked for null here.
            if (type.equals("9999")) {
                adapter.notifyWinPrice(ad, rate);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void renderNativeAd(ViewGroup container, List<View> clickViews, AdNativeInteractionListener listener) {
        AdUtils.logInfo("renderNativeAd");
        try {
            // Nothing renders without an ad object; the container, click views and listener are
            // passed through as given.
            if (ad != null) {
                adapter.renderNativeAd(ad, container, clickViews, listener);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void renderExpressNativeAd(AdNativeInteractionListener listener) {
        // A null listener returns before any rendering is attempted.
        if (listener == null) {
            return;
        }
        try {
            // Type "9999" passes the stored native view, while other types pass the ad object;
            // unlike the other render methods, ad is not checked for null.
            if (type.equals("9999")) {
                adapter.renderExpressNativeAd(nativeView, listener);
            } else {
                adapter.renderExpressNativeAd(ad, listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderVideoAd(ViewGroup container) {
        AdUtils.logInfo("renderNativeAd");
        try {
            if (ad != null) {
                adapter.renderVideoAd(ad, container);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void videoResume() {
        // There is no try/catch here or in videoStop, so adapter exceptions propagate to the
        // caller.
        if (ad != null) {
            adapter.videoResume(ad);
        }
    }

    @Override
    public void videoStop() {
        if (ad != null) {
            adapter.videoStop(ad);
        }
    }

    @Override
    public void reportVideoStatus(Context context, int adStatus) {
        try {
            if (ad != null) {
                // If the ad object is not an AdBean, the cast throws and the catch prints it, and
                // no status is reported.
                adapter.reportVideoStatus(context, (AdBean) ad, adStatus);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
