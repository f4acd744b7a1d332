/*
 * Builds the "More" settings screen, showing version and data-version info and toggling local
 * settings, and runs a server update check whose result arrives on a UI-thread Handler. loadConfig
 * binds the views and fills the setting labels, and onResume refreshes the version and points
 * text. onClick changes settings, opens other screens, or starts the update check. The busy flag
 * allows only one check at a time: it is set before autoCheckUpdate and cleared in both of its
 * callbacks. When refreshVersionInfo finds the data version unreadable it sets dataBroken, and the
 * version panel then offers an update check or a data restore, both handled as Handler messages.
 */
package solvinix.com.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import solvinix.com.R;
import solvinix.com.activity.tabhost.solvinix_2;
import solvinix.com.inter.OnSVRSettingListener;
import solvinix.com.log.LogPrint;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.Common;
import solvinix.com.utils.DBSP;
import solvinix.com.utils.JiFenManager;

public class ActivityMore extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Message codes for the handler below; the dialog buttons and the update-check callbacks post
	 * these values back to it.
	 */
	final int MSG_Open_Progress=0x1001;
	final int MSG_Close_Progress=0x1002;
	final int MSG_DisplayMessage=0x1003;
	final int MSG_GET_SVRSETTING_AVAILABLE=0x1008;
	final int MSG_DOWNLOAD_QINYOUAPK=0x1009;
	
	final int MSG_CHECKUPDATE=0x1010;
	final int MSG_DATA_RESTORE=0x1011;
	final int MSG_CLOSE_ME=0x1012;

	/**
	 * True while a remote settings check is in flight; it is set just before autoCheckUpdate and
	 * cleared by both its success and error callbacks.
	 */
	boolean busy;
	
	CheckBox chkShowRecentLineMode;
	TextView tvDataVersion,tvDisplayMode,tvSoftVersion,tvCurrentVersion,tvBaoXian,tvOffline,tvQuickQueryStation,tvCheckUpdateMode;
	ImageView ivNewVersion;
	
	/**
	 * Set by refreshVersionInfo when the stored data version cannot be split into year, month and
	 * day; only MSG_CHECKUPDATE clears it.
	 */
	boolean dataBroken;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// Binds the views and fills their labels; onResume relies on the fields assigned here.
		loadConfig();
		
    }
	
	public void onBackClick(View view) 
	{
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.chk_show_history:
			// Stored in DBSP as the string "1" or "0", not as a boolean.
			DBSP.dbSetValue(getApplication(), DBSP.defaultDBName, "showRecentLines", chkShowRecentLineMode.isChecked()?"1":"0");
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage,"msg","\u4e0b\u6b21\u542f\u52a8\u672c\u5e94\u7528\u540e\u751f\u6548"));
			break;
		case R.id.pnl_version_info:
			// Refreshes first so dataBroken matches the current data version before the branch is
			// chosen.
			refreshVersionInfo();
			if(dataBroken){
				// Each dialog button carries a prebuilt Message, so the choice comes back to the
				// handler as MSG_CHECKUPDATE or MSG_DATA_RESTORE.
				Common.showDialog(getContext(), "\u8bf7\u9009\u62e9\u64cd\u4f5c","\u51fa\u73b0\u6570\u636e\u635f\u574f\uff0c\u8bf7\u5148\u786e\u8ba4\u662f\u5426\u5df2\u8d4b\u4e88\u5b58\u50a8\u5668\u8bfb\u5199\u6743\u9650\u3002\u5982\u6743\u9650\u6ca1\u6709\u95ee\u9898\uff0c\u5c1d\u8bd5\u901a\u8fc7\u5347\u7ea7\u6765\u89e3\u51b3\u3002\u5982\u679c\u5347\u7ea7\u7a0b\u5e8f\u4ecd\u65e0\u6cd5\u89e3\u51b3\uff0c\u518d\u5c1d\u8bd5\u8fd8\u539f\u6570\u636e\u3002","\u68c0\u6d4b\u66f4\u65b0",Common.nMessage(MSG_CHECKUPDATE),"\u8fd8\u539f\u6570\u636e",Common.nMessage(MSG_DATA_RESTORE),handler);
			}else{
				if(!isBusy()){
					setBusy(true);
					autoCheckUpdate();
				}else{
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage,"msg","\u6b63\u5728\u68c0\u67e5\u66f4\u65b0\u4fe1\u606f..."));
				}
			}
			break;
		case R.id.pnl_suport_us:
			if(Common.isNetworkConnected(ActivityMore.this)){
				Common.startActivity(getContext(), ActivitySuportUs.class, null);
			}else{
				Toast.makeText(ActivityMore.this, Common.getAppStringById(ActivityMore.this, R.string.caution_no_network_v1), 0).show();
			}
			break;
		case R.id.pnl_help:
			Common.startActivity(ActivityMore.this, ActivityAbout.class, null, null);
			break;
		case R.id.pnl_hb:
			Common.startActivity(getContext(), ActivityIEBrowser.class, new String[] {"title","url"}, new String[] {"","https://engine.tuia.cn/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_ADSLOT_ID"});
			break;
		case R.id.pnl_sfjtp:
			
			try {
				Intent i=new Intent(Intent.ACTION_VIEW); 
				// If no installed app handles the market: scheme, startActivity throws
				// ActivityNotFoundException and the catch below shows a toast.
				i.setData(Uri.parse("market://details?id=com.sm.sfjtp")); 
				startActivity(i); 
			} catch (Exception e) {
				Toast.makeText(this, "\u60a8\u7684\u624b\u673a\u4e0a\u6ca1\u6709\u5b89\u88c5Android\u5e94\u7528\u5e02\u573a", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;		
		
		case R.id.pnl_checkupdate_mode:
			// Assumes this activity is hosted as a tab inside solvinix_2; opened any other way, the
			// cast fails.
			solvinix_2 parentActivity = (solvinix_2)this.getParent();   
		    parentActivity.getTabHost().setCurrentTabByTag("UPDATE_SETTINGS_TAB");
			break;
		case R.id.pnl_display_mode:
			parentActivity = (solvinix_2)this.getParent();   
			parentActivity.getTabHost().setCurrentTabByTag("DISPLAY_SETTINGS_TAB");
			break;
		case R.id.pnl_pick_baoxian:
			// Toggles the flag, persists every local setting, then calls loadConfig again to
			// redraw the label, which also records the f_more analytics event again.
			getLocalSettings().setAutoPickBaoXian(!getLocalSettings().isAutoPickBaoXian());
			getLocalSettings().saveAll(getContext());
			loadConfig();
			break;
		case R.id.pnl_hide_offline:
			getLocalSettings().setHideOffline(!getLocalSettings().isHideOffline());
			getLocalSettings().saveAll(getContext());
			loadConfig();
			break;
		case R.id.pnl_quick_query_mode:
			// Unlike the two toggles above, this one updates its own label directly instead of
			// calling loadConfig.
			getLocalSettings().setShowCZCXWhenTrainInfoCCListClick(!getLocalSettings().isShowCZCXWhenTrainInfoCCListClick());
			tvQuickQueryStation.setText(getQuickQueryModeStr(getLocalSettings().isShowCZCXWhenTrainInfoCCListClick()));
			getLocalSettings().saveAll(getContext());
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The new-version icon and the current-version text are mutually exclusive: only one of
		// them is visible at a time.
		ivNewVersion.setVisibility(Common.mNewVersionFounded?View.VISIBLE:View.GONE);
		tvCurrentVersion.setVisibility(Common.mNewVersionFounded?View.GONE:View.VISIBLE);
		tvCurrentVersion.setText(getVersionText(Common.mNewVersionFounded));
		refreshVersionInfo();
		((TextView)findViewById(R.id.textview_suport_us)).setText(String.format("\u79ef\u5206\uff1a%d",JiFenManager.getPoints(getContext()).getPoints()));
	}

	/**
	 * Builds the current-version label. With no new version, an 8-digit data version such as
	 * 20190315 becomes "2019.03.15" after a fixed prefix. With a new version found, it returns ""
	 * if the server version has at least 8 characters and null otherwise; the text is hidden in
	 * that case anyway.
	 */
	private String getVersionText(boolean newVersionFounded){
		
		String resultStr = null;
		String localDataVer=String.valueOf(getApp().getDataCenter().getDataVer());
		
		// Shorter values are left unformatted here, whereas refreshVersionInfo treats them as
		// broken data.
		if(localDataVer.length()>=8){
			localDataVer=localDataVer.substring(0,4)+"."+localDataVer.substring(4,6)+"."+localDataVer.substring(6,8);
		}

		if(newVersionFounded){
				String dataVer=getApp().getSVRSettings().getMapDataVer();
				
				if(dataVer.length()>=8){
					dataVer=dataVer.substring(0,4)+"."+dataVer.substring(4,6)+"."+dataVer.substring(6,8);
					resultStr = "";
				}
		}else{
			resultStr = "\u6570\u636e\u7248\u672c\uff1a"+localDataVer;
		}
		return resultStr;
	}

    /**
     * Looks up every view again on each call, so it is safe to call repeatedly after a setting
     * changes.
     */
    public void loadConfig(){
    	 chkShowRecentLineMode = (CheckBox) findViewById(R.id.chk_show_history);
    	 tvDisplayMode=(TextView)findViewById(R.id.textview_display_mode);
    	 
    	 tvCurrentVersion=(TextView)findViewById(R.id.tv_current_version);
    	 ivNewVersion=(ImageView)findViewById(R.id.iv_newVersion_data);
    	 tvCheckUpdateMode=(TextView)findViewById(R.id.textview_checkupdate_mode);
    	 tvBaoXian=(TextView)findViewById(R.id.textview_pick_baoxian);
    	 tvOffline=(TextView)findViewById(R.id.textview_hide_offline);
    	 tvQuickQueryStation=(TextView)findViewById(R.id.textview_quick_query_mode);
    	 tvCheckUpdateMode.setText("");
    	 tvBaoXian.setText(getLocalSettings().isAutoPickBaoXian()?"\u5141\u8bb8":"\u5173\u95ed");
    	 tvOffline.setText(getLocalSettings().isHideOffline()?"\u9690\u85cf":"\u663e\u793a");
    	 tvQuickQueryStation.setText(getQuickQueryModeStr(getLocalSettings().isShowCZCXWhenTrainInfoCCListClick()));
    	 
    	 tvSoftVersion=(TextView)findViewById(R.id.textview_version_info);
    	 
    	 tvDataVersion=(TextView)(TextView)findViewById(R.id.textview_version_data);
    	 
    	 // The support panel is shown only when the server settings enable it.
    	 findViewById(R.id.pnl_suport_us).setVisibility(getSVRSettings().getAdSuportUs().isEnable()?View.VISIBLE:View.GONE);
    	    	 
    	//umeng f_more
    	 MobclickAgent.onEvent(getContext(), "f_more");
    }
    
    /**
     * Formats the version line from the integer data version. Any version shorter than 8 digits,
     * such as 0, makes substring throw; the catch then shows a red warning and sets dataBroken.
     */
    public void refreshVersionInfo(){
    	String dataVer=Integer.toString(getApp().getDataCenter().getDataVer());
    	try{
    		tvSoftVersion.setText(String.format("\u8f6f\u4ef6\u7248\u672c%s\uff0c\u6570\u636e\u7248\u672c%s.%s.%s", Common.getAppStringById(getContext(), R.string.softver),dataVer.substring(0, 4),dataVer.substring(4, 6),dataVer.substring(6, 8)));
    	}catch(Exception e){
    		tvSoftVersion.setText(Html.fromHtml("<font color=red>\u6570\u636e\u5df2\u635f\u574f,\u5efa\u8bae\u9a6c\u4e0a\u68c0\u67e5\u66f4\u65b0\uff01</font>"));
    		dataBroken=true;
    	}
    }
    
    public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}
	
	private String getCheckUpdateModeStr(boolean checkUpdateOnlyWIFI){
		return checkUpdateOnlyWIFI?"\u4ec5WIFI":"\u4efb\u4f55\u7f51\u7edc\u73af\u5883";
	}
	
	private String getQuickQueryModeStr(boolean isQuickQueryMode){
		return isQuickQueryMode?"\u57ce\u5e02\u767e\u79d1":"\u8f66\u7ad9\u67e5\u8be2";
	}

	/**
	 * Asks for confirmation. On the positive button it blanks the stored account id and password,
	 * writes null for the user name, and resets showBookIntro to "1" in one DBSP write.
	 */
	private void clearCache(){
		Common.showDialog(this, null, "\u786e\u5b9a\u8981\u6e05\u966412306\u8d26\u53f7\u4fe1\u606f\u5417?","\u786e\u5b9a","\u53d6\u6d88", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE){
					DBSP.dbSetValue(getApplication(), DBSP.defaultDBName, new String[]{"h12306_userid","h12306_pwd","h12306_username","showBookIntro"}, new String[]{"","",null,"1"});
					handler.sendMessage(Common.nMessage(ActivityMore.this.MSG_DisplayMessage,"msg","\u4e0b\u6b21\u542f\u52a8\u672c\u5e94\u7528\u540e\u751f\u6548\n\u5df2\u6e05\u9664\u9ed8\u8ba4\u768412306\u8d26\u53f7\u4fe1\u606f"));
				}
				// Runs for either button, so the dialog closes whether or not the data was
				// cleared.
				dialog.cancel();
			}
		});
	}

	/**
	 * Created on the activity's thread, so callbacks that post here update views and start
	 * activities on that thread.
	 */
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case MSG_DisplayMessage:
    			String toastStr = msg.getData().getString("msg");
    			Toast toast = Toast.makeText(ActivityMore.this, toastStr, Toast.LENGTH_SHORT);
    			toast.show();
        		break;
        	case MSG_GET_SVRSETTING_AVAILABLE:
        		// Drops any queued duplicate so one result opens at most one update screen.
        		handler.removeMessages(MSG_GET_SVRSETTING_AVAILABLE);
				String title=null,discri=null;
				
	            SVRSettings.UpdateAction chkResult =getSVRSettings().getUpdateAction();
				if(chkResult==SVRSettings.UpdateAction.NO_NEED_UPDATE){
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "\u3000\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c\u3000"));
				}else{
					// An update action other than the three checked here still opens
					// ActivityUpdate, with null title and description.
					if(chkResult==SVRSettings.UpdateAction.NEED_APK){
        				title="\u8f6f\u4ef6\u66f4\u65b0";
        				discri=getSVRSettings().getTips();
						if (Common.isNullOrEmpty(discri)) {
							// When the server gives no tip, the raw server data version is used
							// instead, while the data-package branch below formats it with
							// formatDataVer.
							discri = String.format("\u6570\u636e\u66f4\u65b0\u81f3%s", getApp().getSVRSettings().getMapDataVer());
						} 
        			}else if(chkResult==SVRSettings.UpdateAction.NEED_DATAPACKAGE){
        				title="\u6570\u636e\u66f4\u65b0";
        				if(TextUtils.isEmpty(getSVRSettings().getTips())){
        					discri=String.format("\u6700\u65b0\u6570\u636e %s",formatDataVer(getSVRSettings().getMapDataVer()));
        				}else{
        					discri=String.format("%s",getSVRSettings().getTips());
        				}
        			}
					Common.startActivity(ActivityMore.this, ActivityUpdate.class, Common.nBundle(new String[] {"title","discri"}, new String[] {title,discri}));	
				}
				break;
			case MSG_CHECKUPDATE:
				dataBroken=false;
				// Runs the normal update check directly, as the pnl_version_info branch does when
				// dataBroken is clear.
				if(!isBusy()){
					setBusy(true);
					autoCheckUpdate();
				}else{
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage,"msg","\u6b63\u5728\u68c0\u67e5\u66f4\u65b0\u4fe1\u606f..."));
				}
				break;
			case MSG_DATA_RESTORE:
				Common.showDialog(getContext(), "\u8bf7\u6ce8\u610f","\u6570\u636e\u8fd8\u539f\u64cd\u4f5c\u6210\u529f\u540e\u4f1a\u81ea\u52a8\u5173\u95ed\uff0c\u9700\u8981\u60a8\u624b\u52a8\u91cd\u542f\u8fdb\u884c\u9a8c\u8bc1\u3002\u73b0\u5728\u5c31\u8981\u8fdb\u884c\u6570\u636e\u8fd8\u539f\u5417?","\u8fd8\u539f","\u53d6\u6d88",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        if(which==DialogInterface.BUTTON_POSITIVE){
                        	// Restoring means deleting data.ver from the data center's default
                        	// path; the app must then be restarted by hand, so the screen closes
                        	// itself.
                        	File f=new File(getApp().getDataCenter().getIOFactory().getDefaultPath()+"/data.ver");
                        	if(f.exists()){
                        		if(f.delete()){
                        			// The 200 ms delay lets the dialog dismiss before finish()
                        			// runs.
                        			handler.sendEmptyMessageDelayed(MSG_CLOSE_ME, 200);
                        		}else{
                        			// Its Message code of -1 matches no case in this handler, so
                        			// closing the dialog does nothing further.
                        			Common.showDialog(getContext(), "\u6570\u636e\u8fd8\u539f\u5931\u8d25,\u53ef\u80fd\u7f3a\u5c11\u5fc5\u8981\u7684\u6587\u4ef6\u8bfb\u53d6\u6743\u9650\u3002", Common.nMessage(-1),null,handler);
                        		}
                        	}else{
                        		Common.showDialog(getContext(), "\u6570\u636e\u8fd8\u539f\u5931\u8d25,\u6587\u4ef6\u4e0d\u5b58\u5728\u3002\n"+f.getAbsolutePath(), Common.nMessage(-1),null,handler);
                        	}
                        }
                        dialog.dismiss();
					}
				});
				break;
			case MSG_CLOSE_ME:
				finish();
				break;
            }
        }

	};
	
	/**
	 * Turns "20190315" into "2019.03.15". Shorter input makes substring throw and is returned
	 * unchanged; null input throws and comes back as null.
	 */
	private String formatDataVer(String dataVer){
		String str = dataVer;
		try{
			str=dataVer.substring(0,4)+"."+dataVer.substring(4,6)+"."+dataVer.substring(6,8);
		}catch(Exception e){
			str=dataVer;
		}
		return str;
	}
	
    /**
     * Fetches the remote settings asynchronously. On success it stores them in the app and posts
     * MSG_GET_SVRSETTING_AVAILABLE; on error it shows the no-network message. Both paths clear
     * busy first, so another check can start.
     */
    private void autoCheckUpdate(){
		LogPrint.v("fuck","ActivityMore.java \u83b7\u53d6\u914d\u7f6e\u6587\u4ef6....");
		getApp().checkRemoteSettings(ActivityMore.this, new OnSVRSettingListener() {

			@Override
			public void onSuccess(SVRSettings svrSettings) {
				ActivityMore.this.setBusy(false);
				getApp().setSVRSettings(svrSettings);
				
				handler.sendEmptyMessage(MSG_GET_SVRSETTING_AVAILABLE);
			}

			@Override
			public void onError() {
				ActivityMore.this.setBusy(false);
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage,"msg",Common.getAppStringById(getContext(), R.string.caution_no_network)));
			}
		});
	}
}
