/*
 * Shows a configurable web page in a WebView, driven by the discovery settings from
 * getSVRSettings(). onCreate wires the views and calls loadDiscoveryPage. That method picks a
 * header style, then loads either a cached HTML copy or the configured URL, optionally with client
 * parameters, and may schedule a background download to refresh the cache. The WebViewClient
 * tracks currentPageUrl, injects configured scripts and routes link clicks. JSInterface lets page
 * script request a browser, activity, dialog or app-market action, and work that must run on the
 * UI thread is posted through handler by message code.
 */
package solvinix.com.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sm.utils.Constants;
import com.sm.utils.JSONFactory;
import com.sm.utils.MarketUtils;
import com.sm.view.BaseActivity;
import com.sm.view.ProgressWebView;
import com.sm.view.ScrollForeverTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.DiscoveryAPK;
import solvinix.com.pojo.DiscoveryBrowser;
import solvinix.com.pojo.DiscoveryInfo;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.pojo.WLItem;
import solvinix.com.utils.Common;
import solvinix.com.utils.DeviceUtil;
import solvinix.com.utils.DiscoveryPageManager;
import solvinix.com.utils.WhiteListUtils;

/**
 * 发现页面入口
 */

public class DiscoveryActivity extends BaseActivity {
    /**
     * Message codes switched on in handler; the tip action posts -1, which matches none of them.
     */
    final int MSG_WEBVIEW_GOBACK = 0x1001;
    final int MSG_JUMP_TO_IEACTIVITY = 0x1002;
    final int MSG_CACHE_PAGE = 0X1003;

    TextView tvErrorInfo;
    ProgressWebView webView;
    View errorPage;
    TextView tvTitle;
    View pnlTitle, pnlWebView, headerIE;

    String marketPackage;

    /**
     * Written by the page-start callback and iniWebview, and read from the JavaScript bridge,
     * which runs off the UI thread, hence volatile.
     */
    volatile String currentPageUrl;

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Uses the WebView's own current title rather than the argument; onPageFinished sets
            // it again once loading ends.
            setTitle(R.id.title1, view.getTitle());
        }
    };

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Records the URL as soon as loading begins, so bridge calls made by this page are
            // judged against it in isDiscoveryPage.
            currentPageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setTitle(R.id.title1, view.getTitle());
            // Every inject whose url equals the finished URL exactly has its script string handed
            // to loadUrl as-is; several matching entries all run, in list order.
            for (int i = 0; i < getApp().getSVRSettings().getDiscoveryInfo().getInjects().size(); i++) {
                if (url.equals(((DiscoveryInfo.Inject) getApp().getSVRSettings().getDiscoveryInfo().getInjects().get(i)).getUrl())) {

                    view.loadUrl(((DiscoveryInfo.Inject) getApp().getSVRSettings().getDiscoveryInfo().getInjects().get(i)).getJavaScript());
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String finalURL) {
            LogPrinter.v("url=>" + finalURL);
            // Returning true cancels the WebView's own navigation. Only http and https links with
            // click-jump-out off fall through to default handling and load in place; with jump-out
            // on they open in IEBrowserActivity through handler instead.
            if (finalURL.startsWith("http")) {
                if (getSVRSettings().getDiscoveryInfo().getSettings().isClickJumpOut()) {
                    handler.sendMessage(Common.nMessage(MSG_JUMP_TO_IEACTIVITY, "url", finalURL));
                } else {
                    return super.shouldOverrideUrlLoading(view, finalURL);
                }
            } else if (finalURL.startsWith("weixin")) {
                // Only links matched by the whitelist are opened, after a confirmation dialog when
                // the matched item carries a prompt; unmatched links are logged and dropped.
                WLItem wext = WhiteListUtils.isWxInWhiteList(getSVRSettings().getDiscoveryInfo().getWxWiteList(), finalURL);
                if (wext != null) {
                    if (!TextUtils.isEmpty(wext.getPrompt())) {
                        Common.showDialog(getContext(), "提示", wext.getPrompt(), "继续", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    Common.openAnyIntent(getContext(), finalURL);
                                }
                                di.dismiss();
                            }
                        });
                    } else {
                        Common.openAnyIntent(getContext(), finalURL);
                    }
                } else {
                    LogPrinter.v("fuck", "要调转的微信地址不在白名单列表内!url is:" + finalURL);
                }
            } else {
                // Any other scheme is swallowed by the return true below.
                LogPrinter.v("fuck", "未知链接，暂不允许跳转...");

            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            sslHandler.cancel();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only main-frame failures swap in the error panel; sub-resource errors leave the page
            // alone. Example: a main-frame 404 or 500 blanks the WebView and shows errorPage,
            // while a 403 is only logged.
            if (request.isForMainFrame()) {
                int code404 = errorResponse.getStatusCode();
                LogPrinter.v("onReceivedHttpError code = " + code404);
                if (404 == code404 || 500 == code404) {
                    view.loadUrl("about:blank");
                    errorPage.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                // Loading about:blank clears the failed content; onClick restores the WebView when
                // the back-to-home button is pressed.
                view.loadUrl("about:blank");
                errorPage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }
    };

    private final class JSInterface {
        @JavascriptInterface
        public void androidNativeAction(String json) {
            // Empty input or the literal undefine, in any letter case, is ignored before parsing.
            if (TextUtils.isEmpty(json) || "undefine".equals(json.toLowerCase())) {
                return;
            }
            JSONObject jsonObject = JSONFactory.safeParseJSONObject(json);
            // actionType selects browser, class, tip or apk; a missing or unrecognised value does
            // nothing.
            String actActivity = jsonObject.optString("actionType");
            if (TextUtils.isEmpty(actActivity)) {
                return;
            }
            if ("browser".equals(actActivity)) {
                browserProcedure(new DiscoveryBrowser(jsonObject));
            } else if ("class".equals(actActivity)) {
                // Starting an activity by class name is allowed only while the current page is
                // about:blank or shares the configured discovery URL's host.
                if (!isDiscoveryPage(currentPageUrl)) {
                    return;
                }
                try {
                    String classStr = jsonObject.optString("class");
                    Common.startActivity(getContext(), classStr, Common.nBundel(jsonObject.optJSONObject("bundle")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("tip".equals(actActivity)) {
                Common.showDialog(getContext(), jsonObject.optString("tip"), Common.nMessage(-1), null, handler);
            } else if ("apk".equals(actActivity)) {
                apkProcedure(new DiscoveryAPK(jsonObject));
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so these
     * cases run on the UI thread even when posted from the bridge or WebView callbacks.
     */
    final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WEBVIEW_GOBACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    break;
                case MSG_JUMP_TO_IEACTIVITY:
                    // Without a network connection only a toast is shown and nothing opens.
                    if (Common.isNetworkConnected(getContext())) {
                        String url = msg.getData().getString("url");
                        Common.startActivity(getContext(), IEBrowserActivity.class, Common.nBundle(new String[]{"url"}, new Object[]{url}));
                    } else {
                        Common.showToast(getContext(), Common.getAppStringById(getContext(), R.string.caution_no_network_v1));
                    }
                    break;
                case MSG_CACHE_PAGE:
                    // Sent by loadDiscoveryPage when the page came from the network and caching is
                    // enabled.
                    downloadPage(getContext(), getSVRSettings().getDiscoveryInfo());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        LogPrinter.v("走到DISCORVERY页面...");
        /* 控件初始化 */
        pnlTitle = findViewById(R.id.pnl_title);
        tvTitle = findViewById(R.id.tv_title);
        pnlWebView = findViewById(R.id.container);
        webView = findViewById(R.id.webview_sns);
        errorPage = findViewById(R.id.pnl_error);
        tvErrorInfo = findViewById(R.id.tv_error_code);
        headerIE = findViewById(R.id.lyt_ie_header);
        // The WebView starts visible and the error panel hidden; the error callbacks and onClick
        // always toggle these two together.
        webView.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.GONE);

        findViewById(R.id.pnl_refresh).setOnClickListener(mNavbarClickListener);
        findViewById(R.id.pnl_close).setOnClickListener(mNavbarClickListener);
        findViewById(R.id.pnl_back).setOnClickListener(mNavbarClickListener);

        findViewById(R.id.pnl_close).setVisibility(View.GONE);
        loadDiscoveryPage(getSVRSettings().getDiscoveryInfo());
        MobclickAgent.onEvent(this, "f_discovery");
    }

    public void loadDiscoveryPage(DiscoveryInfo info) {
        // navBar chooses the header: 0 shows the title panel with the configured title or a
        // default, 1 shows the browser-style header, 2 hides both; any other value leaves
        // visibility unchanged.
        if (info.getSettings().getNavBar() == 0) {
            pnlTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(String.format("%s", TextUtils.isEmpty(info.getTitle()) ? "发现" : info.getTitle()));
            headerIE.setVisibility(View.GONE);
        } else if (info.getSettings().getNavBar() == 1) {
            pnlTitle.setVisibility(View.GONE);
            headerIE.setVisibility(View.VISIBLE);
        } else if (info.getSettings().getNavBar() == 2) {
            pnlTitle.setVisibility(View.GONE);
            headerIE.setVisibility(View.GONE);
        }
        // A cached page takes priority over the network URL. iniWebview with a null url sets
        // currentPageUrl to about:blank, which isDiscoveryPage accepts.
        if (getApp().getDiscoveryHistoryCachedPage() != null) {
            //加载缓存页面.
            LogPrinter.v("fuck", "加载缓存页面");
            iniWebview(null, info);
            String content = Common.readFile(getApp().getDiscoveryHistoryCachedPage());
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            String url = info.getUrl();
            if (info.isNeedClientInfo()) {
                LogPrinter.v("URL需要加上客户端的信息....");
                // Client parameters are spliced right after the first '?'. Example: page?a=1
                // becomes page?distchannel=official&dataver=V&brand=B&a=1. A URL with no '?', or
                // one starting with '?', since position must be above 0, gets them appended after
                // a new '?'.
                int position = url.indexOf("?");
                if (position > 0) {
                    String beforeHalf = url.substring(0, position + 1);
                    String latterHalf = url.substring(position + 1);
                    url = String.format("%sdistchannel=%s&dataver=%s&brand=%s&%s", beforeHalf, "official", Common.getVersionCode(getContext()), DeviceUtil.getDeviceBrand(), latterHalf);
                    LogPrinter.v("fuck", "cobminURL:" + url);
                } else {
                    url = String.format("%s?distchannel=%s&dataver=%s&brand=%s", url, "official", Common.getVersionCode(getContext()), DeviceUtil.getDeviceBrand());
                }
            }
            LogPrinter.v("加载网络页面 ：" + url);
            iniWebview(url, info);
            // The download uses info.getUrl() without the client parameters, going through handler
            // and then a worker thread.
            if (info.getSettings().isCache()) {
                //缓存当前页面.
                handler.sendEmptyMessage(MSG_CACHE_PAGE);
            }
        }
    }

    //发生异常时缺省页的返回首页逻辑
    public void onClick(View v) {
        // Hides the error panel and loads from the start again, which still prefers the cached
        // page when one exists.
        if (v.getId() == R.id.btn_backto_homepage) {
            LogPrinter.v("fuck", "btn_backto_homepage click");
            errorPage.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            loadDiscoveryPage(getSVRSettings().getDiscoveryInfo());
        }
    }

    public void downloadPage(final Context context, final DiscoveryInfo info) {
        // Runs the blocking HTTP fetch off the UI thread; any failure is only logged, and savePage
        // is then not called.
        new Thread() {
            @Override
            public void run() {
                try {
                    LogPrinter.v("fuck", "准备下载文件");
                    String text = Common.httpGETFile(info.getUrl());
                    DiscoveryPageManager.savePage(info, getApp().getCacheDir(4102), text);
                    LogPrinter.v("fuck", "页面保存成功");
                } catch (Exception ex) {
                    LogPrinter.v("fuck", "下载discovery页面失败:"+ex.getMessage());
                }
            }
        }.start();
    }

    /* 导航栏的单击事件 */
    View.OnClickListener mNavbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.pnl_back) {
                // Back goes through handler, which steps back only when the WebView has history;
                // refresh reloads directly.
                handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
            } else if (id == R.id.pnl_refresh) {
                webView.reload();
            }
        }
    };

    public void onBackClick(View view) {
    }

    public void iniWebview(String url, DiscoveryInfo info) {
        webView.setEnableProgressBar(info.getSettings().isLoadingView());
        // A null url means the caller loads the content itself, as with the cached page, so the
        // tracked URL falls back to about:blank.
        currentPageUrl = url == null ? "about:blank" : url;
        Common.webHtmlNew(webView, url, mWebViewClient, new JSInterface());
        webView.getSettings().setSupportZoom(info.getSettings().isZoom());
        webView.getSettings().setBuiltInZoomControls(info.getSettings().isZoom());
        webView.setHorizontalScrollBarEnabled(info.getSettings().isScrollBar());
        webView.setVerticalScrollBarEnabled(info.getSettings().isScrollBar());
        webView.setObserverWebChromeClient(webChromeClient);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest one; the page is not reloaded
        // here.
        setIntent(intent);
    }

    public void setTitle(int id, String text) {
        // The view with this id must be a ScrollForeverTextView in the current layout, or the cast
        // fails.
        ScrollForeverTextView os = findViewById(id);
        os.setText(text);
    }

    @Override
    public SVRSettings getSVRSettings() {
        return getApp().getSVRSettings();
    }

    public void browserProcedure(final DiscoveryBrowser browser) {
        final String url = browser.getUrl();
        // Non-direct links ask first, with a default prompt when none is given. In both branches
        // openUrl is tried with the extra true flag first and retried without it when that call
        // returns false.
        if (!browser.isDirectly()) {
            String prompt = browser.getPrompt();
            if (TextUtils.isEmpty(prompt)) {
                prompt = "即将跳转到外部链接";
            }
            Common.showDialog(getContext(), "提示", prompt, "继续", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        if (!Common.openUrl(getContext(), url, true)) {
                            Common.openUrl(getContext(), url);
                        }
                    }
                    di.dismiss();
                }
            });
        } else {
            if (!Common.openUrl(getContext(), url, true)) {
                Common.openUrl(getContext(), url);
            }
        }
    }

    /* 调用系统应用市场打开相关应用. */
    public void apkProcedure(DiscoveryAPK apk) {
        ArrayList<String> marketList = new ArrayList<>();
        ArrayList<DiscoveryAPK.MarketInfo> list = apk.getSupportedMarkts();
        // Collects the advertised market package names and keeps those MarketUtils reports as
        // installed. One is picked by Common.rndNumber over 0..size-1, and an empty list at either
        // stage falls back to the item's web page through browserProcedure.
        if (list.size() > 0) {
            for (DiscoveryAPK.MarketInfo mt : list) {
                marketList.add(mt.getPackageName());
            }
            MarketUtils marketUtils = new MarketUtils();
            ArrayList<String> validMarket = marketUtils.getFilterInstallMarkets(getContext(), marketList);
            if (validMarket.size() > 0) {
                final String appPackage = apk.getPackageName();
                final MarketUtils markUtil = marketUtils;
                setMarketPackage(validMarket.get(Common.rndNumber(0, validMarket.size() - 1)));
                // On devices the Constants brand check accepts, the first installed market whose
                // package contains the checked substring replaces the random pick.
                if (Constants.isHuaWeiDevice(Constants.getDevicesBrand())) {
                    for (String mp : validMarket) {
                        if (mp.contains("huawei")) {
                            setMarketPackage(mp);
                            break;
                        }
                    }
                }
                LogPrinter.v("即将用应用市场打开APP=>", getMarketPackage());
                if (!apk.isDirectly()) {
                    String prompt = apk.getPrompt();
                    if (TextUtils.isEmpty(prompt)) {
                        prompt = "即将跳转到应用市场";
                    }
                    // The market package is read from the field when the user confirms, not
                    // captured at dialog creation.
                    Common.showDialog(getContext(), "提示", prompt, "继续", "取消", (di, i) -> {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            markUtil.openInMarket(getContext(), appPackage, getMarketPackage());
                        }
                        di.dismiss();
                    });
                } else {
                    markUtil.openInMarket(getContext(), appPackage, getMarketPackage());
                }
            } else {
                browserProcedure(apk.getPage());
            }
        } else {
            browserProcedure(apk.getPage());
        }
    }

    public String getMarketPackage() {
        return marketPackage;
    }

    /**
     * Null is rejected and about:blank accepted; otherwise the hosts must be exactly equal, so a
     * URL with no host fails. Example: with the discovery URL on host a.b, a page on a.b passes
     * and one on c.a.b does not.
     */
    private boolean isDiscoveryPage(String url) {
        if (url == null) {
            return false;
        }
        if ("about:blank".equals(url)) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equals(Uri.parse(getSVRSettings().getDiscoveryInfo().getUrl()).getHost());
    }

    public void setMarketPackage(String marketPackage) {
        this.marketPackage = marketPackage;
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, used as the Context for dialogs, intents and toasts
        // throughout.
        return this;
    }
}
