/*
 * Fetches a remote XML-like settings document over HTTP and turns it into an SVRSettings object.
 * requestSVRSettings returns the trimmed response body or null. parseSVRSettingsString then reads
 * each setting by tag name through getElementValue, converting flags, integers and embedded JSON
 * into bean fields. Parsing also writes the ticket host into the shared static Keys.URL_SERVER, so
 * calling it changes state seen outside this object.
 */
package com.sm.server;

import android.content.Context;
import android.text.TextUtils;

import com.sm.beans.AdsIconPlan;
import com.sm.beans.BaiduSSPSettings;
import com.sm.beans.BaoXianSettings;
import com.sm.beans.KPUserDefine;
import com.sm.beans.SVRSettings;
import com.sm.beans.UserMenu;
import com.sm.beans.YanXuan;
import com.sm.common.JSONFactory;
import com.sm.h12306.net.Keys;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class RemoteSVR_old {

    final String RemoteURL = "http://www.timetable.example/down/timetable-ad-update.xml";

    private Context context;

    private boolean holdOn;

    private SVRSettings mSVRSettings;

    final int MSG_WAITTING_REQUEST=0x1001;

    public RemoteSVR_old(Context context) {
        super();
        this.setContext(context);

    }

    /**
     * Performs a synchronous GET of RemoteURL. It returns null when isSuccessCode rejects the
     * status or when any exception is thrown, so callers must handle a null result.
     */
    public String requestSVRSettings() {
        try {

            String requestURL = RemoteURL;
            String result = null;

            // The connect timeout is 10000 ms, and the socket read timeout is half again as long:
            // 10000 * 3 / 2 = 15000 ms.
            int timeout = 10000;


            HttpClient httpclient = new DefaultHttpClient();
            // 设置网络超时参数
            HttpParams httpParams = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams
                    .setSoTimeout(httpParams, timeout * 3 / 2);

            HttpGet httpGet = new HttpGet(requestURL);
            HttpResponse httpResponse = httpclient.execute(httpGet);

            if (this.isSuccessCode(httpResponse.getStatusLine()
                    .getStatusCode())) {
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                result = result.trim();

            }
            return result;
        } catch (Exception e) {

            return null;
        }
    }


    public String getElementValue(String data, String ele) {
        return getElementValue(data, ele, null);
    }

    /**
     * Returns the text between the first opening tag and the first closing tag for ele, with no
     * handling of nesting or attributes. For data "<tip>hi</tip>" and ele "tip", pos1 = 0, begin
     * length is 5 and pos2 = 7, so substring(5, 7) gives "hi". When the closing tag is absent,
     * pos2 is -1 and substring throws, so defaultValuue is returned; the same happens for null
     * data.
     */
    public String getElementValue(String data, String ele, String defaultValuue) {
        String value = defaultValuue;
        try {
            String begin = "<" + ele + ">";
            String end = "</" + ele + ">";

            int pos1 = data.indexOf(begin);
            int pos2 = data.indexOf(end);
            value = data.substring(pos1 + begin.length(), pos2);
        } catch (Exception e) {

        }
        return value;
    }



    /**
     * Accepts 200 and also 401, 403, 302 and 405, so the body of any of those responses is
     * returned as settings text.
     */
    private boolean isSuccessCode(int code) {
        return code == HttpStatus.SC_OK || code == HttpStatus.SC_UNAUTHORIZED
                || code == HttpStatus.SC_FORBIDDEN
                || code == HttpStatus.SC_MOVED_TEMPORARILY
                || code == HttpStatus.SC_METHOD_NOT_ALLOWED;

    }

    public void setSVRSettings(SVRSettings _settings) {
        this.mSVRSettings = _settings;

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


    /**
     * Every field is read from the same data string in turn. Boolean flags are true only for the
     * exact text "1", except mobilePay, which is true unless the text is "0", so a missing
     * mobilePay tag turns it on.
     */
    public SVRSettings parseSVRSettingsString(String data) {
        SVRSettings svrSetting = new SVRSettings();


        svrSetting.setMapSoftVer(getElementValue(data, "softver"));
        svrSetting.setMapDataVer(getElementValue(data, "dataver"));
        svrSetting.setApkUrl(getElementValue(data, "url"));
        svrSetting.setYpURL(getElementValue(data, "yp"));
        svrSetting.setQpURL(getElementValue(data, "qp"));
        // ypmode has no default, so a missing tag yields null and Integer.parseInt throws
        // NumberFormatException out of this method. The kp and ad integers below fall back to "0"
        // or "-1" instead.
        svrSetting.setYpMode(Integer.parseInt(getElementValue(data, "ypmode")));

        svrSetting.setJpZZCX("1".equals(getElementValue(data, "jpZZCX")));
        svrSetting.setJpTrainInfo("1".equals(getElementValue(data, "jpTrainInfo")));

        svrSetting.setZdlURL(getElementValue(data, "zdl"));
        svrSetting.setDataPackageURL(getElementValue(data, "dataPackage"));

        svrSetting.setTips(getElementValue(data, "tip"));
        svrSetting.setMobilePay(!"0".equals(getElementValue(data, "mobilePay")));

        svrSetting.getKpCommonSetting().setShowKPAfterStartupTimes(Integer.parseInt(getElementValue(data, "kpShowAfterStartupTimes", "0")));
        svrSetting.getKpCommonSetting().setKpLimitCount(Integer.parseInt(getElementValue(data, "kpLimitCount", "0")));
        svrSetting.getKpCommonSetting().setKpLimitInterval(Integer.parseInt(getElementValue(data, "kpLimitInterval", "0")));
        svrSetting.getKpCommonSetting().setKpUserDefineScheme(getElementValue(data, "kpUserDefineScheme", "0"));
        svrSetting.getKpCommonSetting().setKpScheme(getElementValue(data, "kpScheme", "0000000000"));

        // The JSON-valued tags are wrapped in beans only when present and non-empty; otherwise
        // whatever SVRSettings already holds is kept.
        String kpPlatform = getElementValue(data, "kpPlatform", null);
        if (!TextUtils.isEmpty(kpPlatform)) {
            svrSetting.setBaiduSSPSettings(new BaiduSSPSettings(JSONFactory.safeParseJSONObject(kpPlatform)));
        }

        String kpUserDefine = getElementValue(data, "kpUserDefine", null);
        if (!TextUtils.isEmpty(kpUserDefine)) {
            svrSetting.setKpUserDefine(new KPUserDefine(JSONFactory.safeParseJSONObject(kpUserDefine)));
        }

        String userMenu = getElementValue(data, "userMenu", null);
        if (!TextUtils.isEmpty(userMenu)) {
            svrSetting.setUserMenu(new UserMenu(JSONFactory.safeParseJSONObject(userMenu)));
        }

        svrSetting.setBaoXianEnable("1".equals(getElementValue(data, "baoxianEnable")));
        svrSetting.setTicketHost(getElementValue(data, "ticketHost"));
        // Overwrites the static Keys.URL_SERVER so later ticket requests use this host; an empty
        // or missing ticketHost leaves it unchanged.
        if (!TextUtils.isEmpty(svrSetting.getTicketHost())) {
            Keys.URL_SERVER = svrSetting.getTicketHost();
        }
        svrSetting.setDisplayAdInTrainInfo("1".equals(getElementValue(data, "displayAdInTrainInfo")));
        svrSetting.setDisplayAdFrequency(Integer.parseInt(getElementValue(data, "displayAdFrequency", "0")));

        svrSetting.setHbMode(Integer.parseInt(getElementValue(data, "trainInfoAdChannel", "-1")));

        svrSetting.setDisplayYanXuan("1".equals(getElementValue(data, "yanxuan")) ? true : false);

        // yxlist is parsed only when the yanxuan flag is "1". Each array element becomes a YanXuan
        // appended, in order, to the list the settings already hold.
        if (svrSetting.isDisplayYanXuan()) {
            String yxlist = getElementValue(data, "yxlist");
            if (!TextUtils.isEmpty(yxlist)) {
                JSONArray list = JSONFactory.safeParseJSONArray(yxlist);
                for (int i = 0; i < list.length(); i++) {
                    svrSetting.getYxList().add(new YanXuan(list.optJSONObject(i)));
                }
            }
        }

        // Unlike the optional JSON blocks above, these two beans are always constructed, even when
        // their tag is missing.
        svrSetting.setBaoxianSettings(new BaoXianSettings(JSONFactory.safeParseJSONObject(getElementValue(data, "baoxiansettings"))));
        svrSetting.setAdsIconPlan(new AdsIconPlan(JSONFactory.safeParseJSONObject(getElementValue(data, "ads_icon_plan"))));


        return svrSetting;
    }
    

}
