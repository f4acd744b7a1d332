/*
 * Holds settings as a plain mutable bean: each private field has a matching getter and setter that
 * read or write it directly, with no checks or defaults, so callers fill it field by field and
 * read back exactly what they stored.
 */
package com.sm.beans;

public class SvrSetting {
	
	private String apkUrl;
	private String ypURL;
	private String qpURL;
	private int ypMode;
	private String newAPKPath;
	private String mapSoftVer;
	private String mapDataVer;
	/**
	 * Unset fields keep Java defaults: null for the strings and this array, 0 for the ints, false
	 * for the booleans.
	 */
	private int[] closeBtnSize;
	private int fastIdentificationCode;
	private boolean tui360;
	private boolean jpZZCX;
		
	public String getMapSoftVer() {
		return mapSoftVer;
	}
	public void setMapSoftVer(String mapSoftVer) {
		this.mapSoftVer = mapSoftVer;
	}
	public String getMapDataVer() {
		return mapDataVer;
	}
	public void setMapDataVer(String mapDataVer) {
		this.mapDataVer = mapDataVer;
	}
	public String getApkUrl() {
		return apkUrl;
	}
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	public String getYpURL() {
		return ypURL;
	}
	public void setYpURL(String ypURL) {
		this.ypURL = ypURL;
	}
	public String getQpURL() {
		return qpURL;
	}
	public void setQpURL(String qpURL) {
		this.qpURL = qpURL;
	}
	public int getYpMode() {
		return ypMode;
	}
	public void setYpMode(int ypMode) {
		this.ypMode = ypMode;
	}
	public String getNewAPKPath() {
		return newAPKPath;
	}
	public void setNewAPKPath(String newAPKPath) {
		this.newAPKPath = newAPKPath;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so changing its elements changes what this
	 * object holds.
	 */
	public int[] getCloseBtnSize() {
		return closeBtnSize;
	}
	/**
	 * Keeps the passed array reference, so later changes to the caller's array show through here;
	 * null is accepted.
	 */
	public void setCloseBtnSize(int[] closeBtnSize) {
		this.closeBtnSize = closeBtnSize;
	}
	public int getFastIdentificationCode() {
		return fastIdentificationCode;
	}
	public void setFastIdentificationCode(int fastIdentificationCode) {
		this.fastIdentificationCode = fastIdentificationCode;
	}
	public boolean isTui360() {
		return tui360;
	}
	public void setTui360(boolean tui360) {
		this.tui360 = tui360;
	}
	public boolean isJpZZCX() {
		return jpZZCX;
	}
	public void setJpZZCX(boolean jpZZCX) {
		this.jpZZCX = jpZZCX;
	}	
	
}
