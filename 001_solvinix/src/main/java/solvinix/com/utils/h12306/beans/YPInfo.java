/*
 * Holds one train's remaining-seat and fare data for a queried station pair. It is filled either
 * through setters or in one pass from a JSON object by the second constructor. Seat counts are
 * kept as strings, one per seat class, while fares go into a PJInfo that getPj creates on first
 * use, so every price call in the constructor lands on the same instance. getLeftCount maps a
 * seat-class label to its count. The two getYPInfo forms render the present counts as plain text
 * or as HTML font markup, and getYPStr and getPayload expose the plain text and the payload
 * through SimpleYPInfo.
 */
package solvinix.com.utils.h12306.beans;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import solvinix.com.pojo.PJInfo;

public class YPInfo implements SimpleYPInfo {
    public static final String BLANK_PJ = "—";
    private String train;
    private String startStation;
    private String startTime;
    private String endStation;
    private String arriveTime;
    private String costTime;
    private String leftTd;
    private String leftYd;
    private String leftEd;
    private String leftYz;
    private String leftRz;
    private String leftYw;
    private String leftRw;
    private String leftGr;
    private String leftSw;
    private String leftWz;
    private String leftQt;
    private String leftDw;
    private String trainGrade;

    /**
     * Copied verbatim from the "payload" key and handed out again by both getPayLoad and
     * getPayload.
     */
    private String payLoad;
    /**
     * True when the queried start station equals the train's origin station, as compared in the
     * JSON constructor; isOrgEnd does the same for the terminus.
     */
    private boolean isOrgStart;
    private boolean isOrgEnd;
    /**
     * Stays null until getPj or setPj runs; after setPj(null), the next getPj call builds a fresh
     * empty PJInfo.
     */
    private PJInfo priceInfo;
    private String msg;
    private String PJInfoURL;
    private String state;
    /**
     * This field and the three below it are not read by the JSON constructor, so they keep their
     * defaults (null or false) unless set through their setters.
     */
    private String zwdInfo;
    private String stationPair;
    private boolean historyCC;
    private boolean tickable;
    private boolean fuxingHao;
    private boolean quietCar;

    public YPInfo() {
    }

    /**
     * optString returns an empty string for an absent key, so missing text fields end up as ""
     * rather than null. setFz and setDz must run before the origin and terminus checks below,
     * because those checks compare against getFz and getDz.
     */
    public YPInfo(JSONObject jsonObject) {
        setTrain(jsonObject.optString("train_num"));
        setFz(jsonObject.optString("start_station"));
        setDz(jsonObject.optString("end_station"));
        setFs(jsonObject.optString("start_time"));
        setDs(jsonObject.optString("arrive_time"));
        setLs(jsonObject.optString("cost_time"));
        setDj(jsonObject.optString("dj"));
        // equals is called on the optString result, which is never null, so an absent
        // org_start_station simply yields false unless start_station is also empty.
        setOrgStart(jsonObject.optString("org_start_station").equals(getFz()));
        setOrgEnd(jsonObject.optString("org_end_station").equals(getDz()));
        setSt(jsonObject.optString("st"));
        setMsg(jsonObject.optString("msg"));
        setPJInfoURL(jsonObject.optString("pj_info_url"));
        // Each count has "无" rewritten to "0", so a sold-out class displays as 0 and takes the
        // grey style in getStyledString. Other values such as "12" or "--" pass through unchanged,
        // and "--" is later dropped by isValid.
        setLeftSw(jsonObject.optString("sw_count").replace("无", "0"));
        setLeftTd(jsonObject.optString("td_count").replace("无", "0"));
        setLeftYd(jsonObject.optString("yd_count").replace("无", "0"));
        setLeftEd(jsonObject.optString("ed_count").replace("无", "0"));
        setLeftGr(jsonObject.optString("gr_count").replace("无", "0"));
        setLeftRw(jsonObject.optString("rw_count").replace("无", "0"));
        setLeftYw(jsonObject.optString("yw_count").replace("无", "0"));
        setLeftRz(jsonObject.optString("rz_count").replace("无", "0"));
        setLeftYz(jsonObject.optString("yz_count").replace("无", "0"));
        setLeftWz(jsonObject.optString("wz_count").replace("无", "0"));
        setLeftQt(jsonObject.optString("qt_count").replace("无", "0"));
        setLeftDw(jsonObject.optString("dw_count").replace("无", "0"));

        setPayLoad(jsonObject.optString("payload"));
        // The first getPj call creates the PJInfo, and the later price lines reuse it, so all
        // twelve fares end up on one object.
        getPj().setTD(jsonObject.optString("td_price"));
        getPj().setYD(jsonObject.optString("yd_price"));
        getPj().setED(jsonObject.optString("ed_price"));
        getPj().setYZ(jsonObject.optString("yz_price"));
        getPj().setRZ(jsonObject.optString("rz_price"));
        getPj().setYWs(jsonObject.optString("yw_price"));
        getPj().setRWs(jsonObject.optString("rw_price"));
        getPj().setGR(jsonObject.optString("gr_price"));
        getPj().setSW(jsonObject.optString("sw_price"));
        getPj().setWZ(jsonObject.optString("wz_price"));
        getPj().setQT(jsonObject.optString("qt_price"));
        getPj().setDW(jsonObject.optString("dw_price"));

        // optBoolean yields false when the key is absent or not a boolean.
        setJyc(jsonObject.optBoolean("is_jy"));
        setFxh(jsonObject.optBoolean("is_fx"));
    }

    public String getTrain() {
        return train;
    }

    public void setTrain(String train) {
        this.train = train;
    }

    public String getFz() {
        return startStation;
    }

    public void setFz(String startStation) {
        this.startStation = startStation;
    }

    public String getFs() {
        return startTime;
    }

    public void setFs(String startTime) {
        this.startTime = startTime;
    }

    public String getDz() {
        return endStation;
    }

    public void setDz(String endStation) {
        this.endStation = endStation;
    }

    public String getDs() {
        return arriveTime;
    }

    public void setDs(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getLs() {
        return costTime;
    }

    public void setLs(String costTime) {
        this.costTime = costTime;
    }

    public String getLeftTd() {
        return leftTd;
    }

    public void setLeftTd(String leftTd) {
        this.leftTd = leftTd;
    }

    public String getLeftYd() {
        return leftYd;
    }

    public void setLeftYd(String leftYd) {
        this.leftYd = leftYd;
    }

    public String getLeftEd() {
        return leftEd;
    }

    public void setLeftEd(String leftEd) {
        this.leftEd = leftEd;
    }

    public String getLeftYz() {
        return leftYz;
    }

    public void setLeftYz(String leftYz) {
        this.leftYz = leftYz;
    }

    public String getLeftRz() {
        return leftRz;
    }

    public void setLeftRz(String leftRz) {
        this.leftRz = leftRz;
    }

    public String getLeftYw() {
        return leftYw;
    }

    public void setLeftYw(String leftYw) {
        this.leftYw = leftYw;
    }

    public String getLeftRw() {
        return leftRw;
    }

    public void setLeftRw(String leftRw) {
        this.leftRw = leftRw;
    }

    public String getLeftGr() {
        return leftGr;
    }

    public void setLeftGr(String leftGr) {
        this.leftGr = leftGr;
    }

    public String getLeftSw() {
        return leftSw;
    }

    public void setLeftSw(String leftSw) {
        this.leftSw = leftSw;
    }

    public String getLeftWz() {
        return leftWz;
    }

    public void setLeftWz(String leftWz) {
        this.leftWz = leftWz;
    }

    public String getLeftQt() {
        return leftQt;
    }

    public void setLeftQt(String leftQt) {
        this.leftQt = leftQt;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }

    public String getDj() {
        return trainGrade;
    }

    public void setDj(String trainGrade) {
        this.trainGrade = trainGrade;
    }

    public boolean isOrgStart() {
        return isOrgStart;
    }

    public void setOrgStart(boolean isOrgStart) {
        this.isOrgStart = isOrgStart;
    }

    public boolean isOrgEnd() {
        return isOrgEnd;
    }

    public void setOrgEnd(boolean isOrgEnd) {
        this.isOrgEnd = isOrgEnd;
    }

    /**
     * Lazy creation means callers never receive null here, even on an instance built with the
     * no-arg constructor.
     */
    public PJInfo getPj() {
        if (priceInfo == null) priceInfo = new PJInfo();
        return priceInfo;
    }

    public void setPj(PJInfo priceInfo) {
        this.priceInfo = priceInfo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPJInfoURL() {
        return PJInfoURL;
    }

    public void setPJInfoURL(String PJInfoURL) {
        this.PJInfoURL = PJInfoURL;
    }

    public String getZwdInfo() {
        return zwdInfo;
    }

    public void setZwdInfo(String zwdInfo) {
        this.zwdInfo = zwdInfo;
    }

    public String getFz_ds() {
        return stationPair;
    }

    public void setFz_ds(String val) {
        this.stationPair = val;
    }

    public String getSt() {
        return state;
    }

    public void setSt(String state) {
        this.state = state;
    }

    public String getLeftDw() {
        return leftDw;
    }

    public void setLeftDw(String leftDw) {
        this.leftDw = leftDw;
    }

    public boolean isHistoryCC() {
        return historyCC;
    }

    public void setHistoryCC(boolean historyCC) {
        this.historyCC = historyCC;
    }

    /**
     * Matches the label exactly, and any unknown label, including null, falls through to "0". A
     * matched class can still return null when the object was built with the no-arg constructor
     * and that count was never set. The labels accepted here are the same twelve that
     * getSeatDiscri lists.
     */
    public String getLeftCount(String type) {
        if ("商务".equals(type)) return getLeftSw();
        else if ("特等".equals(type)) return getLeftTd();
        else if ("一等".equals(type)) return getLeftYd();
        else if ("二等".equals(type)) return getLeftEd();
        else if ("高软".equals(type)) return getLeftGr();
        else if ("软卧".equals(type)) return getLeftRw();
        else if ("硬卧".equals(type)) return getLeftYw();
        else if ("软座".equals(type)) return getLeftRz();
        else if ("硬座".equals(type)) return getLeftYz();
        else if ("无座".equals(type)) return getLeftWz();
        else if ("其他".equals(type)) return getLeftQt();
        else if ("动卧".equals(type)) return getLeftRw();//直接返回软卧即可
        else return "0";
    }

    /**
     * Builds a new list on each call, so callers may change it freely. Its order (硬座, 软座, 二等, ...)
     * differs from the order in which getYPInfo prints the classes.
     */
    public static ArrayList<String> getSeatDiscri() {
        ArrayList<String> list = new ArrayList<>();
        list.add("硬座");
        list.add("软座");
        list.add("二等");
        list.add("一等");
        list.add("硬卧");
        list.add("软卧");
        list.add("动卧");
        list.add("无座");
        list.add("商务");
        list.add("特等");
        list.add("高软");
        list.add("其他");
        return list;
    }

    /**
     * Appends "label:count" for every class that passes isValid, with no separator between
     * entries. For example, yz="5", ed="0" and everything else "--" gives "硬座:5二等:0". A "0" count
     * is still printed, since isValid only drops null, "" and "--".
     */
    public String getYPInfo() {
        StringBuilder sb = new StringBuilder();
        if (isValid(getLeftYz())) sb.append("硬座:" + getLeftYz());
        if (isValid(getLeftRz())) sb.append("软座:" + getLeftRz());

        if (isValid(getLeftEd())) sb.append("二等:" + getLeftEd());
        if (isValid(getLeftYd())) sb.append("一等:" + getLeftYd());
        if (isValid(getLeftTd())) sb.append("特等:" + getLeftTd());

        if (isValid(getLeftSw())) sb.append("商务:" + getLeftSw());
        if (isValid(getLeftGr())) sb.append("高软:" + getLeftGr());

        if (isValid(getLeftYw())) sb.append("硬卧:" + getLeftYw());
        if (isValid(getLeftRw())) sb.append("软卧:" + getLeftRw());
        if (isValid(getLeftDw())) sb.append("动卧:" + getLeftDw());

        if (isValid(getLeftWz())) sb.append("无座:" + getLeftWz());
        if (isValid(getLeftQt())) sb.append("其他:" + getLeftQt());

        return sb.toString();
    }

    /**
     * Same class order and filter as the plain version, but each entry becomes an HTML font
     * fragment from getStyledString, so the result is meant for an HTML-capable text view.
     */
    public String getYPInfo(boolean showAll) {
        StringBuilder sb = new StringBuilder();
        if (isValid(getLeftYz())) sb.append(getStyledString("硬座:", getLeftYz()));
        if (isValid(getLeftRz())) sb.append(getStyledString("软座:", getLeftRz()));
        if (isValid(getLeftEd())) sb.append(getStyledString("二等:", getLeftEd()));
        if (isValid(getLeftYd())) sb.append(getStyledString("一等:", getLeftYd()));
        if (isValid(getLeftTd())) sb.append(getStyledString("特等:", getLeftTd()));
        if (isValid(getLeftSw())) sb.append(getStyledString("商务:", getLeftSw()));
        if (isValid(getLeftGr())) sb.append(getStyledString("高软:", getLeftGr()));
        if (isValid(getLeftYw())) sb.append(getStyledString("硬卧:", getLeftYw()));
        if (isValid(getLeftRw())) sb.append(getStyledString("软卧:", getLeftRw()));
        if (isValid(getLeftDw())) sb.append(getStyledString("动卧:", getLeftDw()));
        if (isValid(getLeftWz())) sb.append(getStyledString("无座:", getLeftWz()));
        if (isValid(getLeftQt())) sb.append(getStyledString("其他:", getLeftQt()));
        return sb.toString();
    }

    /**
     * Null, empty and the "--" placeholder all count as "class not offered", so such classes are
     * left out of both summaries.
     */
    private boolean isValid(String left) {
        return !TextUtils.isEmpty(left) && !"--".equals(left);
    }

    private String getStyledString(String seat, String left) {
        // A count of "0" puts label and count in one grey span, e.g. "<font color="#cccccc">硬座:0
        // </font>". Any other count keeps the label dark and the number red, e.g. ("二等:", "12")
        // gives two font tags ending in "12 ". The trailing space inside each span separates
        // consecutive entries.
        String formatStr = "0".equals(left) ? "<font color=\"#cccccc\">%s%s </font>" : "<font color=\"#333333\">%s</font><font color=\"#FF3300\">%s </font>";
        return String.format(formatStr, seat, left);
    }

    /**
     * Backed by the tickable field, which the JSON constructor does not fill.
     */
    public boolean isTy() {
        return tickable;
    }

    public void setTy(boolean tickable) {
        this.tickable = tickable;
    }

    /**
     * Set from "is_fx" by the JSON constructor.
     */
    public boolean isFxh() {
        return fuxingHao;
    }

    public void setFxh(boolean fuxingHao) {
        this.fuxingHao = fuxingHao;
    }

    /**
     * Set from "is_jy" by the JSON constructor.
     */
    public boolean isJyc() {
        return quietCar;
    }

    public void setJyc(boolean quietCar) {
        this.quietCar = quietCar;
    }

    /**
     * SimpleYPInfo's text form is the plain, unstyled summary.
     */
    @Override
    public String getYPStr() {
        return getYPInfo();
    }

    /**
     * Delegates to getPayLoad, so both names return the same stored string.
     */
    @Override
    public String getPayload() {
        return getPayLoad();
    }
}
