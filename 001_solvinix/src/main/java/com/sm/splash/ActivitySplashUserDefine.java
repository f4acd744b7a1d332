/*
 * Shows a splash image picked from the locally stored list by the "kpindex" intent extra, with a
 * countdown, while app data loads, then opens the main screen and closes itself. onCreate posts
 * load, show and timer messages to one handler. The load callback and the timer both post
 * PRE_SHOW_MAIN_ACTIVITY, which goes on to the main screen only once data has loaded, the image
 * hasn't been clicked and the main screen hasn't already started. Tapping the counter skips
 * straight on. Tapping the image opens a browser for a result, and its return also leads to the
 * main screen.
 */
package com.sm.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sm.beans.KPInfo;
import com.sm.common.Common;
import com.sm.interfaces.OnDataCenterListener;
import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import solvinix.com.ActivityIEBrowser;
import solvinix.com.R;
import solvinix.com.solvinix_2;

public class ActivitySplashUserDefine extends BaseActivity implements InMobiNative.NativeAdListener{

	/**
	 * Request code for the browser opened from an image click; onActivityResult matches it to
	 * continue to the main screen.
	 */
	final int RCODE_KP_BROWSER=101;
	final int MSG_INI=0x701;
	final int MSG_LOAD_DATA = 0x1001;
	final int PRE_SHOW_MAIN_ACTIVITY=0x102;
	final int SHOW_MAIN_ACTIVITY=0x103;
	final int MSG_SHOW_SPLASH=0x104;
    final int MSG_TIMER_COUNTER=0x105;


	ImageView ivSplash;
    TextView tvCounter;
	long startTime;
	boolean dataLoaded,mainStarted;
	boolean interrupted;
	KPInfo kpInfo;
	/**
	 * Seconds to wait: multiplied by 1000 as a millisecond threshold in the load callback, and
	 * compared with counter as a tick count in the timer.
	 */
	int minLoadTime;
	/**
	 * Timer ticks handled so far, about one per second.
	 */
	int counter;
	int kpIndex;
	InMobiNative InMobiNativeAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_own);
		setKpIndex(getIntent().getIntExtra("kpindex",0));
		startTime=System.currentTimeMillis();
		minLoadTime=5;
		tvCounter=(TextView)findViewById(R.id.tv_counter);
		ivSplash=(ImageView)findViewById(R.id.iv_splash);

		iniUMeng();
		// The handler is bound to the thread that builds the activity, so these run in posting
		// order after onCreate returns.
		handler.sendEmptyMessage(MSG_LOAD_DATA);
		handler.sendEmptyMessage(MSG_SHOW_SPLASH);
        handler.sendEmptyMessage(MSG_TIMER_COUNTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code leads on, and SHOW_MAIN_ACTIVITY skips the PRE_SHOW gate.
		if(requestCode==RCODE_KP_BROWSER){
			handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			MobclickAgent.onResume(this);
		}catch(Exception x){}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			MobclickAgent.onPause(this);
		}catch(Exception x){}
	}

    private void iniInMobi() {
	    InMobiNativeAd=new InMobiNative(this,111L,this);
	    InMobiNativeAd.load();
    }
	private void iniUMeng(){
		try{
			MobclickAgent.openActivityDurationTrack(false);
			MobclickAgent.updateOnlineConfig(this);
		}catch(Exception x){}
	}

	private void loadPrimary2Memory(){
		getApp().loadNesseryData(new OnDataCenterListener() {
			@Override
			public void onDataLoadSuccess() {
				dataLoaded=true;
				long currentTime=System.currentTimeMillis();
				int timeU=minLoadTime *1000;
				// If loading ends inside the window, nothing is posted here, and the timer posts
				// PRE_SHOW when its count is reached. Loading done at 2 s waits for the timer at
				// about 5 s; loading done at 7 s posts from here.
				if(currentTime - startTime>  timeU) {
					handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
				}
			}
			@Override
			public void onDataLoadError(Exception error) {
				// A load failure closes the splash without opening the main screen.
				finish();
			}
		});
	}


	private void showMainScr(){
        Common.startActivity(this,solvinix_2.class,null,null);
        finish();
    }

	private void showSplash(){
		int idx=getKpIndex();
		// The index must lie within the stored list, or get throws.
		kpInfo= getApp().getLocalSettings().getKpUserDefine().getData().get(idx);
		ImageLoader.getInstance().displayImage(kpInfo.getImg(),ivSplash);
		tvCounter.setVisibility(View.VISIBLE);
		MobclickAgent.onEvent(getContext(),"tg_kaiping",kpInfo.getId());
	}

	public void onClick(View v){
		switch(v.getId()){
		case R.id.tv_counter:
	        // Setting mainStarted makes a later PRE_SHOW from the load callback or timer do
	        // nothing.
	        mainStarted=true;
	        handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
	        break;
		case R.id.iv_splash:
			MobclickAgent.onEvent(getContext(),"tg_kaiping_click",kpInfo.getId());
			// Blocks the PRE_SHOW gate while the browser is open, so the timer can't leave the
			// splash behind it.
			interrupted=true;
			String url= getApp().getLocalSettings().getKpUserDefine().getData().get(getKpIndex()).getUrl();
			String title= getApp().getLocalSettings().getKpUserDefine().getData().get(getKpIndex()).getTitle();
			Common.startActivityForResult(getContext(),
					ActivityIEBrowser.class,
				Common.nBundle(new String[]{"title","url"},new String[]{title,url}),
				RCODE_KP_BROWSER);
			break;
		default:
			break;
		}
	}

	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_LOAD_DATA:
				loadPrimary2Memory();
				break;
			case PRE_SHOW_MAIN_ACTIVITY:
				// Both the load callback and the timer can post this, so pending copies are
				// dropped before the gate is checked.
				handler.removeMessages(PRE_SHOW_MAIN_ACTIVITY);
				if(dataLoaded&&!interrupted&&!mainStarted){
					mainStarted=true;
					handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
				}
				break;
			case SHOW_MAIN_ACTIVITY:
				showMainScr();
				break;
			case MSG_SHOW_SPLASH:
			showSplash();
			break;
            case MSG_TIMER_COUNTER:
				// Dropping pending ticks keeps a single one-second chain.
				handler.removeMessages(MSG_TIMER_COUNTER);
				// With minLoadTime 5, ticks at counter 0 to 4 update the text and reschedule, so
				// the sixth tick, about 5 s in, posts PRE_SHOW and ends the chain.
				if(counter>=minLoadTime){
					handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
				}else{
					tvCounter.setText(String.format("\u70b9\u51fb\u8df3\u8fc7",minLoadTime-counter));
					counter++;
					handler.sendEmptyMessageDelayed(MSG_TIMER_COUNTER,1000);
				}
				break;
			}
		};
	};

	public int getKpIndex() {
		return kpIndex;
	}

	public void setKpIndex(int kpIndex) {
		this.kpIndex = kpIndex;
	}

	@Override
	public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {

	}

	@Override
	public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {

	}

	@Override
	public void onAdClicked(@NonNull InMobiNative inMobiNative) {

	}

	@Override
	public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {

	}

	@Override
	public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
		isSecondScreenDisplayed=true;
	}

	@Override
	public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

	}

	@Override
	public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

	}

	@Override
	public void onUserWillLeaveApplication(InMobiNative inMobiNative) {

	}

	@Override
	public void onAdImpressed(@NonNull InMobiNative inMobiNative) {

	}

	@Override
	public void onMediaPlaybackComplete(@NonNull InMobiNative inMobiNative) {

	}
	/**
	 * Set by onAdFullScreenDisplayed, and checked by dismissAd before it destroys the ad.
	 */
	boolean isSecondScreenDisplayed;
	public void dismissAd() {
		if (!isSecondScreenDisplayed) {
			InMobiNativeAd.destroy();
		}
	}
}
