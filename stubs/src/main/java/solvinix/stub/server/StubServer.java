/*
 * Stands in for the servers the app calls by name: one in-JVM HTTP server (com.sun.net.httpserver)
 * listening on 127.0.0.1 on the ports the code names (8081 config host, 80 its cdn fallback,
 * 8085 ticket host, 8083 app web host, 443 the 12306 pay gateway over HTTPS). stubs/hosts maps
 * the host names here; each answer is chosen by host:port and path and computed from the
 * request. Unknown paths answer 404.
 * So far: the config host (GET /down/ad-update.xml on config2.app.example:8081 and
 * cdn.app.example:80, and the ad analysis report GET /ggfx/report that the settings name); the
 * ticket host's /12306/* (TicketHost) and its captcha images, the pay gateway (EpayGateway) and the
 * on-time page (OnTimePage); the free insurance service's claim and query (BaoXianHost); the data
 * package /down/data.zip on both config hosts (DataPackage), the feedback server (FeedbackHost) and
 * the discovery page (DiscoveryPage); the app web host's address check (/12306/common/checkip on
 * api.railinfo.example) and the insurance partner's form (InsurancePartner); the cheap-flight API
 * (FlightLow).
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int[] PORTS = {8081, 80, 8085, 8083, 443};

    /** "host:port path" → handler; a path ending in '*' matches every path it begins. */
    private static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<>();

    private static final Map<Integer, HttpServer> SERVERS = new ConcurrentHashMap<>();

    static {
        // config host: the settings file, on the main host and on the cdn fallback
        route("config2.app.example", 8081, "/down/ad-update.xml", StubServer::settingsFile);
        route("cdn.app.example", 80, "/down/ad-update.xml", StubServer::settingsFile);
        route("config2.app.example", 8081, "/ggfx/report", StubServer::adReport);
        // ticket host, pay gateway, on-time page
        route(TicketHost.HOST, TicketHost.PORT, "/12306/*", TicketHost::handle);
        route(TicketHost.CAPTCHA_HOST, TicketHost.PORT, "/captcha/image", TicketHost::captchaImage);
        route(EpayGateway.HOST, 443, "/pay/payGateway", EpayGateway::gateway);
        route(EpayGateway.HOST, 443, "/pay/wapPayGateway", EpayGateway::gateway);
        route(EpayGateway.HOST, 443, "/pay/webBusiness", EpayGateway::bank);
        route(OnTimePage.HOST, 80, OnTimePage.PATH, OnTimePage::handle);
        // free travel insurance: claim and query
        route(BaoXianHost.HOST, 80, BaoXianHost.FETCH, BaoXianHost::fetch);
        route(BaoXianHost.HOST, 80, BaoXianHost.QUERY, BaoXianHost::query);
        // the More screens: data package, feedback, discovery page
        route("cdn.app.example", 80, "/down/data.zip", DataPackage::handle);
        route("config2.app.example", 8081, "/down/data.zip", DataPackage::handle);
        route(FeedbackHost.HOST, 80, "/feedback/newfeedback", FeedbackHost::handle);
        route(DiscoveryPage.HOST, 8083, DiscoveryPage.PATH, DiscoveryPage::handle);
        route("api.railinfo.example", 8083, "/12306/common/checkip", StubServer::checkIp);
        route(InsurancePartner.HOST, 443, InsurancePartner.PATH, InsurancePartner::submit);
        // 12306's public left-ticket query; the ticket host's route map call and page
        route(LeftTicketQuery.HOST, 80, LeftTicketQuery.PATH, LeftTicketQuery::handle);
        route(TicketHost.HOST, TicketHost.PORT, JiaoLuPage.CALL, JiaoLuPage::query);
        route(TicketHost.HOST, TicketHost.PORT, JiaoLuPage.PAGE, JiaoLuPage::page);
        // the cheap-flight API the station-to-station query shows
        route(FlightLow.HOST, 80, FlightLow.PATH, FlightLow::handle);
    }

    /** Later stand-ins add their answers here (host name, port, path or "prefix*"). */
    public static void route(String host, int port, String path, HttpHandler handler) {
        ROUTES.put(host + ":" + port + " " + path, handler);
    }

    public static synchronized void start() throws IOException {
        for (int port : PORTS) {
            start(port);
        }
    }

    public static synchronized void start(int port) throws IOException {
        if (SERVERS.containsKey(port)) {
            return;
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server;
        // another run on this machine may hold the port for a while: wait for it, up to 5 minutes
        for (int tries = 0; ; tries++) {
            try {
                server = port == 443 ? EpayGateway.httpsServer(address) : HttpServer.create(address, 0);
                break;
            } catch (java.net.BindException e) {
                if (tries >= 300) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        server.createContext("/", StubServer::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        SERVERS.put(port, server);
    }

    /** Stops one port: its hosts then refuse connections. */
    public static synchronized void stop(int port) {
        HttpServer server = SERVERS.remove(port);
        if (server != null) {
            server.stop(0);
        }
    }

    public static synchronized void stop() {
        for (int port : PORTS) {
            stop(port);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on ports 8081, 80, 8085, 8083, 443");
    }

    static void dispatch(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String key = host + ":" + ex.getLocalAddress().getPort() + " ";
            String path = ex.getRequestURI().getPath();
            HttpHandler handler = ROUTES.get(key + path);
            if (handler == null) {
                for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
                    String route = e.getKey();
                    if (route.endsWith("*") && (key + path).startsWith(route.substring(0, route.length() - 1))) {
                        handler = e.getValue();
                    }
                }
            }
            if (handler == null) {
                reply(ex, 404, "text/plain; charset=utf-8", "not found: " + host + path);
            } else {
                handler.handle(ex);
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    public static void reply(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The query string's parameters, decoded. */
    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                String name = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** GET: the settings file this stand-in holds (ad-update.xml beside this class). */
    static void settingsFile(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            reply(ex, 405, "text/plain; charset=utf-8", "GET only");
            return;
        }
        try (InputStream in = StubServer.class.getResourceAsStream("ad-update.xml")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            reply(ex, 200, "text/xml; charset=utf-8", out.toString(StandardCharsets.UTF_8));
        }
    }

    /** GET: the caller's address as seen here, plain text. */
    static void checkIp(HttpExchange ex) throws IOException {
        reply(ex, 200, "text/plain; charset=utf-8", ex.getRemoteAddress().getAddress().getHostAddress());
    }

    private static final java.util.List<Map<String, String>> AD_REPORTS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The app's startup ad report: takes (keeps) it when it names its platform, event and args. */
    static void adReport(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if (q.get("platform") == null || q.get("event_type") == null || q.get("args") == null) {
            reply(ex, 400, "application/json; charset=utf-8", "{\"received\":false}");
            return;
        }
        AD_REPORTS.add(q);
        reply(ex, 200, "application/json; charset=utf-8", "{\"received\":true}");
    }

    /** The ad reports taken so far (their query parameters), oldest first. */
    public static java.util.List<Map<String, String>> adReports() {
        return AD_REPORTS;
    }
}
