/*
 * Fetches low-price flight offers for a departure city and an arrival city on a new background
 * thread, then reports the outcome through OnResult. On success it passes result 0 and the parsed
 * QunarOfferTickets. If the request, the JSON parse or the ticket construction throws, it passes
 * -1 and null. The callback runs on that worker thread, not on the caller's thread.
 */
package solvinix.com.utils;

import android.content.Context;

import java.net.URLEncoder;

import org.json.JSONObject;

import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.QunarOfferTickets;

public class Qunar {
    public interface OnResult {
        void onFinish(int result, QunarOfferTickets tickets);
    }

    public static void getTeJiaJiPiao(final Context context, final String start
            , final String end, final OnResult onResult) {
        new Thread() {
            @Override
            public void run() {
                String url = "http://activitynew.vallalia.com/api/cms/flightLow?city=%s&arriveCity=%s";
                // Both city names are URL-encoded with the platform default charset before they go
                // into the query string.
                url = String.format(url, URLEncoder.encode(start), URLEncoder.encode(end));

                try {
                    String rsp = Common.httpGET(context, url);
                    JSONObject jsonObject = new JSONObject(rsp);

                    QunarOfferTickets qunarOfferTickets = new QunarOfferTickets(jsonObject);

                    if (onResult != null)
                        onResult.onFinish(0, qunarOfferTickets);
                } catch (Exception e) {
                    LogPrinter.v("fuck", "机票查询失败，可能是超时...");
                    e.printStackTrace();

                    // Every exception, including a timeout, ends here, so the callback always
                    // fires exactly once when onResult is non-null.
                    if (onResult != null)
                        onResult.onFinish(-1, null);
                }
            }
        }.start();
    }
}
