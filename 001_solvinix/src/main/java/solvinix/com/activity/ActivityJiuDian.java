/*
 * Shows a hotel-listing web page inside a ProgressWebView and keeps the title bar in step with the
 * page. onCreate reads the city, model and mills extras, then posts msgLoadWebPage to the handler,
 * which builds the URL and loads it. The back key and the back panel both post MSG_WEBVIEW_GOBACK,
 * which steps back through web history or closes the activity once history is empty. Payment links
 * in the page are handed to external apps instead of being loaded.
 */
package solvinix.com.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import solvinix.com.pojo.SimpleDate;
import solvinix.com.utils.Common;

public class ActivityJiuDian extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes dispatched by the handler below.
	 */
	final int msgLoadWebPage = 1;
	final int MSG_WEBVIEW_GOBACK = 0x1001;
	ProgressWebView webView;
	String mCity = null;
	/**
	 * Any non-null value skips the city search and loads the plain hotel page.
	 */
	String model = null;
	/**
	 * Epoch milliseconds as a decimal string, used as the check-in day; null means the current
	 * time.
	 */
	String mills = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiudian);
		setTitle(R.id.title1, "盛名时刻表酒店数据由『去哪儿』网独家提供!");
		webView = (ProgressWebView) findViewById(R.id.webView1);
		mCity = getIntent().getStringExtra("city");
		model = getIntent().getStringExtra("model");
		mills = getIntent().getStringExtra("mills");
		// Posting instead of loading directly means the page is built on a later pass of the main
		// looper, after onCreate has returned.
		handler.sendEmptyMessage(msgLoadWebPage);
	}

	public void setTitle(int rIds, String title) {
		ScrollForeverTextView mTextView = (ScrollForeverTextView) findViewById(rIds);
		mTextView.setText(title);
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * activity, which is the main thread.
	 */
	public  Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgLoadWebPage:
				try {
					String strUrl = null;
					// The city search URL is used only when model is null and the city is
					// non-empty; every other case falls back to the plain qunarJD page.
					if(model==null){
						long mMills=System.currentTimeMillis();
						if(mills!=null){
							// A non-numeric value throws here, which lands in the catch below, so
							// nothing is loaded.
							mMills=Long.parseLong(mills);
						}
						String city=URLEncoder.encode(Common.formatCity(mCity), "utf-8");
						// The check-out day comes from DateUtils.dayOfTomorrow with offset 2 from
						// the same millis, and is zero-padded by hand; for example, year 2024,
						// month 3, day 5 gives 2024-03-05.
						SimpleDate simpleDate=DateUtils.dayOfTomorrow(new SimpleDate(mMills), 2);
						String mCheckInDate=Common.getCurrentDateTime(mMills, "yyyy-MM-dd");
						String mCheckOutDate=String.format("%d-%02d-%02d", simpleDate.getYear(),simpleDate.getMonth(),simpleDate.getDate());
						//城市
						if(!Common.isNullOrEmpty(mCity)){
							// The city is URL-encoded as UTF-8 before being substituted, and the
							// keywords parameter is left empty.
							strUrl=String.format(Common.getAppStringById(ActivityJiuDian.this, R.string.qunarJDlist)+"&keywords=&city=%s&checkInDate=%s&checkOutDate=%s",city,mCheckInDate,mCheckOutDate);
						}else{
							strUrl=Common.getAppStringById(ActivityJiuDian.this, R.string.qunarJD);
						}
					}else{
						strUrl = Common.getAppStringById(ActivityJiuDian.this,R.string.qunarJD);
					}
					Common.webHtmlNew(webView, strUrl, mWebViewClient);
					// Setting the chrome client lets onReceivedTitle refresh the title bar as soon
					// as the page reports its title.
					webView.setObserverWebChromeClient(webChromeClient);
				} catch (Exception e) {

				}
				// Logged after every load attempt, including attempts that threw.
				MobclickAgent.onEvent(getContext(), "tg_jiudian");
				break;
			case MSG_WEBVIEW_GOBACK:
				// When there is no history left, going back closes the whole screen.
				if (webView.canGoBack()) {
					webView.goBack();
				} else
					finish();
				break;
			}
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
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
			// Returning true keeps the WebView from loading payment schemes itself. If no app can
			// handle the intent, the link is silently ignored.
			if (url.startsWith("weixin://wap/pay?")) { // 微信支付
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			} else if (url.startsWith("alipays:") || url.startsWith("alipay")) { // 支付宝支付
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Cancelling stops the load of any page whose certificate fails validation.
			handler.cancel();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while web history exists; otherwise the default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pnl_back:
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			break;
		case R.id.pnl_refresh:
			webView.reload();
			break;
		case R.id.pnl_close:
			finish();
			break;
		}
	}
}
