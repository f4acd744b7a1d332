/*
 * Stands in for the cheap-flight API http://activitynew.vallalia.com/api/cms/flightLow (port 80):
 * for city and arriveCity it answers, for this month and the next two, the day with the lowest
 * fare and that fare, under data.data.specialFlightList[0].monthPriceMap{"yyyy-MM": {date
 * "yyyy-MM-dd", price}}. Day and fare are computed from the two city names (the same pair always
 * gets the same fares; a day is never in the past). A missing city or a city to itself has no
 * flight: an empty list.
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;

public class FlightLow {

    static final String HOST = "activitynew.vallalia.com";
    static final String PATH = "/api/cms/flightLow";

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String from = q.getOrDefault("city", "").trim(), to = q.getOrDefault("arriveCity", "").trim();
        JSONObject body = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            body.put("data", new JSONObject().put("data", new JSONObject().put("specialFlightList", list)));
            if (!from.isEmpty() && !to.isEmpty() && !from.equals(to)) {
                list.put(new JSONObject().put("city", from).put("arriveCity", to).put("monthPriceMap", months(from, to, LocalDate.now())));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        StubServer.reply(ex, 200, "application/json; charset=utf-8", body.toString());
    }

    /** The cheapest day and fare of each of three months from today's, for the pair from → to. */
    static JSONObject months(String from, String to, LocalDate today) throws JSONException {
        int seed = Math.abs((from + "-" + to).hashCode());
        JSONObject map = new JSONObject();
        for (int m = 0; m < 3; m++) {
            LocalDate first = today.withDayOfMonth(1).plusMonths(m);
            LocalDate day = first.plusDays((seed / (m + 1)) % first.lengthOfMonth());
            if (day.isBefore(today)) {
                day = today;
            }
            int price = 200 + (seed / 7 + m * 37) % 60 * 10;
            map.put(String.format("%d-%02d", first.getYear(), first.getMonthValue()),
                    new JSONObject().put("date", day.toString()).put("price", price));
        }
        return map;
    }
}
