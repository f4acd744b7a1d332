package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sm.view.BaseActivity;

import solvinix.com.R;
import solvinix.com.utils.Common;

public class ActivityAbout extends BaseActivity implements View.OnClickListener {
    TextView tvResver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tvResver = (TextView) findViewById(R.id.tv_resver);
        // The year comes from formatting the current time with the pattern "yyyy", so the range
        // moves forward each year without code changes.
        tvResver.setText(String.format("©2006~%s,timetable.example,保留所有权利",Common.getCurrentDateTime(System.currentTimeMillis(),"yyyy")));
    }

    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
    }
    public void onSuperLinkClick(View v){
        // Any view other than the two link IDs leaves this empty, and the method then does
        // nothing.
        String superUrl = "";
        int vId = v.getId();
        if(vId == R.id.tv_fwtk){
            superUrl = "http://www.timetable.example/termsofservice.html";
        }else if(vId == R.id.tv_ystk){
            superUrl = "http://www.timetable.example/privacypolicies.html";
        }
        if(!TextUtils.isEmpty(superUrl)){
            // Checked before opening, so an offline tap shows the no-network string instead of
            // starting the browser activity.
            if(Common.isNetworkConnected(getContext())) {
                Common.startActivity(getContext(),ActivityIEBrowser.class,Common.nBundle(new String[]{"url"},new Object[]{superUrl}));
            }else{
                Common.showToast(getContext(),Common.getAppStringById(getContext(),R.string.caution_no_network_v1));
            }
        }
    }
}
