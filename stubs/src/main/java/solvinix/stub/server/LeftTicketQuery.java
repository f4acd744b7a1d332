/*
 * Stands in for 12306's public left-ticket query http://kyfw.12306.cn/otn/lcxxcx/query (port 80;
 * the app's GetYPInfo): for from_station and to_station (telecodes, as TicketHost.STATIONS) and
 * queryDate (yyyy-MM-dd, today to 14 days on) it answers {"status":true,"data":{"datas":[...]}},
 * a row for each of the ticket host's trains that stops at both in that order, with the seats it
 * has left in each class ("无" when none, "--" for a class the train does not have). An unknown
 * code or a date out of range answers {"status":false,"messages":[...]} with no data.
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

public class LeftTicketQuery {

    static final String HOST = "kyfw.12306.cn";
    static final String PATH = "/otn/lcxxcx/query";

    /** seat class → its field in a row; the row's other count fields are always "--" */
    static final Map<String, String> FIELDS = Map.of("SW", "swz_num", "YD", "zy_num", "ED", "ze_num",
            "RW", "rw_num", "YW", "yw_num", "YZ", "yz_num");
    static final String[] OTHERS = {"wz_num", "rz_num", "tz_num", "gr_num", "qt_num"};

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        JSONObject answer = new JSONObject();
        try {
            synchronized (TicketHost.class) {
                String date = TicketHost.checkedDate(q.get("queryDate"));
                String from = station(q.get("from_station")), to = station(q.get("to_station"));
                JSONArray datas = new JSONArray();
                for (TicketHost.Train t : TicketHost.TRAINS) {
                    int a = stop(t, from), b = stop(t, to);
                    if (a < 0 || b <= a) {
                        continue;
                    }
                    JSONObject row = new JSONObject().put("station_train_code", t.code);
                    for (String field : OTHERS) {
                        row.put(field, "--");
                    }
                    for (String field : FIELDS.values()) {
                        row.put(field, "--");
                    }
                    for (String cls : t.classes) {
                        int left = TicketHost.left(t, date, cls);
                        row.put(FIELDS.get(cls), left > 0 ? String.valueOf(left) : "无");
                    }
                    datas.put(row);
                }
                answer.put("status", true).put("data", new JSONObject().put("datas", datas));
            }
        } catch (TicketHost.Refused e) {
            answer = new JSONObject(Map.of("status", false, "messages", new JSONArray().put(e.getMessage())));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        StubServer.reply(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    static String station(String code) throws TicketHost.Refused {
        for (String[] st : TicketHost.STATIONS) {
            if (st[1].equals(code)) {
                return st[0];
            }
        }
        throw new TicketHost.Refused("车站代码有误：" + code);
    }

    static int stop(TicketHost.Train t, String name) {
        for (int i = 0; i < t.stops.length; i++) {
            if (t.stops[i].name.equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
