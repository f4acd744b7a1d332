/*
 * Shows the user's points and lets them watch a rewarded video ad from the ByteDance ad SDK. On
 * create it reads the stored points, fills the tip text and posts two handler messages. One draws
 * the points and any level-change dialog; the other starts a background thread that reads network
 * time. The ad button first asks AdSettingManager whether the ad may be shown, then compares the
 * device clock with that network time. Only then does it initialize the SDK with the first
 * configured channel and load a video that plays as soon as it loads.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.sm.utils.AdSettingManager;
import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import solvinix.com.R;
import solvinix.com.pojo.AdAccount;
import solvinix.com.pojo.JiFen;
import solvinix.com.utils.Common;
import solvinix.com.utils.JiFenManager;
import solvinix.com.utils.bytedance.TTAdManagerHolder;

public class ActivitySuportUs extends BaseActivity {
	JiFen jiFen;
	int earnPoints;
	int beforePoints;
	final int POINT_COMPLETE = 10;
	final int POINT_SKIP = 3;
	final int MSG_UPDATE_POINTS = 0x1101;
	final int MSG_GET_NET_TIME = 0x1102;
	/**
	 * 0 means the network time is not fetched yet, -1 means the fetch failed; otherwise it is the
	 * fetched time in milliseconds.
	 */
	long standardNetTime;
	/**
	 * Elapsed-realtime reading taken when standardNetTime was fetched, so the current network time
	 * can be estimated as standardNetTime plus the elapsed time since.
	 */
	long netTimeElapsed;
	private static final String TAG="ActivitySuportUs==";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suport_us);
		
		setJiFen(JiFenManager.getPoints(getContext()));
		// Setting beforePoints equal to the current points means the first points update finds no
		// level change and shows no dialog.
		setBeforePoints(getJiFen().getPoints());

		((TextView) findViewById(R.id.tv_tip))
		.setText(String
				.format("　　看视频广告为盛名助力，盛名时刻表十余载感广大铁路职工、车迷及旅客的支持。完整看完视频广告可得%d个积分，中间跳过得%d个积分。"
						+ "每天最多可得%d个积分。积分越多表示您对盛名的支持越多，有了您的支持我们会做的更好。十年相信盛名，支持盛名。",
						POINT_COMPLETE,POINT_SKIP,getSVRSettings().getAdSuportUs().getLimitCount()*10));
		
		handler.sendEmptyMessage(MSG_UPDATE_POINTS);
		handler.sendEmptyMessage(MSG_GET_NET_TIME);
		
		MobclickAgent.onEvent(getContext(), "f_suportus");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	/**
	 * Creates the ad loader from the application context and requests a video at once, so this
	 * runs once per button press that passes all checks.
	 */
	public void iniAdSdk(String appId,String slotId) {
		// 初始化广告sdk
		getApp().iniBytedance(appId);
		
		// step2:创建TTAdNative对象
		TTAdManager ttAdManager = TTAdManagerHolder.get();
		mTTAdNative = ttAdManager.createAdNative(this.getApplicationContext());
		// step3:加载广告
		loadRewardVideoAd(mTTAdNative, slotId);
	}

	private TTAdNative mTTAdNative;
	TTRewardVideoAd mttRewardVideoAd = null;

	// 加载广告
	public void loadRewardVideoAd(TTAdNative mTTAdNative, final String slotId) {
		// step4:创建广告请求参数AdSlot
		AdSlot adSlot = new AdSlot.Builder().setCodeId(slotId).setSupportDeepLink(true)
				.setRewardName("金币") // 奖励的名称
				.setRewardAmount(3)  // 奖励的数量
				.setUserID("")// 用户id,必传参数
				.setMediaExtra("media_extra") // 附加参数，可选
				.setOrientation(1) // 必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL
														// 或
														// TTAdConstant.VERTICAL

				.build();

		// step5:请求广告
		this.mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.v("fuck","onError:"+code+","+message);
			}

			// 视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，会有播放不卡顿的体验
			@Override
			public void onRewardVideoCached() {
				
			}

			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				Log.v("fuck","激励视频加载成功！");
				mttRewardVideoAd = ad;
				// The ad is shown as soon as it loads rather than after caching.
				mttRewardVideoAd.showRewardVideoAd(ActivitySuportUs.this);
			}

			// 视频广告加载后，视频资源缓存成功的回调
			@Override
			public void onRewardVideoCached(TTRewardVideoAd ad) {
			}
		});
	}

	public void onBackClick(View v) {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_show_ad: {
			AdSettingManager am=new AdSettingManager();
			AdSettingManager.AdResult adResult= am.isAdCanDisplay(this.getContext(),
					4,
					getApp().getSVRSettings().getAdSuportUs(),
					System.currentTimeMillis(), true);
			if(adResult.isEnable()){
				// standardNetTime is written by the fetch thread, so a press before it finishes
				// sees 0 and only gets the wait toast.
				if(getStandardNetTime()!=0){
					// On a failed fetch the device clock becomes the reference and the elapsed
					// base is reset, so the drift check below passes for the rest of this screen's
					// life.
					if (getStandardNetTime() == -1) {
						Log.v("fuck","获取网络时间失败了");
						setStandardNetTime(System.currentTimeMillis());
						netTimeElapsed = SystemClock.elapsedRealtime();
					}
					// Drift limit is 1000*30*60 = 1,800,000 ms. Example: network time 10:00
					// fetched, 5 minutes elapsed, device clock 11:00 gives 55 minutes of drift, so
					// the ad is refused.
					if (Math.abs(getStandardNetTime() + (SystemClock.elapsedRealtime() - netTimeElapsed) - System.currentTimeMillis()) > 1000 * 30 * 60) {
						Toast.makeText(getContext(), "时间校验异常,不能展示广告", Toast.LENGTH_SHORT).show();
					} else {
						// Assumes the ad settings list at least one channel and uses only the
						// first.
						AdAccount adAccount=(AdAccount) getSVRSettings().getAdSuportUs().getChannels().get(0);
						iniAdSdk(adAccount.getAppId(),adAccount.getSlotId());
					}
				}else{
					Toast.makeText(getContext(), "正在初始化,请过几秒后点我", Toast.LENGTH_SHORT).show();
				}
			}else{
				// 1: 观看间隔未到; 2: 已达当日次数上限
				if(adResult.getErrCode()==1){
					Toast.makeText(getContext(), 
							String.format("请过%d秒后在看，谢谢!",getSVRSettings().getAdSuportUs().getLimitFrequency()), 
							Toast.LENGTH_SHORT).show();
				}else if(adResult.getErrCode()==2){
					Toast.makeText(getContext(), 
							String.format("每天最多观看%d次广告,谢谢您的鼓励!",getSVRSettings().getAdSuportUs().getLimitCount()), 
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		}
	}

	/**
	 * The elapsed base is taken before the request so the request's own latency counts as elapsed
	 * time. A result whose year formats as 1970 is treated as a failure.
	 */
	private void getNetTime() {
		new Thread() {
			public void run() {
				netTimeElapsed = SystemClock.elapsedRealtime();
				setStandardNetTime(Common
						.getWebsiteDatetime("http://www.baidu.com"));
				if (getStandardNetTime() != -1
						&& Common.getCurrentDateTime(getStandardNetTime(),
								"yyyy").equals("1970")) {
					setStandardNetTime(-1);
				}
				Log.v("fuck","服务器标准时间："+ Common.getCurrentDateTime(getStandardNetTime(),
								"yyyy-MM-dd HH:mm:ss"));

			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_POINTS: {
				if (!isFinishing()) {
					((TextView) findViewById(R.id.tv_points))
							.setText(String.format("积分：%d", getJiFen()
									.getPoints()));
					// Compares the level at the last shown points with the level now and shows a
					// dialog only when they differ.
					String strLevelTip = levelUpTip(getBeforePoints(), getJiFen()
							.getPoints());
					if (!TextUtils.isEmpty(strLevelTip)) {
						Common.showDialog(getContext(), strLevelTip,
								Common.nMessage(-1), null, handler);
					}
					setBeforePoints(getJiFen().getPoints());
				}
				break;
			}
			case MSG_GET_NET_TIME: {
				 getNetTime();
				break;
			}
			}
		}
	};

	/**
	 * Any level change, up or down, yields the tip for the new level; it returns null when the
	 * level is unchanged.
	 */
	private String levelUpTip(int beforePoint, int afterPoint) {
		String strLevelUp = null;
		int levelBefore = getLevel(beforePoint);
		int levelAfter = getLevel(afterPoint);
		if (levelBefore != levelAfter) {
			strLevelUp = getLevelUpTip(levelAfter);
		}
		return strLevelUp;
	}

	private String getLevelUpTip(int level) {
		String strUpTip = null;
		switch (level) {
		case 0:
			break;
		case 1:
			strUpTip = "达到里程碑积分，已为您去除车次详情中的角标广告";
			break;
		case 2:
			strUpTip = "恭喜你荣升为 列车员 级别";
			break;
		case 3:
			strUpTip = "恭喜你荣升为 列车长 级别";
			break;
		case 4:
			strUpTip = "恭喜你荣升为 资深车迷 级别";
			break;
		case 5:
			break;
		}
		return strUpTip;
	}

	/**
	 * Thresholds come from JiFenManager and must ascend, giving levels 0 through 4; points at or
	 * above LV_3 fall to level 4.
	 */
	private int getLevel(int points) {
		if (points < JiFenManager.LV_0) {
			return 0;
		} else if (points >= JiFenManager.LV_0 && points < JiFenManager.LV_1) {
			return 1;
		} else if (points >= JiFenManager.LV_1 && points < JiFenManager.LV_2) {
			return 2;
		} else if (points >= JiFenManager.LV_2 && points < JiFenManager.LV_3) {
			return 3;
		} else {
			return 4;
		}
	}

	public JiFen getJiFen() {
		return jiFen;
	}

	public void setJiFen(JiFen jiFen) {
		this.jiFen = jiFen;
	}

	public int getEarnPoints() {
		return earnPoints;
	}

	public void setEarnPoints(int earnPoints) {
		this.earnPoints = earnPoints;
	}

	public int getBeforePoints() {
		return beforePoints;
	}

	public void setBeforePoints(int beforePoints) {
		this.beforePoints = beforePoints;
	}

	public long getStandardNetTime() {
		return standardNetTime;
	}

	public void setStandardNetTime(long standardNetTime) {
		this.standardNetTime = standardNetTime;
	}
}
