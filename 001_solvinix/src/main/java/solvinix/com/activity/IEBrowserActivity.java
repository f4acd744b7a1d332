package solvinix.com.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sm.view.BaseActivity;
import com.sm.view.ProgressWebView;

import solvinix.com.R;
import solvinix.com.utils.Common;

/**
 * The app's browser for a web page: extras "url", "title" (shown while the page has none) and
 * "fixTitle" (keep that title instead of the page's).
 */
public class IEBrowserActivity extends BaseActivity {

	ProgressWebView webView;
	private boolean fixTitle;

	final int MSG_WEBVIEW_GOBACK = 0x1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ie_browser);
		fixTitle = getIntent().getBooleanExtra("fixTitle", false);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(R.id.title1, title);
		}
		findViewById(R.id.pnl_error).setVisibility(View.GONE);
		webView = (ProgressWebView) findViewById(R.id.webView1);
		Common.webHtmlNew(webView, getIntent().getStringExtra("url"), mWebViewClient);
	}

	public void onBackClick(View v) {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pnl_close:
			finish();
			break;
		case R.id.pnl_back:
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			break;
		case R.id.pnl_refresh:
			findViewById(R.id.pnl_error).setVisibility(View.GONE);
			webView.reload();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WEBVIEW_GOBACK) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		}
	};

	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!fixTitle && view.getTitle() != null) {
				setTitle(R.id.title1, view.getTitle());
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			findViewById(R.id.pnl_error).setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// phone numbers and payment links go to the apps that handle them
			if (url.startsWith("tel:") || url.startsWith("weixin://") || url.startsWith("alipay")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
				}
				return true;
			}
			return false;
		}
	};
}
