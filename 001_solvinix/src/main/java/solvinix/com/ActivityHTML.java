package solvinix.com;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sm.common.Common;
import com.sm.common.JSONFactory;
import com.sm.h12306.H12306;
import com.sm.h12306.net.ActionMsg;
import com.sm.h12306.net.INetWorkHandler;
import com.sm.view.BaseActivity;
import com.sm.view.ProgressWebView;
import com.sm.view.ScrollForeverTextView;

import java.lang.reflect.Method;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ActivityHTML extends BaseActivity implements View.OnClickListener {

	private String url;
	private String titleStr;
	private boolean fixTitle;
	ProgressWebView webView;
	private String data;
	private String host;
	final int msgLoadWebPage = 1;
	// 网页通过smskb://back回传操作后为true.
	private boolean actionOk;

	/**
	 * Handler installed on H12306 before this screen took over; it is restored in onDestroy and on
	 * the back link, and it still receives every onFinish.
	 */
	INetWorkHandler beforeINetWorkHandler;
	final int MSG_WEBVIEW_GOBACK = 0x1001;
	final int MSG_WEBVIEW_RELOAD = 0x1002;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ie_browser);
		// Read in onCreate, before onResume swaps in mINetWorkHandler, so it holds the earlier
		// handler and not this screen's own.
		beforeINetWorkHandler = getApp().getH12306().getINetWorkHandler();

		// optString gives an empty string for absent keys, which is what the handler's isEmpty
		// test on url relies on.
		JSONObject jsonParams = JSONFactory
				.safeParseJSONObject(getIntent().getStringExtra("data"));
		setUrl(jsonParams.optString("url"));
		setData(jsonParams.optString("html"));
		setHost(jsonParams.optString("base_url"));
		setTitleStr(getIntent().getStringExtra("title"));
		setFixTitle(getIntent().getBooleanExtra("fixTitle", false));
		// The title and fixed-title flag from the intent are overwritten here, so onPageFinished
		// never replaces the title with the page's own.
		setTitleStr("盛名时刻表");
		setFixTitle(true);
		if (getTitleStr() != null) {
			setTitle(R.id.title1, getTitleStr());
		}
		webView = (ProgressWebView)findViewById(R.id.webView1);
		
		// Loading is posted through the handler rather than done inline, so it runs once onCreate
		// has returned.
		handler.sendEmptyMessage(msgLoadWebPage);
	}

    @Override
    protected void onResume() {
        super.onResume();
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
    }

    public void onBackClick(View v){
		closeMe();
	}
	public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgLoadWebPage:
                // A nonempty url wins even when html is also given; for
                // {"url":"","html":"<p>x</p>"} the else branch renders the html.
                if (!TextUtils.isEmpty(getUrl())) {
    				Common.webHtmlNew(webView, url,
    						mWebViewClient,new JSInterface());
    			} else {
    				loadHtmlString(webView, getHost(), getData());
    			}
                break;
            case MSG_WEBVIEW_GOBACK:
            	// Back walks the WebView history first and closes the screen only when no earlier
            	// page remains.
            	if (webView.canGoBack()) {
					webView.goBack();
				}else {
					closeMe();
				}
            	break;
            case MSG_WEBVIEW_RELOAD:
                // A failing reload is retried once, and a second failure is dropped.
                try {
                    webView.reload();
                }catch (Exception e){
                    try{
                        webView.reload();
                    }catch (Exception ee){

                    }
                }
                break;
            default:
                break;
            }
        }
    };
    protected void onDestroy() {
    	super.onDestroy();
    	// Restores only while our handler is still installed, so a handler set by another screen
    	// in the meantime is left in place.
    	if (getApp().getH12306().getINetWorkHandler() == mINetWorkHandler) {
    	    getApp().getH12306().setINetWorkHandler(beforeINetWorkHandler);
    	}
    	// actionOk is set only by the back link, so any other exit (back key, close button) goes
    	// through onChooseSeatsCancel.
    	if (!isActionOk()) {
            cancelHtmlAction(getApp().getH12306());
    	}
    };
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isFixTitle()) {
            	setTitle(R.id.title1, view.getTitle());
			}
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Telephone, WeChat pay and Alipay links are handed to an external app via
            // ACTION_VIEW. Returning true keeps the WebView from loading them, even when no app
            // can open them.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }

            if (url.startsWith("weixin://wap/pay?")) {
            	Intent intent = new Intent();
            	intent.setAction(Intent.ACTION_VIEW);
            	intent.setData(Uri.parse(url));
            	try {
            	    startActivity(intent);
            	} catch (ActivityNotFoundException e) {
            	}
            	return true;
			}
            // startsWith("alipay") also matches every "alipays:" URL, so the second test alone
            // decides this branch.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            	try {
            	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            	} catch (ActivityNotFoundException e) {
            	}
            	return true;
            }else if (url.startsWith("solvinix://back")){
                getApp().getH12306().setINetWorkHandler(beforeINetWorkHandler);
                String dataStr = url.substring(url.indexOf("?")+1);
                postHtmlAction(dataStr, getApp().getH12306());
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
    /**
     * Sets up the WebView with the client and JS bridge first, then renders data as utf-8
     * text/html, with baseUrl resolving relative links.
     */
    public void loadHtmlString(ProgressWebView webView, String baseUrl, String data) {
    	Common.webHtmlNew(webView, url,
    			mWebViewClient,new JSInterface());
		webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
    }
	private final class JSInterface {
		public JSInterface() {
		}
		@JavascriptInterface
		public void processActionItem(String data){
            // Hands the page's string to H12306.setHtmlProcessAction; any result later reaching
            // mINetWorkHandler.onFinish is pushed back into the page.
            postHTMLActionProcess(data, getApp().getH12306());

		}
		@JavascriptInterface
		public void showTips(String data){
			Toast.makeText(getContext(), data, Toast.LENGTH_LONG).show();
		}
        @JavascriptInterface
        public void showAlert(String data){
            Common.showDialog(getContext(), data, Common.nMessage(-1), null, null);
        }

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pnl_back:
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			break;

		case R.id.pnl_refresh:
			webView.reload();
			break;
		case R.id.pnl_close:
			closeMe();
			break;	
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
	}
	/**
	 * The reload is queued on the handler, so it runs after finish() has been requested.
	 */
	public void closeMe(){
        handler.sendEmptyMessage(MSG_WEBVIEW_RELOAD);
		finish();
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
	public void setTitle(int resID, String title) {
		ScrollForeverTextView tv_title = ((ScrollForeverTextView) findViewById(resID));
		tv_title.setText(title);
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
	/**
	 * setHtmlProcessAction is found by name through reflection and made accessible before the
	 * call. Any lookup or invocation failure is swallowed, and then nothing happens.
	 */
	public void postHTMLActionProcess(String data, Object h12306){
		try {
			Class<?> classType = Class.forName(H12306.class.getName());
			Method method = classType.getDeclaredMethod("setHtmlProcessAction", new Class[]{String.class});
			method.setAccessible(true);
			method.invoke(h12306, new Object[]{data});
		} catch (Exception e) {
		}
	
	}
	public void postHtmlAction(String data, Object h12306){
		try {
			Class<?> classType = Class.forName(H12306.class.getName());
			Method method = classType.getDeclaredMethod("setHtmlAction", new Class[]{String.class});
			method.setAccessible(true);
			method.invoke(h12306, new Object[]{data});
		} catch (Exception e) {
		}
	}
    /**
     * Same reflective pattern for the no-argument onChooseSeatsCancel, except that a failure is
     * logged.
     */
    public void cancelHtmlAction(Object h12306){
        try {
            Class<?> classType = Class.forName(H12306.class.getName());
            Method method = classType.getDeclaredMethod("onChooseSeatsCancel", new Class[]{});
            method.setAccessible(true);
            method.invoke(h12306);
        } catch (Exception e) {
            Log.v("fuck", e.toString());
        }
    }

    public boolean isActionOk() {
        return actionOk;
    }

    public void setActionOk(boolean actionOk) {
        this.actionOk = actionOk;
    }

    /**
     * Only onFinish does any work; the other callbacks are ignored while this screen is active.
     */
    private INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

        @Override
        public void onStart() {}

        @Override
        public void onSuccess(HttpResponse response) {
        }

        @Override
        public void onFailure(Exception e) {
        }

        @Override
        public void onPause() {}

        @Override
        public void onResume() {}

        @Override
        public void onFinish(ActionMsg actionMsg) {
            // The page gets the result first, then the previous handler gets the same message so
            // its screen still sees results.
            ActivityHTML.this.postJavaScript(actionMsg.getResult());
            if (beforeINetWorkHandler != null){
                beforeINetWorkHandler.onFinish(actionMsg);
            }

        }

        @Override
        public void onCancel() {}
    };
    private void postJavaScript(String data){
        // The parsed object is inserted as a literal script argument, e.g. result {"a":1} becomes
        // javascript:processActionResult({"a":1}). runOnUiThread keeps the WebView call on the
        // main thread, whatever thread onFinish runs on.
        final JSONObject jsonObject = JSONFactory.safeParseJSONObject(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:processActionResult("+jsonObject +")");
            }
        });
    }
}
