/*
 * Stands in for the free travel-insurance service http://baoxian.163.com/zengxian/ (port 80):
 * exfetchZengxian.html takes a claim (name, idNo, mobile) and answers an order id;
 * exqueryZengxian.html answers that claim's details for an order id. The parameters come
 * AES-encrypted (CBC, PKCS5, IV "0102030405060708", Base64) with the key of their source and
 * signed by the MD5 of that source's salt and the plain values; both are read here with the key
 * and salt literals the app's code gives. A value that does not decrypt or a wrong sign is
 * refused (status 0).
 */
package solvinix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BaoXianHost {

    static final String HOST = "baoxian.163.com";
    static final String FETCH = "/zengxian/exfetchZengxian.html";
    static final String QUERY = "/zengxian/exqueryZengxian.html";

    /** source → {AES key, sign salt}, as the app's claim and query screens give them */
    static final Map<String, String[]> SOURCES = Map.of(
            "shengming", new String[]{"AES_KEY_16_BYTES", "SIGN_SALT_PLACEHOLDER"},
            "YOUR_SOURCE_ID", new String[]{"YOUR_AES_KEY", "YOUR_SIGN_SALT"});

    /** order id → {name, idNo, mobile, time of the claim} */
    private static final Map<String, String[]> CLAIMS = new LinkedHashMap<>();

    /** The claim the service holds under orderId: {name, idNo, mobile, time}; null if none. */
    public static synchronized String[] claim(String orderId) {
        return CLAIMS.get(orderId);
    }

    static void fetch(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        JSONObject answer = new JSONObject();
        String[] source = SOURCES.get(q.get("source"));
        try {
            if (source == null) {
                answer.put("status", 0).put("errorInfo", "来源未知");
            } else {
                String nameEncoded = decrypt(source[0], q.get("name"));
                String idNo = decrypt(source[0], q.get("idNo"));
                String mobile = decrypt(source[0], q.get("mobile"));
                if (!md5(source[1] + nameEncoded + idNo + mobile).equals(q.get("sign"))) {
                    answer.put("status", 0).put("errorInfo", "签名错误");
                } else {
                    String name = URLDecoder.decode(nameEncoded, StandardCharsets.UTF_8);
                    synchronized (BaoXianHost.class) {
                        String orderId = String.format("ZX%08d", CLAIMS.size() + 1);
                        CLAIMS.put(orderId, new String[]{name, idNo, mobile,
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
                        answer.put("status", 1).put("orderId", orderId);
                    }
                }
            }
        } catch (Exception e) {
            answer = null;
        }
        StubServer.reply(ex, 200, "application/json; charset=utf-8",
                answer != null ? answer.toString() : "{\"status\":0,\"errorInfo\":\"参数错误\"}");
    }

    static void query(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        JSONObject answer = new JSONObject();
        String[] source = SOURCES.get(q.get("source"));
        try {
            String orderId = source == null ? null : decrypt(source[0], q.get("orderId"));
            String[] claim = orderId == null ? null : claim(orderId);
            if (source == null || !md5(source[1] + orderId).equals(q.get("sign"))) {
                answer.put("status", 0).put("message", "签名错误");
            } else if (claim == null) {
                answer.put("status", 0).put("orderId", orderId).put("message", "订单不存在");
            } else {
                answer.put("status", 1).put("orderId", orderId)
                        .put("insuInfo", "免费交通意外险，被保险人" + claim[0] + "（手机" + claim[2] + "）")
                        .put("safeguard", "乘坐火车期间的意外身故、伤残")
                        .put("policyNo", "P" + orderId.substring(2) + claim[1].substring(claim[1].length() - 4))
                        .put("policyTime", claim[3])
                        .put("message", "已生效");
            }
        } catch (Exception e) {
            answer = null;
        }
        StubServer.reply(ex, 200, "application/json; charset=utf-8",
                answer != null ? answer.toString() : "{\"status\":0,\"message\":\"参数错误\"}");
    }

    static String decrypt(String key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("0102030405060708".getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
