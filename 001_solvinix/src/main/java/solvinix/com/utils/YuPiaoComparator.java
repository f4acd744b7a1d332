/*
 * Orders YPInfo entries by time of day in seconds. Mode 0 uses the fs time. Mode 1 uses the time
 * from the ZWD info when ZWDConvertor yields one, and fs otherwise. Any other mode compares every
 * pair as equal, and mode stays 0 until setMode is called.
 */
package solvinix.com.utils;

import android.text.TextUtils;

import java.util.Comparator;

import solvinix.com.utils.h12306.ZWDConvertor;
import solvinix.com.utils.h12306.beans.YPInfo;

public class YuPiaoComparator implements Comparator<YPInfo> {

    int mode;

    public YuPiaoComparator() {
    }

    @Override
    public int compare(YPInfo ypInfo0, YPInfo ypInfo1) {
        int price0 = 0, price1 = 0;

        if (getMode() == 0) {
            //按始发时间
            price0 = Common.getSeconds(ypInfo0.getFs() + ":00");
            price1 = Common.getSeconds(ypInfo1.getFs() + ":00");
        } else if (getMode() == 1) {
            //按正晚点信息中的时间，没有则按始发时间
            price0 = Common.getSeconds(getTimeZWD(ypInfo0) + ":00");
            price1 = Common.getSeconds(getTimeZWD(ypInfo1) + ":00");
        }

        if (price0 == price1) {
            return 0;
        }

        // The earlier time sorts first.
        return price0 < price1 ? -1 : 1;
    }

    private String getTimeZWD(YPInfo ypInfo) {
        String orgTime = ypInfo.getFs();
        String tmpTime = ZWDConvertor.getTime(ypInfo.getZwdInfo());

        if (!TextUtils.isEmpty(tmpTime))
            return tmpTime;

        return orgTime;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
