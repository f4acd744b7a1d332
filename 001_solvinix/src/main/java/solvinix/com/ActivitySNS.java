/*
 * Shows a community feed screen. onCreate sets the layout and posts a delayed message, and its
 * handler calls iniViews. That call initialises the community SDK, registers QQ and WeChat
 * handlers for the apps that are installed, and adds the feed fragment to the container.
 */
package solvinix.com;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import solvinix.com.utils.Common;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.constants.Constants;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.ui.fragments.CommunityMainFragment;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class ActivitySNS extends FragmentActivity {

	private Handler handler;
	final int MSG_INI_SNS = 0x700;

	public ActivitySNS() {
		// The no-argument Handler binds to the looper of the thread constructing the activity, so
		// iniViews runs on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_INI_SNS:
					iniViews();
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns);
		// Setup is deferred by 100 ms instead of running inside onCreate.
		handler.sendEmptyMessageDelayed(MSG_INI_SNS, 100);
	}

	public void iniViews() {
		iniSns();
		CommunityMainFragment mFeedsFragment = new CommunityMainFragment();
		mFeedsFragment.setBackButtonVisibility(4);
		// The fragment is added only when the container is empty, so a restored fragment is not
		// duplicated; the SDK is still initialised each time.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, mFeedsFragment)
					.commit();
		}
	}

	private void iniSns() {
		Constants.UMENG_APPKEY = "YOUR_UMENG_APPKEY";
		CommunitySDK mCommSDK = CommunityFactory.getCommSDK(this);
		mCommSDK.initSDK(this);

		// Each handler is registered only if its package is installed.
		if (Common.isPackageAvailable(this, "com.tencent.mobileqq")) {
			String appId = "YOUR_QQ_APP_ID";
			String appKey = "YOUR_QQ_APP_KEY";
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
			qqSsoHandler.addToSocialSDK();
		}

		if (Common.isPackageAvailable(this, "com.tencent.mm")) {
			String appid = "YOUR_WECHAT_APP_ID";
			String appSecret = "YOUR_WECHAT_APP_SECRET";
			UMWXHandler wxHandler = new UMWXHandler(this, appid, appSecret);
			wxHandler.addToSocialSDK();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls return this newest intent rather than the launching one.
		setIntent(intent);
	}
}
