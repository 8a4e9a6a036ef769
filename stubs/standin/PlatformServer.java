/*
 * Stand-in for the platform server of the real-name part (HTTP on 127.0.0.1, ephemeral port).
 * Form POSTs signed like MyCommon.getSign (sorted "k=v&..." of all fields but sign, then the app
 * key, MD5 hex); a bad sign gets HTTP 403. Calls:
 *   /api/init        the verify_v3 init object with "open" from its setting (left out when null)
 *   /api/login       the channel account's user info: uid derived from the account, real name and
 *                    ID once verified, the verify_v3 limits from the settings below
 *   /api/realname    checks the ID's form (17 digits + digit/X, a real birth date), stores it
 *   /api/preRequest  ret 0 for a verified adult, 2 and a notice for a minor, 1 or 3 otherwise
 * Settings are the public fields.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {
    public String appKey = "yh-app-key-8f3a1c";
    public String open = "1";
    public String limitHour = "1";
    public String visitorTipFlag = "1";
    public String verifyTips = "10,5";
    public String tipCount = "2";
    public String visitorTipCnt = "2";
    public String childLimitHour = "1.5";
    public String childTips = "30";
    public String restTips = "30";
    public String curfewSlots = "22:00,08:00";
    /** Channel accounts that log in as visitors (until verified). */
    public final Set<String> visitors = ConcurrentHashMap.newKeySet();
    /** Real name and ID of each verified account; real-name submissions add to it. */
    public final Map<String, String[]> verified = new ConcurrentHashMap<>();

    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!sign(form).equals(form.get("sign"))) {
                status = 403;
                answer = ret(403, "签名错误");
            } else if (path.equals("/api/init")) {
                JSONObject v3 = new JSONObject().put("open", open);
                answer = ret(0, "ok").put("verify_v3", v3);
            } else if (path.equals("/api/login")) {
                String account = form.getOrDefault("account", "");
                answer = account.isEmpty() ? ret(1, "账号为空") : user(account);
            } else if (path.equals("/api/realname")) {
                answer = realName(form);
            } else if (path.equals("/api/preRequest")) {
                answer = preRequest(form);
            } else {
                status = 404;
                answer = ret(404, "no such call " + path);
            }
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String sign(Map<String, String> sorted) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + appKey).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    private static JSONObject ret(int ret, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    private JSONObject user(String account) throws Exception {
        String uid = String.valueOf(1000000 + Math.floorMod(account.hashCode(), 9000000));
        accounts.put(uid, account);
        String[] id = verified.get(account);
        JSONObject v3 = new JSONObject().put("limit_hour", limitHour).put("visitor_tip_flag", visitorTipFlag)
                .put("verify_tips", verifyTips).put("tip_count", tipCount).put("visitor_tip_cnt", visitorTipCnt)
                .put("child_limit_hour", childLimitHour).put("child_tips", childTips).put("rest_tips", restTips)
                .put("curfew_slots", curfewSlots)
                .put("child_flag", id == null ? "" : age(id[1]) < 18 ? "0" : "1")
                .put("visitor", id == null && visitors.contains(account) ? "1" : "0");
        return ret(0, "ok").put("uid", uid).put("real_name", id == null ? "" : id[0])
                .put("id_card", id == null ? "" : id[1]).put("verify_v3", v3);
    }

    private JSONObject realName(Map<String, String> form) throws Exception {
        String account = accounts.get(form.getOrDefault("uid", ""));
        String name = form.getOrDefault("real_name", "").trim();
        String id = form.getOrDefault("id_card", "").trim().toUpperCase();
        if (account == null) {
            return ret(1, "用户不存在");
        }
        if (name.isEmpty()) {
            return ret(1, "请输入真实姓名");
        }
        if (birth(id) == null) {
            return ret(1, "身份证号码格式错误");
        }
        verified.put(account, new String[]{name, id});
        return user(account);
    }

    private JSONObject preRequest(Map<String, String> form) throws Exception {
        String account = accounts.get(form.getOrDefault("userId", ""));
        if (account == null) {
            return ret(1, "用户不存在，暂时不能使用支付功能");
        }
        String[] id = verified.get(account);
        if (id == null) {
            return ret(3, "该账号未完成实名认证，暂时不能使用支付功能");
        }
        int age = age(id[1]);
        if (age < 18) {
            return ret(2, "根据国家相关法规，<font color=\"#FF0000\">未满18周岁</font>的用户（" + age
                    + "周岁）不能充值" + form.getOrDefault("amount", "") + "元。");
        }
        return ret(0, "ok");
    }

    /** Birth date of a well-formed ID (not in the future), else null. */
    private static LocalDate birth(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        try {
            LocalDate date = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return date.isAfter(LocalDate.now()) ? null : date;
        } catch (Exception e) {
            return null;
        }
    }

    private static int age(String id) {
        return Period.between(birth(id), LocalDate.now()).getYears();
    }
}
