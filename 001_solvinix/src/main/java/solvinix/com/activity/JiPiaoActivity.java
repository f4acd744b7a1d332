/*
 * Shows a flight search page in a progress WebView, building its address from the intent extras
 * and keeping the top title in step with the loaded page. onCreate reads the extras and posts a
 * load message. The handler then either builds a one-way list URL from the two cities and a date
 * or opens a fixed entry page. Back presses and the back button share one go-back message that
 * walks the web history and closes the activity when none is left. The WebView client hands
 * payment-scheme links to the system and cancels pages with certificate errors.
 */
package solvinix.com.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.sm.view.ProgressWebView;
import com.sm.view.ScrollForeverTextView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import solvinix.com.R;
import solvinix.com.utils.Common;

public class JiPiaoActivity extends BaseActivity implements View.OnClickListener {

    ProgressWebView webView;
    /**
     * Message codes for the handler; the load message is sent once from onCreate.
     */
    final int msgLoadWebPage = 1;
    final int MSG_WEBVIEW_GOBACK = 0x1001;
    String startCity = null;
    String destCity = null;
    String model = null;
    String mills = null;
    String rq = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jipiao);

        // Fixed banner text, shown until a page title arrives through either the page-finished or
        // the received-title callback.
        setTitle(R.id.title1, "盛名时刻表机票数据由『去哪儿』网独家提供!");

        webView = (ProgressWebView) findViewById(R.id.webView1);
        startCity = getIntent().getStringExtra("startCity");
        destCity = getIntent().getStringExtra("destCity");
        model = getIntent().getStringExtra("model");
        mills = getIntent().getStringExtra("mills");
        rq = getIntent().getStringExtra("rq");
        handler.sendEmptyMessage(msgLoadWebPage);
    }

    public void setTitle(int viewId, String msg) {
        ScrollForeverTextView title1 = (ScrollForeverTextView) findViewById(viewId);
        title1.setText(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is web history; otherwise the default handling runs
        // and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    public Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case msgLoadWebPage: {
                    try {
                        String url;
                        // Without a model extra the list page is built; its date comes from rq
                        // when given, else from mills read as epoch milliseconds, else from the
                        // current time, formatted as yyyy-MM-dd.
                        if (model == null) {
                            long queryTime = System.currentTimeMillis();
                            if (mills != null) {
                                queryTime = Long.parseLong(mills);
                            }
                            // City names are URL-encoded as UTF-8 so names with non-ASCII
                            // characters stay intact in the query string.
                            String scCity = URLEncoder.encode(Common.formatCity(startCity), "utf-8");
                            String dsCity = URLEncoder.encode(Common.formatCity(destCity), "utf-8");
                            String day = DateUtils.getCurrentDateTime(queryTime, "yyyy-MM-dd");
                            if (rq != null) {
                                day = rq;
                            }
                            url = String.format(Common.getAppStringById(JiPiaoActivity.this, R.string.qunarJPlist)
                                    + "&startCity=%s&destCity=%s&startDate=%s&backDate=&flightType=oneWay", scCity, dsCity, day);

                        } else {
                            url = Common.getAppStringById(JiPiaoActivity.this, R.string.qunarJP);
                        }
                        Common.webHtmlNew(webView, url, mWebViewClient);
                        webView.setObserverWebChromeClient(wvcc);
                    } catch (Exception ex) {
                    }
                    // Any exception while building the URL, such as a mills extra that isn't a
                    // number, skips loading the page, but this analytics event is still sent.
                    MobclickAgent.onEvent(getContext(), "tg_jipiao");
                }
                break;
                case MSG_WEBVIEW_GOBACK: {
                    // Shared by the back key and the back button; with no history left the
                    // activity finishes. This case falls through into default, which only breaks.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }

                default:
                    break;
            }

        }

        ;
    };

    WebChromeClient wvcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitle(R.id.title1, view.getTitle());
        }
    };

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setTitle(R.id.title1, view.getTitle());
        }

        // Returning true keeps the WebView from trying to load a payment link itself; every other
        // URL gets the default behaviour.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("fuck", url);
            // Payment scheme links can't be opened by the WebView, so they are passed to the
            // system to launch the wallet app; a missing app is ignored.
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);//加载微信
                } catch (ActivityNotFoundException e) {
                }
                return true;
            } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));//加载支付宝
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // do not load pages with invalid certificates
            handler.cancel();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pnl_back:
                handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
                break;
            case R.id.pnl_refresh:
                // Reload requests the page currently shown, which may differ from the URL built in
                // the handler after the user has navigated.
                webView.reload();
                break;
            case R.id.pnl_close:
                finish();
                break;
            default:
                break;
        }
    }
}
