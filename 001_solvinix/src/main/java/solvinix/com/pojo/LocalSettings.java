/*
 * Holds the app's local settings and input histories in memory and moves them to and from a single
 * JSON string. The JSON constructor loads each value with its own fallback, and the getters and
 * setters let the rest of the app read and change them. saveAll writes the whole set back through
 * getJSONObject under the preference name "localSettings". The keys written in getJSONObject must
 * match the keys read in the constructor, or a saved value is lost and its fallback is used on the
 * next load.
 */
package solvinix.com.pojo;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import solvinix.com.utils.HistoryInputConvertor;
import solvinix.com.utils.SharedPreferencesUtils;

public class LocalSettings {

    /**
     * The four history lists come from JSON arrays through HistoryInputConvertor, and a setter may
     * leave any of them null. Their getters replace null with a new empty list, so code should
     * read them through the getters.
     */
    ArrayList<HistoryZZCX> historyZZ;
    ArrayList<String> historyCC;
    ArrayList<String> historyCZ;
    ArrayList<String> historyZWD;

    private int ZWDMode;
    private boolean autoScaleRCode, hideOffline, showTrainInfoMulitCC, checkUpdateOnlyWIFI, autoPickBaoXian,hideDiscri;
    private int fontSize, displayMode, ccxqCCdisplayMode, queryHistoryZWDhours;
    private boolean showSpeakTip, showCZCXWhenTrainInfoCCListClick, showZZCXFastTip, accessibilityServiceOn, showBaikeEntranceTip, showTrainInfoSliderTip;
    private int defaultFilterTrainType, mobileLayoutMode,baikeMode,trainInfoHeaderMode;
    /**
     * showHistoryInZZCX starts true here, so it stays true when the constructor gets null, while
     * most other fields keep the Java default of false or 0.
     */
    private boolean dzColorSeparation,showHistoryInZZCX=true;
    /**
     * These starting values matter: the constructor passes them as the fallbacks for their keys,
     * so a missing key keeps -1 and 0.
     */
    private int updateTipMode=-1,donaterMode=0;
    private boolean gxzMode=false;

    /**
     * Loaded from and saved under the key "history12306_single", not under the field's own name.
     */
    private Account12306 history12306;

    /**
     * With a null argument nothing is set, so fontSize stays 0 rather than the 15 used for a
     * missing key. With an object, each key is read on its own. A key that is missing or can't be
     * read as the right type takes the fallback given in that call, and calls with no fallback
     * give false or 0.
     */
    public LocalSettings(JSONObject jobj) {
        if (jobj != null) {
            setHistoryZZ(HistoryInputConvertor.convertHistoryInputZZCXlist(jobj.optJSONArray("historyZZ")));
            setHistoryCC(HistoryInputConvertor.convertHistoryList(jobj.optJSONArray("historyCC")));
            setHistoryCZ(HistoryInputConvertor.convertHistoryList(jobj.optJSONArray("historyCZ")));
            setHistoryZWD(HistoryInputConvertor.convertHistoryList(jobj.optJSONArray("historyZWD")));
            // optJSONObject returns null when the key is absent, and that null is passed unchanged
            // to the Account12306 constructor.
            setHistory12306(new Account12306(jobj.optJSONObject("history12306_single")));
            setFontSize(jobj.optInt("fontSize", 15));
            setDisplayMode(jobj.optInt("displayMode", 2));
            setMobileLayoutMode(jobj.optInt("mobileLayoutMode", 2));
            setCheckUpdateOnlyWIFI(jobj.optBoolean("checkUpdateOnlyWIFI"));
            setAutoScaleRCode(jobj.optBoolean("autoScaleRCode", true));
            setHideOffline(jobj.optBoolean("hideOffline", false));
            setAutoPickBaoXian(jobj.optBoolean("autoPickBaoXian", true));
            setHideDiscri(jobj.optBoolean("hideDiscri", true));
            setShowTrainInfoMulitCC(jobj.optBoolean("showTrainInfoMulitCC", true));
            setCcxqCCdisplayMode(jobj.optInt("ccxqCCdisplayMode"));
            setQueryHistoryZWDhours(jobj.optInt("queryHistoryZWDhours", 2));
            setZWDMode(jobj.optInt("ZWDMode", 0));
            setShowZZCXFastTip(jobj.optBoolean("showZZCXFastTip", true));
            setShowCZCXWhenTrainInfoCCListClick(jobj.optBoolean("showCZCXWhenTrainInfoCCListClick"));
            setDefaultFilterTrainType(jobj.optInt("defaultFilterTrainType", 0));
            setShowBaikeEntranceTip(jobj.optBoolean("showBaikeEntranceTip", true));
            setShowSpeakTip(jobj.optBoolean("showSpeakTip", true));
            setTrainInfoHeaderMode(jobj.optInt("trainInfoHeaderMode"));
            setShowTrainInfoSliderTip(jobj.optBoolean("showTrainInfoSliderTip", true));
            setBaikeMode(jobj.optInt("baikeMode", 0));
            setDzColorSeparation(jobj.optBoolean("dzColorSeparation", false));
            setShowHistoryInZZCX(jobj.optBoolean("showHistoryInZZCX", true));
            // At this point getUpdateTipMode() still returns the initializer value -1, because
            // nothing has set the field yet. Likewise, getDonaterMode() on the next line gives 0.
            setUpdateTipMode(jobj.optInt("updateTipMode",getUpdateTipMode()));
            setDonaterMode(jobj.optInt("donaterMode",getDonaterMode()));
            // The flag is read from "adGxz", a key that differs from the field name. getJSONObject
            // writes the same key, so the two must change together.
            setGxzMode(jobj.optBoolean("adGxz"));
        }
    }

    /**
     * Writes every persisted value as one JSON string, in the same shape the constructor reads.
     */
    public void saveAll(Context context) {
        SharedPreferencesUtils.dbSetValue(context, "localSettings", getJSONObject().toString());
    }

    /**
     * Builds the object that saveAll stores, using the getters, so the lists and history12306 are
     * never null here. Any exception stops the filling and is swallowed, so the object built up to
     * that point is returned. Keys not yet added then fall back to their constructor defaults on
     * the next load.
     */
    private JSONObject getJSONObject() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("historyZZ", HistoryInputConvertor.convertHistoryInputZZCXlistToJSONArray(getHistoryZZ()));
            jobj.put("historyCC", HistoryInputConvertor.convertHistoryListToJSONArray(getHistoryCC()));
            jobj.put("historyCZ", HistoryInputConvertor.convertHistoryListToJSONArray(getHistoryCZ()));
            jobj.put("historyZWD", HistoryInputConvertor.convertHistoryListToJSONArray(getHistoryZWD()));
            jobj.put("history12306_single", getHistory12306().getJSONObject());
            jobj.put("fontSize", getFontSize());
            jobj.put("displayMode", getDisplayMode());
            jobj.put("checkUpdateOnlyWIFI", isCheckUpdateOnlyWIFI());
            jobj.put("autoScaleRCode", isAutoScaleRCode());
            jobj.put("hideOffline", isHideOffline());
            jobj.put("autoPickBaoXian", isAutoPickBaoXian());
            jobj.put("hideDiscri", isHideDiscri());
            jobj.put("showTrainInfoMulitCC", isShowTrainInfoMulitCC());
            jobj.put("ccxqCCdisplayMode", getCcxqCCdisplayMode());
            jobj.put("queryHistoryZWDhours", getQueryHistoryZWDhours());
            jobj.put("ZWDMode", getZWDMode());
            jobj.put("showZZCXFastTip", isShowZZCXFastTip());
            jobj.put("showCZCXWhenTrainInfoCCListClick", isShowCZCXWhenTrainInfoCCListClick());
            jobj.put("mobileLayoutMode", getMobileLayoutMode());
            jobj.put("defaultFilterTrainType", getDefaultFilterTrainType());
            jobj.put("showBaikeEntranceTip", isShowBaikeEntranceTip());
            jobj.put("showSpeakTip", isShowSpeakTip());
            jobj.put("trainInfoHeaderMode", getTrainInfoHeaderMode());
            jobj.put("showTrainInfoSliderTip", isShowTrainInfoSliderTip());
            jobj.put("baikeMode",getBaikeMode());
            jobj.put("dzColorSeparation",isDzColorSeparation());
            jobj.put("showHistoryInZZCX",isShowHistoryInZZCX());
            jobj.put("updateTipMode", getUpdateTipMode());
            jobj.put("donaterMode", getDonaterMode());
			jobj.put("adGxz",isGxzMode());
        } catch (Exception e) {
        }
        return jobj;
    }


    /**
     * Creates the list on first read, so this never returns null. The caller gets the stored list
     * itself, and changes made to it are what saveAll later writes.
     */
    public ArrayList<HistoryZZCX> getHistoryZZ() {
        if (historyZZ == null) {
            historyZZ = new ArrayList<HistoryZZCX>();
        }
        return historyZZ;
    }

    /**
     * Accepts null; the next getHistoryZZ call then puts a new empty list in its place.
     */
    public void setHistoryZZ(ArrayList<HistoryZZCX> historyZZ) {
        this.historyZZ = historyZZ;
    }

    /**
     * Same lazy creation as getHistoryZZ; the returned list is the stored one, not a copy.
     */
    public ArrayList<String> getHistoryCC() {
        if (historyCC == null) {
            historyCC = new ArrayList<String>();
        }
        return historyCC;
    }

    public void setHistoryCC(ArrayList<String> historyCC) {
        this.historyCC = historyCC;
    }

    public ArrayList<String> getHistoryCZ() {
        if (historyCZ == null) {
            historyCZ = new ArrayList<String>();
        }
        return historyCZ;
    }

    public void setHistoryCZ(ArrayList<String> historyCZ) {
        this.historyCZ = historyCZ;
    }

    public ArrayList<String> getHistoryZWD() {
        if (historyZWD == null) {
            historyZWD = new ArrayList<String>();
        }
        return historyZWD;
    }

    public void setHistoryZWD(ArrayList<String> historyZWD) {
        this.historyZWD = historyZWD;
    }

    public int getCcxqCCdisplayMode() {
        return ccxqCCdisplayMode;
    }

    public void setCcxqCCdisplayMode(int ccxqCCdisplayMode) {
        this.ccxqCCdisplayMode = ccxqCCdisplayMode;
    }

    public int getQueryHistoryZWDhours() {
        return queryHistoryZWDhours;
    }

    public void setQueryHistoryZWDhours(int queryHistoryZWDhours) {
        this.queryHistoryZWDhours = queryHistoryZWDhours;
    }
	
    public boolean isHideDiscri() {
        return hideDiscri;
    }

    public void setHideDiscri(boolean hideDiscri) {
        this.hideDiscri = hideDiscri;
    }

    public boolean isShowTrainInfoMulitCC() {
        return showTrainInfoMulitCC;
    }

    public void setShowTrainInfoMulitCC(boolean showTrainInfoMulitCC) {
        this.showTrainInfoMulitCC = showTrainInfoMulitCC;
    }

    public boolean isAutoScaleRCode() {
        return autoScaleRCode;
    }

    public void setAutoScaleRCode(boolean autoScaleRCode) {
        this.autoScaleRCode = autoScaleRCode;
    }

    public boolean isHideOffline() {
        return hideOffline;
    }

    public void setHideOffline(boolean hideOffline) {
        this.hideOffline = hideOffline;
    }

    public boolean isCheckUpdateOnlyWIFI() {
        return checkUpdateOnlyWIFI;
    }

    public boolean isAutoPickBaoXian() {
        return autoPickBaoXian;
    }

    public void setAutoPickBaoXian(boolean autoPickBaoXian) {
        this.autoPickBaoXian = autoPickBaoXian;
    }

    public void setCheckUpdateOnlyWIFI(boolean checkUpdateOnlyWIFI) {
        this.checkUpdateOnlyWIFI = checkUpdateOnlyWIFI;
    }

    public int getZWDMode() {
        return ZWDMode;
    }

    public void setZWDMode(int zWDMode) {
        ZWDMode = zWDMode;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Creates an empty Account12306 when none is set, so getJSONObject can always serialize it.
     */
    public Account12306 getHistory12306() {
        if (history12306 == null) {
            history12306 = new Account12306();
        }
        return history12306;
    }

    public void setHistory12306(Account12306 history12306) {
        this.history12306 = history12306;
    }

    public boolean isShowZZCXFastTip() {
        return showZZCXFastTip;
    }

    public void setShowZZCXFastTip(boolean showZZCXFastTip) {
        this.showZZCXFastTip = showZZCXFastTip;
    }

    public boolean isShowCZCXWhenTrainInfoCCListClick() {
        return showCZCXWhenTrainInfoCCListClick;
    }

    public void setShowCZCXWhenTrainInfoCCListClick(boolean showCZCXWhenTrainInfoCCListClick) {
        this.showCZCXWhenTrainInfoCCListClick = showCZCXWhenTrainInfoCCListClick;
    }

    public int getMobileLayoutMode() {
        return mobileLayoutMode;
    }

    public void setMobileLayoutMode(int mobileLayoutMode) {
        this.mobileLayoutMode = mobileLayoutMode;
    }

    public int getDefaultFilterTrainType() {
        return defaultFilterTrainType;
    }

    public void setDefaultFilterTrainType(int defaultFilterTrainType) {
        this.defaultFilterTrainType = defaultFilterTrainType;
    }

    /**
     * Neither the constructor nor getJSONObject touches this flag, so it is not saved and starts
     * false in every new instance.
     */
    public boolean isAccessibilityServiceOn() {
        return accessibilityServiceOn;
    }

    public void setAccessibilityServiceOn(boolean accessibilityServiceOn) {
        this.accessibilityServiceOn = accessibilityServiceOn;
    }

    public boolean isShowBaikeEntranceTip() {
        return showBaikeEntranceTip;
    }

    public void setShowBaikeEntranceTip(boolean showBaikeEntranceTip) {
        this.showBaikeEntranceTip = showBaikeEntranceTip;
    }

    public boolean isShowSpeakTip() {
        return showSpeakTip;
    }

    public void setShowSpeakTip(boolean showSpeakTip) {
        this.showSpeakTip = showSpeakTip;
    }

    public int getTrainInfoHeaderMode() {
        return trainInfoHeaderMode;
    }

    public void setTrainInfoHeaderMode(int trainInfoHeaderMode) {
        this.trainInfoHeaderMode = trainInfoHeaderMode;
    }

    public boolean isShowTrainInfoSliderTip() {
        return showTrainInfoSliderTip;
    }

    public void setShowTrainInfoSliderTip(boolean showTrainInfoSliderTip) {
        this.showTrainInfoSliderTip = showTrainInfoSliderTip;
    }

    public int getBaikeMode() {
        return baikeMode;
    }

    public void setBaikeMode(int baikeMode) {
        this.baikeMode = baikeMode;
    }

    public boolean isDzColorSeparation() {
        return dzColorSeparation;
    }

    public void setDzColorSeparation(boolean dzColorSeparation) {
        this.dzColorSeparation = dzColorSeparation;
    }

    public boolean isShowHistoryInZZCX() {
        return showHistoryInZZCX;
    }

    public void setShowHistoryInZZCX(boolean showHistoryInZZCX) {
        this.showHistoryInZZCX = showHistoryInZZCX;
    }

    public int getUpdateTipMode() {
        return updateTipMode;
    }

    public void setUpdateTipMode(int mode) {
        this.updateTipMode = mode;
    }

    public int getDonaterMode() {
        return donaterMode;
    }

    public void setDonaterMode(int mode) {
        this.donaterMode = mode;
    }

	    public boolean isGxzMode() {
        return gxzMode;
    }

    public void setGxzMode(boolean gxzMode) {
        this.gxzMode = gxzMode;
    }
}
