/*
 * Plain mutable holder for settings: four strings fz, dz, cc and cz, screen info, a global font
 * size, a display mode, several boolean toggles, two user id and password pairs, a user name and a
 * gameIconUrl string. Every field is private and has exactly one getter and one setter that read
 * or write it directly, with no validation, conversion or copying. Nothing is initialised, so
 * unset object fields read back as null, booleans as false and the font size as 0.
 */
package com.sm.beans;

import com.sm.enums.DisplayMode;

public class DefaultSettings {

	private ScreenInfo screenInfo;

	/**
	 * Stored exactly as given; nothing here checks these for null, emptiness or against each
	 * other.
	 */
	private String fz;
	private String dz;
	private String cc;
	private String cz;

	private int fontSize;// 设置全局字体大小
	/**
	 * Null until set, so code that switches on the returned value must handle null first or it
	 * throws NullPointerException.
	 */
	private DisplayMode displayMode;

	private boolean showRecentlines;
	private boolean checkUpdateOnlyWIFI;
	/**
	 * The field, isCalssicMode and setCalssicMode all share this spelling, so a rename has to
	 * change all three and their callers together.
	 */
	private boolean calssicMode;
	private String h12306UserId;
	/**
	 * Passwords are plain String fields that the getters return unchanged.
	 */
	private String h12306Password;

	private String ssUserId;
	private String ssPassword;

	private String h12306UserName;

	private boolean autoScaleRCode;

	/**
	 * Kept as a plain string; no URL parsing or checking happens in this class.
	 */
	private String gameIconUrl;
	
	private boolean autoPickBaoXian;

	public String getFz() {
		return fz;
	}

	public void setFz(String fz) {
		this.fz = fz;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getCz() {
		return cz;
	}

	public void setCz(String cz) {
		this.cz = cz;
	}

	/**
	 * Returns 0 until setFontSize is called, because the field has no initial value.
	 */
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public ScreenInfo getScreenInfo() {
		return screenInfo;
	}

	public void setScreenInfo(ScreenInfo screenInfo) {
		this.screenInfo = screenInfo;
	}

	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	public boolean isShowRecentlines() {
		return showRecentlines;
	}

	public void setShowRecentlines(boolean showRecentlines) {
		this.showRecentlines = showRecentlines;
	}

	public boolean isCheckUpdateOnlyWIFI() {
		return checkUpdateOnlyWIFI;
	}

	public void setCheckUpdateOnlyWIFI(boolean checkUpdateOnlyWIFI) {
		this.checkUpdateOnlyWIFI = checkUpdateOnlyWIFI;
	}

	public boolean isCalssicMode() {
		return calssicMode;
	}

	public void setCalssicMode(boolean calssicMode) {
		this.calssicMode = calssicMode;
	}

	public String getH12306UserId() {
		return h12306UserId;
	}

	public void setH12306UserId(String h12306UserId) {
		this.h12306UserId = h12306UserId;
	}

	public String getH12306Password() {
		return h12306Password;
	}

	public void setH12306Password(String h12306Password) {
		this.h12306Password = h12306Password;
	}

	public String getSsUserId() {
		return ssUserId;
	}

	public void setSsUserId(String ssUserId) {
		this.ssUserId = ssUserId;
	}

	public String getSsPassword() {
		return ssPassword;
	}

	public void setSsPassword(String ssPassword) {
		this.ssPassword = ssPassword;
	}

	public String getH12306UserName() {
		return h12306UserName;
	}

	public void setH12306UserName(String h12306UserName) {
		this.h12306UserName = h12306UserName;
	}

	public boolean isAutoScaleRCode() {
		return autoScaleRCode;
	}

	public void setAutoScaleRCode(boolean autoScaleRCode) {
		this.autoScaleRCode = autoScaleRCode;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}

	public void setGameIconUrl(String gameIconUrl) {
		this.gameIconUrl = gameIconUrl;
	}

	public boolean isAutoPickBaoXian() {
		return autoPickBaoXian;
	}

	public void setAutoPickBaoXian(boolean autoPickBaoXian) {
		this.autoPickBaoXian = autoPickBaoXian;
	}

}
