package solvinix.com.activity.l12306;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.sm.view.BaseActivity;

import solvinix.com.R;
import solvinix.com.utils.Common;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.h12306.beans.Ticket;
import solvinix.com.utils.h12306.beans.TicketDetailInfo;

/**
 * 微信付款
 */
public class ActivityPayOrderWechat extends BaseActivity {

    final int MSG_LOAD_HTML = 0x1001;
    final int MSG_OPEN_WX = 0x1002;
    WebView mWebView = null;
    View mProgressBar = null;

    String mHTMLStr = null;
    String mBaseURL = null;
    Ticket ticket = null;
    EditText edText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payoder_wechat);
        setTicket(getApp().getTicketForPay());
        mWebView = (WebView) findViewById(R.id.webView);
        mProgressBar = findViewById(R.id.pb_loading);
        edText = (EditText) findViewById(R.id.ed_url);

        // Both values are read into fields before being blanked below, so the load step still has
        // them.
        mHTMLStr = SharedPreferencesUtils.dbGetString(this, "payHtml");
        mBaseURL = SharedPreferencesUtils.dbGetString(this, "baseURL");
        Common.writeFileGB2312(mHTMLStr, getApp().getCacheDir(4102), "pay.txt", false);
        if (mHTMLStr != null && !TextUtils.isEmpty(mHTMLStr)) {
            if (getTicket() != null) {
                iniTicektInfo(getTicket());
            }
            SharedPreferencesUtils.dbSetValue(this, SharedPreferencesUtils.defaultDBName, "payHtml", "");
            SharedPreferencesUtils.dbSetValue(this, SharedPreferencesUtils.defaultDBName, "baseURL", "");
            // Loading is posted to the handler, so it runs after onCreate has returned.
            handler.sendEmptyMessage(MSG_LOAD_HTML);
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_LOAD_HTML:
                    loadHtml(mBaseURL, mHTMLStr);
                    break;
                case MSG_OPEN_WX:
                    Bundle bundle = msg.getData();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(bundle.getString("url")));
                    // If no installed app can open the link, the screen stays open and only the
                    // spinner is hidden.
                    try {
                        startActivity(intent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    };


    public void loadHtml(String url, String htmlStr) {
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
                // Every navigation the WebView offers shows the spinner and puts the URL in the
                // text field.
                mProgressBar.setVisibility(View.VISIBLE);
                edText.setText(url);
                if (url.startsWith("weixin://")) {
                    handler.sendMessage(Common.nMessage(MSG_OPEN_WX, "url", url));
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }

        });
        // The HTML is loaded with the stored base URL so relative links in the page resolve
        // against it.
        mWebView.loadDataWithBaseURL(url, htmlStr, "text/html", "utf-8", null);
    }

    public void iniTicektInfo(Ticket ticket) {
        ((TextView) findViewById(R.id.tv_order_id)).setText("编号：" + ticket.getId());
        ((TextView) findViewById(R.id.tv_train)).setText("车次：" + ticket.getTrainInfo());
        ((TextView) findViewById(R.id.tv_passenger)).setText("乘客：" + ((TicketDetailInfo) ticket.getDetailInfos().get(0)).getPassengerInfoKey());
        ((TextView) findViewById(R.id.tv_seat)).setText("席位：" + ((TicketDetailInfo) ticket.getDetailInfos().get(0)).getSeatInfoKey());
    }

    public void onBackClick(View v) {
        finish();
    }

    public Ticket getTicket() {
        return ticket;
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }
}
