/*
 * Shows a Baidu splash ad inside the adsRl layout, then opens solvinix_2 and finishes itself. The
 * SDK listener drives the flow: once the ad appears, a skip bar is added whose tap leaves at once;
 * a failed ad also leaves at once; a dismissed ad leaves through jumpWhenCanClick. The
 * canJumpImmediately flag is cleared in onPause and set in onResume, so that last jump waits until
 * the activity is back in the foreground.
 */
package com.sm.baidu.ssp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AppActivity;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

import solvinix.com.R;
import solvinix.com.solvinix_2;

public class ActivitySplashBaiDUSSP extends Activity {

    RelativeLayout adsParent;

    SplashAdListener listener = new SplashAdListener() {

        @Override
        public void onAdPresent() {
            View vSkipper = View.inflate(ActivitySplashBaiDUSSP.this, R.layout.item_skipper, null);
            ViewGroup.LayoutParams vglpSkipper = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vSkipper.setLayoutParams(vglpSkipper);
            // Tapping the skip text leaves right away, without waiting for the ad to be dismissed.
            vSkipper.findViewById(R.id.tv_skipper).setOnClickListener(mOnClickListener);
            adsParent.addView(vSkipper);
        }

        @Override
        public void onAdDismissed() {
            Log.i("RSplashActivity", "onAdDismissed");
            jumpWhenCanClick();
        }

        @Override
        public void onAdFailed(String reason) {
            Log.i("RSplashActivity", "onAdFailed");
            jump();
        }

        @Override
        public void onAdClick() {
            Log.i("RSplashActivity", "onAdClick");
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_baidu_ssp_splash);


        AdView.setAppSid(this, "YOUR_APP_SID");
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_BLACK_THEME);

        adsParent = (RelativeLayout) this.findViewById(R.id.adsRl);
        String adPlaceId = "YOUR_AD_PLACE_ID";
        // The ad loads into adsParent, so that field must be found first; the skip bar is later
        // added to the same layout.
        new SplashAd(this, adsParent, listener, adPlaceId, true);

    }

    public boolean canJumpImmediately = false;

    /**
     * If dismissal arrives while paused, for example while another screen covers this one, the
     * flag is false, so it is only set to true and onResume completes the jump.
     */
    private void jumpWhenCanClick() {
        Log.d("test", "this.hasWindowFocus():" + this.hasWindowFocus());
        if (canJumpImmediately) {
            Intent intent = new Intent(this, solvinix_2.class);
            startActivity(intent);
            this.finish();
        } else {
            canJumpImmediately = true;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        canJumpImmediately = false;
    }

    private void jump() {
        Intent intent = new Intent(this, solvinix_2.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A true flag here means a dismissal was recorded while paused, so the jump happens now;
        // on the first resume the flag is still false and nothing happens.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        canJumpImmediately = true;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            jump();
        }
    };
}
