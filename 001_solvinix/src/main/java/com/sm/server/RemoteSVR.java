/*
 * Fetches a remote XML settings file on a background thread, cuts each field out by plain tag
 * search, and stores the result in mSVRSettings. getSVRSettings returns the cached value unless it
 * is null or carries an error text. In that case it starts requestSVRSettings and polls the
 * fileLoaded flag that the callback sets, so the caller blocks until the thread finishes or the
 * wait runs out. Failures never throw to the caller; they come back as a settings object whose
 * error field holds the exception text.
 */
package com.sm.server;

import android.content.Context;
import android.text.TextUtils;

import com.sm.beans.BaiduSSPSettings;
import com.sm.beans.KPUserDefine;
import com.sm.beans.SVRSettings;
import com.sm.beans.UserMenu;
import com.sm.h12306.net.Keys;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 获取远程配置文件
 * @brief 	Class RemoteSVR
 * @details 用于存储远程配置文件信息的类
 */
public class RemoteSVR {
	/**
	 * 云端配置文件地址
	 */
	final String RemoteURL = "http://www.update-site.example/down/app-ad-update.xml";
	
	/**
	 * Last fetched settings, written by the worker thread and read by getSVRSettings.
	 */
	private SVRSettings mSVRSettings;
	private Context context;
	
	/**
	 * 标志是否已经加载完毕
	 */
	private boolean fileLoaded;
	
	private boolean holdOn;
	
	final int MSG_WAITTING_REQUEST = 4096 + 1;
	
	/**
	 * 等待配置文件加载的次数
	 */
	private int times = 0;
	
	/**
	 * 
	 * 构造方法
	 * @param mContext
	 */
	public RemoteSVR(Context mContext) {
		setContext(mContext);
	}
	
	/**
	 * 
	 * 获取服务器配置数据，如果为空或是错误将重新获取,防止网络错误加载
	 */
	public SVRSettings getSVRSettings() {
		// A cached error result counts as no result, so every call after a failure retries the
		// download.
		if ((mSVRSettings==null)||(!TextUtils.isEmpty(mSVRSettings.getError()))) {
			fileLoaded=false;
			//获取配置文件信息
			requestSVRSettings(new IOnServerResponse() {
				@Override
				public void onReceiveServerData(SVRSettings mSVRSettings) {
					setSVRSettings(mSVRSettings);
					fileLoaded=true;
				}
				@Override
				public void onException(Exception e) {
					// An exception becomes a settings object holding only "message,toString" as
					// its error, so callers should test getError rather than null.
					SVRSettings eSVRSettings=new SVRSettings();
					eSVRSettings.setError(e.getMessage()+","+e.toString());
					setSVRSettings(eSVRSettings);
					fileLoaded=true;
				}
				
			});
			// 最多等待30次，每次500毫秒
			times=0;
			// Polls up to 30 times at 500 ms, about 15 seconds in all. If the thread has not
			// finished by then, the method returns whatever mSVRSettings already holds, which may
			// be null or the previous error result, and the thread may still overwrite it later.
			while ((!fileLoaded)&&(times<30)) {
				try {
					Thread.sleep(500);
					times++;
				} catch (Exception e) {
				}
			}
		}
		return mSVRSettings;
	}
	
	/**
	 * 从远程获取配置文件信息
	 * @param onReceiveServerData 
	 */
	private void requestSVRSettings(final IOnServerResponse onReceiveServerData) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = RemoteURL;
					// Timeouts are 10 seconds to connect and 15 seconds for data transfer.
					HttpClient httpclient = new DefaultHttpClient();
					// 设置连接超时时间
					httpclient.getParams().setParameter("http.connection.timeout",
							10 * 1000);
					// 设置数据传输的超时时间
					httpclient.getParams().setParameter("http.socket.timeout",
							15 * 1000);

					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = httpclient.execute(httpGet);
					if (isSuccessCode(httpResponse.getStatusLine().getStatusCode())) {
						// parsing data
						String xml = EntityUtils.toString(httpResponse.getEntity(),
								"UTF-8").trim();
						if (xml != null) {
							SVRSettings svrSetting = new SVRSettings();
							// Each value is the raw text between the tag's first opening and first
							// closing occurrence; a missing tag gives null here.
							svrSetting.setMapSoftVer(getElementValue(xml, "softver"));
							svrSetting.setMapDataVer(getElementValue(xml, "dataver"));
							svrSetting.setApkUrl(getElementValue(xml, "url"));
							svrSetting.setYpURL(getElementValue(xml, "yp"));
							svrSetting.setQpURL(getElementValue(xml, "qp"));
							// There is no default here, so a missing or non-numeric ypmode throws.
							// The outer catch then reports it through onException, and no partial
							// settings are stored.
							svrSetting.setYpMode(Integer.parseInt(getElementValue(xml, "ypmode")));
							// Flags read with "1".equals are true only for exactly "1"; a missing
							// tag gives false.
							svrSetting.setJpZZCX("1".equals(getElementValue(xml, "jpZZCX")));
							svrSetting.setJpTrainInfo("1".equals(getElementValue(xml, "jpTrainInfo")));
							svrSetting.setZdlURL(getElementValue(xml, "zdl"));
							svrSetting.setDataPackageURL(getElementValue(xml, "dataPackage"));
							svrSetting.setTips(getElementValue(xml, "tip"));
							//配置是否支持快捷支付
							svrSetting.setMobilePay(!"0".equals(getElementValue(xml,"mobilePay")));
							//开屏广告展示下次启动参数
							svrSetting.getKpCommonSetting().setShowKPAfterStartupTimes(Integer.parseInt(getElementValue(xml,"kpShowAfterStartupTimes","0")));
							//开屏广告展示限制
							svrSetting.getKpCommonSetting().setKpLimitCount(Integer.parseInt(getElementValue(xml,"kpLimitCount","0")));
							svrSetting.getKpCommonSetting().setKpLimitInterval(Integer.parseInt(getElementValue(xml,"kpLimitInterval","0")));
							//开屏广告自定义展示模式
							svrSetting.getKpCommonSetting().setKpUserDefineScheme(getElementValue(xml,"kpUserDefineScheme","0"));
							//百度广告参数
							String kpPlatform = getElementValue(xml,"kpPlatform",null);
							if(!TextUtils.isEmpty(kpPlatform)){
								svrSetting.setBaiduSSPSettings(new BaiduSSPSettings(new JSONObject(kpPlatform)));
							}
							//开屏用户自定义广告参数
							String kpUserDefine = getElementValue(xml,"kpUserDefine",null);
							if(!TextUtils.isEmpty(kpUserDefine)){
								svrSetting.setKpUserDefine(new KPUserDefine(new JSONObject(kpUserDefine)));
							}
							//用户侧滑菜单参数
							String userMenu = getElementValue(xml,"userMenu",null);
							if(!TextUtils.isEmpty(userMenu)){
								svrSetting.setUserMenu(new UserMenu(new JSONObject(userMenu)));
							}
							
							//保险功能开关
							svrSetting.setBaoXianEnable("1".equals(getElementValue(xml,"baoxianEnable")));
							//12306 服务器HOST
							svrSetting.setTicketHost(getElementValue(xml,"ticketHost"));
							// This has a side effect outside this object: a non-empty ticketHost
							// replaces the static Keys.URL_SERVER for everything that reads it.
							if(!TextUtils.isEmpty(svrSetting.getTicketHost())){
								Keys.URL_SERVER = svrSetting.getTicketHost();
							}
							//车次查询内嵌广告显示
							svrSetting.setDisplayAdInTrainInfo("1".equals(getElementValue(xml,"displayAdInTrainInfo")));
							svrSetting.setDisplayAdFrequency(Integer.parseInt(getElementValue(xml,"displayAdFrequency","0")));
							
							// The result is stored before the callback runs, so the callback's own
							// set call writes the same object again.
							setSVRSettings(svrSetting);
							if (onReceiveServerData!=null) {
								onReceiveServerData.onReceiveServerData(svrSetting);
							}
						}
					} else {
						if (onReceiveServerData!=null) {
							onReceiveServerData.onException(new Exception("获取配置文件失败"));
						}
					}
				} catch (Exception e) {
					if (onReceiveServerData!=null) {
						onReceiveServerData.onException(e);
					}
				}
			}
		}.start();
	}
	
	/**
	 * 获取指定标签内容
	 * @param parent	xml文件内容
	 * @param element	xml的指定标签
	 */
	private String getElementValue(String parent, String element) {
		// A null default means a missing tag yields null.
		return getElementValue(parent, element, null);
	}

	private String getElementValue(String parent, String element, String defaultString) {
		String defaultValue = defaultString;
		try {
			final String start = "<" + element + ">";
			final String end = "</" + element + ">";
			int startIndex = parent.indexOf(start);
			int endIndex = parent.indexOf(end);
			// Example: for "<dataver>12</dataver>" and "dataver", startIndex 0 plus tag length 9
			// gives 9 and endIndex is 11, so the result is "12". Only the first occurrence of each
			// tag is read and the text is not trimmed. When the closing tag is absent, endIndex is
			// -1, substring throws, and defaultString is returned.
			defaultValue = parent.substring(startIndex + start.length(), endIndex);
		} catch (Exception e) {
		}
		return defaultValue;
	}
	
	/**
	 * 
	 * 根据回传的状态码验证请求是否成功
	 * @param httpCode	服务器回传的状态码
	 * @return	true表示成功获取配置文件，false失败
	 */
	private boolean isSuccessCode(int httpCode) {
		return httpCode == HttpStatus.SC_OK
				|| httpCode == HttpStatus.SC_UNAUTHORIZED
				|| httpCode == HttpStatus.SC_FORBIDDEN
				|| httpCode == HttpStatus.SC_MOVED_TEMPORARILY
				|| httpCode == HttpStatus.SC_METHOD_NOT_ALLOWED;
	}

	/**
	 * 
	 * 设置配置文件信息
	 * @param mSVRSettings
	 */
	public void setSVRSettings(SVRSettings mSVRSettings) {
		this.mSVRSettings = mSVRSettings;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isHoldOn() {
		return holdOn;
	}

	public void setHoldOn(boolean holdOn) {
		this.holdOn = holdOn;
	}
}
