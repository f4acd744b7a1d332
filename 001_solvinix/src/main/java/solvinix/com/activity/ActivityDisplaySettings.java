/*
 * Shows the display preferences held in LocalSettings and writes each change back at once: every
 * checkbox, radio button and stepper updates the settings object and then calls saveAll. The
 * font-size and history-hours steppers are reached through onClick and keep their values within
 * fixed bounds. A data reset starts from a confirmation dialog that posts MSG_DATA_RESET to the
 * handler. The handler then runs resetData, which copies the bundled asset data to the SD card and
 * reloads it. On success it shows a toast and switches the parent tab host back to the MORE_TAB
 * tab.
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
import solvinix.com.activity.tabhost.solvinix_2;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.inter.OnFileCopyListener;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.utils.Common;
import solvinix.com.view.SDToast;

public class ActivityDisplaySettings extends BaseActivity implements View.OnClickListener {

	/**
	 * Shows the current font size; setDefaultSettingFontSize keeps it in step with the saved
	 * value.
	 */
	TextView tvFontSize;

	/**
	 * Shows the saved history hours; setZWDHistoryHours keeps it in step with the saved value.
	 */
	TextView tvZWDHistoryHours;
	//显示全部类型的车次
	CheckBox chkShowAll;
	CheckBox chkDisplayMulitCC;
	//自动适应缩放
	CheckBox chkAutoScaleRcode;
	CheckBox chkDisplayZZCXFastTip;
	CheckBox chkDzColorSeparation;
	CheckBox chkNewUI;
	CheckBox chkShowHistoryInZZCX;
	/**
	 * Message codes for the handler below; MSG_DATA_RESET arrives from the confirmation dialog
	 * built in onClick.
	 */
	final int MSG_DisplayMessage = 4099;
	final int MSG_DATA_RESET = 4100;
	final int MSG_DATA_RESET_OK = 4101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_settings);
		// Runs before the radio group listener is attached, so checking the saved layout button
		// here does not trigger a save.
		iniViews(getLocalSettings());
		//使用新版界面
		chkNewUI = (CheckBox) findViewById(R.id.chk_display_mobile_morden);
		// Checked only for display mode 3; unchecking writes 2, so after a check and uncheck any
		// earlier mode becomes 2.
		chkNewUI.setChecked(getLocalSettings().getDisplayMode() == 3);
		chkNewUI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isCheck = ((CheckBox) view).isChecked();
				getLocalSettings().setDisplayMode(isCheck ? 3 : 2);
				getLocalSettings().saveAll(getContext());
			}
		});

		//手机界面布局
		final RadioGroup rdgMobileInterfaceMode = (RadioGroup) findViewById(R.id.radioGroup_mobile_layout_mode);
		rdgMobileInterfaceMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int radioButtonId) {
					switch (radioButtonId) {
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
					case R.id.radio_mobile_mode_layout_3:
						getLocalSettings().setMobileLayoutMode(3);
						// Layout mode 3 also resets CcxqCCdisplayMode to 0 in the same save.
						getLocalSettings().setCcxqCCdisplayMode(0);
						getLocalSettings().saveAll(getContext());
						break;

					default:
						break;
					}
			}
		});

		//自动适应缩放
		chkAutoScaleRcode = (CheckBox) findViewById(R.id.checkbox_autoscale_rcode);
		chkAutoScaleRcode.setChecked(getLocalSettings().isAutoScaleRCode());
		chkAutoScaleRcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isCheck = ((CheckBox) v).isChecked();
				getLocalSettings().setAutoScaleRCode(isCheck);
				getLocalSettings().saveAll(getContext());
			}
		});
		
		//显示全部类型的车次
		chkShowAll = (CheckBox) findViewById(R.id.checkbox_show_all);
		// Inverted mapping: "show all" checked means hideOffline is false, and unchecking stores
		// hideOffline true.
		chkShowAll.setChecked(!getLocalSettings().isHideOffline());
		chkShowAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isCheck = ((CheckBox) v).isChecked();
				getLocalSettings().setHideOffline(!isCheck);
				getLocalSettings().saveAll(getContext());
			}
		});
		
		//显示所有列车信息
		chkDisplayMulitCC = (CheckBox) findViewById(R.id.checkbox_display_mulit_cc);
		chkDisplayMulitCC.setChecked(getLocalSettings().isShowTrainInfoMulitCC());
		chkDisplayMulitCC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isCheck = ((CheckBox) v).isChecked();
				getLocalSettings().setShowTrainInfoMulitCC(isCheck);;
				getLocalSettings().saveAll(getContext());
			}
		});
		
		//在车站中显示站站查询快捷按钮
		chkDisplayZZCXFastTip  = (CheckBox) findViewById(R.id.checkbox_display_zzcx_fast_tip);
		chkDisplayZZCXFastTip.setChecked(getLocalSettings().isShowZZCXFastTip());
		chkDisplayZZCXFastTip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isCheck = ((CheckBox) v).isChecked();
				getLocalSettings().setShowZZCXFastTip(isCheck);;
				getLocalSettings().saveAll(getContext());
			}
		});
		
		//动车、高铁与普车颜色区分
		chkDzColorSeparation = (CheckBox) findViewById(R.id.checkbox_dz_color_separation);
		chkDzColorSeparation.setChecked(getLocalSettings().isDzColorSeparation());
		chkDzColorSeparation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isCheck = ((CheckBox) v).isChecked();
				getLocalSettings().setDzColorSeparation(isCheck);
				getLocalSettings().saveAll(getContext());
			}
		});

		chkShowHistoryInZZCX = (CheckBox) findViewById(R.id.checkbox_show_history_in_zzcx);
		chkShowHistoryInZZCX.setChecked(getLocalSettings().isShowHistoryInZZCX());
		chkShowHistoryInZZCX.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isCheck = ((CheckBox) v).isChecked();
				getLocalSettings().setShowHistoryInZZCX(isCheck);
				getLocalSettings().saveAll(getContext());
			}
		});

		tvFontSize = (TextView) findViewById(R.id.tv_fontsize_editor);
		tvFontSize.setText(Integer.toString(getLocalSettings().getFontSize()));

		tvZWDHistoryHours = (TextView) findViewById(R.id.tv_zwd_history_fontsize_editor);
		tvZWDHistoryHours.setText(Integer.toString(getLocalSettings().getQueryHistoryZWDhours()));

	}


	/**
	 * Enables or disables every child, and checks only the child at check_index; an index such as
	 * -1 or one past the end checks nothing.
	 */
	private void makeRadioGroupEnable(final RadioGroup rdgGroup, boolean enable,int check_index) {
		for (int i = 0; i < rdgGroup.getChildCount(); i++) {
			rdgGroup.getChildAt(i).setEnabled(enable);
			if (i == check_index) {
				((RadioButton) rdgGroup.getChildAt(i)).setChecked(true);
			}
		}
	}

	public void resetData() {
		getApp().copyAssetDataToSDCard(new OnFileCopyListener() {
			@Override
			public void onFinish(String fileName, int fileCount, int finishCount) {
      			// For example, with fileCount 5 the reload starts once finishCount reaches 4 or
      			// more.
      			if (finishCount >= fileCount - 1) {
					getApp().loadNesseryData(new OnDataCenterListener() {
						public void onDataLoadSuccess() {
							// The success toast and tab switch go through the handler rather than
							// running inside this callback.
							handler.sendEmptyMessage(MSG_DATA_RESET_OK);
						}public void onDataLoadError(Exception e) {
						}},true);
					}
			}
			@Override
			public void onError(String fileName) {
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg","数据修复失败,请手动删除SD卡/solvinix.com文件夹"));
			}
		});
	}

	public void iniViews(LocalSettings settings) {

		// Modes outside 0..3 leave every layout radio button unchecked.
		int mMode = settings.getMobileLayoutMode();
		if (mMode == 0) {
			((RadioButton) findViewById(R.id.radio_mobile_mode_layout_0)).setChecked(true);
		} else if (mMode == 1) {
			((RadioButton) findViewById(R.id.radio_mobile_mode_layout_1)).setChecked(true);
		} else if (mMode == 2) {
			((RadioButton) findViewById(R.id.radio_mobile_mode_layout_2)).setChecked(true);
		} else if (mMode == 3) {
			((RadioButton) findViewById(R.id.radio_mobile_mode_layout_3)).setChecked(true);
		}

		final View pnlZWDAdvSetting = findViewById(R.id.pnl_zwd_adv_settings);
		// The advanced panel depends on the server-side setting, not on LocalSettings.
		pnlZWDAdvSetting.setVisibility(getApp().getSVRSettings().isZwdAutoQuery()? View.VISIBLE : View.GONE);

	}

	/**
	 * This activity lives inside the solvinix_2 tab host, so going back means switching to the
	 * MORE_TAB tab rather than finishing. Called with null after a successful reset.
	 */
	public void onBackClick(View view) {
		((solvinix_2)getParent()).getTabHost().setCurrentTabByTag("MORE_TAB");
	}

	/**
	 * Handles the toast, reset and reset-finished messages; the dialog's negative message -1 falls
	 * through to default and does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast toast = null;
			switch (msg.what) {
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				toast = SDToast.makeText(ActivityDisplaySettings.this, toastStr, Toast.LENGTH_SHORT);
				toast.show();
				break;
			case MSG_DATA_RESET:
				resetData();
				break;
			case MSG_DATA_RESET_OK:
				// Re-posts the success text as a MSG_DisplayMessage so the toast uses the same
				// path as the other messages, then leaves the screen.
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "数据还原成功"));
				onBackClick(null);
				break;
				default:
					break;
			}
			
		}
	};


	private void setDefaultSettingFontSize(boolean add) {
		// Layout mode 1 refuses font changes and only shows a toast.
		if (getLocalSettings().getMobileLayoutMode() != 1) {
			int fontSize = getLocalSettings().getFontSize();
			if (add) {
				// The range is 1..99: at 99 an increase does nothing, and at 1 a decrease does
				// nothing.
				if (fontSize < 99) {
					fontSize++;
					tvFontSize.setText(Integer.toString(fontSize));
					getLocalSettings().setFontSize(fontSize);
					getLocalSettings().saveAll(getContext());
				}
			} else {
				if (fontSize > 1) {
					fontSize--;
					tvFontSize.setText(Integer.toString(fontSize));
					getLocalSettings().setFontSize(fontSize);
					getLocalSettings().saveAll(getContext());
				}
			}
		} else {
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage,	"msg", "经典样式无法设置字号"));
		}
	}

	private void setZWDHistoryHours(boolean add) {

		// The local variable holds the hour count, not a font size.
		int fontSize = getLocalSettings().getQueryHistoryZWDhours();
		if (add) {
			// The range is 0..24, because a decrease is allowed while the value is at least 1; for
			// example 1 goes down to 0, and 0 stays at 0.
			if (fontSize < 24) {
				fontSize++;
				tvZWDHistoryHours.setText(Integer.toString(fontSize));
				getLocalSettings().setQueryHistoryZWDhours(fontSize);
				getLocalSettings().saveAll(this);
				// The value is saved before the warning, so going from 3 to 4 both stores 4 and
				// shows the toast.
				if (fontSize > 3) {
					Toast.makeText(getContext(), "非特殊情况，不建议超过3小时", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (fontSize >= 1) {
				fontSize--;
				tvZWDHistoryHours.setText(Integer.toString(fontSize));
				getLocalSettings().setQueryHistoryZWDhours(fontSize);
				getLocalSettings().saveAll(this);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_data_reset:
			// Reads the version of the bundled data so the confirmation can show which version the
			// reset restores.
			int builtInVer = getApp().getDataCenter().getDataVer(true, getApp().getDataFloder(true));
			String message = String.format("将当前数据还原到APP自带%d数据版本吗？", builtInVer);
			// On confirm the dialog sends MSG_DATA_RESET to the handler, which starts resetData;
			// the alternative message, -1, is ignored.
			Common.showDialog(getContext(),message,Common.nMessage(MSG_DATA_RESET),Common.nMessage(-1),handler);

			break;
		case R.id.tv_fontsize_up:
			setDefaultSettingFontSize(true);
			break;
		case R.id.tv_fontsize_down:
			setDefaultSettingFontSize(false);
			break;
		case R.id.tv_zwd_history_fontsize_down:
			setZWDHistoryHours(false);
			break;
		case R.id.tv_zwd_history_fontsize_up:
			setZWDHistoryHours(true);
			break;
		default:
			break;
		}

	}

}
