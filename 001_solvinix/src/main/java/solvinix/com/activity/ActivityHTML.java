package solvinix.com.activity;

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
import solvinix.com.log.LogPrint;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.H12306;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.INetWorkHandler;

public class ActivityHTML extends BaseActivity implements View.OnClickListener {
	private String url;
	private String data;
	private String host;
	private String titleStr;
	private boolean fixTitle;
	private boolean actionOk;
	ProgressWebView webView;
	final int msgLoadWebPage = 0x01;
	final int MSG_WEBVIEW_GOBACK = 0x1001;
	final int MSG_WEBVIEW_RELOAD = 0x1002;

	/**
	 * Captured in onCreate so it can be put back later and so it still receives every onFinish
	 * while this page is in front.
	 */
	INetWorkHandler beforeINetWorkHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ie_browser);
		beforeINetWorkHandler = getApp().getH12306().getINetWorkHandler();
		// optString returns an empty string for a missing key, and the load step relies on that
		// emptiness to choose between url and html.
		JSONObject jsonObject = JSONFactory.safeParseJSONObject(getIntent().getStringExtra("data"));
		setUrl(jsonObject.optString("url"));
		setData(jsonObject.optString("html"));
		setHost(jsonObject.optString("base_url"));
		setTitleStr(getIntent().getStringExtra("title"));
		setFixTitle(getIntent().getBooleanExtra("fixTitle", false));

		// These values replace the title and fixTitle just read from the intent, so onPageFinished
		// never changes the title.
		setTitleStr("盛名时刻表");
		setFixTitle(true);
		if (getTitleStr() != null) {
			setTitle(R.id.title1, getTitleStr());
		}
		webView = (ProgressWebView) findViewById(R.id.webView1);
		// Loading is posted to the handler rather than done inline, so it runs on the main looper
		// after onCreate returns.
		handler.sendEmptyMessage(msgLoadWebPage);
	}

	public void onBackClick(View view) {
		closeMe();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is restored only if ours is still the installed one, so a handler set by
		// another screen in the meantime is left in place.
		if(getApp().getH12306().getINetWorkHandler()==mINetWorkHandler){
			getApp().getH12306().setINetWorkHandler(beforeINetWorkHandler);
		}
		if(!isActionOk()){
			cancelHtmlAction(getApp().getH12306());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is installed on every resume, not only once, so the link works again after
		// another screen has swapped in its own handler.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pnl_back:
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			break;
		case R.id.pnl_close:
			closeMe();
			break;
		case R.id.pnl_refresh:
			webView.reload();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed and walks the page history first; closeMe runs only when
			// there is nothing left to go back to.
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void closeMe() {
		// The reload message is queued before finish() and is handled later on the main looper.
		handler.sendEmptyMessage(MSG_WEBVIEW_RELOAD);
		finish();
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WEBVIEW_GOBACK:
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					closeMe();
				}
				break;
			case msgLoadWebPage:
				// A non-empty url wins. For example, data {"html":"<p>x</p>"} gives an empty url,
				// so the HTML string is rendered with an empty base URL.
				if(!TextUtils.isEmpty(getUrl())){
					Common.webHtmlNew(webView, getUrl(), mWebViewClient, new JSInterface());
				}else{
					loadHtmlString(webView,getHost(),getData());
				}

				break;
			case MSG_WEBVIEW_RELOAD:
				// The reload is retried once, and a second failure is ignored.
				try {
					webView.reload();
				} catch (Exception e) {
					try {
						webView.reload();
					} catch (Exception e2) {
					}
				}
				break;
			default:
				break;
			}
		};
	};

	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
            if(!isFixTitle())setTitle(R.id.title1, view.getTitle());
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Phone and payment-app schemes are handed to other apps. Returning true stops the
			// WebView from loading them, and a missing target app is ignored.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;

				// 由微信内部处理微信的请求
			} else if (url.startsWith("weixin://wap/pay?")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}  else if (url.startsWith("alipays:")||url.startsWith("alipay")) {
				try {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}else if (url.startsWith("solvinix://back")) {
				// Hand the query part back to H12306 and close the page
				getApp().getH12306().setINetWorkHandler(beforeINetWorkHandler);
				String actionData = url.substring(url.indexOf("?")+1);
				postHtmlAction(actionData,getApp().getH12306());
				// Set before finish() so that onDestroy skips the cancel call.
				setActionOk(true);
				finish();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}
	};

	public void loadHtmlString(ProgressWebView webView, String base_url, String html_string){
		// The WebView is set up with the same client and JS interface as the url path. Then the
		// string is loaded with base_url as the base for relative references.
		Common.webHtmlNew(webView, getUrl(), mWebViewClient, new JSInterface());
		webView.loadDataWithBaseURL(base_url, html_string, "text/html", "utf-8", null);
	}



	/**
	 * These three helpers find an H12306 method by name through reflection and setAccessible, so
	 * non-public methods can be reached. object must be an H12306. Every exception is swallowed,
	 * and only cancelHtmlAction logs it.
	 */
	public void postHTMLActionProcess(String actionString, Object object){
		try {
			Class<?> clazz = Class.forName(H12306.class.getName());
			Method method = clazz.getDeclaredMethod("setHtmlProcessAction", String.class);
			method.setAccessible(true);
			method.invoke(object, actionString);
		} catch (Exception e) {
		}
	}
	public void postHtmlAction(String actionString,Object object){
		try {
			Class<?> clazz = Class.forName(H12306.class.getName());
			Method method = clazz.getDeclaredMethod("setHtmlAction", String.class);
			method.setAccessible(true);
			method.invoke(object, actionString);
		} catch (Exception e) {
		}
	}
	public void cancelHtmlAction(Object object){
		try {
			Class<?> clazz = Class.forName(H12306.class.getName());
			Method method = clazz.getDeclaredMethod("onChooseSeatsCancel");
			method.setAccessible(true);
			method.invoke(object);
		} catch (Exception e) {
			LogPrint.v("fuck",e.toString());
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


	public void setTitle(int resId, String title) {
		ScrollForeverTextView txt1 = (ScrollForeverTextView) findViewById(resId);
		txt1.setText(title);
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





	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(HttpResponse httpResponse) {

		}

		@Override
		public void onFailure(Exception e) {

		}

		@Override
		public void onFinish(ActionMsg actionMsg) {
			// The result goes into the page first and is then forwarded, so the earlier handler
			// still sees every finish.
			postJavaScript(actionMsg.getResult());
			if(beforeINetWorkHandler!=null){
				beforeINetWorkHandler.onFinish(actionMsg);
			}
		}

		@Override
		public void onPause() {

		}

		@Override
		public void onResume() {

		}

		@Override
		public void onCancel() {

		}
	};

	private void postJavaScript(String jsonString){
		// WebView must be called on the UI thread, so the call is posted with runOnUiThread
		// whatever thread onFinish runs on.
		final JSONObject jsonObject = JSONFactory.safeParseJSONObject(jsonString);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The JSONObject's text is spliced in as a JavaScript object literal, and the page
				// must define processActionResult.
				webView.loadUrl("javascript:processActionResult("+jsonObject+")");
			}
		});
	}
	public boolean isActionOk() {
		return actionOk;
	}

	public void setActionOk(boolean actionOk) {
		this.actionOk = actionOk;
	}
   private final class JSInterface {


	   @JavascriptInterface
	   public void processActionItem(String actionJsonString) {
		   postHTMLActionProcess(actionJsonString,getApp().getH12306());
	   }
	   @JavascriptInterface
	   public void showTips(String message) {
		   Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	   }
	   @JavascriptInterface
	   public void showAlert(String message) {
		   Common.showDialog(getContext(), message,Common.nMessage(-1), null,null);
	   }

    }


}
