/*
 * Stands in for the app's own ticket host (Keys.URL_SERVER, api.railapp.example:8085), which
 * relays the 12306 jobs: every /12306/* call the app makes, answered as a DAction script
 * {"action_state":"done","action_result":...} or {"action_state":"error","action_msg":...},
 * computed from the request and the state held here: accounts, sessions (cookie tk_session),
 * contacts per account, a small train list (the stations and trains of the bundled timetable
 * data) with seats left per train and date (a test may sell a class out or give seats back), and orders (lock, submit, unpaid, cancel; paid only
 * through EpayGateway's test call; then refund, change, e-ticket). Also the station board
 * (/12306/screen/*) and the on-time answer (/12306/common/wandianinfo) from the same trains.
 * Some accounts log in through a captcha step (a typed code from an image, or a slider page) and
 * one chooses seats when booking high-speed trains: those answers are multi-step scripts
 * (action_state "processing") that the app's client runs.
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class TicketHost {

    static final String HOST = "api.railapp.example";
    static final int PORT = 8085;
    static final String COOKIE = "tk_session";

    static final String UNPAID = "待支付";
    static final String PAID = "已支付";
    static final String CANCELLED = "已取消";
    static final String REFUNDED = "已退票";
    static final String RESIGN_UNPAID = "改签待支付";
    static final String RESIGNED = "已改签";

    // ---- trains (times in minutes after midnight, day = days after the train's start) ----

    static class Stop {
        final String name;
        final int arrive, depart, day, km;

        Stop(String name, int arrive, int depart, int day, int km) {
            this.name = name;
            this.arrive = arrive;
            this.depart = depart;
            this.day = day;
            this.km = km;
        }
    }

    static class Train {
        final String code, grade;
        final String[] classes;
        final Stop[] stops;

        Train(String code, String grade, String classes, Stop... stops) {
            this.code = code;
            this.grade = grade;
            this.classes = classes.split(",");
            this.stops = stops;
        }

        /** The first stop from index 'from' on whose name begins with station (a city asks for all its stations). */
        int stopOf(String station, int from) {
            for (int i = from; i < stops.length; i++) {
                if (!station.isEmpty() && stops[i].name.startsWith(station)) {
                    return i;
                }
            }
            return -1;
        }
    }

    static final Train[] TRAINS = {
            new Train("G1", "高速", "ED,YD,SW",
                    new Stop("北京南", 540, 540, 0, 0), new Stop("天津", 570, 572, 0, 120),
                    new Stop("济南", 650, 652, 0, 406), new Stop("上海虹桥", 810, 810, 0, 1318)),
            new Train("G2", "高速", "ED,YD,SW",
                    new Stop("上海虹桥", 540, 540, 0, 0), new Stop("济南", 698, 700, 0, 912),
                    new Stop("天津", 778, 780, 0, 1198), new Stop("北京南", 810, 810, 0, 1318)),
            new Train("K101", "快速", "YZ,YW,RW",
                    new Stop("北京", 1200, 1200, 0, 0), new Stop("天津", 1300, 1310, 0, 137),
                    new Stop("济南", 90, 100, 1, 494), new Stop("上海", 720, 720, 1, 1463)),
    };

    /** seat class → [name on a lock answer (a seat_types.json key), seat code, fare a km, seats a train] */
    static final Map<String, String[]> CLASSES = new LinkedHashMap<>();

    static {
        CLASSES.put("SW", new String[]{"商务座", "9", "1.33", "5"});
        CLASSES.put("YD", new String[]{"一等座", "M", "0.71", "12"});
        CLASSES.put("ED", new String[]{"二等座", "O", "0.42", "60"});
        CLASSES.put("RW", new String[]{"软卧", "4", "0.33", "8"});
        CLASSES.put("YW", new String[]{"硬卧", "3", "0.21", "30"});
        CLASSES.put("YZ", new String[]{"硬座", "1", "0.12", "80"});
    }

    static Train train(String code) {
        for (Train t : TRAINS) {
            if (t.code.equals(code)) {
                return t;
            }
        }
        return null;
    }

    static String price(Train t, int from, int to, String cls) {
        double p = Math.round((t.stops[to].km - t.stops[from].km) * Double.parseDouble(CLASSES.get(cls)[2]) * 2) / 2.0;
        return String.valueOf(p);
    }

    static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    static int minutesAfterStart(Stop s, boolean depart) {
        return s.day * 1440 + (depart ? s.depart : s.arrive);
    }

    // ---- state ----

    static class Account {
        final String username, password;
        final List<JSONObject> passengers = new ArrayList<>();
        String mobile;
        boolean mobileChecked;
        boolean autoInsurance;
        /** the login's captcha step: passcode, passcode2, passcode3 or html; null for none */
        String captcha;
        /** high-speed orders go through the seat choice */
        boolean chooseSeat;

        Account(String username, String password, JSONObject self, String mobile) {
            this.username = username;
            this.password = password;
            this.mobile = mobile;
            passengers.add(self);
        }

        JSONObject passenger(String idNo) {
            for (JSONObject p : passengers) {
                if (p.optString("passenger_id_no").equals(idNo)) {
                    return p;
                }
            }
            return null;
        }
    }

    static class Session {
        final Account account;
        String locked;
        Order resigning;
        /** an order's passengers waiting for the seat choice */
        JSONArray choosing;
        final Map<String, String> codes = new HashMap<>();

        Session(Account account) {
            this.account = account;
        }
    }

    static class Line {
        final JSONObject passenger;
        final String cls, seat, price;

        Line(JSONObject passenger, String cls, String seat, String price) {
            this.passenger = passenger;
            this.cls = cls;
            this.seat = seat;
            this.price = price;
        }
    }

    static class Order {
        final String seq, train, date, from, to, booked;
        final Account account;
        final List<Line> lines = new ArrayList<>();
        String state = UNPAID;
        Order resignOf;
        Order resignedTo;

        Order(Account account, String train, String date, String from, String to) {
            this.seq = String.format("E%09d", ++orderCount);
            this.account = account;
            this.train = train;
            this.date = date;
            this.from = from;
            this.to = to;
            this.booked = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        }

        double total() {
            double sum = 0;
            for (Line l : lines) {
                sum += Double.parseDouble(l.price);
            }
            return sum;
        }

        long departMillis() {
            Train t = train(train);
            Stop s = t.stops[t.stopOf(from, 0)];
            return dayMillis(date) + s.depart * 60000L;
        }
    }

    static int orderCount;
    static final Map<String, Account> ACCOUNTS = new HashMap<>();
    static final Map<String, Session> SESSIONS = new HashMap<>();
    static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    /** "train|date|class" → seats sold */
    static final Map<String, Integer> SOLD = new HashMap<>();

    static {
        JSONObject self = passenger("张三", "1", "成人票", "110101199001011234", "13800138000", true);
        Account a = new Account("zhangsan", "zs123456", self, "13800138000");
        a.mobileChecked = true;
        a.passengers.add(passenger("李四", "1", "成人票", "110101198505052345", "", false));
        ACCOUNTS.put(a.username, a);
        Account b = new Account("lisi", "ls123456", passenger("李四", "1", "成人票", "110101198505052345", "13900139000", true), "13900139000");
        b.mobileChecked = true;
        b.chooseSeat = true;
        ACCOUNTS.put(b.username, b);
        String[][] captchaUsers = {{"wangwu", "ww123456", "王五", "110101199203034567", "passcode"},
                {"zhaoliu", "zl123456", "赵六", "110101199304045678", "passcode2"},
                {"sunqi", "sq123456", "孙七", "110101199405056789", "passcode3"},
                {"zhouba", "zb123456", "周八", "110101199506067890", "html"}};
        for (String[] u : captchaUsers) {
            Account c = new Account(u[0], u[1], passenger(u[2], "1", "成人票", u[3], "", true), "");
            c.captcha = u[4];
            ACCOUNTS.put(c.username, c);
        }
    }

    static JSONObject passenger(String name, String type, String typeName, String idNo, String mobile, boolean self) {
        JSONObject p = new JSONObject();
        try {
            p.put("passenger_name", name);
            p.put("passenger_type", type);
            p.put("passenger_type_name", typeName);
            p.put("passenger_id_no", idNo);
            p.put("passenger_id_type_code", "1");
            p.put("passenger_id_type_name", "二代身份证");
            p.put("mobile_no", mobile);
            p.put("isSelf", self ? "Y" : "N");
            p.put("check_status", "已通过");
            p.put("check_reason", "");
            p.put("passenger_mobile_status", mobile.isEmpty() ? "N" : "Y");
            p.put("passenger_mobile_valided", mobile.isEmpty() ? "未核验" : "已核验");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    // ---- HTTP ----

    interface Call {
        void answer(HttpExchange ex, Map<String, String> p, Session s) throws Exception;
    }

    static final Map<String, Call> CALLS = new HashMap<>();
    /** calls answered without a session */
    static final List<String> OPEN = List.of("/12306/login", "/12306/login/check", "/12306/common/leftticketinfo", "/12306/common/ticketprice",
            "/12306/common/wandianinfo", "/12306/screen/statioinlist", "/12306/screen/stationinfo");

    static {
        CALLS.put("/12306/login", TicketHost::login);
        CALLS.put("/12306/login/check", TicketHost::loginCheck);
        CALLS.put("/12306/submitdorder/seats", TicketHost::submitWithSeats);
        CALLS.put("/12306/passenger", TicketHost::contacts);
        CALLS.put("/12306/passenger/userreceivecheck", TicketHost::receiveCheck);
        CALLS.put("/12306/passenger/validmobile", (ex, p, s) -> done(ex, "核验短信已发送"));
        CALLS.put("/12306/passenger/mobilemodify", TicketHost::mobileModify);
        CALLS.put("/12306/passenger/mobileverifycodecheck", TicketHost::mobileCodeCheck);
        CALLS.put("/12306/common/job", TicketHost::job);
        CALLS.put("/12306/common/insurance", (ex, p, s) -> done(ex, String.valueOf(new JSONArray(need(p, "passengers")).length())));
        CALLS.put("/12306/addpassenger", TicketHost::addPassenger);
        CALLS.put("/12306/deletepassenger", TicketHost::deletePassenger);
        CALLS.put("/12306/modifypassenger", TicketHost::modifyPassenger);
        CALLS.put("/12306/initmodifypassenger", TicketHost::passengerDetails);
        CALLS.put("/12306/ticketleft", (ex, p, s) -> leftTickets(ex, p, true));
        CALLS.put("/12306/resignticketleft", (ex, p, s) -> leftTickets(ex, p, true));
        CALLS.put("/12306/common/leftticketinfo", TicketHost::leftTicketInfo);
        CALLS.put("/12306/common/ticketprice", TicketHost::ticketPrice);
        CALLS.put("/12306/orderticket", TicketHost::lock);
        CALLS.put("/12306/submitdorder", TicketHost::submit);
        CALLS.put("/12306/orderquery", TicketHost::orderQuery);
        CALLS.put("/12306/canceluncompleteorder", TicketHost::cancel);
        CALLS.put("/12306/payorder", TicketHost::payOrder);
        CALLS.put("/12306/payorder/other", TicketHost::payOther);
        CALLS.put("/12306/initrefundcompleteorder", TicketHost::refundTerms);
        CALLS.put("/12306/refundcompleteorder", TicketHost::refund);
        CALLS.put("/12306/initresigncompleteorder", TicketHost::resignInit);
        CALLS.put("/12306/resignorder", TicketHost::resignOrder);
        CALLS.put("/12306/submitresignorder", TicketHost::resignSubmit);
        CALLS.put("/12306/initpayresignorder", TicketHost::resignPayInit);
        CALLS.put("/12306/submitpayresignorder", TicketHost::resignPayConfirm);
        CALLS.put("/12306/orderprint", TicketHost::eTicket);
        CALLS.put("/12306/common/wandianinfo", TicketHost::onTime);
        CALLS.put("/12306/screen/statioinlist", TicketHost::stationList);
        CALLS.put("/12306/screen/stationinfo", TicketHost::stationBoard);
    }

    /** Thrown by a call to answer {"action_state":"error","action_msg":message}. */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Call call = CALLS.get(path);
        if (call == null) {
            StubServer.reply(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
            return;
        }
        Map<String, String> p = params(ex);
        try {
            synchronized (TicketHost.class) {
                Session s = SESSIONS.get(cookie(ex));
                if (s == null && !OPEN.contains(path)) {
                    throw new Refused("用户未登录或登录已过期，请重新登录");
                }
                call.answer(ex, p, s);
            }
        } catch (Refused e) {
            error(ex, e.getMessage());
        } catch (Exception e) {
            error(ex, "请求参数有误：" + e.getMessage());
        }
    }

    /** The query's parameters and, for a POST, the form body's. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.query(ex);
        if ("POST".equals(ex.getRequestMethod())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(out);
            for (String pair : out.toString(StandardCharsets.UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    static String need(Map<String, String> p, String name) throws Refused {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new Refused("缺少参数：" + name);
        }
        return v;
    }

    static void done(HttpExchange ex, Object result) throws IOException {
        done(ex, result, null);
    }

    static void done(HttpExchange ex, Object result, JSONObject extra) throws IOException {
        JSONObject o = extra == null ? new JSONObject() : extra;
        try {
            o.put("action_state", "done");
            o.put("action_result", String.valueOf(result));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StubServer.reply(ex, 200, "application/json; charset=utf-8", o.toString());
    }

    static void error(HttpExchange ex, String message) throws IOException {
        JSONObject o = new JSONObject();
        try {
            o.put("action_state", "error");
            o.put("action_msg", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StubServer.reply(ex, 200, "application/json; charset=utf-8", o.toString());
    }

    // ---- account and contacts ----

    static void login(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        Account a = ACCOUNTS.get(need(p, "username"));
        if (a == null) {
            throw new Refused("该用户不存在");
        }
        if (!a.password.equals(p.get("passwd"))) {
            throw new Refused("密码输入错误。如果输错次数超过4次，用户将被锁定。");
        }
        if (a.captcha != null) {
            captchaScript(ex, a);
            return;
        }
        startSession(ex, a);
    }

    static void startSession(HttpExchange ex, Account a) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(id, new Session(a));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
        done(ex, "");
    }

    // ---- captcha before a login ----

    static final String LOGIN_COOKIE = "tk_login";

    /** A login waiting for its captcha: the account and the code last shown. */
    static class PendingLogin {
        final Account account;
        String code;

        PendingLogin(Account account) {
            this.account = account;
        }
    }

    static final Map<String, PendingLogin> LOGINS = new HashMap<>();
    static final java.util.Random RANDOM = new java.security.SecureRandom();
    static String lastCaptcha;

    /** The code of the last captcha this host showed (what its image or page carries), for tests. */
    public static synchronized String shownCaptcha() {
        return lastCaptcha;
    }

    static String newCode(PendingLogin l) {
        l.code = String.format("%04d", RANDOM.nextInt(10000));
        lastCaptcha = l.code;
        return l.code;
    }

    static PendingLogin pendingLogin(HttpExchange ex) throws Refused {
        String id = StubServer.query(ex).get("login");
        if (id != null && LOGINS.containsKey(id)) {
            return LOGINS.get(id);
        }
        String header = ex.getRequestHeaders().getFirst("Cookie");
        for (String c : header == null ? new String[0] : header.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(LOGIN_COOKIE) && LOGINS.containsKey(kv[1])) {
                return LOGINS.get(kv[1]);
            }
        }
        throw new Refused("验证码已失效，请重新登录");
    }

    /** the captcha images' host (12306's images come from a host of their own) */
    static final String CAPTCHA_HOST = "passport.railapp.example";

    /**
     * The login's answer for an account with a captcha: its step (an image fetched from the
     * captcha host, an image in the script, or a slider page), then the post of what the user gave
     * to /12306/login/check.
     */
    static void captchaScript(HttpExchange ex, Account a) throws Exception {
        String id = UUID.randomUUID().toString().replace("-", "");
        PendingLogin l = new PendingLogin(a);
        LOGINS.put(id, l);
        ex.getResponseHeaders().add("Set-Cookie", LOGIN_COOKIE + "=" + id + "; Path=/");
        boolean html = "html".equals(a.captcha);
        JSONObject check = step("url").put("action_url", "/12306/login/check").put("action_method", "post")
                .put("data_payload", new JSONObject().put(html ? "html" : a.captcha, html ? "" : "rand_code"));
        JSONObject first = step(a.captcha).put("done_action", check.toString());
        if ("passcode3".equals(a.captcha)) {
            first.put("action_data", Base64.getEncoder().encodeToString(digitsPng(newCode(l))));
        } else if (html) {
            String page = "<html><head><title>滑块验证</title></head><body><p>请向右拖动滑块完成验证</p>"
                    + "<input id=\"slider\" type=\"range\" min=\"0\" max=\"100\" value=\"0\" "
                    + "onchange=\"if(this.value==100){location.href='solvinix://back?slide_token=" + newCode(l) + "';}\"/>"
                    + "</body></html>";
            first.put("action_data", new JSONObject().put("html", page).put("base_url", "http://" + HOST + ":" + PORT + "/").toString());
        } else {
            first.put("action_dir", "world").put("http_type", "other").put("action_host", "http://" + CAPTCHA_HOST + ":" + PORT)
                    .put("action_url", "/captcha/image").put("action_method", "get")
                    .put("data_payload", new JSONObject().put("login", id).put("rand", "sjrand"));
        }
        StubServer.reply(ex, 200, "application/json; charset=utf-8", first.toString());
    }

    static JSONObject step(String type) throws Exception {
        return new JSONObject().put("action_state", "processing").put("action_type", type).put("action_dir", "server");
    }

    /** GET on the captcha host, login = the waiting login: a new code for it, as a PNG of its digits. */
    static void captchaImage(HttpExchange ex) throws IOException {
        byte[] png;
        synchronized (TicketHost.class) {
            try {
                png = digitsPng(newCode(pendingLogin(ex)));
            } catch (Refused e) {
                StubServer.reply(ex, 404, "text/plain; charset=utf-8", e.getMessage());
                return;
            }
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (java.io.OutputStream out = ex.getResponseBody()) {
            out.write(png);
        }
    }

    /** POST rand_code (or html = the slider page's answer): the code shown, then the session. */
    static void loginCheck(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        PendingLogin l = pendingLogin(ex);
        String given = p.containsKey("html") ? new JSONObject(p.get("html")).optString("slide_token") : p.get("rand_code");
        LOGINS.values().remove(l);
        if (l.code == null || !l.code.equals(given)) {
            throw new Refused("验证码输入错误，请重新登录");
        }
        startSession(ex, l.account);
    }

    /** 3x5 dots of each digit, a row a string */
    static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A PNG (grey, 8 px a dot) showing the digits of text dark on light. */
    static byte[] digitsPng(String text) throws IOException {
        int scale = 8, w = (text.length() * 4 + 1) * scale, h = 7 * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int cx = x / scale - 1, cy = y / scale - 1, i = cx / 4, dx = cx % 4;
                boolean dark = cx >= 0 && cy >= 0 && cy < 5 && i < text.length() && dx < 3
                        && FONT[text.charAt(i) - '0'].charAt(cy * 3 + dx) == '1';
                raw.write(dark ? 0 : 255);
            }
        }
        return png(raw.toByteArray(), w, h);
    }

    static void contacts(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        done(ex, new JSONArray(s.account.passengers));
    }

    static void receiveCheck(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        JSONObject r = new JSONObject();
        r.put("state", s.account.mobileChecked ? "Y" : "N");
        r.put("mobile", s.account.mobile);
        done(ex, r);
    }

    static void job(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        s.account.autoInsurance = "1".equals(p.get("auto_insurance"));
        done(ex, "");
    }

    static void mobileModify(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        String mobile = need(p, "mobile_no");
        if (!s.account.password.equals(p.get("pwd"))) {
            throw new Refused("密码输入错误");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new Refused("手机号码格式不正确");
        }
        // a code sent stays valid until it is used, so a repeated request keeps it
        String code = s.codes.computeIfAbsent(mobile, m -> String.format("%06d", RANDOM.nextInt(1000000)));
        System.out.println("stand-in SMS to " + mobile + ": 12306验证码 " + code);
        done(ex, "验证码已发送至" + mobile);
    }

    /** The code the last change of mobile sent to mobile (the stand-in's SMS outbox), for tests. */
    public static synchronized String sentCode(String mobile) {
        for (Session s : SESSIONS.values()) {
            if (s.codes.containsKey(mobile)) {
                return s.codes.get(mobile);
            }
        }
        return null;
    }

    static void mobileCodeCheck(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        String mobile = need(p, "mobile_no");
        String code = s.codes.get(mobile);
        if (code == null || !code.equals(p.get("rand_code"))) {
            throw new Refused("短信验证码错误");
        }
        s.codes.remove(mobile);
        s.account.mobile = mobile;
        s.account.mobileChecked = true;
        JSONObject self = s.account.passengers.get(0);
        self.put("mobile_no", mobile);
        self.put("passenger_mobile_status", "Y");
        self.put("passenger_mobile_valided", "已核验");
        done(ex, mobile);
    }

    static JSONObject checkedPassenger(String json) throws Exception {
        JSONObject p = new JSONObject(json);
        if (p.optString("passenger_name").trim().isEmpty()) {
            throw new Refused("请填写乘客姓名");
        }
        String id = p.optString("passenger_id_no");
        if ("1".equals(p.optString("passenger_id_type_code")) && !id.matches("\\d{17}[0-9Xx]")) {
            throw new Refused("请正确输入18位的证件号码");
        }
        if (id.isEmpty()) {
            throw new Refused("请填写证件号码");
        }
        String mobile = p.optString("mobile_no");
        p.put("isSelf", "N");
        p.put("check_status", "待核验");
        p.put("check_reason", "");
        p.put("passenger_mobile_status", mobile.isEmpty() ? "N" : "Y");
        p.put("passenger_mobile_valided", mobile.isEmpty() ? "未核验" : "已核验");
        return p;
    }

    static void addPassenger(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        JSONObject added = checkedPassenger(need(p, "add_passenger"));
        if (s.account.passenger(added.optString("passenger_id_no")) != null) {
            throw new Refused("该联系人已存在");
        }
        s.account.passengers.add(added);
        done(ex, "添加成功");
    }

    static JSONObject known(Session s, String json) throws Exception {
        JSONObject p = s.account.passenger(new JSONObject(json).optString("passenger_id_no"));
        if (p == null) {
            throw new Refused("未找到该联系人");
        }
        return p;
    }

    static void deletePassenger(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        JSONObject gone = known(s, need(p, "delete_passenger"));
        if ("Y".equals(gone.optString("isSelf"))) {
            throw new Refused("不能删除本人");
        }
        s.account.passengers.remove(gone);
        done(ex, "删除成功");
    }

    static void modifyPassenger(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        JSONObject old = known(s, need(p, "old_passenger"));
        JSONObject changed = checkedPassenger(need(p, "new_passenger"));
        changed.put("isSelf", old.optString("isSelf"));
        changed.put("check_status", old.optString("check_status"));
        s.account.passengers.set(s.account.passengers.indexOf(old), changed);
        done(ex, "修改成功");
    }

    static void passengerDetails(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        done(ex, known(s, need(p, "modify_passenger")));
    }

    // ---- left tickets ----

    static long dayMillis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    static String checkedDate(String date) throws Refused {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}") || dayMillis(date) < 0) {
            throw new Refused("乘车日期格式不正确");
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long day = dayMillis(date);
        if (day < today.getTimeInMillis() || day > today.getTimeInMillis() + 14L * 86400000) {
            throw new Refused("乘车日期不在预售期内");
        }
        return date;
    }

    static int left(Train t, String date, String cls) {
        return Integer.parseInt(CLASSES.get(cls)[3]) - SOLD.getOrDefault(t.code + "|" + date + "|" + cls, 0);
    }

    static String payload(Train t, String date, int from, int to) {
        String plain = t.code + "|" + date + "|" + t.stops[from].name + "|" + t.stops[to].name;
        return Base64.getUrlEncoder().withoutPadding().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** payload → [train, date, from, to]; refused when it is not one of this host's. */
    static String[] unpack(String payload) throws Refused {
        try {
            String[] v = new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8).split("\\|");
            if (v.length == 4 && train(v[0]) != null) {
                return v;
            }
        } catch (IllegalArgumentException e) {
        }
        throw new Refused("车次信息已失效，请重新查询");
    }

    static JSONArray trains(HttpExchange ex, String fromStation, String toStation, String date, boolean withPayload) throws Exception {
        JSONArray list = new JSONArray();
        for (Train t : TRAINS) {
            int from = t.stopOf(fromStation, 0);
            int to = from < 0 ? -1 : t.stopOf(toStation, from + 1);
            if (to < 0) {
                continue;
            }
            Stop a = t.stops[from], b = t.stops[to];
            JSONObject y = new JSONObject();
            y.put("train_num", t.code);
            y.put("start_station", a.name);
            y.put("end_station", b.name);
            y.put("start_time", hhmm(a.depart));
            y.put("arrive_time", hhmm(b.arrive));
            int minutes = minutesAfterStart(b, false) - minutesAfterStart(a, true);
            y.put("cost_time", String.format("%02d:%02d", minutes / 60, minutes % 60));
            y.put("dj", t.grade);
            y.put("org_start_station", t.stops[0].name);
            y.put("org_end_station", t.stops[t.stops.length - 1].name);
            y.put("st", "Y");
            y.put("msg", "");
            y.put("pj_info_url", String.format("http://%s:%d/12306/common/ticketprice?train=%s&from=%s&to=%s", HOST, PORT, t.code,
                    java.net.URLEncoder.encode(a.name, StandardCharsets.UTF_8), java.net.URLEncoder.encode(b.name, StandardCharsets.UTF_8)));
            for (String key : new String[]{"sw", "td", "yd", "ed", "gr", "rw", "yw", "rz", "yz", "wz", "qt", "dw"}) {
                String cls = key.toUpperCase();
                boolean sold = List.of(t.classes).contains(cls);
                y.put(key + "_count", sold ? (left(t, date, cls) > 0 ? String.valueOf(left(t, date, cls)) : "无") : "");
                y.put(key + "_price", sold ? price(t, from, to, cls) : "");
            }
            y.put("payload", withPayload ? payload(t, date, from, to) : "");
            y.put("is_jy", false);
            y.put("is_fx", t.code.startsWith("G"));
            list.put(y);
        }
        return list;
    }

    static void leftTickets(HttpExchange ex, Map<String, String> p, boolean withPayload) throws Exception {
        done(ex, trains(ex, need(p, "startstation"), need(p, "endstation"), checkedDate(p.get("date")), withPayload));
    }

    static void leftTicketInfo(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        JSONObject q = new JSONObject(need(p, "params"));
        done(ex, trains(ex, q.optString("startstation"), q.optString("endstation"), checkedDate(q.optString("date")), s != null));
    }

    /** The fares of a train between two stops, as 12306's price answer: {"data":{"O":"¥553.0",...}} (not a DAction). */
    static void ticketPrice(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        Train t = train(need(p, "train"));
        int from = t == null ? -1 : t.stopOf(need(p, "from"), 0);
        int to = from < 0 ? -1 : t.stopOf(need(p, "to"), from + 1);
        if (to < 0) {
            throw new Refused("没有该区间的票价");
        }
        Map<String, String> keys = Map.of("SW", "A9", "YD", "M", "ED", "O", "RW", "A4", "YW", "A3", "YZ", "A1");
        JSONObject data = new JSONObject();
        for (String cls : t.classes) {
            data.put(keys.get(cls), "¥" + price(t, from, to, cls));
        }
        StubServer.reply(ex, 200, "application/json; charset=utf-8", new JSONObject().put("data", data).toString());
    }

    // ---- orders ----

    static String classOfCode(String code) {
        for (Map.Entry<String, String[]> e : CLASSES.entrySet()) {
            if (e.getValue()[1].equals(code)) {
                return e.getKey();
            }
        }
        return null;
    }

    static JSONArray seatsOf(Train t, String date) throws Exception {
        JSONArray seats = new JSONArray();
        for (String cls : t.classes) {
            JSONObject seat = new JSONObject();
            seat.put("seat_info_name", CLASSES.get(cls)[0]);
            seat.put("seat_info_info", left(t, date, cls) > 0 ? "有票(" + left(t, date, cls) + ")" : "无票");
            seats.put(seat);
        }
        return seats;
    }

    static void lock(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        String[] v = unpack(need(p, "payload"));
        checkedDate(v[1]);
        s.locked = p.get("payload");
        done(ex, seatsOf(train(v[0]), v[1]));
    }

    static Order unpaid(Account a) {
        for (Order o : ORDERS.values()) {
            if (o.account == a && (UNPAID.equals(o.state) || RESIGN_UNPAID.equals(o.state))) {
                return o;
            }
        }
        return null;
    }

    /** Books [{"seat":code,"passenger":{...}}, ...] on the train of payload into order o. */
    static void book(Session s, Order o, JSONArray items) throws Exception {
        book(s, o, items, new ArrayList<>());
    }

    /** As above, the i-th passenger by the window letter letters[i] when the user chose one. */
    static void book(Session s, Order o, JSONArray items, List<String> letters) throws Exception {
        Train t = train(o.train);
        int from = t.stopOf(o.from, 0), to = t.stopOf(o.to, from + 1);
        if (items.length() == 0) {
            throw new Refused("请选择乘车人");
        }
        Map<String, Integer> wanted = new HashMap<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String cls = classOfCode(item.optString("seat"));
            if (cls == null || !List.of(t.classes).contains(cls)) {
                throw new Refused("该车次没有所选席别");
            }
            JSONObject who = s.account.passenger(item.getJSONObject("passenger").optString("passenger_id_no"));
            if (who == null) {
                throw new Refused("乘车人不在常用联系人中");
            }
            wanted.merge(cls, 1, Integer::sum);
            if (left(t, o.date, cls) < wanted.get(cls)) {
                throw new Refused(CLASSES.get(cls)[0] + "余票不足");
            }
            int n = SOLD.getOrDefault(o.train + "|" + o.date + "|" + cls, 0) + wanted.get(cls) - 1;
            String seat = String.format("%02d车%02d%s号", n / 80 + 1, n % 80 / 5 + 1,
                    i < letters.size() ? letters.get(i) : String.valueOf("ABCDF".charAt(n % 5)));
            o.lines.add(new Line(who, cls, seat, price(t, from, to, cls)));
        }
        for (Map.Entry<String, Integer> e : wanted.entrySet()) {
            SOLD.merge(o.train + "|" + o.date + "|" + e.getKey(), e.getValue(), Integer::sum);
        }
    }

    /**
     * The test's call: leaves left seats of a seat class (a CLASSES key) on train for date
     * (yyyy-MM-dd), as other buyers and refunds would; 0 sells it out.
     */
    public static synchronized void setSeatsLeft(String train, String date, String cls, int left) {
        SOLD.put(train + "|" + date + "|" + cls, Integer.parseInt(CLASSES.get(cls)[3]) - left);
    }

    static void release(Order o) {
        for (Line l : o.lines) {
            SOLD.merge(o.train + "|" + o.date + "|" + l.cls, -1, Integer::sum);
        }
    }

    static void submit(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        if (s.locked == null) {
            throw new Refused("请先选择车次");
        }
        if (unpaid(s.account) != null) {
            throw new Refused("您还有未处理的订单，请您到[未完成订单]进行处理!");
        }
        JSONArray items = new JSONArray(need(p, "passengers"));
        if (s.account.chooseSeat && train(unpack(s.locked)[0]).code.matches("[GDC].*")) {
            s.choosing = items;
            seatChoiceScript(ex, items.length());
            return;
        }
        placeOrder(ex, s, items, new ArrayList<>());
    }

    static void placeOrder(HttpExchange ex, Session s, JSONArray items, List<String> letters) throws Exception {
        String[] v = unpack(s.locked);
        Order o = new Order(s.account, v[0], v[1], v[2], v[3]);
        book(s, o, items, letters);
        ORDERS.put(o.seq, o);
        s.locked = null;
        done(ex, o.seq);
    }

    /**
     * The seat choice of a high-speed car: rows of window letters (A B C, aisle, D F), as many
     * picks as passengers; then the post of the choice to /12306/submitdorder/seats.
     */
    static void seatChoiceScript(HttpExchange ex, int passengers) throws Exception {
        JSONArray rows = new JSONArray();
        for (int r = 1; r <= 2; r++) {
            JSONArray items = new JSONArray();
            for (String l : new String[]{"A", "B", "C", "", "D", "F"}) {
                items.put(l.isEmpty() ? new JSONObject().put("title", "过道").put("type", 2).put("value", "")
                        : new JSONObject().put("title", l).put("type", 1).put("value", r + l));
            }
            rows.put(new JSONObject().put("items", items));
        }
        JSONObject post = step("url").put("action_url", "/12306/submitdorder/seats").put("action_method", "post")
                .put("data_payload", new JSONObject().put("choosen_info", "seat_choice"));
        JSONObject choose = step("choose_seat").put("done_action", post.toString())
                .put("data_payload", new JSONObject().put("row", rows).put("passenger_count", passengers));
        StubServer.reply(ex, 200, "application/json; charset=utf-8", choose.toString());
    }

    /** POST seat_choice = {"choose_seats":"1A2F",...} (empty: no choice): books the waiting order. */
    static void submitWithSeats(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        if (s.choosing == null || s.locked == null) {
            throw new Refused("请先选择车次");
        }
        String choice = p.getOrDefault("seat_choice", "");
        List<String> letters = new ArrayList<>();
        Matcher m = Pattern.compile("\\d([A-F])").matcher(choice.isEmpty() ? "" : new JSONObject(choice).optString("choose_seats"));
        while (m.find()) {
            letters.add(m.group(1));
        }
        JSONArray items = s.choosing;
        s.choosing = null;
        placeOrder(ex, s, items, letters);
    }

    static JSONObject orderJSON(Order o) throws Exception {
        boolean active = PAID.equals(o.state) && o.departMillis() > System.currentTimeMillis();
        JSONObject ticket = new JSONObject();
        ticket.put("kOrderInfoCancelNoPayedInfoKey", o.seq);
        ticket.put("kOrderInfoTicketInfoPaiedStateKey", o.state);
        ticket.put("kOrderInfoTicketInfoKey", String.format("%s %s-%s %s %s开", o.train, o.from, o.to, o.date,
                hhmm(train(o.train).stops[train(o.train).stopOf(o.from, 0)].depart)));
        JSONArray details = new JSONArray();
        for (Line l : o.lines) {
            JSONObject d = new JSONObject();
            d.put("kOrderInfoTicketInfoPassengerIDKey", l.passenger.optString("passenger_id_no"));
            d.put("kOrderInfoTicketInfoPassengerInfoKey", l.passenger.optString("passenger_name") + " "
                    + l.passenger.optString("passenger_id_type_name") + " " + l.passenger.optString("passenger_type_name"));
            d.put("kOrderInfoTicketSeatInfoKey", CLASSES.get(l.cls)[0] + " " + l.seat + " " + l.price + "元");
            details.put(d);
        }
        ticket.put("kOrderInfoTicketDetailInfoKey", details);
        ticket.put("kOrderInfoCancelOptionInfoKey", active ? o.seq : "");
        JSONObject resign = new JSONObject();
        resign.put("sequence_no", o.seq);
        resign.put("from_station", o.from);
        resign.put("to_station", o.to);
        resign.put("start_time", o.date + " " + hhmm(train(o.train).stops[train(o.train).stopOf(o.from, 0)].depart));
        ticket.put("kOrderInfoResignOptionInfoKey", active ? resign.toString() : "");
        if (RESIGN_UNPAID.equals(o.state)) {
            ticket.put("kOrderInfoCancelResignNoPayedInfoKey", o.seq);
        }
        JSONObject print = new JSONObject();
        print.put("sequence_no", o.seq);
        print.put("print_eticket_flag", active ? "Y" : "N");
        print.put("ext_ticket_no", active ? o.seq.substring(1) + "1001" : "");
        ticket.put("ticket_info_payload", print);
        JSONObject order = new JSONObject();
        order.put("kOrderInfoTicketNumKey", "编号:" + o.seq);
        order.put("kOrderInfoTicketDateKey", "订票日期:" + o.booked);
        order.put("kOrderInfoTicketCountKey", o.lines.size());
        order.put("kOrderInfoTicketInfosKey", new JSONArray().put(ticket));
        return order;
    }

    static void orderQuery(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        JSONArray list = new JSONArray();
        if ("uncomplete".equals(p.get("querytype"))) {
            Order o = unpaid(s.account);
            if (o != null) {
                list.put(orderJSON(o));
            }
        } else {
            String start = p.getOrDefault("startdate", "0000-00-00"), end = p.getOrDefault("enddate", "9999-99-99");
            boolean notTravelled = !"2".equals(p.get("ordertype"));
            for (Order o : ORDERS.values()) {
                String day = o.booked.substring(0, 10);
                if (o.account != s.account || UNPAID.equals(o.state) || RESIGN_UNPAID.equals(o.state)
                        || day.compareTo(start) < 0 || day.compareTo(end) > 0) {
                    continue;
                }
                boolean travelAhead = PAID.equals(o.state) && o.departMillis() > System.currentTimeMillis();
                if (travelAhead == notTravelled) {
                    list.put(orderJSON(o));
                }
            }
        }
        done(ex, list);
    }

    static Order own(Session s, String seq, String... states) throws Refused {
        Order o = ORDERS.get(seq);
        if (o == null || o.account != s.account || !List.of(states).contains(o.state)) {
            throw new Refused("没有找到该订单");
        }
        return o;
    }

    static void cancel(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        Order o = own(s, need(p, "sequenceno"), UNPAID, RESIGN_UNPAID);
        o.state = CANCELLED;
        release(o);
        if (o.resignOf != null) {
            o.resignOf.resignedTo = null;
        }
        done(ex, "取消订单成功");
    }

    static void payOrder(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        Order o = own(s, need(p, "sequenceno"), UNPAID, RESIGN_UNPAID);
        JSONObject form = EpayGateway.form(o.seq, String.format("%.1f", o.total()));
        done(ex, form, new JSONObject().put("data_need_save", new JSONObject().put("web_pay_info", o.seq)));
    }

    static void payOther(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        Matcher m = Pattern.compile("name=\"orderNo\" value=\"(E\\d+)\"").matcher(p.getOrDefault("pay_info", ""));
        if (!m.find() || !m.group(1).equals(p.get("web_pay_info"))) {
            throw new Refused("支付信息有误，请重新支付");
        }
        Order o = own(s, m.group(1), UNPAID, RESIGN_UNPAID);
        String way = need(p, "way");
        String page = EpayGateway.channelPage(o.seq, String.format("%.1f", o.total()), way);
        JSONObject r = new JSONObject().put("content", page).put("base_url", EpayGateway.BASE);
        String intent = "alipays://platformapi/startapp?appId=20000067&url="
                + java.net.URLEncoder.encode(EpayGateway.BASE + "pay/webBusiness?orderNo=" + o.seq + "&way=" + way, StandardCharsets.UTF_8);
        done(ex, r, new JSONObject().put("action_url", intent));
    }

    /** Marks an unpaid order paid (the pay gateway's test call): a changed ticket replaces its old one. */
    static synchronized boolean markPaid(String seq) {
        Order o = ORDERS.get(seq);
        if (o == null || !(UNPAID.equals(o.state) || RESIGN_UNPAID.equals(o.state))) {
            return false;
        }
        o.state = PAID;
        if (o.resignOf != null) {
            o.resignOf.state = RESIGNED;
            release(o.resignOf);
        }
        return true;
    }

    static double refundFee(Order o) {
        long ahead = o.departMillis() - System.currentTimeMillis();
        double rate = ahead >= 8 * 86400000L ? 0 : ahead >= 2 * 86400000L ? 0.05 : ahead >= 86400000L ? 0.1 : 0.2;
        return Math.round(o.total() * rate * 2) / 2.0;
    }

    static void refundTerms(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        Order o = own(s, need(p, "ticketinfo"), PAID);
        JSONObject r = new JSONObject();
        r.put("kCancelOrderLeftPriceKey", String.format("应退票款：¥%.1f元（退票费¥%.1f元）", o.total() - refundFee(o), refundFee(o)));
        r.put("kCancelOrderTotalPriceKey", String.format("票款合计：¥%.1f元", o.total()));
        done(ex, r);
    }

    static void refund(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        Order o = own(s, need(p, "ticketnum"), PAID);
        if (o.departMillis() <= System.currentTimeMillis()) {
            throw new Refused("列车已开车，不能在网上退票");
        }
        o.state = REFUNDED;
        release(o);
        done(ex, "退票成功");
    }

    static void resignInit(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        JSONObject info = new JSONObject(need(p, "ticketinfo"));
        Order o = own(s, info.optString("sequence_no"), PAID);
        if (o.resignOf != null) {
            throw new Refused("该车票已改签过一次，不能再次改签");
        }
        s.resigning = o;
        JSONObject r = new JSONObject();
        r.put("from_station", o.from);
        r.put("to_station", o.to);
        r.put("start_time", info.optString("start_time"));
        done(ex, r);
    }

    static void resignOrder(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        if (s.resigning == null) {
            throw new Refused("请先选择要改签的车票");
        }
        String[] v = unpack(need(p, "payload"));
        checkedDate(v[1]);
        s.locked = p.get("payload");
        JSONObject r = new JSONObject();
        r.put("seats", seatsOf(train(v[0]), v[1]));
        r.put("passenger_id_no", s.resigning.lines.get(0).passenger.optString("passenger_id_no"));
        done(ex, r);
    }

    static void resignSubmit(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        if (s.resigning == null || s.locked == null) {
            throw new Refused("请先选择要改签的车次");
        }
        String[] v = unpack(s.locked);
        Order o = new Order(s.account, v[0], v[1], v[2], v[3]);
        book(s, o, new JSONArray().put(new JSONObject(need(p, "passenger"))));
        o.state = RESIGN_UNPAID;
        o.resignOf = s.resigning;
        s.resigning.resignedTo = o;
        ORDERS.put(o.seq, o);
        s.locked = null;
        s.resigning = null;
        done(ex, o.seq);
    }

    static void resignPayInit(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        Order o = own(s, need(p, "sequenceno"), RESIGN_UNPAID);
        double diff = o.total() - o.resignOf.total();
        JSONObject r = new JSONObject();
        r.put("paymethod", diff > 0 ? "pay" : "confirm");
        r.put("info", diff > 0 ? String.format("新票款¥%.1f元，需补差价¥%.1f元", o.total(), diff)
                : String.format("新票款¥%.1f元，退还差价¥%.1f元", o.total(), -diff));
        done(ex, r);
    }

    static void resignPayConfirm(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        Order o = unpaid(s.account);
        if (o == null || !RESIGN_UNPAID.equals(o.state) || "pay".equals(p.get("paymethod")) || o.total() > o.resignOf.total()) {
            throw new Refused("改签订单需先支付差价");
        }
        markPaid(o.seq);
        done(ex, "改签成功");
    }

    static void eTicket(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        JSONObject payload = new JSONObject(need(p, "ticket_info_payload"));
        Order o = own(s, payload.optString("sequence_no"), PAID);
        if (!payload.optString("ext_ticket_no").equals(o.seq.substring(1) + "1001")) {
            throw new Refused("电子客票信息有误");
        }
        String text = String.format("%s|%s|%s|%s|%s|%d", payload.optString("ext_ticket_no"), o.train, o.date, o.from, o.to,
                System.currentTimeMillis() / 60000);
        JSONObject r = new JSONObject();
        r.put("type", "json");
        r.put("ticket_info", new JSONObject().put("qr_string", Base64.getEncoder().encodeToString(matrixPng(text))));
        done(ex, r);
    }

    /**
     * A PNG showing text's UTF-8 bits as a square grid of dark and light modules (4 px each, with
     * a light margin): not a QR code, but an image that carries the ticket's text visibly.
     */
    static byte[] matrixPng(String text) throws IOException {
        byte[] bits = text.getBytes(StandardCharsets.UTF_8);
        int n = (int) Math.ceil(Math.sqrt(bits.length * 8.0)), scale = 4, margin = 4;
        int size = (n + 2 * margin) * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int mx = x / scale - margin, my = y / scale - margin, i = my * n + mx;
                boolean dark = mx >= 0 && my >= 0 && mx < n && my < n && i < bits.length * 8
                        && (bits[i / 8] >> (7 - i % 8) & 1) == 1;
                raw.write(dark ? 0 : 255);
            }
        }
        return png(raw.toByteArray(), size, size);
    }

    /** A PNG of 8-bit grey rows (each led by filter byte 0), w x h. */
    static byte[] png(byte[] rows, int w, int h) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 0, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        int v = data.length;
        out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---- on-time and station board ----

    /** Minutes a train runs late (negative: early) at a stop on a day, the same on every ask. */
    static int delay(String train, String station, String date) {
        return Math.floorMod((train + "|" + station + "|" + date).hashCode(), 19) - 3;
    }

    /** "预计HH:mm到达/出发" of train at station on date; null when the train does not call there. */
    static String expected(String trainCode, String station, String date, boolean depart) {
        Train t = train(trainCode);
        int i = t == null ? -1 : t.stopOf(station, 0);
        if (i < 0) {
            return null;
        }
        Stop s = t.stops[i];
        boolean end = depart ? i == t.stops.length - 1 : i == 0;
        if (end) {
            return null;
        }
        return String.format("预计%s次列车%s站%s时间为%s", t.code, s.name, depart ? "出发" : "到达",
                hhmm((depart ? s.depart : s.arrive) + delay(t.code, s.name, date) + 1440));
    }

    static void onTime(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        JSONObject q = new JSONObject(need(p, "params"));
        String text = expected(q.optString("train_name"), q.optString("station_name"), q.optString("date"), "1".equals(q.optString("direction")));
        if (text == null) {
            throw new Refused("未查到该车次在该站的正晚点信息");
        }
        done(ex, text);
    }

    static final String[][] STATIONS = {{"北京", "BJP"}, {"北京南", "VNP"}, {"天津", "TJP"}, {"济南", "JNK"}, {"上海", "SHH"}, {"上海虹桥", "AOH"}};

    static void stationList(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] st : STATIONS) {
            list.put(new JSONObject().put("station_name", st[0]).put("station_telecode", st[1]));
        }
        done(ex, list);
    }

    static void stationBoard(HttpExchange ex, Map<String, String> p, Session s) throws Exception {
        JSONObject q = new JSONObject(need(p, "params"));
        String name = q.getJSONObject("station").optString("station_name");
        String rd = q.optString("req_date");
        if (!rd.matches("\\d{8}")) {
            throw new Refused("日期格式不正确");
        }
        String date = rd.substring(0, 4) + "-" + rd.substring(4, 6) + "-" + rd.substring(6);
        boolean departures = !"A".equals(q.optString("req_type"));
        JSONArray datas = new JSONArray();
        long now = System.currentTimeMillis();
        for (Train t : TRAINS) {
            for (int i = 0; i < t.stops.length; i++) {
                Stop st = t.stops[i];
                if (!st.name.equals(name) || (departures ? i == t.stops.length - 1 : i == 0)) {
                    continue;
                }
                long time = dayMillis(date) + (departures ? st.depart : st.arrive) * 60000L;
                JSONObject d = new JSONObject().put("train", t.code).put("time", String.valueOf(time));
                d.put("station", departures ? t.stops[t.stops.length - 1].name : t.stops[0].name);
                if (departures) {
                    long ahead = time - now;
                    d.put("waiting", "候车室" + (i + 1));
                    d.put("status", ahead < 5 * 60000 ? "停止检票" : ahead < 20 * 60000 ? "正在检票" : "候车");
                } else {
                    int late = delay(t.code, st.name, date);
                    d.put("exit", "出站口" + (i + 1));
                    d.put("status", late > 0 ? "晚点" + late + "分钟" : "正点");
                }
                datas.put(d);
            }
        }
        done(ex, new JSONObject().put("datas", datas));
    }
}
