/*
 * Small helpers around ticket data. They look up a seat id in an asset JSON that maps seat names
 * to ids, find a passenger by id number, and build a PJInfo fare record from a response object
 * whose "data" field holds the fares. Each fare string passes through removeStr, which strips the
 * yuan sign. None of the methods keep state.
 */
package solvinix.com.utils.h12306.constructor;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import solvinix.com.pojo.PJInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.Passenger;

public class HConstructor {
    public static String getSeatId (Context context, String seatName) {
        String seatId = null;

        try {
            // The asset is read and parsed on every call. A read or parse failure gives null, and
            // so does a seat name that is not in the map.
            JSONObject j = new JSONObject(Common.getAssetFile(context, "seat_types.json"));

            seatId = j.optString(seatName, null);

        } catch (Exception e) {
        }

        return seatId;
    }

    /**
     * 通过身份证号获取乘客
     *
     * @param passengers 乘客
     * @param idNo       身份证号
     * @return 乘客
     */
    public static Passenger getPassengerByIdNo (ArrayList<Passenger> passengers,
                                                String idNo) {
        Passenger passenger = null;

        // The loop does not break, so when id numbers repeat, the last match is returned. No match
        // gives null.
        for (int i = 0; i < passengers.size(); i++)
            if (passengers.get(i).getIdNo().equals(idNo)) {
                passenger = passengers.get(i);
            }

        return passenger;
    }

    /**
     * 拼成单个票价信息返回给前台
     *
     * @return 票价信息
     */
    public static PJInfo getPJInfo (JSONObject obj) {

        PJInfo pJInfo = null;

        try {

            // getJSONObject throws if "data" is missing. The catch then sets the result to null.
            JSONObject j = obj.getJSONObject("data");

            pJInfo = new PJInfo();

            pJInfo.setYZ(removeStr(j.optString("A1")));

            pJInfo.setRZ(removeStr(j.optString("A2")));

            // The hard-sleeper fare prefers key AJ over A3. If neither key is present, the setter
            // is not called at all.
            if (j.has("AJ"))
                pJInfo.setYWs(removeStr(j.optString("AJ")));
            else if (j.has("A3"))
                pJInfo.setYWs(removeStr(j.optString("A3")));

            // The soft-sleeper fare likewise prefers AI over A4.
            if (j.has("AI"))
                pJInfo.setRWs(removeStr(j.optString("AI")));
            else if (j.has("A4"))
                pJInfo.setRWs(removeStr(j.optString("A4")));

            pJInfo.setGR(removeStr(j.optString("A6")));

            pJInfo.setSW(removeStr(j.optString("A9")));

            pJInfo.setED(removeStr(j.optString("O")));

            pJInfo.setYD(removeStr(j.optString("M")));

            pJInfo.setTD(removeStr(j.optString("P")));

            pJInfo.setWZ(removeStr(j.optString("WZ")));

        } catch (Exception e) {
            pJInfo = null;
        }

        return pJInfo;
    }

    public static String removeStr (String j) {
        // Null or empty input is returned unchanged. Otherwise every "¥" is removed, so "¥102.5"
        // becomes "102.5".
        if (!TextUtils.isEmpty(j))
            j = j.replace("¥", "");

        return j;
    }

}
