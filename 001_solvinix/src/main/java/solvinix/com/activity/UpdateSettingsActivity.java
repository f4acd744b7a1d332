/*
 * Lets the user choose whether update checks run only on Wi-Fi and how update notices are shown,
 * saving each choice as soon as it changes. onCreate finds the two radio groups and calls iniViews
 * with the current local settings, which checks the stored options and then attaches listeners
 * that write back to the same settings object.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.sm.view.BaseActivity;

import solvinix.com.R;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.view.SDToast;

public class UpdateSettingsActivity extends BaseActivity implements View.OnClickListener{
    final int MSG_DisplayMessage =0x1003;
    final int MSG_DATA_RESET =0x1004;
    final int MSG_DATA_RESET_OK =0x1005;


    RadioGroup rgUpdateNet;
    RadioGroup rgUpdateTip;

    CheckBox rbUpdateNetWifi;
    CheckBox rbUpdateNetAll;

    CheckBox rbUpdateTipDialog;
    CheckBox rbUpdateTipRedDot;


    /**
     * Shows a short toast with the text stored under the "msg" key when a MSG_DisplayMessage
     * arrives; other message codes are ignored.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_DisplayMessage){
                String tips =msg.getData().getString("msg");
                SDToast.makeText(UpdateSettingsActivity.this, tips, Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_settings);

        rgUpdateNet =(RadioGroup)findViewById(R.id.rg_update_net);
        rgUpdateTip =(RadioGroup)findViewById(R.id.rg_update_tip);

        // The groups must be found first, since iniViews reads and wires both fields.
        iniViews(getLocalSettings());
    }

    private void makeRadioGroupEnable(RadioGroup rgp,boolean enable,int idx) {
        for (int i = 0; i < rgp.getChildCount() ; i++) {
            View child =rgp.getChildAt(i);
            child.setEnabled(enable);
            if (i==idx) {
                ((RadioButton)rgp.getChildAt(i)).setChecked(true);
            }
        }
    }

    public void iniViews(LocalSettings settings) {
        // The stored choices are checked before the listeners are attached, so showing the saved
        // state does not fire a save.
        rgUpdateNet.check(settings.isCheckUpdateOnlyWIFI()? R.id.rb_update_net_wifi:R.id.rb_update_net_all);
        // A negative tip mode leaves the tip group unchecked; 0 selects the first option, and any
        // positive value selects the second.
        if (settings.getUpdateTipMode()>=0){
            rgUpdateTip.check(settings.getUpdateTipMode()==0?R.id.rb_update_tip_0:R.id.rb_update_tip_1);
        }

        //仅WIFI下检查更新
        rgUpdateNet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each change updates the shared settings object and then saves all of it, so a
                // choice persists even if the screen is closed right after.
                getLocalSettings().setCheckUpdateOnlyWIFI(checkedId==R.id.rb_update_net_wifi);
                getLocalSettings().saveAll(getContext());
            }
        });
        //更新提示方式
        rgUpdateTip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                getLocalSettings().setUpdateTipMode(checkedId==R.id.rb_update_tip_0?0:1);
                getLocalSettings().saveAll(getContext());
            }
        });
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.pnl_item_about:
               break;
       }
    }

    public void onBackClick(View view) {
        // Assumes the screen is hosted as a tab inside MainActivity; instead of finishing, back
        // switches the host to the "MORE_TAB" tab.
        MainActivity activity =(MainActivity)getParent();
        TabHost th = activity.getTabHost();
        th.setCurrentTabByTag("MORE_TAB");
    }
}
