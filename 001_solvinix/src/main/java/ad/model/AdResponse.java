/*
 * Serializable holder for one ad response: count, result code, message, an ad payload string, a cb
 * string, source, type and a map of extra string arrays. Every field is read and written through
 * plain accessors with no checks.
 */
package ad.model;

import java.io.Serializable;
import java.util.HashMap;

public class AdResponse implements Serializable {

    //广告数量
    private int count = 0;
    //广告返回的结果
    private int result = 0;
    //广告返回的信息
    private String msg = "";
    /**
     * Starts null, unlike msg and cb which start empty, so getAds returns null until setAds is
     * called.
     */
    private String ads = null;
    private String cb = "";
    //广告来源
    private int adSource = 0;
    //广告类型
    private int adType = 0;
    /**
     * Maps keys to string arrays; it is null until setAe is called, and getAe returns the stored
     * map itself.
     */
    private HashMap<String, String[]> adExtras;

    public int getAdSource() {
        return adSource;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getAds() {
        return ads;
    }

    public void setAds(String ads) {
        this.ads = ads;
    }

    public HashMap<String, String[]> getAe() {
        return adExtras;
    }

    public void setAe(HashMap<String, String[]> adExtras) {
        this.adExtras = adExtras;
    }

    public String getCb() {
        return cb;
    }

    public void setCb(String cb) {
        this.cb = cb;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
