/*
 * A stand-in for the platform's HTTP server, which the SDK talks to. The real one can't be
 * had here, so this one runs on 127.0.0.1 for tests and examples. State is kept in memory
 * and every answer is computed from what the request sends: there are no canned answers.
 *
 * Run alone:  java -cp target/classes platform.PlatformServer PORT [APP_KEY]
 */
package platform;

import com.melvilia.gamesdk.c.utils.encrypt.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformServer {

    static final String DEFAULT_APP_KEY = "dy-app-key-value";
    private static final byte[] AES_KEY = Arrays.copyOf("YOUR_AES_KEY".getBytes(StandardCharsets.UTF_8), 16);
    private static final byte[] AES_IV = "0001000100010001".getBytes(StandardCharsets.UTF_8);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter BIRTH =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    static class Member {
        String userId, account, password, mobile = "", token;
        int real, age;
    }

    static class Order {
        String orderId, userId;
        long amount;
        boolean paid;
    }

    /** A piece of JSON text that is put into an answer as it is. */
    record Json(String text) {}

    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    // All state below is guarded by "this" (every method touching it is synchronized).
    private int nextUserId = 10001;
    private int nextOrderId = 1;
    private final Map<String, Member> byId = new LinkedHashMap<>();
    private final Map<String, Member> byAccount = new HashMap<>();
    private final Map<String, Member> byToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Map<String, String>> logins = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Map<String, Long>> coupons = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private String updateVersion, updateContent;
    private File updateApk;
    private boolean updateForced;

    public PlatformServer() { this(DEFAULT_APP_KEY); }

    public PlatformServer(String appKey) { this.appKey = appKey; }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        PlatformServer s = new PlatformServer(args.length > 1 ? args[1] : DEFAULT_APP_KEY);
        s.start(port);
        System.out.println(s.url());
    }

    // ---- life cycle ----

    public void start() throws IOException { start(0); }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    // ---- for tests ----

    public synchronized String code(String mobile, String scene) { return codes.get(mobile + "|" + scene); }

    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) o.paid = true;
    }

    public synchronized void addCoupon(String userId, String couponId, int amountFen) {
        coupons.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(couponId, (long) amountFen);
    }

    public synchronized Map<String, String> role(String userId, String gameId) {
        Map<String, String> r = roles.get(userId + "|" + gameId);
        return r == null ? null : new LinkedHashMap<>(r);
    }

    public synchronized void setUpdate(String versionName, File apk, boolean forced, String content) {
        updateVersion = versionName;
        updateApk = apk;
        updateForced = forced;
        updateContent = content;
    }

    public synchronized List<Map<String, String>> logins() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> l : logins) copy.add(new LinkedHashMap<>(l));
        return copy;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            if (path.startsWith("/apk/")) {
                serveApk(ex, path.substring(5));
                return;
            }
            switch (path) {
                case "/pay_page" -> send(ex, 200, "text/html; charset=utf-8", payPage(p.get("order_id")));
                case "/agreement" -> send(ex, 200, "text/html; charset=utf-8", html("用户协议与隐私政策",
                        "<p>欢迎使用本平台。使用游戏服务即表示您同意本用户协议。</p>"
                                + "<p>隐私政策：我们仅收集提供服务所必需的信息（账号、手机号、设备标识），不会出售您的个人信息。</p>"));
                case "/recommend_page" -> send(ex, 200, "text/html; charset=utf-8",
                        html("精品推荐", "<p>为游戏 " + esc(p.getOrDefault("game_id", "")) + " 推荐的好游戏。</p>"));
                case "/poster.png" -> send(ex, 200, "image/png", poster());
                default -> {
                    String json = api(path, p);
                    if (json == null) send(ex, 404, "text/plain; charset=utf-8", "Not Found: " + path);
                    else send(ex, 200, "application/json; charset=utf-8", json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveApk(HttpExchange ex, String name) throws IOException {
        File apk;
        synchronized (this) {
            apk = updateVersion != null && name.equals(updateVersion + ".apk") ? updateApk : null;
        }
        if (apk == null || !apk.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "No such file: " + name);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, apk.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(apk.toPath(), out);
        }
    }

    private synchronized String payPage(String orderId) {
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null) return html("支付", "<p>订单不存在：" + esc(String.valueOf(orderId)) + "</p>");
        return html("支付", "<p>订单号：" + esc(o.orderId) + "</p><p>金额：" + o.amount + " 分</p>"
                + "<p>状态：" + (o.paid ? "已支付" : "未支付（这是计费的替身，不会真正扣款）") + "</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static byte[] poster() throws IOException {
        BufferedImage img = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3A, 0x7B, 0xD5));
        g.fillRect(0, 0, 200, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- API ----

    /** Answers one API call as JSON text, or null for an unknown path. */
    private synchronized String api(String path, Map<String, String> p) {
        switch (path) {
            case "/auth/account_login": {
                Member m = byAccount.get(p.getOrDefault("account", ""));
                if (m == null || !m.password.equals(p.getOrDefault("password", ""))) return fail(400, "账号或密码错误");
                return logIn(m, p);
            }
            case "/auth/fast_register": {
                String account = p.getOrDefault("account", ""), password = p.getOrDefault("password", "");
                if (account.isEmpty() || password.isEmpty()) return fail(400, "账号和密码不能为空");
                if (byAccount.containsKey(account)) return fail(409, "账号已存在");
                return logIn(newMember(account, password, ""), p);
            }
            case "/member/send_verification": {
                String mobile = p.getOrDefault("mobile", ""), scene = p.getOrDefault("scene", "");
                if (mobile.isEmpty()) return fail(400, "手机号不能为空");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(mobile + "|" + scene, code);
                System.out.println("SMS to " + mobile + " (" + scene + "): " + code);
                return ok("验证码已发送", null);
            }
            case "/auth/phone_login": {
                String mobile = p.getOrDefault("mobile", "");
                if (!takeCode(mobile, p.get("scene"), p.get("login_captcha"))) return fail(400, "验证码错误");
                Member m = byMobile(mobile);
                return logIn(m != null ? m : newMember(mobile, "", mobile), p);
            }
            case "/auth/sms_registration": {
                String mobile = p.getOrDefault("mobile", ""), password = p.getOrDefault("password", "");
                if (password.isEmpty()) return fail(400, "密码不能为空");
                if (!password.equals(p.get("password_again"))) return fail(400, "两次输入的密码不一致");
                if (!codeMatches(mobile, p.get("scene"), p.get("register_captcha"))) return fail(400, "验证码错误");
                if (byMobile(mobile) != null || byAccount.containsKey(mobile)) return fail(409, "手机号已注册");
                codes.remove(mobile + "|" + p.get("scene"));
                return logIn(newMember(mobile, password, mobile), p);
            }
            case "/auth/reset_pass": {
                String mobile = p.getOrDefault("mobile", ""), password = p.getOrDefault("password", "");
                if (password.isEmpty()) return fail(400, "密码不能为空");
                if (!password.equals(p.get("password_again"))) return fail(400, "两次输入的密码不一致");
                if (!codeMatches(mobile, p.get("scene"), p.get("code"))) return fail(400, "验证码错误");
                Member m = byMobile(mobile);
                if (m == null) return fail(404, "该手机号未注册");
                codes.remove(mobile + "|" + p.get("scene"));
                m.password = password;
                return ok("密码重置成功", null);
            }
            case "/auth/mob_login": {
                String mobile = decryptMobile(p.getOrDefault("mobile", ""));
                if (mobile == null || mobile.isEmpty()) return fail(400, "手机号解析失败");
                Member m = byMobile(mobile);
                return logIn(m != null ? m : newMember(mobile, "", mobile), p);
            }
            case "/auth/find_account": {
                String device = p.getOrDefault("device_id", "");
                List<String> items = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                for (int i = logins.size() - 1; i >= 0; i--) {
                    Map<String, String> l = logins.get(i);
                    if (!device.equals(l.get("device_id")) || !seen.add(l.get("account"))) continue;
                    Member m = byAccount.get(l.get("account"));
                    items.add(obj("account", l.get("account"), "mobile", m == null ? "" : m.mobile,
                            "last_login", l.get("time"), "game_name", "游戏" + l.get("game_id")));
                }
                return ok("success", new Json("[" + String.join(",", items) + "]"));
            }
            case "/member/verified": {
                Member m = byToken.get(p.getOrDefault("access_token", ""));
                if (m == null) return fail(401, "登录已失效，请重新登录");
                if (p.getOrDefault("real_name", "").trim().isEmpty()) return fail(400, "姓名不能为空");
                LocalDate birth = birthDate(p.getOrDefault("code", ""));
                if (birth == null) return fail(400, "身份证号码不正确");
                m.real = 1;
                m.age = Period.between(birth, LocalDate.now()).getYears();
                return ok("实名认证成功", new Json(obj("real", m.real, "age", m.age)));
            }
            case "/game_order/real_verify": {
                Member m = byId.get(p.getOrDefault("userKey", ""));
                if (m == null) return fail(404, "用户不存在");
                if (m.real == 0) return fail(400, "请先完成实名认证");
                Long amount = number(p.get("order_amount"));
                if (amount == null) return fail(400, "订单金额不正确");
                if (m.age < 18 && amount > 5000) return fail(400, "未成年人单笔充值不得超过50元");
                return ok("success", null);
            }
            case "/game_order/create": {
                Map<String, String> signed = new HashMap<>();
                for (String k : new String[] {"order_amount", "app_id", "product_intro", "gather_order_id", "user_id", "extra"}) {
                    if (p.containsKey(k)) signed.put(k, p.get(k));
                }
                if (!SignUtil.generateSignatureMelvilia(signed, appKey).equals(p.get("sign"))) return fail(400, "签名错误");
                Member m = byId.get(p.getOrDefault("user_id", ""));
                if (m == null) return fail(404, "用户不存在");
                Long amount = number(p.get("order_amount"));
                if (amount == null || amount <= 0) return fail(400, "订单金额不正确");
                Order o = new Order();
                o.orderId = "DY" + nextOrderId++;
                o.userId = m.userId;
                o.amount = amount;
                orders.put(o.orderId, o);
                return ok("下单成功", new Json(obj("order_id", o.orderId)));
            }
            case "/game_order/pay": {
                Order o = orders.get(p.getOrDefault("order_id", ""));
                if (o == null) return fail(404, "订单不存在");
                return ok("success", new Json(obj("pay_url", url() + "/pay_page?order_id=" + enc(o.orderId))));
            }
            case "/game_order/query": {
                Order o = orders.get(p.getOrDefault("order_id", ""));
                if (o == null) return fail(404, "订单不存在");
                return ok(o.paid ? "支付成功" : "订单未支付", new Json(obj("order_id", o.orderId, "status", o.paid ? 1 : 0)));
            }
            case "/member/get_member_info": {
                Member m = byToken.get(p.getOrDefault("access_token", ""));
                if (m == null) return fail(401, "登录已失效，请重新登录");
                return ok("success", new Json(obj("user_id", m.userId, "account", m.account, "mobile", m.mobile,
                        "real", m.real, "age", m.age)));
            }
            case "/member/pay_coupon_optimal": {
                Member m = byToken.get(p.getOrDefault("access_token", ""));
                if (m == null) return fail(401, "登录已失效，请重新登录");
                Map.Entry<String, Long> best = null;
                for (Map.Entry<String, Long> c : coupons.getOrDefault(m.userId, Map.of()).entrySet()) {
                    if (best == null || c.getValue() > best.getValue()) best = c;
                }
                return ok("success", best == null ? null : new Json(obj("coupon_id", best.getKey(), "amount", best.getValue())));
            }
            case "/member/pay_coupons": {
                Member m = byToken.get(p.getOrDefault("access_token", ""));
                if (m == null) return fail(401, "登录已失效，请重新登录");
                List<String> items = new ArrayList<>();
                for (Map.Entry<String, Long> c : coupons.getOrDefault(m.userId, Map.of()).entrySet()) {
                    items.add(obj("coupon_id", c.getKey(), "amount", c.getValue()));
                }
                return ok("success", new Json("[" + String.join(",", items) + "]"));
            }
            case "/games/role": {
                String userId = p.getOrDefault("user_id", "");
                if (userId.isEmpty()) return fail(400, "缺少 user_id");
                roles.put(userId + "|" + p.getOrDefault("game_id", ""), new LinkedHashMap<>(p));
                return ok("角色信息已保存", null);
            }
            case "/games/popup_recommend": {
                String gameId = p.getOrDefault("game_id", "");
                return ok("success", new Json(obj("poster_url", url() + "/poster.png",
                        "page_url", url() + "/recommend_page?game_id=" + enc(gameId))));
            }
            case "/app/upgrade": {
                if (updateVersion == null || compareVersions(updateVersion, p.getOrDefault("version", "")) <= 0) {
                    return ok("已是最新版本", new Json(obj("update_status", 0)));
                }
                return ok("发现新版本", new Json(obj("update_status", updateForced ? 2 : 1,
                        "update_content", updateContent, "version_name", updateVersion,
                        "file_url", url() + "/apk/" + enc(updateVersion) + ".apk")));
            }
            default:
                return null;
        }
    }

    // ---- members and logins ----

    private Member newMember(String account, String password, String mobile) {
        Member m = new Member();
        m.userId = String.valueOf(nextUserId++);
        m.account = account;
        m.password = password;
        m.mobile = mobile;
        byId.put(m.userId, m);
        byAccount.put(account, m);
        return m;
    }

    private Member byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (Member m : byId.values()) if (mobile.equals(m.mobile)) return m;
        return null;
    }

    private String logIn(Member m, Map<String, String> p) {
        if (m.token != null) byToken.remove(m.token);
        m.token = UUID.randomUUID().toString();
        byToken.put(m.token, m);
        Map<String, String> login = new LinkedHashMap<>();
        login.put("device_id", p.getOrDefault("device_id", ""));
        login.put("game_id", p.getOrDefault("game_id", ""));
        login.put("account", m.account);
        login.put("time", LocalDateTime.now().format(TIME));
        logins.add(login);
        String indulge = m.real == 0 ? "根据国家相关法规，您的账号需要进行实名认证"
                : m.age < 18 ? "您是未成年人，当前不在可游戏时段，请退出游戏" : "";
        return ok("登录成功", new Json(obj("user_id", m.userId, "access_token", m.token, "account", m.account,
                "mobile", m.mobile, "real", m.real, "age", m.age, "indulge_msg", indulge)));
    }

    private boolean codeMatches(String mobile, String scene, String given) {
        String code = codes.get(mobile + "|" + scene);
        return code != null && given != null && code.equals(given.trim());
    }

    /** Checks the code and, when right, uses it up. */
    private boolean takeCode(String mobile, String scene, String given) {
        if (!codeMatches(mobile, scene, given)) return false;
        codes.remove(mobile + "|" + scene);
        return true;
    }

    private static String decryptMobile(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            return new String(c.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** The birth date in an 18-character ID number, or null when the number is not well formed. */
    private static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), BIRTH);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    private static Long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** Compares dot-separated version numbers ("1.10.2" > "1.9"); non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? part(x[i]) : 0, v = i < y.length ? part(y[i]) : 0;
            if (u != v) return Long.compare(u, v);
        }
        return 0;
    }

    private static long part(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    // ---- JSON and text helpers ----

    private static String ok(String msg, Json data) {
        return "{\"code\":200,\"msg\":" + quote(msg) + ",\"data\":" + (data == null ? "null" : data.text()) + "}";
    }

    private static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + ",\"data\":null}";
    }

    /** A JSON object from key, value pairs; values may be String, Number, Boolean, Json or null. */
    private static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            Object v = kv[i + 1];
            sb.append(quote((String) kv[i])).append(':');
            if (v == null) sb.append("null");
            else if (v instanceof Number || v instanceof Boolean) sb.append(v);
            else if (v instanceof Json j) sb.append(j.text());
            else sb.append(quote(v.toString()));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        return sb.append('"').toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
}
