/*
 * Stands in for the 12306 pay gateway https://epay.12306.cn (a billing service), on port 443
 * with a self-signed certificate for the HTTPS hosts (NAMES) made at start with the JDK's keytool
 * (kept in the file named by -Dsolvinix.stub.keystore, else in the temp folder; password "stubpass").
 * POST pay/payGateway or pay/wapPayGateway with the form the ticket host's /12306/payorder
 * gives: checks its signature and answers the gateway's page (order, amount, channels); the bank
 * step pay/webBusiness answers a page to finish at the bank (the WeChat channel's page links to the
 * WeChat app instead). Nothing here pays: an order stays
 * unpaid until a test calls markPaid.
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EpayGateway {

    static final String HOST = "epay.12306.cn";
    static final String BASE = "https://" + HOST + "/";
    static final char[] STORE_PASSWORD = "stubpass".toCharArray();
    /** the host names port 443 answers for (the certificate's names) */
    static final String[] NAMES = {HOST, InsurancePartner.HOST};

    /** The key the ticket host signs its pay forms with, new each run. */
    private static final byte[] SIGN_KEY = new SecureRandom().generateSeed(32);

    /** The test's call: marks the order paid, as a finished payment would; false if it was not unpaid. */
    public static boolean markPaid(String orderNo) {
        return TicketHost.markPaid(orderNo);
    }

    static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields the app posts to the gateway for an order. */
    static JSONObject form(String orderNo, String amount) throws Exception {
        String tranData = Base64.getEncoder().encodeToString(("orderNo=" + orderNo + "&orderAmount=" + amount)
                .getBytes(StandardCharsets.UTF_8));
        JSONObject form = new JSONObject();
        form.put("appId", "0001");
        form.put("interfaceName", "PAY_SERVLET");
        form.put("interfaceVersion", "PAY_SERVLET");
        form.put("tranData", tranData);
        form.put("merSignMsg", sign(tranData));
        form.put("transType", "01");
        return form;
    }

    static void gateway(HttpExchange ex) throws IOException {
        Map<String, String> p = TicketHost.params(ex);
        String tranData = p.getOrDefault("tranData", "");
        String order = null, amount = null;
        if (!tranData.isEmpty() && sign(tranData).equals(p.get("merSignMsg"))) {
            for (String kv : new String(Base64.getDecoder().decode(tranData), StandardCharsets.UTF_8).split("&")) {
                String[] v = kv.split("=", 2);
                if (v[0].equals("orderNo")) order = v[1];
                if (v[0].equals("orderAmount")) amount = v[1];
            }
        }
        if (order == null) {
            StubServer.reply(ex, 400, "text/html; charset=utf-8", "<html><body>交易信息有误</body></html>");
            return;
        }
        StubServer.reply(ex, 200, "text/html; charset=utf-8", "<html><head><title>中国铁路网上支付平台</title></head><body>"
                + "<p>订单号：" + order + "</p><p>支付金额：¥" + amount + "</p>"
                + "<form id=\"payForm\" action=\"" + BASE + "pay/webBusiness\" method=\"post\">"
                + "<input type=\"hidden\" name=\"orderNo\" value=\"" + order + "\"/>"
                + "<input type=\"hidden\" name=\"orderAmount\" value=\"" + amount + "\"/>"
                + "<label><input type=\"radio\" name=\"bankId\" value=\"alipay\"/>支付宝</label>"
                + "<label><input type=\"radio\" name=\"bankId\" value=\"wechat\"/>微信支付</label>"
                + "<label><input type=\"radio\" name=\"bankId\" value=\"ccb\"/>建设银行</label>"
                + "<label><input type=\"radio\" name=\"bankId\" value=\"cmb\"/>招商银行</label>"
                + "</form></body></html>");
    }

    /** The page of one pay channel (what /12306/payorder/other hands the app). */
    static String channelPage(String orderNo, String amount, String way) {
        return "<html><head><title>支付</title></head><body onload=\"document.forms[0].submit()\">"
                + "<form action=\"" + BASE + "pay/webBusiness\" method=\"post\">"
                + "<input type=\"hidden\" name=\"orderNo\" value=\"" + orderNo + "\"/>"
                + "<input type=\"hidden\" name=\"orderAmount\" value=\"" + amount + "\"/>"
                + "<input type=\"hidden\" name=\"bankId\" value=\"" + way + "\"/>"
                + "</form>"
                // WeChat pays in its own app, which the page opens by its link
                + ("wechat".equals(way) ? "<a href=\"weixin://wap/pay?orderNo=" + orderNo + "&amp;amount=" + amount + "\">打开微信支付</a>" : "")
                + "</body></html>";
    }

    static void bank(HttpExchange ex) throws IOException {
        Map<String, String> p = TicketHost.params(ex);
        StubServer.reply(ex, 200, "text/html; charset=utf-8", "<html><body><p>订单" + p.getOrDefault("orderNo", "")
                + "：请在银行页面完成支付</p></body></html>");
    }

    /** The HTTPS listener on addr, with the stand-in's certificate. */
    static HttpsServer httpsServer(InetSocketAddress addr) throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore())) {
                ks.load(in, STORE_PASSWORD);
            }
            // the JDK's own TLS, whatever provider a test environment has put first
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(addr, 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            return server;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Whether the certificate in the key store file names every host of NAMES. */
    static boolean namesAll(File file) {
        try (InputStream in = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD);
            java.util.Set<String> names = new java.util.HashSet<>();
            for (java.util.List<?> san : ((java.security.cert.X509Certificate) ks.getCertificate(HOST)).getSubjectAlternativeNames()) {
                names.add(String.valueOf(san.get(1)));
            }
            return names.containsAll(java.util.Arrays.asList(NAMES));
        } catch (Exception e) {
            return false;
        }
    }

    /** The key store file, made with keytool when it is not there yet (or names too few hosts). */
    static synchronized File keyStore() throws IOException, InterruptedException {
        File file = new File(System.getProperty("solvinix.stub.keystore",
                new File(System.getProperty("java.io.tmpdir"), "solvinix-stub-tls.p12").getPath()));
        if (file.isFile() && namesAll(file)) {
            return file;
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        File tmp = File.createTempFile("stub-tls", ".p12", file.getAbsoluteFile().getParentFile());
        tmp.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + String.join(",dns:", NAMES), "-storetype", "PKCS12",
                "-keystore", tmp.getPath(), "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0 || !tmp.isFile()) {
            throw new IOException("keytool failed: " + out);
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return file;
    }
}
