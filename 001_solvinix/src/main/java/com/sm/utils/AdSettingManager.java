package com.sm.utils;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdBaseSettings;
import solvinix.com.utils.SharedPreferencesUtils;

/**
 * Whether an ad of a place (type 1 splash, 2 train info, 3 Baike, 4 support-us, 5 interstitial)
 * may show now, by the server settings: the switch, the most ads a day ("count") and the least
 * seconds between two ads ("frequency"). What each place has shown is kept as JSON under the
 * "AdSettingManager" preference, which the launcher deletes when the server's ad settings change.
 */
public class AdSettingManager {

    static final String KEY = "AdSettingManager";

    /**
     * An allowed ad is counted at once. Refused: errCode 1 when the last ad of this type is fewer
     * than "frequency" seconds before now, 2 when today's count is reached, 0 when the settings
     * switch the ad off. With toast set, a refusal by a limit is shown to the user.
     */
    public AdResult isAdCanDisplay(Context context, int type, AdBaseSettings settings, long now, boolean toast) {
        AdResult result = new AdResult();
        if (!settings.isEnable()) {
            return result;
        }
        JSONObject all = SharedPreferencesUtils.dbGetJSONObject(context, KEY);
        JSONObject shown = all.optJSONObject(String.valueOf(type));
        if (shown == null) {
            shown = new JSONObject();
        }
        String today = DateUtils.getCurrentDateTime(now, "yyyyMMdd");
        int count = today.equals(shown.optString("date")) ? shown.optInt("count") : 0;
        long last = shown.optLong("last");
        result.times = shown.optInt("times");

        if (count >= settings.getLimitCount()) {
            result.errCode = 2;
        } else if (now - last < settings.getLimitFrequency() * 1000L) {
            result.errCode = 1;
        } else {
            result.enable = true;
            try {
                shown.put("date", today);
                shown.put("count", count + 1);
                shown.put("last", now);
                shown.put("times", result.times + 1);
                all.put(String.valueOf(type), shown);
            } catch (Exception e) {
            }
            SharedPreferencesUtils.dbSetValue(context, KEY, all.toString());
        }
        LogPrinter.v(String.format("广告%d：今天%d次，共%d次，可显示：%s，错误码：%d", type, count, result.times, result.enable, result.errCode));
        if (toast && result.errCode == 1) {
            Toast.makeText(context, String.format("广告%d秒内只显示一次", settings.getLimitFrequency()), Toast.LENGTH_SHORT).show();
        } else if (toast && result.errCode == 2) {
            Toast.makeText(context, String.format("广告每天最多显示%d次", settings.getLimitCount()), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public static class AdResult {

        boolean enable;

        int times;

        int errCode;

        public boolean isEnable() {
            return enable;
        }

        /**
         * How many ads of this type showed before this one since the counters were reset.
         */
        public int getTimes() {
            return times;
        }

        public int getErrCode() {
            return errCode;
        }
    }
}
