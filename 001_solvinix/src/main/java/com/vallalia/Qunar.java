/*
 * Fetches discounted flight offers for a departure city and an arrival city on a new background
 * thread. It reports through OnResult with code 0 and the parsed QunarOfferTickets, or with -1 and
 * null when anything fails. The callback runs on that background thread, so UI work inside it must
 * be posted to the main thread.
 */
package com.vallalia;

import android.content.Context;

import com.sm.beans.QunarOfferTickets;
import com.sm.common.Common;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Qunar {
    public interface OnResult {
        void onFinish(int code, QunarOfferTickets result);
    }

    /**
     * 获取机票折扣信息
     */
    public static void getTeJiaJiPiao(Context context, String fz, String dz,
                                      OnResult onResult) {
        new Thread() {
            @Override
            public void run() {
                // City names are URL-encoded with the default-charset overload before being placed
                // in the query string.
                String encodedFz = URLEncoder.encode(fz);
                String encodedDz = URLEncoder.encode(dz);
                String format = "http://activitynew.vallalia.com/api/cms/flightLow?city=%s&arriveCity=%s";
                String url = String.format(format, encodedFz, encodedDz);
                try {
                    // An exception from the request, from JSON parsing or from building the result
                    // goes to the catch block and is reported as code -1.
                    String ret = Common.httpGET(context, url);
                    if (onResult != null) {
                        onResult.onFinish(0, new QunarOfferTickets(new JSONObject(ret)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onResult != null) {
                        onResult.onFinish(-1, null);
                    }
                }
            }
        }.start();
    }
}
