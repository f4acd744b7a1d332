/*
 * Shows the user's points and lets them watch a rewarded video ad once several checks pass. On
 * creation it loads the stored points, fills the tip text with point values and the daily cap, and
 * posts two handler messages. One message redraws the points and shows a dialog when the level
 * band changes. The other fetches a website's time on a background thread. The show-ad button then
 * asks the ad settings whether display is allowed, waits for that time fetch and compares the
 * device clock with it, and only then initializes the SDK and loads an ad that plays as soon as it
 * arrives.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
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
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.pojo.JiFen;
import solvinix.com.utils.Common;
import solvinix.com.utils.JiFenManager;
import solvinix.com.utils.bytedance.TTAdManagerHolder;

public class SuportUsActivity extends BaseActivity {


    private static final String TAG = "ActivitySuportUs==";
    /**
     * Points at the last UI update, kept as the baseline for detecting a level change.
     */
    int beforePoints;
    int earnPoints;
    JiFen jiFen;
    final int POINT_COMPLETE = 10;//完整观看获赠积分
    final int POINT_SKIP = 3;//跳过或中途关闭获赠积分

    final int MSG_UPDATE_POINTS = 0x1101;
    final int MSG_GET_NET_TIME = 0x1102;
    /**
     * Read by the click handler and written by the fetch thread; 0 means the fetch has not
     * finished, -1 means it failed.
     */
    long standardNetTime;
    /**
     * The elapsedRealtime value paired with standardNetTime, used to advance the fetched time to
     * the present.
     */
    long netTimeElapsed;


    TTRewardVideoAd mttRewardVideoAd = null;
    private TTAdNative mTTAdNative;

    /**
     * Created during construction with the current thread's looper, so messages are handled on the
     * thread that built the activity and can touch views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {

                case MSG_UPDATE_POINTS: {

                    // Skips view updates and dialogs once the activity is finishing.
                    if (!isFinishing()) {

                        TextView tv_points = findViewById(R.id.tv_points);
                        tv_points.setText(String.format("积分：%d", getJiFen().getPoints()));


                        // Compares the remembered points with the current ones; null or empty
                        // means no level change.
                        String levelTip = levelUpTip(getBeforePoints(), getJiFen().getPoints());
                        if (!TextUtils.isEmpty(levelTip)) {
                            Common.showDialog(getContext(), levelTip, Common.nMessage(-1), null, this);
                        }
                        // Moves the baseline forward so the same level change does not raise a
                        // second dialog.
                        setBeforePoints(getJiFen().getPoints());

                    }
                }
                break;

                case MSG_GET_NET_TIME: {
                    getNetTime();
                }
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suport_us);
        jiFen = JiFenManager.getPoints(getContext());

        setJiFen(jiFen);
        // Baseline equals the current points, so the first MSG_UPDATE_POINTS shows no dialog.
        setBeforePoints(getJiFen().getPoints());
        TextView tv_tip = findViewById(R.id.tv_tip);
        String tip = "　　看视频广告为盛名助力，盛名时刻表十余载感广大铁路职工、" +
                "车迷及旅客的支持。完整看完视频广告可得%d个积分，中间跳过得%d个积分。每天最多可得%d个积分。" +
                "积分越多表示您对盛名的支持越多，有了您的支持我们会做的更好。十年相信盛名，支持盛名。";
        // The daily cap is the limit count times the full-view points, e.g. a limit count of 5
        // gives 50.
        tip = String.format(tip, POINT_COMPLETE, POINT_SKIP, getSVRSettings().getAdSuportUs().getLimitCount() * POINT_COMPLETE);

        tv_tip.setText(tip);
        // Both messages run after onCreate returns, on the handler's looper.
        handler.sendEmptyMessage(MSG_UPDATE_POINTS);
        handler.sendEmptyMessage(MSG_GET_NET_TIME);

        MobclickAgent.onEvent(getContext(), "f_suportus");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The SDK is initialized with the app ID on every call before the loader is created, so each
     * button press starts a fresh load.
     */
    public void iniAdSdk(String suportUsAppId, String suportUsSlotId) {
        getApp().iniBytedance(suportUsAppId);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        mTTAdNative = ttAdManager.createAdNative(getApplicationContext());
        loadRewardVideoAd(mTTAdNative, suportUsSlotId);

    }

    /**
     * Builds a request for the given slot and, on load, shows the ad at once; nothing is kept for
     * later display.
     */
    public void loadRewardVideoAd(TTAdNative mttAdNative, String slotId) {

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId) //广告位id
                .setSupportDeepLink(true)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1) //期望视频的播放方向
                .build();
        //请求广告，加载成功后立即播放
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors are only logged; the user gets no message.
                LogPrinter.v("fuck", "onError:" + code + "," + message);
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogPrinter.v("fuck", "激励视频加载成功！");
                // Kept in a field and shown immediately against this activity.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.showRewardVideoAd(SuportUsActivity.this);
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }

        });

    }


    public void onBackClick(View v) {
        finish();

    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_show_ad) {

            AdSettingManager adSettingManager = new AdSettingManager();
            int type = 4;
            // Passes the device's current time and the ad settings for this screen; the result
            // says whether the ad may show and, if not, why.
            AdSettingManager.AdResult adResult = adSettingManager.isAdCanDisplay(getContext(), type, getApp().getSVRSettings().getAdSuportUs(), System.currentTimeMillis(), true);
            if (!adResult.isEnable()) {
                // Code 1 leads to a wait-in-seconds message and code 2 to the daily-count message;
                // any other code shows nothing.
                if (adResult.getErrCode() == 1) {
                    Toast.makeText(getContext(), String.format("请过%d秒后在看，谢谢!", getSVRSettings().getAdSuportUs().getLimitFrequency()), Toast.LENGTH_SHORT).show();
                } else if (adResult.getErrCode() == 2) {
                    Toast.makeText(getContext(), String.format("每天最多观看%d次广告,谢谢您的鼓励!", getSVRSettings().getAdSuportUs().getLimitCount()), Toast.LENGTH_SHORT).show();
                }
            }else {
                // For example, a time of 1,000,000 fetched at elapsed 5,000 and checked at elapsed
                // 65,000 with device time 2,000,000 gives a gap of 940,000 ms, inside the
                // 30-minute window.
                if(getStandardNetTime() !=0){//时间已获取（或获取失败）
                    if(getStandardNetTime() == -1){//获取网络时间失败了
                        LogPrinter.v("fuck","获取网络时间失败了");
                        // The device time and a fresh elapsed base replace the failed value, so
                        // later clicks skip this branch and compare against the substitute.
                        setStandardNetTime(System.currentTimeMillis());
                        netTimeElapsed = SystemClock.elapsedRealtime();
                    }
                    // The device clock must be within 30 minutes (1,800,000 ms) of the fetched
                    // time, advanced by the time since it was fetched. After a failed fetch the
                    // device time itself is used, so this check passes.
                    if( Math.abs(getStandardNetTime() + (SystemClock.elapsedRealtime() - netTimeElapsed) - System.currentTimeMillis()) <=(1000*60*30)){
                        // Only the first configured channel's app and slot IDs are used.
                        AdAccount adAccount = getSVRSettings().getAdSuportUs().getChannels().get(0);
                        iniAdSdk(adAccount.getAppId(), adAccount.getSlotId());
                    }else {
                        Toast.makeText(getContext(),"时间校验异常,不能展示广告",Toast.LENGTH_SHORT).show();
                    }
                }else  {
                    // Shown while standardNetTime is still 0, before the fetch thread has stored a
                    // result.
                    Toast.makeText(getContext(),"正在初始化,请过几秒后点我",Toast.LENGTH_SHORT).show();
                }



            }
        }

    }

    private void getNetTime() {

        new Thread() {
            @Override
            public void run() {
                // Recorded before the request, so the fetched time is paired with the moment the
                // fetch began.
                netTimeElapsed = SystemClock.elapsedRealtime();
                setStandardNetTime(Common.getWebsiteDatetime("http://www.baidu.com"));

                if(getStandardNetTime()!=-1){

                    // A result formatting to the year 1970 is stored as -1, the same as a failed
                    // fetch.
                    if (Common.getCurrentDateTime(getStandardNetTime(), "yyyy").equals("1970")) {
                        setStandardNetTime(-1);
                    }
                }

                LogPrinter.v("fuck","服务器标准时间："+ Common.getCurrentDateTime(getStandardNetTime(), "yyyy-MM-dd HH:mm:ss"));

            }
        }.start();
    }

    /**
     * Returns the new level's text when the level differs, in either direction, and null
     * otherwise; level 0 has no text.
     */
    private String levelUpTip(int beforePoint, int afterPoint) {
        String text = null;
        int beforeLevel = getLevel(beforePoint);
        int afterLevel = getLevel(afterPoint);
        if (beforeLevel != afterLevel) {
            text = getLevelUpTip(afterLevel);
        }
        return text;
    }

    /**
     * Only levels 1 to 4 have text; any other level yields null, which the caller treats as no
     * dialog.
     */
    private String getLevelUpTip(int level) {
        String text = null;
        switch (level) {
            case 1: {
                text = "达到里程碑积分，已为您去除车次详情中的角标广告";
                break;
            }
            case 2: {//列车员
                text = "恭喜你荣升为 列车员 级别";
                break;
            }
            case 3: {//列车长
                text = "恭喜你荣升为 列车长 级别";
                break;
            }
            case 4: {
                text = "恭喜你荣升为 资深车迷 级别";
                break;
            }


        }
        return text;
    }

    /**
     * Maps points into bands bounded by the LV_0 to LV_3 thresholds: below LV_0 is 0, each
     * half-open range up to LV_3 is 1 to 3, and LV_3 or more is 4.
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
        } else if (points >= JiFenManager.LV_3) {
            return 4;
        } else {
            return 5;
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
