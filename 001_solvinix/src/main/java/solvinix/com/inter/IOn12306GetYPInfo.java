/*
 * Callback for a 12306 ticket query: an exception, a YPInfo map keyed by string, or a station-name
 * map.
 */
package solvinix.com.inter;

import java.util.HashMap;

import solvinix.com.utils.h12306.beans.YPInfo;

public interface IOn12306GetYPInfo {
    public void onRequestException(Exception ex) ;
    public void onRequestYPInfoFinish(HashMap<String, YPInfo> hashMap) ;
    public void onRequestStaionHashMapFinish(HashMap<String,String> stationHashMap);
}
