/*
 * Shows the update settings screen, where two radio groups are bound to the shared LocalSettings.
 * One group picks whether update checks run on Wi-Fi only or on any network, and the other picks
 * the update tip mode. onCreate passes the current settings to iniViews, which sets the starting
 * checks and then attaches listeners that save each change at once.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sm.view.BaseActivity;

import solvinix.com.R;
import solvinix.com.activity.tabhost.solvinix_2;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.view.SDToast;

public class ActivityUpdateSettings extends BaseActivity implements
        View.OnClickListener {

    RadioGroup rgUpdateNet;
    RadioGroup rgUpdateTip;
    CheckBox rbUpdateTipDialog;
    CheckBox rbUpdateTipRedDot;
    CheckBox rbUpdateNetAll;
    CheckBox rbUpdateNetWifi;

    final int MSG_DisplayMessage = 0x1003;
    final int MSG_DATA_RESET = 0x1004;
    final int MSG_DATA_RESET_OK = 0x1005;
    /**
     * Shows a short SDToast with the text stored under the "msg" key when the message code is
     * MSG_DisplayMessage; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_DisplayMessage) {
                Bundle b = msg.getData();
                String toastStr = b.getString("msg");
                Toast toast = SDToast.makeText(ActivityUpdateSettings.this, toastStr, Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_settings);
        rgUpdateNet = (RadioGroup) findViewById(R.id.rg_update_net);
        rgUpdateTip = (RadioGroup) findViewById(R.id.rg_update_tip);
        iniViews(getLocalSettings());

    }

    /**
     * Enables or disables each child of the group and checks the child at checkindex. An index
     * outside 0..childCount-1 checks nothing, and every child must be a RadioButton or the cast
     * throws.
     */
    private void makeRadioGroupEnable(RadioGroup rgUpdateTip, boolean b,
            int checkindex) {
        for (int i = 0; i < rgUpdateTip.getChildCount(); i++) {
            rgUpdateTip.getChildAt(i).setEnabled(b);
            if (i == checkindex)
                ((RadioButton) rgUpdateTip.getChildAt(i)).setChecked(true);

        }

    }

    public void iniViews(LocalSettings df) {

        rgUpdateNet.check(df.isCheckUpdateOnlyWIFI() ? R.id.rb_update_net_wifi
                : R.id.rb_update_net_all);
        // A negative tip mode leaves the tip group unchecked; 0 checks tip_0 and any positive mode
        // checks tip_1.
        if (df.getUpdateTipMode() >= 0)
            rgUpdateTip
                    .check(df.getUpdateTipMode() == 0 ? R.id.rb_update_tip_0
                            : R.id.rb_update_tip_1);

        // The listeners are attached only after the starting check() calls, so restoring the saved
        // state does not fire them and write the settings back.
        rgUpdateNet
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup arg0,
                            int arg1) {
                        // Any checked id other than the Wi-Fi button stores false, and the change
                        // is saved right away.
                        getLocalSettings().setCheckUpdateOnlyWIFI(
                                arg1 == R.id.rb_update_net_wifi);
                        getLocalSettings().saveAll(getContext());
                    }
                });
        rgUpdateTip
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup arg0,
                            int arg1) {
                        getLocalSettings().setUpdateTipMode(arg1 == R.id.rb_update_tip_0 ? 0 : 1);
                        getLocalSettings().saveAll(getContext());
                    }
                });
    }

    /**
     * Assumes this activity runs inside the solvinix_2 tab host. With any other parent the cast
     * fails.
     */
    public void onBackClick(View v) {
        ((solvinix_2) this.getParent()).getTabHost().setCurrentTabByTag("MORE_TAB");
    };

    @Override
    public void onClick(View v) {
        // Every click reaches the default branch and does nothing.
        switch (v.getId()) {
        default:
            break;
        }
    }

}
