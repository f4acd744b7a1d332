package solvinix.com;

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

import com.sm.common.Common;
import com.sm.common.DBSP;
import com.sm.h12306.beans.Ticket;
import com.sm.view.BaseActivity;

/**
 * 微信支付
 *
 */

public class ActivityPayOrderWechat extends BaseActivity {

	final int  MSG_LOAD_HTML = 0x1001;
	final int  MSG_OPEN_WX = 0x1002;
	WebView mWebView = null;
	View mProgressBar = null;
	String mHTMLStr = null;
	String mBaseURL =null;
	Ticket ticket = null;
	EditText edText = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payoder_wechat);
		setTicket( getApp().getTicketForPay());
		this.mWebView = (WebView) findViewById(R.id.webView);
		this.mProgressBar = findViewById(R.id.pb_loading);
		this.edText = (EditText) findViewById(R.id.ed_url);
        mHTMLStr = DBSP.dbGetString(this, "payHtml");
        mBaseURL = DBSP.dbGetString(this, "baseURL");
        
		// The HTML is written to pay.txt in the cache dir before the emptiness check, so this
		// happens on every launch.
		Common.writeFileGB2312(this.mHTMLStr, getApp().getCacheDir(4102), "pay.txt", false);
        // When no HTML was stored, nothing loads and the ticket fields keep their layout defaults.
        if (mHTMLStr!= null     && !TextUtils.isEmpty(mHTMLStr) ) {

            if (getTicket() != null) {
            	iniTicektInfo(getTicket());
			}
            
            // With both keys cleared, a later launch without fresh values shows no page.
            DBSP.dbSetValue(this, DBSP.defaultDBName, "payHtml", "");
            DBSP.dbSetValue(this, DBSP.defaultDBName, "baseURL", "");
            handler.sendEmptyMessage(MSG_LOAD_HTML);
        }
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
		
			case MSG_LOAD_HTML:
				loadHtml(mBaseURL, mHTMLStr);
				break;
			case MSG_OPEN_WX:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
		    	intent.setData(Uri.parse(msg.getData().getString("url")));
		    	// finish runs only when startActivity succeeds; if no app handles the link, the
		    	// screen stays open.
		    	try {
		    		startActivity(intent);
		    		finish();
		    	} catch (ActivityNotFoundException e) {
		    	}
				break;
			
			default:
				break;
			}
		};
	};
	public void loadHtml(String baseURL, String data){
		mProgressBar.setVisibility(View.GONE);

        Common.webHtmlNew(mWebView, null, new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
				mWebView.requestLayout();
			
            }
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

            	// Every navigation shows the progress bar and echoes the URL into ed_url;
            	// onPageFinished hides the bar again.
            	mProgressBar.setVisibility(View.VISIBLE);
            	edText.setText(url);
            	if (url.startsWith("weixin://")) {

            		handler.sendMessage(Common.nMessage(MSG_OPEN_WX, "url",url) );
                	return true;
				}
            	return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.loadDataWithBaseURL(baseURL, data, "text/html", "utf-8", null);
	}
	/**
	 * Reads only the first detail entry, so getDetailInfos must hold at least one item.
	 */
	public void iniTicektInfo(Ticket ticket) {
		((TextView) findViewById(R.id.tv_order_id)).setText("编号："
				+ ticket.getId());
		((TextView) findViewById(R.id.tv_train)).setText("车次："
				+ ticket.getTrainInfo());
		((TextView) findViewById(R.id.tv_passenger)).setText("乘客："
				+ ticket.getDetailInfos().get(0).getPassengerInfoKey());
		((TextView) findViewById(R.id.tv_seat)).setText("席位："
				+ ticket.getDetailInfos().get(0).getSeatInfoKey());
	}
	public void onBackClick(View view){
    	finish();
    }
	public Ticket getTicket() {
		return ticket;
	}
	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}
	
}
