/*
 * Loads three data sets on a background thread without showing any splash UI, then opens
 * solvinix_2 and finishes. Control passes through the Handler: onCreate posts the load, the worker
 * thread posts MSG_SHOW_SCREEN once the loads return, and the handler, running on the thread that
 * created the activity, starts the next screen.
 */
package solvinix.com;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sm.common.Common;
import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ActivitySplashDefault extends BaseActivity {

    final int MSG_INI = 1793;
    final int MSG_LOAD_DATA = 4097;

    final int MSG_SHOW_SCREEN = 4098;
    final int MSG_SHOW_MESSAGE = 4099;

    static long minLoadTime = 0l;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1.友盟
        iniUMeng();

        // 2.装载词库
        handler.sendEmptyMessage(MSG_LOAD_DATA);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics exceptions are swallowed so session tracking cannot break resume or pause.
        try {
            MobclickAgent.onResume(this);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            MobclickAgent.onPause(this);
        } catch (Exception ex) {
        }
    }

    private void iniUMeng() {
        try {
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.updateOnlineConfig(this);
        } catch (Exception ex) {
        }
    }


    // 装载主要字库到内存
    private void loadPrimary2Memory() {
        // The loads run on a worker thread; the screen switch is posted back to the handler, so
        // the activity change happens on the handler's thread rather than on this worker.
        new Thread() {
            @Override
            public void run() {

                getDataCenter().getCCTK();

                getDataCenter().getAutoCompleteHZ();

                getDataCenter().getAutoCompleteZM();

                handler.sendEmptyMessage(MSG_SHOW_SCREEN);
            }
        }.start();
    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_LOAD_DATA:
                    loadPrimary2Memory();
                    break;

                case MSG_SHOW_SCREEN:

                    // 3.显示主界面
                    showMainScr();
                    break;

                case MSG_SHOW_MESSAGE:
                    // Shows the string stored under the key msg in the message's Bundle as a short
                    // toast.
                    Toast.makeText(ActivitySplashDefault.this, msg.getData().getString("msg"),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void showMainScr() {
        Common.startActivity(ActivitySplashDefault.this, solvinix_2.class, null, null);
        finish();
    }

}
