/*
 * Turns the settings document fetched from the server into an SVRSettings object, and decides
 * which update step is needed. Each value is cut out of the raw text by a plain tag search, not a
 * full XML parser, so a missing tag gives null (or the given default) instead of an error. Scalar
 * tags are stored directly, while most feature blocks hold JSON text that is passed to the
 * constructor of the matching settings class. Parsing also writes the ticket host into the shared
 * static Keys.URL_SERVER, so parseSVRSettingsString has a global side effect beyond the object it
 * returns.
 */
package solvinix.com.utils.server;

import android.text.TextUtils;

import com.sm.utils.JSONFactory;

import solvinix.com.pojo.AdChaPingSettings;
import solvinix.com.pojo.AdContributor;
import solvinix.com.pojo.AdSplashSettings;
import solvinix.com.pojo.CCCZTabSettings;
import solvinix.com.pojo.DiscoveryInfo;
import solvinix.com.pojo.ExportPDFSettings;
import solvinix.com.pojo.ForceUpdateSettings;
import solvinix.com.pojo.GGFXSettings;
import solvinix.com.pojo.JiaoLuSettings;
import solvinix.com.pojo.NecessaryUpdate;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.PermissionSettings;
import solvinix.com.pojo.RailwaySettings;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.pojo.UpdateReserve;
import solvinix.com.pojo.WeatherSettings;
import solvinix.com.utils.GsonUtil;
import solvinix.com.utils.h12306.net.Keys;

/**
 * @描述 处理服务器数据获取到以后的封装
 */
public class SVRSettingFactory {

    /**
     * 解析服务器数据的时候使用
     * @param xmlDoc String 解析得到的xmlDoc
     */
    private String getElementValue(String xmlDoc, String tag) {
        // Delegates with a null default, so callers get null for an absent tag.
        return getElementValue(xmlDoc, tag, null);
    }

    /**
     * 不同的xml元素对应的内容值
     * @param xmlDoc String 解析得到的xmlDoc
     */
    private String getElementValue(String xmlDoc, String tag, String default_) {
        // Starts from the default, so any exception below leaves the default in place. Examples
        // are a null document, or an index out of range when a tag is absent and indexOf gives -1.
        String value = default_;
        try {
            String startTag = "<" + tag + ">";
            String endTag = "</" + tag + ">";
            int posStart = xmlDoc.indexOf(startTag);
            int posEnd = xmlDoc.indexOf(endTag);
            // Takes the text between the first start tag and the first end tag. Example: in
            // "<a><softver>2.1</softver></a>" the start tag is at 3 with length 9 and the end tag
            // is at 15, so substring(12, 15) gives "2.1".
            value = xmlDoc.substring(posStart + startTag.length(), posEnd);
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * 将服务器上的设置，解析生成一个对象
     */
    public SVRSettings parseSVRSettingsString(String xml) {
        SVRSettings setting = new SVRSettings();
        setting.setMapSoftVer(getElementValue(xml, "softver"));
        setting.setMapDataVer(getElementValue(xml, "dataver"));
        setting.setApkUrl(getElementValue(xml, "url"));
        // ypmode must be present and numeric, because getElementValue does not guard this value; a
        // null or non-numeric value makes Integer.parseInt throw out of this method.
        setting.setYpMode(Integer.parseInt(getElementValue(xml, "ypmode")));
        // Only the exact text "1" turns jpZZCX on, while mobilePay below is on for anything other
        // than "0", including an absent tag.
        setting.setJpZZCX("1".equals(getElementValue(xml, "jpZZCX")));
        setting.setDataPackageURL(getElementValue(xml, "dataPackage"));
        setting.setTips(getElementValue(xml, "tip"));
        setting.setMobilePay(!("0".equals(getElementValue(xml, "mobilePay"))));

        //服务器返回的域名
        String host = getElementValue(xml, "ticketHost");
        setting.setTicketHost(host);

        //如果分配的ticket地址有效
        if (!TextUtils.isEmpty(setting.getTicketHost())) {
            // Overwrites the process-wide static server address only when the server sent a
            // non-empty host; otherwise the previous value stays.
            Keys.URL_SERVER = setting.getTicketHost();
        }
        setting.setApkURLAlt(getElementValue(xml, "url_alt"));    //备选安装包
        setting.setDataPackageURLAlt(getElementValue(xml, "dataPackage_alt"));    //备选地图数据包

        //交路
        setting.setJiaoLuSettings(new JiaoLuSettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "jiaolu"))));
        //开屏广告
        setting.setAdSplash(new AdSplashSettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "adSplash"))));
        //百科广告
        setting.setAdBaiKe(new AdSplashSettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "adBaike"))));
        //支持一下广告
        setting.setAdSuportUs(new AdSplashSettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "adSuportUs"))));
        //发现页面的配置
        setting.setDiscoveryInfo(new DiscoveryInfo(JSONFactory.safeParseJSONObject(getElementValue(xml, "faxian"))));
        //是否需要强制升级
        setting.setNecessaryUpdate(new NecessaryUpdate(JSONFactory.safeParseJSONObject(getElementValue(xml, "necessaryUpdate"))));
        // The zwd block is parsed three times, once for each field. When a key is missing, optInt
        // and optBoolean fall back to mode 0, a delay of 1000 and auto query off.
        setting.setZwdMode(JSONFactory.safeParseJSONObject(getElementValue(xml, "zwd")).optInt("mode", 0));
        setting.setZwdQueryDelay(JSONFactory.safeParseJSONObject(getElementValue(xml, "zwd")).optInt("queryDelay", 1000));
        setting.setZwdAutoQuery(JSONFactory.safeParseJSONObject(getElementValue(xml, "zwd")).optBoolean("enableAutoQuery", false));
        //系统更新的相关设置
        setting.setUpdateReserve(new UpdateReserve(JSONFactory.safeParseJSONObject(getElementValue(xml, "reserveUpdate"))));

        setting.setOverflowTrainSettings(new OverflowTrainSettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "overflowTrains"))));
        setting.setExportPDFSettings(new ExportPDFSettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "exportpdf"))));
        setting.setRailwaySettings(new RailwaySettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "railway"))));
        setting.setPermissionSettings(new PermissionSettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "permission"))));
        setting.setAdChaPingSettings(new AdChaPingSettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "adChaPing"))));
        setting.setAdContributor(new AdContributor(JSONFactory.safeParseJSONObject(getElementValue(xml, "adGxz"))));
        setting.setCcczTabSettings(new CCCZTabSettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "ccczTab"))));
        setting.setWeatherSettings(new WeatherSettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "weather"))));
        // Unlike the other blocks, ggfx is mapped by Gson directly onto GGFXSettings.
        setting.setGgfxSettings(GsonUtil.fromJson(getElementValue(xml, "ggfx"), GGFXSettings.class));
        setting.setForceUpdateSettings(new ForceUpdateSettings(JSONFactory.safeParseJSONObject(getElementValue(xml, "forceUpdate"))));
        return setting;
    }

    /**
     * 返回需要执行下一步更新动作
     */
    public SVRSettings.UpdateAction checkUpdateAction(float curMapSoftVer, float serverMapSoftVer, int curMapDataVer, int serverMapDataVer) {
        // The APK check comes first, so a newer app version wins even when the data package is
        // also newer. Example: current 1.5/10 against server 1.6/12 gives NEED_APK; current 1.6/10
        // against 1.6/12 gives NEED_DATAPACKAGE; equal or lower server values on both give
        // NO_NEED_UPDATE.
        if (serverMapSoftVer > curMapSoftVer)
            return SVRSettings.UpdateAction.NEED_APK;
        if (serverMapDataVer > curMapDataVer)
            return SVRSettings.UpdateAction.NEED_DATAPACKAGE;
        return SVRSettings.UpdateAction.NO_NEED_UPDATE;
    }
}
