/*
 * Callbacks for an update run: byte progress, each finished file, the new APK or data-package
 * path, the fetched settings, and failures that carry a flag and a message.
 */
package com.sm.server.downloader;

import solvinix.com.pojo.SVRSettings;

public interface IOnFileDownload {

	/**
	 * 下载进度返回
	 * @param downloadKB 已下载内容(字节)
	 * @param fileTotalLen 文件总大小(字节)
	 */
	void onDownload(int downloadKB, int fileTotalLen);
	
	/**
	 * 下载文件返回
	 * @param fileName
	 * @param url
	 */
	void onFileDownload(String fileName, String url);
	
	/**
	 * 下载APK包返回
	 * @param newApkPath
	 */
	void onAPKDownload(String newApkPath);
	
	/**
	 * 下载数据包返回
	 * @param newDataPackagePath
	 */
	void onDataPackageDownload(String newDataPackagePath);
	
	/**
	 * UpdateUtils passes flag 0 in every case, including the up-to-date notice, so only the
	 * message tells the cases apart.
	 */
	void onException(int flag, String message);
	
	/**
	 * 获取到配置文件后返回
	 * @param mSVRSettings
	 */
	void onSettingFileDownload(SVRSettings mSVRSettings);
	
}
