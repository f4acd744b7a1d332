/*
 * Lets the user change display preferences and restore the bundled data. onCreate first restores
 * the saved layout mode and panel visibility through iniViews. It then copies each stored flag
 * into its checkbox and attaches listeners that write any change into the shared LocalSettings and
 * persist it at once with saveAll. Font size and ZWD history hours change one step at a time
 * through onClick, each kept within a range. The data reset is a chain: onClick opens a dialog,
 * the handler's MSG_DATA_RESET starts resetData, an asset copy and a data reload follow, and
 * MSG_DATA_RESET_OK reports success and returns to the parent's MORE_TAB tab.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;

import solvinix.com.R;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.inter.OnFileCopyListener;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.utils.Common;
import solvinix.com.view.SDToast;

public class DisplaySettingsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Handler message codes: MSG_DATA_RESET arrives through the dialog built in onClick, and
     * MSG_DATA_RESET_OK comes from the data-load callback in resetData.
     */
    final int MSG_DisplayMessage = 0x1003;
    final int MSG_DATA_RESET = 0x1004;
    final int MSG_DATA_RESET_OK = 0x1005;

    CheckBox chkDisplayMulitCC, chkAutoScaleRcode, chkShowHistoryInZZCX, chkDzColorSeparation
            , chkDisplayZZCXFastTip
            ,chkShowAll, chkNewUI;

    TextView tvFontSize, tvZWDHistoryHours;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_settings);
        // Runs before the radio group gets its listener, so checking the saved layout button here
        // neither saves the setting again nor, for mode 3, clears the Ccxq display mode.
        iniViews(getLocalSettings());

        chkNewUI = (CheckBox) findViewById(R.id.chk_display_mobile_morden);
        // Checked only when the stored display mode is exactly 3; any other stored value shows as
        // unchecked, and a later click writes either 2 or 3.
        chkNewUI.setChecked(getLocalSettings().getDisplayMode() == 3);
        // The checkboxes use click listeners rather than checked-change listeners, so the
        // setChecked calls during setup never write settings; only user clicks are persisted.
        chkNewUI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox chk = (CheckBox) v;
                boolean on = chk.isChecked();
                getLocalSettings().setDisplayMode(on ? 3 : 2); //3为新版UI,2为正常
                getLocalSettings().saveAll(getContext());

            }
        });

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_mobile_layout_mode);
        // Each selection stores the index that matches its button and saves at once; ids not
        // listed change nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_mobile_mode_layout_0:
                        getLocalSettings().setMobileLayoutMode(0);
                        getLocalSettings().saveAll(getContext());
                        break;
                    case R.id.radio_mobile_mode_layout_1:
                        getLocalSettings().setMobileLayoutMode(1);
                        getLocalSettings().saveAll(getContext());
                        break;
                    case R.id.radio_mobile_mode_layout_2:
                        getLocalSettings().setMobileLayoutMode(2);
                        getLocalSettings().saveAll(getContext());
                        break;
                    case R.id.radio_mobile_mode_layout_3://马上进站样式 自动切换到不显示交路 否则默认为正常
                        getLocalSettings().setMobileLayoutMode(3);
                        getLocalSettings().setCcxqCCdisplayMode(0);
                        getLocalSettings().saveAll(getContext());
                        break;

                }

            }
        });

        chkAutoScaleRcode = (CheckBox) findViewById(R.id.checkbox_autoscale_rcode);
        chkAutoScaleRcode.setChecked(getLocalSettings().isAutoScaleRCode());
        chkAutoScaleRcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chk = (CheckBox) view;
                boolean open = chk.isChecked();
                getLocalSettings().setAutoScaleRCode(open);
                getLocalSettings().saveAll(getContext());
            }
        });

        chkShowAll = (CheckBox) findViewById(R.id.checkbox_show_all);
        // Shown inverted: the box is checked when offline entries are not hidden, and a click
        // stores the opposite of the new check state.
        chkShowAll.setChecked(!getLocalSettings().isHideOffline());
        chkShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chk = (CheckBox) view;
                boolean open = chk.isChecked();
                getLocalSettings().setHideOffline(!open);
                getLocalSettings().saveAll(getContext());
            }
        });

        chkDisplayMulitCC = (CheckBox) findViewById(R.id.checkbox_display_mulit_cc);
        chkDisplayMulitCC.setChecked(getLocalSettings().isShowTrainInfoMulitCC());
        chkDisplayMulitCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chk = (CheckBox) view;
                boolean open = chk.isChecked();
                getLocalSettings().setShowTrainInfoMulitCC(open);
                getLocalSettings().saveAll(getContext());
            }
        });

        chkDisplayZZCXFastTip = (CheckBox) findViewById(R.id.checkbox_display_zzcx_fast_tip);
        chkDisplayZZCXFastTip.setChecked(getLocalSettings().isShowZZCXFastTip());
        chkDisplayZZCXFastTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chk = (CheckBox) view;
                boolean open = chk.isChecked();
                getLocalSettings().setShowZZCXFastTip(open);
                getLocalSettings().saveAll(getContext());
            }
        });

        chkDzColorSeparation = (CheckBox) findViewById(R.id.checkbox_dz_color_separation);
        chkDzColorSeparation.setChecked(getLocalSettings().isDzColorSeparation());
        chkDzColorSeparation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chk = (CheckBox) view;
                boolean open = chk.isChecked();
                getLocalSettings().setDzColorSeparation(open);
                getLocalSettings().saveAll(getContext());
            }
        });

        chkShowHistoryInZZCX = (CheckBox) findViewById(R.id.checkbox_show_history_in_zzcx);
        chkShowHistoryInZZCX.setChecked(getLocalSettings().isShowHistoryInZZCX());
        chkShowHistoryInZZCX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chk = (CheckBox) view;
                boolean open = chk.isChecked();
                getLocalSettings().setShowHistoryInZZCX(open);
                getLocalSettings().saveAll(getContext());
            }
        });

        tvFontSize = (TextView) findViewById(R.id.tv_fontsize_editor);
        // Shows the stored values as text; the step handlers below update these views together
        // with the settings, so the two stay in step.
        tvFontSize.setText(Integer.toString(getLocalSettings().getFontSize()));

        tvZWDHistoryHours = (TextView) findViewById(R.id.tv_zwd_history_fontsize_editor);
        tvZWDHistoryHours.setText(Integer.toString(getLocalSettings().getQueryHistoryZWDhours()));

    }

    private void makeRadioGroupEnable(RadioGroup radioGroup, boolean enable, int selectIndex) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(enable);
            if (i == selectIndex) {
                RadioButton rbLayoutNo = (RadioButton) radioGroup.getChildAt(i);
                rbLayoutNo.setChecked(true);
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so callbacks from resetData
     * post here to show toasts and switch tabs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DisplayMessage:
                    String msgDisplay = msg.getData().getString("msg");
                    SDToast.makeText(DisplaySettingsActivity.this, msgDisplay, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DATA_RESET:
                    resetData();
                    break;
                case MSG_DATA_RESET_OK:
                    // Success is shown by posting a further display message instead of calling the
                    // toast directly, then the view switches back to the parent's MORE_TAB tab.
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "数据还原成功"));
                    onBackClick(null);
                    break;


                default:
                    break;
            }
        }
    };

    public void resetData() {
        getApp().copyAssetDataToSDCard(new OnFileCopyListener() {
            @Override
            public void onFinish(String targetFolder, int total, int success) {
                // Continues only when at most one file failed to copy: with total 10, success 9
                // goes on to the reload, while success 8 stops here.
                if (success >= total - 1) {
                    // The reload runs with the true flag and reports back only on success, which
                    // posts MSG_DATA_RESET_OK to the handler.
                    getApp().loadNesseryData(new OnDataCenterListener() {
                        @Override
                        public void onDataLoadSuccess() {
                            handler.sendEmptyMessage(MSG_DATA_RESET_OK);
                        }

                        @Override
                        public void onDataLoadError(Exception e) {

                        }
                    }, true);
                }
            }

            @Override
            public void onError(String msg) {
                // A copy error is reported through the handler as a short toast instead of
                // reloading.
                handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "数据修复失败,请手动删除SD卡/solvinix.com文件夹"));
            }
        });
    }

    public void iniViews(LocalSettings settings) {
        // Only modes 0 to 3 select a button; any other stored value leaves the group as the layout
        // defines it.
        int layoutMode = settings.getMobileLayoutMode();
        if (layoutMode == 0) {
            RadioButton radioButton = ((RadioButton) findViewById(R.id.radio_mobile_mode_layout_0));
            radioButton.setChecked(true);
        } else if (layoutMode == 1) {
            RadioButton radioButton = ((RadioButton) findViewById(R.id.radio_mobile_mode_layout_1));
            radioButton.setChecked(true);
        } else if (layoutMode == 2) {
            RadioButton radioButton = ((RadioButton) findViewById(R.id.radio_mobile_mode_layout_2));
            radioButton.setChecked(true);
        }else if(layoutMode ==3){
            RadioButton radioButton = ((RadioButton) findViewById(R.id.radio_mobile_mode_layout_3));
            radioButton.setChecked(true);
        }


        View pnl_zwd_adv_settings = findViewById(R.id.pnl_zwd_adv_settings);
        // The ZWD advanced panel is shown only when getSVRSettings reports isZwdAutoQuery as true,
        // and is otherwise removed from the layout with GONE.
        pnl_zwd_adv_settings.setVisibility(getApp().getSVRSettings().isZwdAutoQuery() ? View.VISIBLE : View.GONE);

    }

    /**
     * Requires this activity to run inside a MainActivity that hosts the tabs; any other parent
     * makes the cast throw ClassCastException.
     */
    public void onBackClick(View view) {
        ((MainActivity) getParent()).getTabHost().setCurrentTabByTag("MORE_TAB");

    }

    /**
     * 设置 设置 的 字号大小
     *
     * @param bZeng true 增加 ，false 减少
     */
    private void setDefaultSettingFontSize(boolean bZeng) {
        // Layout mode 1 refuses font changes and only shows a toast. Otherwise the size moves by
        // one within 1 to 99: 99 plus one and 1 minus one are both ignored, leaving the view and
        // the settings unchanged.
        if (getLocalSettings().getMobileLayoutMode() != 1) {
            int oldIndex = getLocalSettings().getFontSize();
            if (bZeng) {
                if (oldIndex < 99) {
                    oldIndex++;
                    tvFontSize.setText(Integer.toString(oldIndex));
                    getLocalSettings().setFontSize(oldIndex);
                    getLocalSettings().saveAll(getContext());
                }
            } else {
                if (oldIndex > 1) {
                    oldIndex--;
                    tvFontSize.setText(Integer.toString(oldIndex));
                    getLocalSettings().setFontSize(oldIndex);
                    getLocalSettings().saveAll(getContext());
                }
            }

        } else {
            handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "经典样式无法设置字号"));
        }
    }

    private void setZWDHistoryHours(boolean bZeng) {

        // Steps within 0 to 24: a decrement is allowed from 1, so 1 becomes 0, while an increment
        // from 24 is ignored; any new value above 3, for example 4, also shows a warning toast.
        int oldValue = getLocalSettings().getQueryHistoryZWDhours();
        if (bZeng) {
            if (oldValue < 24) {
                oldValue++;
                tvZWDHistoryHours.setText(Integer.toString(oldValue));
                getLocalSettings().setQueryHistoryZWDhours(oldValue);
                getLocalSettings().saveAll(this);
                if (oldValue > 3) {
                    Toast.makeText(getContext(), "非特殊情况，不建议超过3小时", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (oldValue >= 1) {
                oldValue--;
                tvZWDHistoryHours.setText(Integer.toString(oldValue));
                getLocalSettings().setQueryHistoryZWDhours(oldValue);
                getLocalSettings().saveAll(this);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_data_reset:
                // The dialog text shows the bundled data version read with the true flags. Its two
                // messages are MSG_DATA_RESET and -1, and -1 falls to the handler's default
                // branch, doing nothing.
                int version = getApp().getDataCenter().getDataVer(true, getApp().getDataFloder(true));
                Common.showDialog(getContext(), String.format("将当前数据还原到APP自带%d数据版本吗？", version), Common.nMessage(MSG_DATA_RESET), Common.nMessage(-1), handler);
                break;
            case R.id.tv_fontsize_down:
                setDefaultSettingFontSize(false);
                break;
            case R.id.tv_fontsize_up:
                setDefaultSettingFontSize(true);
                break;
            case R.id.tv_zwd_history_fontsize_down:
                setZWDHistoryHours(false);
                break;
            case R.id.tv_zwd_history_fontsize_up:
                setZWDHistoryHours(true);
                break;
        }
    }

}
