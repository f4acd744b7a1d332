/*
 * Stands in for the travel-insurance partner's lead form
 * https://cpa.insure-partner.example/items/index/submit?adCode=... (port 443, the pay gateway's
 * HTTPS listener): a POST of name, phone, idnum, ip and equipment is a claim of the free insurance;
 * a claim without a name or with an ID number that is not 18 characters is refused. The claims
 * taken are kept for tests (claims()).
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InsurancePartner {

    static final String HOST = "cpa.insure-partner.example";
    static final String PATH = "/items/index/submit";

    private static final List<Map<String, String>> CLAIMS = new ArrayList<>();

    /** The claims taken so far (each its form fields and "adCode"). */
    public static synchronized List<Map<String, String>> claims() {
        return new ArrayList<>(CLAIMS);
    }

    static void submit(HttpExchange ex) throws IOException {
        Map<String, String> p = TicketHost.params(ex);
        boolean ok = "POST".equals(ex.getRequestMethod()) && !p.getOrDefault("name", "").isEmpty()
                && p.getOrDefault("idnum", "").matches("\\d{17}[0-9Xx]");
        if (ok) {
            synchronized (InsurancePartner.class) {
                CLAIMS.add(p);
            }
        }
        JSONObject r = new JSONObject();
        try {
            r.put("code", ok ? 0 : 1).put("msg", ok ? "领取成功" : "信息不完整");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StubServer.reply(ex, 200, "application/json; charset=utf-8", r.toString());
    }
}
