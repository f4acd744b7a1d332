/*
 * Opens a hotel-booking web page in a ProgressWebView, building the URL from the city, model and
 * mills values in the launching intent. The page load and back navigation both run through the
 * handler's messages. Two clients are attached to the web view: the chrome client and the
 * page-finished callback copy the page title into the scrolling title bar. The WebViewClient also
 * sends payment-app URL schemes to external apps and cancels loads that hit SSL errors.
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

public class JiuDianActivity extends BaseActivity implements View.OnClickListener{
	ProgressWebView webView;
	
	final int msgLoadWebPage = 1;
	final int MSG_WEBVIEW_GOBACK = 4097;
	
	String mCity = null;
	
	String model = null;
	String mills = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiudian);
		
		setTitle(R.id.title1, "星河出行酒店数据由『去哪儿』网独家提供!");
		
		webView = (ProgressWebView)findViewById(R.id.webView1);
		// The extras arrive as strings; mills holds epoch milliseconds as text, and the code
		// parses it later.
		mCity = getIntent().getStringExtra("city");
		model = getIntent().getStringExtra("model");
		mills = getIntent().getStringExtra("mills");
		
		// Loading is posted to the handler rather than done inline, so it runs after onCreate
		// returns.
		handler.sendEmptyMessage(msgLoadWebPage);
	}
	
	public void setTitle(int id, String title){
		ScrollForeverTextView tv = (ScrollForeverTextView)findViewById(id);
		tv.setText(title);
	}
	
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){
			case MSG_WEBVIEW_GOBACK:
				// Steps back through the page history first, and leaves the activity only when
				// there is none.
				if(webView.canGoBack()){
					webView.goBack();
				} else {
					finish();
				}
				break;
			case msgLoadWebPage:
				try {
					String url;
					// A non-null model always opens the base hotel page without search parameters.
					if(model == null){
						long mil = System.currentTimeMillis();
						if(mills != null){
							// An explicit mills value replaces the current time as the check-in
							// moment; a non-numeric value throws and is caught below.
							mil = Long.parseLong(mills);
						}
						String city = URLEncoder.encode(Common.formatCity(mCity), "utf-8");
						// The check-out date comes from DateUtils.dayOfTomorrow with an offset of
						// 2, and %02d pads its fields, so month 3 and day 7 print as 03 and 07.
						SimpleDate sd = DateUtils.dayOfTomorrow(new SimpleDate(mil), 2);
						String checkInDate = DateUtils.getCurrentDateTime(mil, "yyyy-MM-dd");
						String checkOutDate = String.format("%d-%02d-%02d", sd.getYear(), sd.getMonth(), sd.getDate());
						// The search-list URL is used only when a city was given; the encoded
						// city, check-in and check-out dates are appended as query parameters.
						if(!Common.isNullOrEmpty(mCity)){
							url = String.format(Common.getAppStringById(JiuDianActivity.this, R.string.qunarJDlist) + "&keywords=&city=%s&checkInDate=%s&checkOutDate=%s", city, checkInDate, checkOutDate);
						} else {
							url = Common.getAppStringById(JiuDianActivity.this, R.string.qunarJD);
						}
					} else {
						url = Common.getAppStringById(JiuDianActivity.this, R.string.qunarJD);
					}
					// The custom client is attached while the page loads, and the chrome client is
					// registered so title updates reach the title bar.
					Common.webHtmlNew(webView, url, mWebViewClient);
					webView.setObserverWebChromeClient(wvcc);
				} catch (Exception e) {
				}
				
				//友盟统计
				MobclickAgent.onEvent(getContext(), "tg_jiudian");
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When page history exists, the back key goes back a page through the handler instead of
		// closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	WebChromeClient wvcc = new WebChromeClient(){
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitle(R.id.title1, view.getTitle());
		}
	};
	
	WebViewClient mWebViewClient = new WebViewClient(){
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        setTitle(R.id.title1, view.getTitle());
	    }

	    @Override
		public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {
	    	// Payment URLs are opened with ACTION_VIEW in whatever app handles the scheme.
	    	// Returning true stops the web view from loading them itself, and a missing handler
	    	// app is ignored.
	    	if(pUrl.startsWith("weixin://wap/pay?")){
				//通过微信支付页面
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(pUrl));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
	    	// hand Alipay links over to the Alipay app
			if(pUrl.startsWith("alipays:") || pUrl.startsWith("alipay")){
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
	    	// Any other URL is left to the default WebViewClient behaviour.
	    	return super.shouldOverrideUrlLoading(pView, pUrl);
	    }
	    
	    @Override
	    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
	    	// Cancelling makes the web view abort any page whose certificate check fails.
	    	handler.cancel();
	    }
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pnl_back:
			// The on-screen back button follows the same path as the hardware back key, except
			// that with no history it finishes the activity.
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
