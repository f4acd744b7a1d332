package solvinix.com.activity.l12306;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sm.utils.JSONFactory;
import com.sm.view.BaseActivity;
import com.sm.view.ProgressWebView;
import com.sm.view.ScrollForeverTextView;

import java.lang.reflect.Method;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.H12306;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.INetWorkHandler;

public class ActivityHTML extends BaseActivity implements View.OnClickListener {

	ProgressWebView webView;
	View errorPage;
	private String url;
	private String titleStr;
	private String data;
	private boolean fixTitle;
	private String host;
	final int msgLoadWebPage = 0x01;

	// WebView回退
	final int MSG_WEBVIEW_GOBACK = 0x1001;
	final int MSG_WEBVIEW_RELOAD = 0x1002;
	
	INetWorkHandler beforeINetWorkHandler;  //保存前一个
	private boolean actionOk;   //1 操作成功
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ie_browser);
		// Must be read before onResume replaces it, so the previous screen's handler can be
		// restored and still receive results.
		beforeINetWorkHandler = getApp().getH12306().getINetWorkHandler();
		// The "data" extra is a JSON object with url, html and base_url. optString returns an
		// empty string for a missing key, so a payload with no url falls through to the
		// inline-HTML path.
		JSONObject json = JSONFactory.safeParseJSONObject(getIntent().getStringExtra(
				"data"));
		
		setUrl(json.optString("url"));
		setData(json.optString("html"));
		setHost(json.optString("base_url"));
		setTitleStr(getIntent().getStringExtra("title"));
		setFixTitle(getIntent().getBooleanExtra("fixTitle", false));
		// These fixed values replace the intent's title and fixTitle read just above, so
		// onPageFinished never replaces the bar text with the page title.
		setTitleStr("盛名时刻表");
		setFixTitle(true);
		if (getTitleStr() != null) {
			setTitle(R.id.title1, getTitleStr());
		}
		webView = (ProgressWebView) findViewById(R.id.webView1);
		errorPage = findViewById(R.id.pnl_error);
		if (errorPage != null)
			errorPage.setVisibility(View.GONE);
		// Posted rather than loaded directly, so the page loads from the main loop after onCreate
		// returns.
		handler.sendEmptyMessage(msgLoadWebPage);
	}

	public void onBackClick(View v) {
		closeMe();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the saved handler only while this screen's handler is still installed; a
		// handler set since by another screen is left in place.
		if (getApp().getH12306().getINetWorkHandler() == mINetWorkHandler) {
			getApp().getH12306().setINetWorkHandler(beforeINetWorkHandler);
		}
		if (!isActionOk()){
			cancelHtmlAction(getApp().getH12306());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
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
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击了返回键，需要回退
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgLoadWebPage:// 显示主页字段
				if (!TextUtils.isEmpty(getUrl())) {
					Common.webHtmlNew(webView, url, mWebViewClient,
							new JSInterface());
				} else {
					loadHtmlString(webView, getHost(), getData());
				}
				break;

			case MSG_WEBVIEW_GOBACK:
				// The back key and the back panel both walk back through the WebView history
				// first, and close the screen only when no history is left.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					closeMe();
				}
				break;
			case MSG_WEBVIEW_RELOAD:
					// A failed reload is tried once more, and a second failure is ignored.
					try {
						webView.reload();
					} catch (Exception e) {
						try {
							webView.reload();
						} catch (Exception e1) {
						}
					}
				break;
			}
		}
	};

	public void closeMe() {
		// The reload message is queued and handled after finish() has already been called.
		handler.sendEmptyMessage(MSG_WEBVIEW_RELOAD);
		finish();
	}

	public void loadHtmlString(ProgressWebView web, String baseUrl,
			String htmlString) {
		// Sets up the client and JS bridge before loading the inline HTML, with baseUrl used to
		// resolve relative links.
		Common.webHtmlNew(web, this.url, this.mWebViewClient, new JSInterface());
		web.loadDataWithBaseURL(baseUrl, htmlString, "text/html", "utf-8", null);
	}

	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) { // 动态加载title内容
			super.onPageFinished(view, url);
			if (!isFixTitle()) {
				setTitle(R.id.title1, view.getTitle());
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Payment and dial schemes are handed to other apps. A missing app is ignored, and
			// true is returned in either case so the WebView never tries to load these URLs
			// itself.
			if (url.startsWith("tel:")) {
				// 调用系统拨号
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			} else if (url.startsWith("weixin://wap/pay?")) {
				// 调用微信支付
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			} else if (url.startsWith("alipays:")
					|| url.startsWith("alipay")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			} else if (url.startsWith("solvinix://back")) {
				// The saved handler is put back before the action is posted, so callbacks the
				// action triggers go to the previous screen.
				getApp().getH12306().setINetWorkHandler(beforeINetWorkHandler);
				String params = url.substring(url.indexOf("?") + 1);
				postHtmlAction(params, getApp().getH12306());
				// Set before finish() so that onDestroy skips cancelHtmlAction.
				setActionOk(true);
				finish();
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书无效时不继续加载
			handler.cancel();
		}
	};

	// JS调用java接口
	private final class JSInterface {

		@JavascriptInterface
		public void processActionItem(String html) {
			postHTMLActionProcess(html, getApp().getH12306());
		}

		@JavascriptInterface
		public void showTips(String msg) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
		}

		@JavascriptInterface
		public void showAlert(String msg) {
			Common.showDialog(getContext(), msg, Common.nMessage(-1), null,
					null);
		}
	}

	private INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

		@Override
		public void onSuccess(HttpResponse result) {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onFailure(Exception ex) {
		}

		@Override
		public void onFinish(ActionMsg actionInfo) {
			// The page sees the result first, then the saved handler gets the same ActionMsg, so
			// the previous screen's handler is still called while this screen is open.
			postJavaScript(actionInfo.getResult());
			if (beforeINetWorkHandler != null){
				beforeINetWorkHandler.onFinish(actionInfo);
			}
		}

		@Override
		public void onCancel() {
		}
	};

	public void postHTMLActionProcess(String params, Object object) {
		try {
			// Finds the method by name on H12306 and calls it on object, with setAccessible
			// allowing a non-public method. Every failure is swallowed, so a missing method or a
			// wrong object type does nothing.
			Method method = Class.forName(H12306.class.getName())
					.getDeclaredMethod("setHtmlProcessAction", String.class);
			method.setAccessible(true);
			method.invoke(object, params);
		} catch (Exception e) {
		}
	}

	public void postHtmlAction(String params, Object object) {
		try {
			Method method = Class.forName(H12306.class.getName())
					.getDeclaredMethod("setHtmlAction", String.class);
			method.setAccessible(true);
			method.invoke(object, params);
		} catch (Exception e) {
		}
	}
	
	public void cancelHtmlAction(Object object) {
		try {
			Method method = Class.forName(H12306.class.getName())
					.getDeclaredMethod("onChooseSeatsCancel");
			method.setAccessible(true);
			method.invoke(object);
		} catch (Exception e) {
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitleStr() {
		return titleStr;
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	public void setTitle(int id, String ss) {
		((ScrollForeverTextView) findViewById(id)).setText(ss);
	}

	public boolean isFixTitle() {
		return fixTitle;
	}

	public void setFixTitle(boolean fixTitle) {
		this.fixTitle = fixTitle;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public boolean isActionOk() {
		return actionOk;
	}

	public void setActionOk(boolean actionOk) {
		this.actionOk = actionOk;
	}
	/**
	 * The parsed object's string form becomes the script argument, for example result {"ok":1}
	 * runs javascript:processActionResult({"ok":1}). The load is posted to the UI thread because
	 * WebView calls must run there and onFinish may arrive on another thread.
	 */
	private void postJavaScript(final String result){
		final JSONObject object = JSONFactory.safeParseJSONObject(result);
		this.runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:" + "processActionResult("+object+")");
			}
		});
	}
}
