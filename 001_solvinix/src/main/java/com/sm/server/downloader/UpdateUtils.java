/*
 * Checks whether the app or its data needs updating, downloads the needed file, and reports to an
 * IOnFileDownload. check starts a thread that compares local versions with the given settings. It
 * then picks either the data package or a new APK, streams it into the app download folder, and
 * posts a Message whose what code the handler turns into a callback. Progress lives in two static
 * counters that the constructor resets and the handler reads on message 381. onSettingFileDownload
 * and onFileDownload are called directly from the worker thread; the other callbacks go through
 * the handler.
 */
package com.sm.server.downloader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sm.view.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.Common;
import solvinix.com.utils.server.SVRSettingFactory;

public class UpdateUtils {
	/**
	 * Total length from the server's Content-Length header; HttpURLConnection gives -1 when the
	 * length is unknown.
	 */
	public static int newApkfileLen = 0; // 新版本大小
	
	/**
	 * {当前已下载的字节数}
	 */
	public static int curdownloadKb = 0;
	/**
	 * {是否取消下载}
	 */
	private boolean cancel;
	public final int NO_NEED_UPDATE = 897;
	public final int DOWNLOADERR = 700;
	public final int LOAD_SETTINGS_FILE_FAIL = 701;
	public final int NO_APK_URL = 702;
	public final int UNZIP_DATA_FAIL = 703;
	public final int DATAPACKAGE_DOWNLOAD_OK = 704;
	public final int APK_DOWNLOAD_OK = 705;
	private final int CANCELLPROGRESSINO = 602;
	
	boolean AllErrorAndbussinsBroken = false;
	
	
	Context context;
	IOnFileDownload mIOnFileDownload;
	SVRSettings mSVRSettings;

	public UpdateUtils(Context mContext, SVRSettings mSVRSettings, IOnFileDownload mIOnFileDownload) {
		// The counters are static and shared, so each new instance restarts progress at zero.
		UpdateUtils.curdownloadKb = 0;
		UpdateUtils.newApkfileLen = 0;
		setCancel(false);
		AllErrorAndbussinsBroken = false;
		this.mSVRSettings = mSVRSettings;
		this.mIOnFileDownload = mIOnFileDownload;
		setContext(mContext);
	}

	/**
	 * 
	 * 服务端检查更新
	 */
	public void check() {
		new Thread() {
			public void run() {
				checkUpdata();
			}
		}.start();
	}

	/**
	 * 检查更新
	 */
	private void checkUpdata() {
		// One Message serves the whole run. The branches below send it at most once, because the
		// success and failure paths exclude each other and cancellation suppresses both.
		Message msg = new Message();
		if (mSVRSettings != null) {
			if (mIOnFileDownload!=null) {
				mIOnFileDownload.onSettingFileDownload(mSVRSettings);
			}
			int dataVer = ((BaseActivity)getContext()).getDataCenter().getDataVer();
			float softVer = Float.parseFloat(Common.getAppStringById(getContext(), R.string.softver));
			// The context must be a BaseActivity. The local app version comes from a string
			// resource parsed as a float, and the data version comes from the data center. A
			// non-numeric server version throws on this thread, and then no message is sent.
			SVRSettings.UpdateAction action=new SVRSettingFactory().checkUpdateAction(softVer,Float.parseFloat(mSVRSettings.getMapSoftVer()),dataVer,Integer.parseInt(mSVRSettings.getMapDataVer()));
			if (action == SVRSettings.UpdateAction.NO_NEED_UPDATE) {
				if (!isCancel()) {
					msg.what = NO_NEED_UPDATE;
					handler.sendMessage(msg);
				}
			} else {

				if (!isCancel()) {
					SmApplication mContext = (SmApplication) ((Activity)getContext()).getApplication();
					String newApkPath = null;
					String basePath = mContext.getDownLoadFloder();
					boolean downloadOk=false;
					
					if (action==SVRSettings.UpdateAction.NEED_DATAPACKAGE) {
						//完整的数据包
						String packageURL = mSVRSettings.getDataPackageURL().trim();
						// The local name is the URL's last path segment; for example,
						// ".../pkg/data12.zip" is saved as basePath + "data12.zip".
						String newDataPackagePath=basePath+packageURL.substring(packageURL.lastIndexOf("/")+1);
						//下载
						downloadOk=downLoadFile(mSVRSettings.getDataPackageURL(),newDataPackagePath);
						if (downloadOk) {
							if (!isCancel()) {
								msg.what = DATAPACKAGE_DOWNLOAD_OK;
								msg.obj = newDataPackagePath;
								handler.sendMessage(msg);
							}
						}
					} else {
						//下载新版本应用软件
						newApkPath = basePath + "solvinix" + System.currentTimeMillis() + ".apk";
						downloadOk=downLoadFile(mSVRSettings.getApkUrl(), newApkPath);
						if (downloadOk) {
							if (!isCancel()) {
								msg.what = APK_DOWNLOAD_OK;
								msg.obj = newApkPath;
								handler.sendMessage(msg);
							}
						}
					}
					
					// This runs after either branch, so a failed package download and a failed APK
					// download both report DOWNLOADERR.
					if(!downloadOk){
						if (!isCancel()) {
							msg.what = DOWNLOADERR;
							handler.sendMessage(msg);
						}
					}
				}
			}
		} else {
			if (!isCancel()) {
				msg.what = LOAD_SETTINGS_FILE_FAIL;
				handler.sendMessage(msg);
			}

		}
	}// checkupdate

	protected boolean downLoadFile(String httpUrl,String localFileName) {
		String fileName = localFileName;
		// 新建文件所在目录
		File file = new File(fileName);
		File parent = file.getParentFile();
		// Creates any missing parent folders and removes an older file at the same path, so
		// writing always starts from an empty file.
		if (!parent.exists()) {
			parent.mkdirs();
		}
		if (file.exists()) {
			file.delete();
		}
		URL url;
		boolean DownloadOK = false;
		HttpURLConnection conn = null;
		try {
			url = new URL(httpUrl);
			try {

				conn = (HttpURLConnection) url.openConnection();
				// A range starting at byte 0 asks for the whole file.
				conn.setRequestProperty("Range", "bytes=0-");
				InputStream inputStream = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				conn.connect();
				double count = 0;
				int checkTime = 10;
				long loop =  0L;
				if (conn.getResponseCode() >= 400) {
					DownloadOK = false;
				} else if (inputStream != null) {
					
					// 获取除了请求头以外的总长度
					newApkfileLen = conn.getContentLength();
					// The first progress message is posted before any byte is read.
					handler.sendEmptyMessage(381);
					// The loop stops on cancel or when read returns zero or less, meaning end of
					// stream.
					while (count <= 100) {
						if (isCancel()) {
							break;
						}
						if (inputStream == null) {
							break;
						}
						int numRead = inputStream.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
							curdownloadKb+=numRead;
						}
						loop++;
						// Progress is posted every 10 reads or when the byte count equals the
						// reported length. For example, 25 full 1024-byte reads of a 25600-byte
						// file post at reads 10, 20 and 25. With a length of -1 the equality never
						// holds.
						if(loop%checkTime==0||(curdownloadKb==newApkfileLen)){
							handler.sendEmptyMessage(381);// 每读取checkTime次或下载完成时才通知进度，降低刷新频率
						}
					}// while
					// A cancelled download returns false, yet onFileDownload below is still called
					// with the path of the partial file.
					if (isCancel()) {
						DownloadOK = false;
					} else {
						DownloadOK = true;
					}
					if (mIOnFileDownload != null) {

						mIOnFileDownload.onFileDownload(fileName, httpUrl);
					}
				}// else
				conn.disconnect();
				fos.close();
				inputStream.close();
			} catch (IOException e) {
				if (conn != null) {
					conn.disconnect();
				}
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return DownloadOK;
	}// download_file

	/**
	 * Runs the callback for each what code. The failure codes and the up-to-date case all go to
	 * onException with flag 0 and a user-facing text.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DATAPACKAGE_DOWNLOAD_OK:
				if (mIOnFileDownload != null) {
					mIOnFileDownload.onDataPackageDownload((String)msg.obj);
				}
				break;
			case APK_DOWNLOAD_OK:
				if (mIOnFileDownload != null) {
					mIOnFileDownload.onAPKDownload((String)msg.obj);
				}
				break;
			case DOWNLOADERR:
				if (mIOnFileDownload != null) {
					mIOnFileDownload.onException(0,"下载遇到错误,请直接访问:\nwap.update-site.example");
				}
				break;
			case UNZIP_DATA_FAIL:
				if (mIOnFileDownload != null) {
					mIOnFileDownload.onException(0,"解压安装包失败,请直接访问:\nwap.update-site.example");
				}
				break;
			case LOAD_SETTINGS_FILE_FAIL:
				if (mIOnFileDownload != null) {
					mIOnFileDownload.onException(0,"获取信息失败,请直接访问:\nwap.update-site.example");
				}
				break;
			case NO_APK_URL:
				if (mIOnFileDownload != null) {
					mIOnFileDownload.onException(0,"获取更新地址信息失败,请直接访问:\nwap.update-site.example");
				}
				break;
			case NO_NEED_UPDATE:
				if (mIOnFileDownload != null) {
					mIOnFileDownload.onException(0,"　当前已是最新版本　");
				}
				break;
			// Message 381 carries no payload. Progress is read from the static counters when the
			// message is handled, so it may be ahead of the moment it was posted.
			case 381:
				if (mIOnFileDownload != null) {
					mIOnFileDownload.onDownload(curdownloadKb, newApkfileLen);
				}
				break;
			case CANCELLPROGRESSINO:
				break;
			default:
				break;
			}
		};
	};

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Checked before every read and before each result message is posted.
	 */
	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

}
