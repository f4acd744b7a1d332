/*
 * Shows an encyclopedia article for a station name in a progress-tracking WebView, with a
 * title-bar button that switches between the station's own article and a search for its city, and
 * may place one banner ad under the page. onCreate reads the name and title options from the
 * intent, builds the URL from the saved mode and posts a load message. The handler then does the
 * loading, back navigation, reload and ad-panel reveal on the thread that created the activity. Ad
 * choice depends on server settings and on a per-screen launch count that is read before it is
 * incremented. The ad panel is shown by the page-loaded message once an ad request has been made,
 * or directly when a rendered express ad arrives.
 */
package solvinix.com.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.zalretro.adsuyi.ad.ADSuyiBannerAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.sm.utils.AdSettingManager;
import com.sm.utils.AppRunCounterUtils;
import com.sm.utils.MyWebViewDownLoadListener;
import com.sm.view.BaseActivity;
import com.sm.view.ProgressWebView;
import com.sm.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.List;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.utils.ADFactoryPro;
import solvinix.com.utils.Common;
import solvinix.com.utils.bytedance.TTAdManagerHolder;

/**
 * 百度百科词条页面，可在车站与城市词条之间切换
 */
public class BaiKeActivity extends BaseActivity  implements View.OnClickListener {
    TitleBarView titleBarView;
    ProgressWebView webView;
    FrameLayout mBannerContainer;
    private String url;
    private String zm;
    private TTAdNative mTTAdNative;
    private Button mCreativeButton;
    private TTNativeExpressAd mTTAd;
    private String titleStr;
    /**
     * When true, titles reported by the page are ignored and the title bar keeps the text onCreate
     * set.
     */
    private boolean fixTitle;
    private boolean pageLoaded;
    /**
     * Set once an ad request has been issued, not when an ad arrives; MSG_PAGE_LOADED reads it to
     * decide whether to reveal the ad panel.
     */
    private boolean adLoaded;
    /**
     * When true, the page-loaded message does not reveal the ad panel.
     */
    private boolean hideAd;
    final int msgLoadWebPage = 1;
    final int MSG_WEBVIEW_GOBACK = 0x1001;
    final int MSG_WEBVIEW_RELOAD = 0x1002;
    final int MSG_PAGE_LOADED = 0x1003;
    final String RUN_TIMES_TAG = "baike";
    /**
     * Bound to the looper of the thread that constructs the activity, normally the main thread, so
     * every message below runs serially on the UI thread after the code that posted it returns.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoadWebPage:
                    if (getUrl() != null) {
                        // Hands the current url and the WebViewClient to Common.webHtmlNew, then
                        // attaches the title, download and page-loaded listeners; this message is
                        // posted again on every mode switch, so the listeners are simply set
                        // again.
                        Common.webHtmlNew(webView,url, mWebViewClient);
                        webView.setObserverWebChromeClient(wvcc);
                        webView.setDownloadListener(myWebViewDownLoadListener);
                        webView.setOnWebViewProcessListener(onWebViewProcessListener);
                    } else {
                        Toast.makeText(BaiKeActivity.this, "网址为空", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_WEBVIEW_GOBACK:
                    // Walks back through WebView history first; only when there is none does the
                    // back action close the screen.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        closeMe();
                    }
                    break;
                case MSG_WEBVIEW_RELOAD:
                    // A failing reload is tried once more, and a second failure is ignored.
                    try {
                        webView.reload();
                    } catch (Exception ex) {
                        try {
                            webView.reload();
                        } catch (Exception ex2) {
                        }

                    }
                    break;
                case MSG_PAGE_LOADED:
                    setPageLoaded(true);
                    LogPrinter.v("MSG_PAGE_LOADED");
                    // Both conditions are needed: the page must have finished and an ad request
                    // must have been made, unless hideAd is set.
                    if(isAdLoaded() && !isHideAd()){
                        findViewById(R.id.pnl_ad).setVisibility(View.VISIBLE);
                        LogPrinter.v("显示广告容器");
                    }
                    break;
                default:
                    break;
            }
        }

    };
    WebChromeClient wvcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // With fixTitle off, the page's own title replaces the title-bar text as soon as it is
            // received and again when loading finishes.
            if(!isFixTitle()){
                setTitle(R.id.title1, view.getTitle());
            }
        }
    };
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(!isFixTitle()){
                setTitle(R.id.title1, view.getTitle());
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Phone and payment-app schemes are passed to external apps through ACTION_VIEW
                // and consumed here, so the WebView never tries to load them as pages.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            } catch (ActivityNotFoundException e) {
                return true;
            }
            // Any other URL falls through to the default behaviour and loads inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes any page with a certificate error stop loading instead of
            // proceeding.
            handler.cancel();
        }
    };
    MyWebViewDownLoadListener myWebViewDownLoadListener = new MyWebViewDownLoadListener(getContext()){
        @Override
        public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
            super.onDownloadStart(s, s1, s2, s3, l);
        }
    };
    ProgressWebView.OnWebViewProcessListener onWebViewProcessListener = new ProgressWebView.OnWebViewProcessListener() {

        @Override
        public void onPageLoaded() {
            // Posts instead of acting directly, so the flag update and the panel reveal run on the
            // handler's thread.
            handler.sendEmptyMessage(MSG_PAGE_LOADED);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike);
        // zm is the name the article URL is built from; title and fixTitle are optional, and
        // fixTitle defaults to false.
        setZm(getIntent().getStringExtra("zm"));
        setTitleStr(getIntent().getStringExtra("title"));
        setFixTitle(getIntent().getBooleanExtra("fixTitle", false));
        titleBarView = (TitleBarView) findViewById(R.id.tb_view);
        if(getTitleStr() != null){
            setTitle(R.id.title1,getTitleStr());
        }
        webView = (ProgressWebView) findViewById(R.id.webView1);
        mBannerContainer = (FrameLayout) this.findViewById(R.id.pnl_ad);
        // The ad panel starts hidden and is only shown by the page-loaded message or by a rendered
        // express ad.
        mBannerContainer.setVisibility(View.GONE);
        // setTitle ignores its resId, so this replaces any intent title with the zm-based title
        // until the page reports its own, which is skipped when fixTitle is set.
        setTitle(0,String.format("%s_百度百科", getZm()));
        // The button label names the mode a tap switches to: mode 0 (station article) shows 城市,
        // any other mode shows 车站.
        titleBarView.getRightImageButton().setImageButton(R.drawable.ic_qh, getLocalSettings().getBaikeMode() == 0 ? "城市" : "车站", this);
        setUrl(getURLByMode(getLocalSettings().getBaikeMode(),getZm()));
        // Loading is posted to the handler, so it starts after onCreate returns and all the view
        // set-up here is complete.
        handler.sendEmptyMessage(msgLoadWebPage);
        AdSettingManager adSettingManager = new AdSettingManager();
        // Ads are considered only when the settings helper enables them for this screen's
        // server-side ad config at the current time.
        if(adSettingManager.isAdCanDisplay(getContext(), 3, getApp().getSVRSettings().getAdBaiKe(), System.currentTimeMillis(), true).isEnable()){
            // The count is read before increaseRunTimes at the end of onCreate, so this launch
            // sees the number of earlier launches.
            int run = AppRunCounterUtils.getRunTimes(getContext(), RUN_TIMES_TAG);
            LogPrinter.v(String.format("%s 启动次数：%d", RUN_TIMES_TAG, run));
            String[] vIndexs = new String[]{"0","1"};
            ADFactoryPro factoryPro=  new ADFactoryPro();
            // Picks one of the two known ids, "0" or "1", from the server pattern using the launch
            // count; an empty result means no ad this time.
            String adRuleId = factoryPro.getKnownedAdIdByRule(getApp().getSVRSettings().getAdBaiKe().getPattern(), vIndexs, run);
            if(!TextUtils.isEmpty(adRuleId)){
                AdAccount adAccount = factoryPro.findAdAcountById(getApp().getSVRSettings().getAdBaiKe().getChannels(), adRuleId);
                if (adAccount != null) {
                    // Id "0" loads an express banner through TTAdNative, id "1" an ADSuyi banner
                    // into the same container; an id with no matching account shows nothing.
                    if ("0".equals(adRuleId)) {
                        showCSJBanner(adAccount);
                    } else if ("1".equals(adRuleId)) {
                        showAdMobileBanner(adAccount, mBannerContainer);
                    }
                }
            }
        }

        MobclickAgent.onEvent(getContext(), "f_baike");
        // Incremented after the ad choice, so the next launch reads a count one higher.
        AppRunCounterUtils.increaseRunTimes(getContext(),RUN_TIMES_TAG);
    }

    public void onBackClick(View v) {
        closeMe();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pnl_close:
                closeMe();
                break;
            case R.id.pnl_back:
                handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
                break;
            case R.id.pnl_refresh:
                webView.reload();
                break;
            case R.id.pnl_btn_rigth:
                // Flips 0 to 1 and anything else to 0, saves it, relabels the button and reloads;
                // for example a stored 0 becomes 1, the label becomes 车站 and the city search URL
                // loads.
                int mode = getLocalSettings().getBaikeMode() == 0 ? 1 : 0;
                getLocalSettings().setBaikeMode(mode);
                getLocalSettings().saveAll(getContext());
                titleBarView.getRightImageButton().setImageButton(R.drawable.ic_qh, getLocalSettings().getBaikeMode() == 0 ? "城市" : "车站", this);
                setUrl(getURLByMode(mode,getZm()));
                handler.sendEmptyMessage(msgLoadWebPage);
                break;
            case R.id.lyt_baike_city:
                // Selects the city search (mode 1) directly and saves it as the new default mode.
                setUrl(getURLByMode(1,getZm()));
                getLocalSettings().setBaikeMode(1);
                getLocalSettings().saveAll(getContext());
                handler.sendEmptyMessage(msgLoadWebPage);
                break;
            case R.id.lyt_baike_station:
                // Same for the station article, mode 0.
                setUrl(getURLByMode(0,getZm()));
                getLocalSettings().setBaikeMode(0);
                getLocalSettings().saveAll(getContext());
                handler.sendEmptyMessage(msgLoadWebPage);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through the handler, so it walks WebView history before
        // closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCreativeButton != null) {
            mCreativeButton = null;
        }
        if (mTTAd != null) {
            // Releases the express ad, if one has arrived from showCSJBanner.
            mTTAd.destroy();
        }
    }

    public void closeMe(){
        // The reload is only queued before finish(), so it runs on a later turn of the handler
        // while the activity is finishing.
        handler.sendEmptyMessage(MSG_WEBVIEW_RELOAD);
        finish();
    }

    public  void showCSJBanner(AdAccount adAccount){
        LogPrinter.v("显示穿山甲Banner");
        String appId = adAccount.getAppId();
        String slotId = adAccount.getSlotId();
        // The SDK is initialised with the account's app id before the native ad loader is created
        // from TTAdManagerHolder.
        getApp().initBytedance(appId);
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        // Requests a single ad for the account's slot, with deep links allowed and an accepted
        // express width of 600 dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                //期望个性化模板广告的大小,单位dp
                .setExpressViewAcceptedSize(600, 0)
                .build();
        try {
            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    LogPrinter.v("错误代码："+code+",错误信息：" +message);
                }
                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // A null or empty result, or a null first ad, is ignored and leaves the panel
                    // hidden.
                    if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                        return;
                    }
                    if (mCreativeButton != null) {
                        mCreativeButton = null;
                    }
                    mBannerContainer.removeAllViews();
                    // Only the first ad is kept; listeners are attached before render() so that
                    // onRenderSuccess can place the view.
                    mTTAd = ads.get(0);
                    setAdData(mBannerContainer,mTTAd);
                    mTTAd.render();
                }
            });
            // Marked loaded right after the request is issued; if loadBannerExpressAd throws, the
            // exception is swallowed and the flag stays false.
            setAdLoaded(true);
        } catch (Exception ex){

        }
    }

    public  void showAdMobileBanner(AdAccount adAccount,FrameLayout nativeView){
        LogPrinter.v("显示AdmobileBanner");
        String appId = adAccount.getAppId();
        String slotId = adAccount.getSlotId();
        // The ADSuyi SDK is initialised with the account's app id, then a banner bound to the
        // given container is loaded for the slot id with an auto-refresh interval of 30.
        getApp().initAdmobile(appId);
        ADSuyiBannerAd adSuyiBannerAd = new ADSuyiBannerAd(this,nativeView);
        adSuyiBannerAd.setAutoRefreshInterval(30);
        ADSuyiBannerAdListener mBannerListener = new ADSuyiBannerAdListener() {
            @Override
            public void onAdReceive(ADSuyiAdInfo adSuyiAdInfo) {
                LogPrinter.v("广告获取成功回调... ");
            }

            @Override
            public void onAdExpose(ADSuyiAdInfo adSuyiAdInfo) {
                LogPrinter.v("广告展示回调，有展示回调不一定是有效曝光，如网络等情况导致上报失败");
            }

            @Override
            public void onAdClick(ADSuyiAdInfo adSuyiAdInfo) {
                LogPrinter.v("广告点击回调，有点击回调不一定是有效点击，如网络等情况导致上报失败");
            }

            @Override
            public void onAdClose(ADSuyiAdInfo adSuyiAdInfo) {
                LogPrinter.v("广告关闭回调");
            }

            @Override
            public void onAdFailed(ADSuyiError adSuyiError) {
                // Failures are only logged, and the container keeps whatever it already showed.
                if (adSuyiError != null) {
                    LogPrinter.v("onAdFailed----->" + adSuyiError.toString());
                }
            }
        };
        adSuyiBannerAd.setListener(mBannerListener);
        adSuyiBannerAd.loadAd(slotId);
        setAdLoaded(true);
    }
    private void setAdData(ViewGroup nativeView, TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogPrinter.v("fuck", "onRenderFail:" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // A successful render replaces the container's content with the ad view and makes
                // it visible, independently of the page-loaded message.
                nativeView.removeAllViews();
                nativeView.addView(view);
                nativeView.setVisibility(View.VISIBLE);

            }
        });
        //设置dislike回调
        bindDislike(ad, false);
        // Only download-type ads get a download listener, and all its callbacks are empty.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }
        });
    }
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(BaiKeActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing any dislike reason hides the whole ad container.
                mBannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }
        });
    }
    /**
     * Mode 0 percent-encodes zm plus 站 in UTF-8 into the article item path; mode 1 encodes
     * Common.formatCity(zm) into a search query; any other mode, or an encoding exception, returns
     * an empty string.
     */
    public String getURLByMode(int mode,String zm){
        String url = "";
        try {
            if(mode == 0){
                url = "https://wapbaike.baidu.com/item/"+ URLEncoder.encode(zm+"站", "utf-8");
            } else if(mode == 1){
                url =  "http://wapbaike.baidu.com/search?word="+ URLEncoder.encode(Common.formatCity(zm), "utf-8")+"&submit="+URLEncoder.encode("进入词条", "utf-8")+"&uid=&ssid=&st=1&bd_page_type=1&bk_fr=srch";
            }
        }catch (Exception e){}
        return url;
    }
    public String getUrl() {
        return url;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * resId is ignored; every call writes the title bar's middle text.
     */
    public void setTitle(int resId, final String text) {
        titleBarView.setMidText(text);
    }

    public boolean isFixTitle() {
        return fixTitle;
    }

    public void setFixTitle(boolean fixTitle) {
        this.fixTitle = fixTitle;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    public String getZm() {
        return zm;
    }

    public void setZm(String zm) {
        this.zm = zm;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }


    public boolean isHideAd() {
        return hideAd;
    }

    public void setHideAd(boolean hideAd) {
        this.hideAd = hideAd;
    }
}
