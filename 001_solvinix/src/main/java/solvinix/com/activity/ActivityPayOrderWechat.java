package solvinix.com.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.sm.view.BaseActivity;

import solvinix.com.R;
import solvinix.com.utils.Common;
import solvinix.com.utils.DBSP;
import solvinix.com.utils.h12306.beans.Ticket;

/**
 * @description 微信支付订单页面
 * 
 */
public class ActivityPayOrderWechat extends BaseActivity { 

	final int MSG_LOAD_HTML = 0x1001;
	final int MSG_OPEN_WX = 0x1002;
 

	WebView mWebView = null;// UI-MAIN
	View mProgressBar = null;// UI-MAIN

	/**
	 * Page HTML read from storage in onCreate, loaded later by MSG_LOAD_HTML.
	 */
	String mHTMLStr = null;// UI-MAIN
	String mBaseURL= null;
	Ticket ticket= null;
	// 显示当前加载的地址
	EditText edText=null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_HTML:
				loadHtml(mBaseURL,mHTMLStr);
				break;
			case MSG_OPEN_WX:
				Bundle data=msg.getData();
				Intent intent = new Intent();
	 			intent.setAction("android.intent.action.VIEW");
	 			intent.setData(Uri.parse(data.getString("url")));
	 			try {
	 				startActivity(intent);
	 				// The page closes only after the external app starts. If no app handles the
	 				// link, the exception is caught and this page stays open.
	 				finish();
	 			} catch (ActivityNotFoundException e) {
	 			}
				
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payoder_wechat);
		setTicket(getApp().getTicketForPay()); 
		
		mWebView = (WebView) findViewById(R.id.webView);
		mProgressBar = findViewById(R.id.pb_loading);
		edText=(EditText)findViewById(R.id.ed_url);

		mHTMLStr = DBSP.dbGetString(this, "payHtml");
		mBaseURL = DBSP.dbGetString(this, "baseURL");  
		// Copies the HTML into pay.txt in a cache directory before any check on whether it is
		// empty.
		Common.writeFileGB2312(mHTMLStr, getApp().getCacheDir(4102), "pay.txt", false);
		// With no stored HTML, nothing is loaded and the ticket lines stay unset.
		if (this.mHTMLStr != null && !TextUtils.isEmpty(this.mHTMLStr)) {
			if (getTicket()!=null) {
				iniTicektInfo(getTicket());
			}
			// The stored values are emptied after reading, so opening this page again without new
			// data loads nothing.
			DBSP.dbSetValue(this, DBSP.defaultDBName, "payHtml", "");
			DBSP.dbSetValue(this, DBSP.defaultDBName, "baseURL", "");
			handler.sendEmptyMessage(MSG_LOAD_HTML);
		}
	}
	

	public void loadHtml(String baseURL,String html) { 
		mProgressBar.setVisibility(View.GONE);
		Common.webHtmlNew(mWebView, null, new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
				mWebView.requestLayout();
			}   
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) { 
        		mProgressBar.setVisibility(View.VISIBLE);
        		edText.setText(url);
        		// Returning true for these links keeps the WebView from trying to load the scheme
        		// itself.
        		if (url.startsWith("weixin://")) {
        			handler.sendMessage(Common.nMessage(MSG_OPEN_WX,"url",url));   
				}
        		else {
        			// Other links get the default handling, so the WebView loads them itself.
        			return super.shouldOverrideUrlLoading(view, url);
				}
        		
        		return true;
        	}
		});
		// The base URL lets relative links and resources in the stored HTML resolve against the
		// payment site.
		mWebView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
	}
 

	/** 
	 * 显示订单信息 
	 */
	public void iniTicektInfo(Ticket ticket) {
		((TextView) findViewById(R.id.tv_order_id)).setText("编号：" +ticket.getId());
		((TextView) findViewById(R.id.tv_train)).setText("车次：" +ticket.getTrainInfo());
		((TextView) findViewById(R.id.tv_passenger)).setText("乘客：" +ticket.getDetailInfos().get(0).getPassengerInfoKey());
		((TextView) findViewById(R.id.tv_seat)).setText("席位：" +ticket.getDetailInfos().get(0).getSeatInfoKey());
	}
 
	public void onBackClick(View view) {
		finish();
	}

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

}
