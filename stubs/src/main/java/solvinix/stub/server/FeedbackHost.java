/*
 * Stands in for the feedback server (http://feedback.feedback-service.example/feedback/newfeedback,
 * port 80): a POSTed form with appname, author, content, version1 (software) and version2 (data
 * version) is kept in memory (received()) and answered {"status":"ok"}; a form without appname
 * or content is refused with {"status":"error","errors":...}.
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedbackHost {

    static final String HOST = "feedback.feedback-service.example";

    private static final List<Map<String, String>> RECEIVED = new ArrayList<>();

    /** The feedback kept so far, oldest first. */
    public static synchronized List<Map<String, String>> received() {
        return new ArrayList<>(RECEIVED);
    }

    static void handle(HttpExchange ex) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                StubServer.reply(ex, 405, "text/plain; charset=utf-8", "POST only");
                return;
            }
            Map<String, String> form = TicketHost.params(ex);
            String missing = isEmpty(form.get("appname")) ? "appname" : isEmpty(form.get("content")) ? "content" : null;
            if (missing != null) {
                answer.put("status", "error").put("errors", "缺少" + missing);
            } else {
                synchronized (FeedbackHost.class) {
                    RECEIVED.add(form);
                }
                answer.put("status", "ok");
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        StubServer.reply(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
