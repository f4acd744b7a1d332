/*
 * Matches a version schema string against whitelist items by substring: the first item whose
 * schema occurs anywhere in versionSchema is the match. One method returns a boolean; the other
 * returns that item, or null when nothing matches or the list is empty.
 */
package solvinix.com.utils;

import java.util.ArrayList;

import solvinix.com.pojo.WLItem;

public class WhiteListUtils {
    public static boolean isAPKInWhiteList(ArrayList<WLItem> wlItemArrayList, String versionSchema) {
        for (WLItem wlItem : wlItemArrayList) {
            if (versionSchema.contains(wlItem.getSchema())) {
                return true;
            }
        }

        return false;
    }

    public static WLItem isWxInWhiteList(ArrayList<WLItem> wlItemArrayList, String versionSchema) {
        for (WLItem wlItem : wlItemArrayList) {
            if (versionSchema.contains(wlItem.getSchema())) {
                return wlItem;
            }
        }

        return null;
    }
}
