/*
 * Runs the "more" settings screen: toggles stored in the local settings, links to the parent's
 * display and update tabs, the version panel, and a remote update check. Clicks arrive in onClick,
 * while results from dialogs and from the update check are posted as messages to the handler. The
 * handler shows toasts, starts UpdateActivity, deletes the data version file or finishes the
 * activity. The busy flag is shared by onClick, the handler and the autoCheckUpdate callbacks. The
 * dataBroken flag, set by refreshVersionInfo, decides what a click on the version panel does.
 */
package solvinix.com.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.Constants;
import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import solvinix.com.R;
import solvinix.com.inter.OnSVRSettingListener;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.pojo.SVRSettings.UpdateAction;
import solvinix.com.utils.Common;
import solvinix.com.utils.JiFenManager;
import solvinix.com.utils.SharedPreferencesUtils;

public class MoreActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Bound in loadConfig, which onCreate calls before onResume reads ivNewVersion and
	 * tvCurrentVersion.
	 */
	CheckBox chkShowRecentLineMode;
	
	TextView tvDisplayMode;
	
	TextView tvCurrentVersion;
	ImageView ivNewVersion;
	
	TextView tvCheckUpdateMode;
	TextView tvOffline;
	TextView tvQuickQueryStation;
	
	TextView tvSoftVersion;
	TextView tvDataVersion;
	
	/**
	 * Codes for Message.what; a posted code has an effect only if the handler has a case for it.
	 */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	
	final int MSG_GET_SVRSETTING_AVAILABLE = 0x1008;
	final int MSG_DOWNLOAD_QINYOUAPK = 0x1009;
	
	final int MSG_CHECKUPDATE = 0x1010;
	final int MSG_DATA_RESTORE = 0x1011;
	final int MSG_CLOSE_ME = 0x1012;
	
	/**
	 * Set to true just before autoCheckUpdate runs and cleared in both of its callbacks, so a
	 * second click during a check shows a toast instead of starting another check.
	 */
	boolean busy;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		
		loadConfig();
	}

	public void onBackClick(View v)
	{
		;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.chk_show_history:
		{
			// Stores "1" or "0" under showRecentLines; the toast says it applies after the next
			// launch.
			SharedPreferencesUtils.dbSetValue(getApplication(), SharedPreferencesUtils.defaultDBName, "showRecentLines", chkShowRecentLineMode.isChecked() ? "1" : "0");
			
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "下次启动本应用后生效"));
		}
			break;
			
		// The cast works only when this activity is hosted as a tab of MainActivity, since
		// getParent must return that instance.
		case R.id.pnl_display_mode:
			{
				((MainActivity)getParent()).getTabHost().setCurrentTabByTag("DISPLAY_SETTINGS_TAB");
			}
			break;
			
		case R.id.pnl_help:
		{
			Common.startActivity(this, AboutActivity.class, null, null);
		}
			break;
			
		case R.id.pnl_gxz:
			{
				// Flips the flag, saves all settings, then reruns loadConfig so the label text
				// follows the new value.
				getLocalSettings().setGxzMode(!getLocalSettings().isGxzMode());
				getLocalSettings().saveAll(getContext());
				
				loadConfig();
			}
			break;
			
		case R.id.pnl_yszc:
			{
				// An empty URL makes the click do nothing; without a network it shows a toast
				// instead of opening the browser.
				String s = Constants.getURLYszc();
				if (!TextUtils.isEmpty(s))
				{
					if (Common.isNetworkConnected(getContext()))
					{
						Common.startActivity(getContext(), IEBrowserActivity.class, Common.nBundle(new String[]{"url"}, new Object[]{s}) );
					}
					else
					{
						Common.showToast(getContext(), Common.getAppStringById(getContext(), R.string.caution_no_network_v1));
					}
				}
			}
			break;
			
		case R.id.pnl_checkupdate_mode:
		{
				((MainActivity)getParent()).getTabHost().setCurrentTabByTag("UPDATE_SETTINGS_TAB");
			}
			break;
			
		case R.id.pnl_hide_offline:
			{
				getLocalSettings().setHideOffline(!getLocalSettings().isHideOffline());
				getLocalSettings().saveAll(getContext());
				loadConfig();
			}
			break;
		
		case R.id.pnl_quick_query_mode:
			{
				getLocalSettings().setShowCZCXWhenTrainInfoCCListClick(!getLocalSettings().isShowCZCXWhenTrainInfoCCListClick());
				
				// Updates only this label rather than calling loadConfig again.
				tvQuickQueryStation.setText(getQuickQueryModeStr(getLocalSettings().isShowCZCXWhenTrainInfoCCListClick()));
				
				getLocalSettings().saveAll(getContext());
			}
			break;
			
		case R.id.pnl_version_info:
			// Runs first so that dataBroken reflects the current data version before one of the
			// two branches is chosen.
			refreshVersionInfo();
			if (!dataBroken)
			{
				if (!isBusy())
				{
					setBusy(true);
					autoCheckUpdate();
				}
				else
				{
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "正在检查更新信息..."));
				}
			}
			else
			{
				// Each button posts its Message to the handler: MSG_CHECKUPDATE starts a check,
				// MSG_DATA_RESTORE asks before deleting data.ver.
				Common.showDialog(getContext(), "请选择操作", "出现数据损坏，请先确认是否已赋予存储器读写权限。" +
						"如权限没有问题，尝试通过升级来解决。如果升级程序仍无法解决，再尝试还原数据。", 
						"检测更新", 
						Common.nMessage(MSG_CHECKUPDATE), 
						"还原数据", 
						Common.nMessage(MSG_DATA_RESTORE), 
						handler);
			}
			break;
			
		}
	}
	
	/**
	 * Only refreshVersionInfo sets this to true, and only the MSG_CHECKUPDATE case clears it.
	 */
	boolean dataBroken;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Exactly one of the icon and the version text is visible, depending on
		// Common.mNewVersionFounded.
		ivNewVersion.setVisibility(Common.mNewVersionFounded ? View.VISIBLE : View.GONE);
		tvCurrentVersion.setVisibility(!Common.mNewVersionFounded ? View.VISIBLE : View.GONE);
		tvCurrentVersion.setText(getVersionText(Common.mNewVersionFounded));
		refreshVersionInfo();
		
		((TextView)findViewById(R.id.textview_suport_us)).setText(String.format("积分：%d", JiFenManager.getPoints(getContext()).getPoints()));
	}
	
	/**
	 * The data version is split into groups of 4, 2 and 2 digits, so 12345678 becomes
	 * "1234.56.78". With findNewVersion true the result is "" when mapDataVer has at least 8
	 * characters, and null otherwise.
	 */
	private String getVersionText(boolean findNewVersion)
	{
		String szDataVersion = String.valueOf(getApp().getDataCenter().getDataVer());
		if (szDataVersion.length() >= 8)
			szDataVersion = szDataVersion.substring(0, 4) + "." + szDataVersion.substring(4, 6) + "." + szDataVersion.substring(6, 8);
		
		String s = null;
		if (findNewVersion)
		{
			String szNewVersion = getApp().getSVRSettings().getMapDataVer();
			if (szNewVersion.length() >= 8)
			{
				String szYear = szNewVersion.substring(0, 4);
				String szMonth = szNewVersion.substring(4, 6);
				String szDay = szNewVersion.substring(6, 8);
				s = "";
			}
		}
		else
		{
			s = "数据版本："+szDataVersion;
		}
		
		return s;
	}
			
			
	/**
	 * Rebinds every view and rewrites the labels on each call, so each toggle that calls it also
	 * logs the f_more analytics event again.
	 */
	public void loadConfig()
	{
		chkShowRecentLineMode = (CheckBox)findViewById(R.id.chk_show_history);
		tvDisplayMode = (TextView)findViewById(R.id.textview_display_mode);
		
		tvCurrentVersion = (TextView)findViewById(R.id.tv_current_version);
		ivNewVersion = (ImageView)findViewById(R.id.iv_newVersion_data);
		
		
		tvCheckUpdateMode = (TextView)findViewById(R.id.textview_checkupdate_mode);
		tvOffline = (TextView)findViewById(R.id.textview_hide_offline);
		tvQuickQueryStation = (TextView)findViewById(R.id.textview_quick_query_mode);
		
		tvCheckUpdateMode.setText("");
		tvOffline.setText(getLocalSettings().isHideOffline() ? "隐藏" : "显示");
		tvQuickQueryStation.setText(getQuickQueryModeStr(getLocalSettings().isShowCZCXWhenTrainInfoCCListClick()));
		
		tvSoftVersion = (TextView)findViewById(R.id.textview_version_info);
		tvDataVersion = (TextView)findViewById(R.id.textview_version_data);
		
		findViewById(R.id.pnl_suport_us).setVisibility(getSVRSettings().getAdSuportUs().isEnable() ? View.VISIBLE : View.GONE);		
		findViewById(R.id.pnl_gxz).setVisibility(getSVRSettings().getAdContributor().isEnable() ? View.VISIBLE : View.GONE);
		((TextView)findViewById(R.id.textview_gxz)).setText(getLocalSettings().isGxzMode() ? "已允许" : "已禁止" );	
		
		// Leaves pnl_gxz visible whatever the AdContributor flag set it to two lines above.
		findViewById(R.id.pnl_gxz).setVisibility(View.VISIBLE);		
		
		MobclickAgent.onEvent(getContext(), "f_more");
	}
	
	/**
	 * substring throws when the version has fewer than 8 digits, for example 0 gives "0", and the
	 * catch then shows the red warning and sets dataBroken. A later call that succeeds does not
	 * reset dataBroken.
	 */
	public void refreshVersionInfo()
	{
		String version = Integer.toString(getApp().getDataCenter().getDataVer());
		
		try
		{
			tvSoftVersion.setText(String.format("软件版本%s，数据版本%s.%s.%s", 
					Common.getAppStringById(getContext(), R.string.softver),
					version.substring(0, 4),
					version.substring(4, 6),
					version.substring(6, 8)));
		}
		catch(Exception e)
		{
			tvSoftVersion.setText(Html.fromHtml("<font color=red>数据已损坏,建议马上检查更新！</font>"));
			dataBroken = true;
		}
	}
	
	public boolean isBusy()
	{
		return busy;
	}

	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}
	
	/**
	 * On the positive button it blanks the stored user id and password, writes null for the user
	 * name and sets showBookIntro to "1". Either button then cancels the dialog.
	 */
	private void clearCache()
	{
		Common.showDialog(this, 
			null, "确定要清除12306账号信息吗?", "确定", "取消",
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					 if (which == DialogInterface.BUTTON_POSITIVE)
					 {	
						SharedPreferencesUtils.dbSetValue(getApplication(), SharedPreferencesUtils.defaultDBName, 
								new String[]{"h12306_userid", "h12306_pwd", "h12306_username", "showBookIntro"}, new String[]{"", "", null, "1"});
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage,"msg", "下次启动本应用后生效\n已清除默认的12306账号信息"));
					 }
					 
					 dialog.cancel();
				}
			});
	}

	/**
	 * Same 4-2-2 split as getVersionText, but any exception, such as a string shorter than 8
	 * characters, returns the input unchanged.
	 */
	private String formatDataVer(String s)
	{
		String strDataVer = s;
		try
		{
			strDataVer = strDataVer.substring(0, 4) + "." +  strDataVer.substring(4, 6) + "." +  strDataVer.substring(6, 8); 
		}
		catch(Exception e)
		{
		}
		
		return strDataVer;
	}
	
	/**
	 * Bound to the looper of the thread that builds the activity, so messages posted from the
	 * update callbacks are handled on that thread.
	 */
	private Handler handler = new Handler(Looper.myLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			case MSG_DisplayMessage:
				{
					String s = msg.getData().getString("msg");
					Toast.makeText(MoreActivity.this, s, Toast.LENGTH_SHORT).show();	
				}
				break;
				
			case MSG_CHECKUPDATE:
				{
					dataBroken = false; 
					// Starts the update check directly, since a click would rerun refreshVersionInfo
					// and set dataBroken again.
					if (!isBusy())
					{
						setBusy(true);
						autoCheckUpdate();
					}
					else
					{
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "正在检查更新信息..."));
					}
				}
				break;
				
			case MSG_DATA_RESTORE:
				{
					Common.showDialog(getContext(), "请注意", "数据还原操作成功后会自动关闭，需要您手动重启进行验证。现在就要进行数据还原吗?", 
							"还原", 
							"取消", 
							new DialogInterface.OnClickListener()
							{	
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									if (which == DialogInterface.BUTTON_POSITIVE)
									{
										// Restoring means deleting data.ver from the data center's
										// default path. On success the activity closes after 200
										// ms and the user must restart the app by hand.
										String szPath = getApp().getDataCenter().getIOFactory().getDefaultPath() + "/data.ver";
										File file = new File(szPath);
										if (file.exists())
										{
											if (file.delete())
											{
												handler.sendEmptyMessageDelayed(MSG_CLOSE_ME, 200);
											}
											else
												Common.showDialog(getContext(), "数据还原失败,可能缺少必要的文件读取权限。", Common.nMessage(-1), null, handler);
										}
										else
											Common.showDialog(getContext(), "数据还原失败,文件不存在。\n" + file.getAbsolutePath(), Common.nMessage(-1), null, handler);
									}
									
									dialog.dismiss();
								}
							});		
				}
				break;
				
			case MSG_CLOSE_ME:
				{
					finish();
				}
				break;
				
			case MSG_GET_SVRSETTING_AVAILABLE:
				{
					// Drops any duplicate availability messages still queued, so a single result
					// starts at most one UpdateActivity.
					handler.removeMessages(MSG_GET_SVRSETTING_AVAILABLE);
					
					UpdateAction action = getSVRSettings().getUpdateAction();
					
					// An action other than the two handled below leaves title and discri null but
					// still starts UpdateActivity.
					if (action == UpdateAction.NO_NEED_UPDATE)
					{
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "　当前已是最新版本　"));
					}
					else
					{
						String title = null;
						String discri = null;
						
						if (action == UpdateAction.NEED_APK)
						{
							String tips = getSVRSettings().getTips();
							
							// Server tips take priority. Without them the raw mapDataVer is shown
							// here, while the data package branch formats it through
							// formatDataVer.
							discri = Common.isNullOrEmpty(tips) ? String.format("数据更新至%s", getApp().getSVRSettings().getMapDataVer()) : tips;
							title = "软件更新";
						}
						else if (action == UpdateAction.NEED_DATAPACKAGE)
						{
							discri = TextUtils.isEmpty(getSVRSettings().getTips()) ? 
									String.format("最新数据 %s", formatDataVer(getSVRSettings().getMapDataVer())) : 
										String.format("%s", getSVRSettings().getTips());
							title = "数据更新";
						}
						
						Common.startActivity(MoreActivity.this, UpdateActivity.class, Common.nBundle(new String[]{"title", "discri"}, new String[]{title, discri}));
					}
				}
				break;
			}
		}
	};
	
	/**
	 * The caller must set busy to true first. Both callbacks clear it, and onSuccess stores the
	 * new settings in the app before posting, so the handler reads the fresh update action.
	 */
	private void autoCheckUpdate()
	{
		LogPrinter.v("ActivityMore.java 获取配置文件....");
		
		getApp().checkRemoteSettings(this, new OnSVRSettingListener()
		{	
			@Override
			public void onSuccess(SVRSettings svrSettings)
			{
				setBusy(false);
				
				getApp().setSVRSettings(svrSettings);
				
				handler.sendEmptyMessage(MSG_GET_SVRSETTING_AVAILABLE);
			}

			@Override
			public void onError()
			{
				setBusy(false);
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", 
						Common.getAppStringById(getContext(), R.string.caution_no_network)));
			}
			
		});
		
	}
	
	private String getCheckUpdateModeStr(boolean b)
	{
		// true maps to the Wi-Fi-only label, false to the any-network label.
		return b ? "仅WIFI" : "任何网络环境";
	}
	
	private String getQuickQueryModeStr(boolean b)
	{
		// true maps to the "城市百科" label, false to "车站查询".
		return b ? "城市百科" : "车站查询";
	}
	
}
