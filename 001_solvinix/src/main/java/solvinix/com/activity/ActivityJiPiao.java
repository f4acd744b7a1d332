/*
 * Opens a web page of flight listings for a route passed in the launching intent, or a fixed page
 * when a "model" extra is present. onCreate reads the extras and posts msgLoadWebPage. The handler
 * builds the URL and loads it into the ProgressWebView. The two web clients copy each page title
 * into the title bar, hand WeChat and Alipay payment links to outside apps, and cancel loads that
 * hit certificate errors. The back key and the back panel both send MSG_WEBVIEW_GOBACK, which
 * steps back through web history and finishes the activity only when there is none.
 */
package solvinix.com.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sm.view.BaseActivity;
import com.sm.view.ProgressWebView;
import com.sm.view.ScrollForeverTextView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import solvinix.com.R;
import solvinix.com.utils.Common;

public class ActivityJiPiao extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jipiao);
		setTitle(R.id.title1, "盛名时刻表机票数据由『去哪儿』网独家提供!");
		webView = (ProgressWebView) findViewById(R.id.webView1);

		startCity = getIntent().getStringExtra("startCity");
		destCity = getIntent().getStringExtra("destCity");
		model = getIntent().getStringExtra("model");
		mills = getIntent().getStringExtra("mills");
		rq =getIntent().getStringExtra("rq");

		// The load runs as a handler message, so it happens on the main looper after onCreate has
		// returned.
		handler.sendEmptyMessage(msgLoadWebPage);
	}

	ProgressWebView webView;
	final int msgLoadWebPage = 1;
	final int MSG_WEBVIEW_GOBACK = 4097;

	String startCity = null;
	String destCity = null;
	String model = null;
	String mills =null;
	String rq=null;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgLoadWebPage:
				try {
					String url;
					// Any non-null model selects the fixed resource URL, whatever its value; only
					// an absent extra builds the route query.
					if (model ==null){
						// The date defaults to the current time. A non-numeric mills value makes
						// parseLong throw, and the surrounding catch then skips the whole load.
						long t =System.currentTimeMillis();
						if (mills != null)
						{
							t  = Long.parseLong(mills);
						}


						String sstartCity = URLEncoder.encode(Common.formatCity(startCity),"utf-8");
						String sdestCity = URLEncoder.encode(Common.formatCity(destCity),"utf-8");
						String sstartDate = Common.getCurrentDateTime(t, "yyyy-MM-dd");

						// A non-null rq replaces the formatted date exactly as given, with no
						// check on its format.
						if (rq != null)
						{
							sstartDate =rq;
						}

						// The three %s markers are filled in order by the next line. For example,
						// encoded cities X and Y give "...&startCity=X&destCity=Y&startDate=...".
						// The resource string must contain no format specifiers of its own.
						url= Common.getAppStringById(ActivityJiPiao.this, R.string.qunarJPlist)+"&startCity=%s&destCity=%s&startDate=%s&backDate=&flightType=oneWay";
						url =String.format(url, sstartCity,sdestCity,sstartDate);
					}else{
						url= Common.getAppStringById(ActivityJiPiao.this, R.string.qunarJP);
					}
					Common.webHtmlNew(webView, url, mWebViewClient);
					webView.setObserverWebChromeClient(wvcc);
				} catch (Exception e) {
				}
				// The event is logged after the try block, so it is recorded even when building or
				// loading the URL failed.
				MobclickAgent.onEvent(getContext(), "tg_jipiao");
				break;
			case MSG_WEBVIEW_GOBACK:
				if (webView.canGoBack()) {
					webView.goBack();
				}else{
					finish();
				}
				break;
			}
		}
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

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("fuck", url);
			// Payment schemes are opened through an ACTION_VIEW intent and reported as handled, so
			// the WebView never tries to load them. If no app can take the intent, the error is
			// swallowed and nothing happens.
			if (url.startsWith("weixin://wap/pay?")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			} else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		// Cancelling makes any page with a certificate error fail to load instead of proceeding.
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	};

	/**
	 * The view with itemId must be a ScrollForeverTextView, or the cast throws ClassCastException.
	 */
	public void setTitle(int itemId, String t) {
		ScrollForeverTextView tv = (ScrollForeverTextView) findViewById(itemId);
		tv.setText(t);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is intercepted only while web history exists. Otherwise the default handling
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only the three panel ids are handled; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.pnl_back:
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			break;
		case R.id.pnl_close:
			finish();
			break;
		case R.id.pnl_refresh:
			webView.reload();
			break;
		}
	}
}
