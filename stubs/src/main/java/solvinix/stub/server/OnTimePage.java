/*
 * Stands in for 12306's on-time page http://dynamic.12306.cn/mapping/kfxt/zwdcx/LCZWD/cx.jsp
 * (port 80): for cc (train), cz (station), cxlx (0 arrival, 1 departure) and rq (yyyy-MM-dd)
 * it answers a line with the expected time, computed from the ticket host's trains; a train or
 * station it does not know gives a line asking to try again.
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class OnTimePage {

    static final String HOST = "dynamic.12306.cn";
    static final String PATH = "/mapping/kfxt/zwdcx/LCZWD/cx.jsp";

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String text;
        synchronized (TicketHost.class) {
            text = TicketHost.expected(q.getOrDefault("cc", ""), q.getOrDefault("cz", ""), q.getOrDefault("rq", ""),
                    "1".equals(q.get("cxlx")));
        }
        StubServer.reply(ex, 200, "text/html; charset=utf-8", text != null ? text : "对不起，没有查到该车次在该站的正晚点信息，请稍后重试");
    }
}
