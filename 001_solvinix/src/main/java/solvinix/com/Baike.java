/*
 * Shows an encyclopedia search page for a city in a WebView, taking the city from the "city"
 * intent extra and showing it in the title. onCreate does not load the page itself; it posts a
 * message that the handler turns into a call to loadCityIntroduction.
 */
package solvinix.com;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sm.common.Common;
import com.sm.view.BaseActivity;

import java.net.URLEncoder;

public class Baike extends BaseActivity {
	WebView webViewBaike;
	View mLoadView;
	String mCity;
	
	final int MSG_GETBaiKeInfo = 1;
	
	/**
	 * A Handler created with no Looper binds to the thread that creates it, here the main thread,
	 * so the page load runs there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GETBaiKeInfo:
				loadCityIntroduction(mCity);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_baike);
		
		webViewBaike = (WebView) findViewById(R.id.webView1);
		mLoadView = findViewById(R.id.pb_loading);
		
		Intent intent = getIntent();
		mCity = intent.getStringExtra("city");
		
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText("地名百科 — " + mCity);
		
		// The load runs only after onCreate has returned and the message is dequeued.
		handler.sendEmptyMessage(MSG_GETBaiKeInfo);
	}

	private void loadCityIntroduction(String city){
		String uriStr;
		try {
			// The city is first passed through Common.formatCity, then URL-encoded as UTF-8 so
			// that non-ASCII names survive in the query string.
			uriStr = "http://wapbaike.baidu.com/search?word="
					+ URLEncoder.encode(Common.formatCity(city), "utf-8")
					+ "&submit=" + URLEncoder.encode("进入词条", "utf-8")
					+ "&uid=&ssid=&st=1&bd_page_type=1&bk_fr=srch";
			
			Common.webHtml1(webViewBaike, uriStr, mLoadView);
		} catch (Exception e) {
			// Any encoding or loading error is swallowed, and the WebView is left blank.
			return;
		}
	}

	public void onBackClick(View view) {
		finish();
	}
	
}
