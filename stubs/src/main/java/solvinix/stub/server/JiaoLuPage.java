/*
 * Stands in for the ticket host's route-map call /12306/queryjlinfo?train=&sign= (the app's
 * ActivityJiaoLuTu; no session needed) and the page it names: for a train the ticket host runs
 * the answer is a done DAction whose result is {"url": the page}, for another train a result with
 * no url; the page (/jiaolutu?train=) lists the train's stops with their times.
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class JiaoLuPage {

    static final String CALL = "/12306/queryjlinfo";
    static final String PAGE = "/jiaolutu";

    static void query(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String train = q.getOrDefault("train", "");
        if (!q.containsKey("sign")) {
            TicketHost.error(ex, "缺少参数：sign");
            return;
        }
        JSONObject result = new JSONObject();
        if (TicketHost.train(train) != null) {
            try {
                result.put("url", String.format("http://%s:%d%s?train=%s", TicketHost.HOST, TicketHost.PORT, PAGE,
                        URLEncoder.encode(train, StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        TicketHost.done(ex, result);
    }

    static void page(HttpExchange ex) throws IOException {
        TicketHost.Train t = TicketHost.train(StubServer.query(ex).getOrDefault("train", ""));
        if (t == null) {
            StubServer.reply(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><title>" + t.code + "交路图</title></head><body><ol>");
        for (TicketHost.Stop s : t.stops) {
            html.append("<li>").append(s.name).append(' ').append(TicketHost.hhmm(s.arrive)).append(" - ")
                    .append(TicketHost.hhmm(s.depart)).append("</li>");
        }
        StubServer.reply(ex, 200, "text/html; charset=utf-8", html.append("</ol></body></html>").toString());
    }
}
