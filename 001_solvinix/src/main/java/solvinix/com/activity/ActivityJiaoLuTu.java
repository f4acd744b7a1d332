/*
 * Fetches the route-diagram URL for a train code and shows that page in a web view. If the server
 * gives no usable URL, a text notice appears instead. onCreate posts MSG_GET_JIAOLUTU, and
 * getJiaoLuTu then sends a signed query through the app's shared H12306 client on a background
 * thread. The client's callbacks go to iNetWorkHandler, which onResume registers. They post
 * messages back to the main-thread handler to open or close the waiting dialog. On success they
 * also store jiaoLuTuURL and chain MSG_GET_JIAOLUTU_OK into msgLoadWebPage. The title stays fixed
 * to the train code because fixTitle is set before any page loads.
 */
package solvinix.com.activity;

import android.app.Dialog;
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
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sm.utils.AESUtils;
import com.sm.view.BaseActivity;
import com.sm.view.ProgressWebView;
import com.sm.view.ScrollForeverTextView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;

import solvinix.com.R;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;

public class ActivityJiaoLuTu extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaolutu);

		setTrainCode(getIntent().getStringExtra("trainCode"));
		// The flag must be set before the first load, or the page title callbacks would overwrite
		// the train title.
		setFixTitle(true);
		setTitle(R.id.title1, String.format("%s交路图", getTrainCode()));
		webView = (ProgressWebView) findViewById(R.id.webView1);
		tvInfo = (TextView) findViewById(R.id.tv_info);

		MobclickAgent.onEvent(getContext(), "tg_jiaolutu");
		handler.sendEmptyMessage(MSG_GET_JIAOLUTU);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering on each resume sends the shared client's callbacks to this screen's handler
		// from then on.
		getApp().getH12306().setINetWorkHandler(iNetWorkHandler);
	}

	ProgressWebView webView;
	TextView tvInfo;
	final int msgLoadWebPage = 1;
	final int MSG_WEBVIEW_GOBACK = 4097;
	final int MSG_GET_JIAOLUTU = 4098;
	final int MSG_GET_JIAOLUTU_OK = 4099;
	final int MSG_GET_JIAOLUTU_FAILE = 4100;
	final int MSG_Open_Progress = 4101;
	final int MSG_Close_Progress = 4102;

	/**
	 * The dialog is created on the first open message and reused for every later one.
	 */
	Dialog dlgWaitting = null;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(getContext(),
							R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				// A null or empty "msg" hides the message line, so the dialog shows only its
				// spinner layout.
				String s = msg.getData().getString("msg");
				if (s != null && !TextUtils.isEmpty(s)) {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setText(s);
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.GONE);
				}
				// The visibility check stops repeated open messages from calling show again while
				// the dialog is already visible.
				if (!dlgWaitting.isShowing())
					dlgWaitting.show();
				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null) {
					// Nothing happens if no open message has ever created the dialog.
					dlgWaitting.cancel();
				}
				break;
			case msgLoadWebPage:
				try {
					// This reads the URL that onFinish stored before it sent MSG_GET_JIAOLUTU_OK.
					// Without that step the field is still null.
					String url = getJiaoLuTuURL();
					Common.webHtmlNew(webView, url, mWebViewClient);
					webView.setObserverWebChromeClient(wvcc);
				} catch (Exception e) {
				}

				break;
			case MSG_WEBVIEW_GOBACK:
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
				break;

			case MSG_GET_JIAOLUTU: {
				getJiaoLuTu(getTrainCode());
				MobclickAgent.onEvent(getContext(), "f_jiaolu");
				break;
			}
			case MSG_GET_JIAOLUTU_OK: {
				handler.sendEmptyMessage(msgLoadWebPage);
				break;
			}
			case MSG_GET_JIAOLUTU_FAILE: {
				// The notice stays hidden in the layout until a failure makes it visible.
				tvInfo.setText(String.format(" 暂无%s车次交路图", getTrainCode()));
				tvInfo.setVisibility(View.VISIBLE);
				break;
			}
			}

		}
	};

	WebChromeClient wvcc = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			if (!isFixTitle()) {
				setTitle(R.id.title1, view.getTitle());
			}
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

		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}
	};

	INetWorkHandler iNetWorkHandler = new INetWorkHandler() {

		@Override
		public void onStart() {
			// onStart only posts a message because UI work must run on the main looper.
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg",
					"请稍后..."));
		}

		@Override
		public void onSuccess(HttpResponse result) {

		}

		@Override
		public void onFailure(Exception e) {
			// The dialog is closed before the notice is shown, so the notice is not left behind a
			// dim overlay.
			handler.sendEmptyMessage(MSG_Close_Progress);
			handler.sendEmptyMessage(MSG_GET_JIAOLUTU_FAILE);
		}

		@Override
		public void onFinish(ActionMsg result) {

			// Results in any state other than DONE are ignored, and those leave the waiting dialog
			// open.
			if (result.getState() == ActionMsg.ActionState.DONE) {
				String url = H12306Constructor.getJiaoLuTu(result);
				// Only a value starting with "http" counts as a diagram address. Anything else
				// leads to the "no diagram" notice.
				if (url.startsWith("http")) {
					// The URL is stored before the message is sent, so msgLoadWebPage reads it
					// only after it has been set.
					setJiaoLuTuURL(url);
					handler.sendEmptyMessage(MSG_GET_JIAOLUTU_OK);

				} else {
					handler.sendEmptyMessage(MSG_GET_JIAOLUTU_FAILE);
				}
				handler.sendEmptyMessage(MSG_Close_Progress);
			}

		}

		@Override
		public void onPause() {
			Log.v("fuck", "=======++++++=========4");
		}

		@Override
		public void onResume() {
			Log.v("fuck", "=======++++++=========5");
		}

		@Override
		public void onCancel() {
			Log.v("fuck", "=======++++++=========6");
		}
	};

	public void setTitle(int itemId, String t) {
		ScrollForeverTextView tv = (ScrollForeverTextView) findViewById(itemId);
		tv.setText(t);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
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

	/**
	 * The request runs on a new thread so the network call does not block the main thread. Both
	 * the train code and the sign are URL-encoded into the query.
	 */
	public void getJiaoLuTu(final String train) {

		new Thread() {
			public void run() {
				try {
					String URL = String.format(Keys.URL_SERVER
							+ "/12306/queryjlinfo?train=%s&sign=%s",
							URLEncoder.encode(train, "UTF-8"),
							URLEncoder.encode(getSign(train), "UTF-8"));
					getApp().getH12306().execute(URL);
				} catch (Exception e) {
					// A null sign makes URLEncoder.encode throw. The exception is printed and no
					// request is sent, so no callback ever closes the dialog or shows the notice.
					e.printStackTrace();
				}
			}
		}.start();
	}

	// AES-encrypts the train code to sign the query request
	public String getSign(String key) {
		// The result stays null if encryption throws.
		String result = null;
		try {
			result = AESUtils.encrypt(key, "YOUR_QUERY_KEY__", "0102030405060708");
		} catch (Exception e) {
		}
		return result;
	}

	String trainCode;

	public String getTrainCode() {
		return trainCode;
	}

	public void setTrainCode(String train) {
		this.trainCode = train;
	}

	String jiaoLuTuURL;

	public String getJiaoLuTuURL() {
		return jiaoLuTuURL;
	}

	public void setJiaoLuTuURL(String jiaoLuTuURL) {
		this.jiaoLuTuURL = jiaoLuTuURL;
	}

	/**
	 * While true, neither web client changes the title bar.
	 */
	boolean fixTitle;

	public boolean isFixTitle() {
		return fixTitle;
	}

	public void setFixTitle(boolean fixTitle) {
		this.fixTitle = fixTitle;
	}
}
