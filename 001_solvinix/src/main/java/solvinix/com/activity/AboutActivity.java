package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sm.utils.Constants;
import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;

import solvinix.com.R;
import solvinix.com.utils.Common;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	TextView tvResver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		tvResver = findViewById(R.id.tv_resver);
		// The end year is read from the clock each time the screen is created, using DateUtils
		// with the "yyyy" pattern.
		String strResver = String.format("©2006~%s,timetable.example,保留所有权利",DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyy"));
		tvResver.setText(strResver);
	}

	public void onBackClick(View view){
		finish();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	public void onSuperLinkClick(View view){

		// Any id other than the three link views leaves strUrl empty, so the click does nothing.
		String strUrl = "";
		if (view.getId()==R.id.tv_fwtk) {
			strUrl = Constants.getURLyhxy();
		} else if (view.getId()==R.id.tv_ystk) {
			strUrl = Constants.getURLYszc();
		} else if (view.getId()==R.id.tv_icp) {
			strUrl = "https://beian.miit.gov.cn/#/Integrated/recordQuery";
		}
		if (!TextUtils.isEmpty(strUrl)) {
			if (Common.isNetworkConnected(getContext())) {
				// The URL reaches the browser screen in a Bundle under the key "url".
				Common.startActivity(getContext(), IEBrowserActivity.class,
						Common.nBundle(new String[]{"url"}, new Object[]{strUrl}));
			} else {
				Common.showToast(getContext(), Common.getAppStringById(getContext(), R.string.caution_no_network_v1));
			}
		}
	}

}
