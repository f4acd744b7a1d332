/*
 * Stands in for the app's discovery page (the settings' <faxian> url,
 * http://api.timetable.example:8083/discovery/index.html): an HTML page that shows the client
 * information the app appended (distchannel, dataver, brand), if any, and links that call the
 * app's JS bridge window.android.androidNativeAction(json) with the JSON in their data-action.
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class DiscoveryPage {

    static final String HOST = "api.timetable.example";
    static final String PATH = "/discovery/index.html";

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String client = q.containsKey("distchannel")
                ? String.format("渠道 %s，版本 %s，品牌 %s", q.get("distchannel"), q.get("dataver"), q.get("brand"))
                : "未附带客户端信息";
        StubServer.reply(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>发现</title>\n"
                + "<script>function act(a) { if (window.android) window.android.androidNativeAction(a.getAttribute('data-action')); return false; }</script>\n"
                + "</head><body>\n<h3>发现</h3>\n<p>" + client + "</p>\n<ul>\n"
                + link("{\"actionType\":\"class\",\"class\":\"solvinix.com.activity.APPfeedbackActivity\"}", "意见反馈")
                + link("{\"actionType\":\"class\",\"class\":\"solvinix.com.activity.SuportUsActivity\"}", "支持一下")
                + link("{\"actionType\":\"tip\",\"tip\":\"感谢使用列车时刻表\"}", "关于我们")
                + "</ul>\n</body></html>\n");
    }

    private static String link(String action, String text) {
        return "<li><a href=\"#\" data-action='" + action + "' onclick=\"return act(this)\">" + text + "</a></li>\n";
    }
}
