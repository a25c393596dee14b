/*
 * Stand-in for the platform's HTTP server the SDK talks to, on 127.0.0.1 for tests and examples.
 * State is kept in memory and every answer is computed from the request: no canned answers.
 * Run alone:  java -cp target/classes platform.PlatformServer PORT [APP_KEY]
 */
package platform;

import com.melvilia.gamesdk.c.utils.encrypt.SignUtil;
import com.sun.net.httpserver.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PlatformServer {
    static final String DEFAULT_APP_KEY = "dy-app-key-value", TEXT = "text/plain; charset=utf-8";
    static class Member { String userId, account, password, mobile, token; int real, age; }
    static class Order { String id; long amount; boolean paid; }

    /** JSON text that goes into an answer as it is. */
    record Json(String text) {
        public String toString() { return text; }
    }

    /** A refused request: its code and message become the answer. */
    static class Refused extends RuntimeException {
        final int code;
        Refused(int code, String msg) { super(msg); this.code = code; }
    }

    /** A request's query and form parameters; a missing one reads as "". */
    static class Params extends HashMap<String, String> {
        Params(HttpExchange ex) throws IOException {
            parse(ex.getRequestURI().getRawQuery());
            parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        }

        void parse(String form) {
            for (String pair : form == null ? new String[0] : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!pair.isEmpty()) put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
            }
        }

        String arg(String key) { return getOrDefault(key, ""); }
    }

    final String appKey;
    final Random random = new SecureRandom();
    HttpServer server;
    // The state below is guarded by "this".
    int nextUserId = 10001, nextOrderId = 1;
    final Map<String, Member> byId = new LinkedHashMap<>(), byAccount = new HashMap<>(), byToken = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<Map<String, String>> logins = new ArrayList<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, Map<String, Long>> coupons = new HashMap<>();
    final Map<String, Map<String, String>> roles = new HashMap<>();
    String updateVersion, updateContent;
    File updateApk;
    boolean updateForced;

    public PlatformServer() { this(DEFAULT_APP_KEY); }
    public PlatformServer(String appKey) { this.appKey = appKey; }

    public static void main(String[] args) throws IOException {
        PlatformServer s = new PlatformServer(args.length > 1 ? args[1] : DEFAULT_APP_KEY);
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    public void start() throws IOException { start(0); }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server == null) return;
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }
    public synchronized String code(String mobile, String scene) { return codes.get(mobile + "|" + scene); }
    public synchronized void markPaid(String orderId) { if (orders.containsKey(orderId)) orders.get(orderId).paid = true; }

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
        return new ArrayList<>(logins.stream().map(LinkedHashMap::new).toList());
    }

    void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath(), html, json;
            Params p = new Params(ex);
            File apk = apk(path);
            if (apk != null) send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            else if (path.startsWith("/apk/")) send(ex, 404, TEXT, "No such file: " + path.substring(5));
            else if (path.equals("/poster.png")) send(ex, 200, "image/png", poster());
            else if ((html = page(path, p)) != null) send(ex, 200, "text/html; charset=utf-8", html);
            else if ((json = api(path, p)) != null) send(ex, 200, "application/json; charset=utf-8", json);
            else send(ex, 404, TEXT, "Not Found: " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] b ? b : body.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    synchronized File apk(String path) {
        boolean ours = updateVersion != null && path.equals("/apk/" + updateVersion + ".apk");
        return ours && updateApk != null && updateApk.isFile() ? updateApk : null;
    }

    static byte[] poster() throws IOException {
        BufferedImage img = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 200; x++) img.setRGB(x, y, 0x3A7BD5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The HTML page at path, or null. */
    synchronized String page(String path, Params p) {
        Order o = orders.get(p.arg("order_id"));
        return switch (path) {
            case "/pay_page" -> html("支付", o == null ? "订单不存在：" + esc(String.valueOf(p.get("order_id")))
                    : "订单号：" + esc(o.id) + "</p><p>金额：" + o.amount + " 分</p><p>状态："
                    + (o.paid ? "已支付" : "未支付（这是计费的替身，不会真正扣款）"));
            case "/agreement" -> html("用户协议与隐私政策", "使用游戏服务即表示您同意本用户协议；我们只收集服务必需的账号、手机号和设备标识。");
            case "/recommend_page" -> html("精品推荐", "为游戏 " + esc(p.arg("game_id")) + " 推荐的好游戏。");
            default -> null;
        };
    }

    static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** Answers one API call as JSON text, or null for an unknown path. */
    synchronized String api(String path, Params p) {
        try {
            return answer(path, p);
        } catch (Refused r) {
            return obj("code", r.code, "msg", r.getMessage(), "data", null).text();
        }
    }

    String answer(String path, Params p) {
        String mobile = p.arg("mobile");
        return switch (path) {
            case "/auth/account_login" -> {
                Member m = byAccount.get(p.arg("account"));
                need(m != null && m.password.equals(p.arg("password")), 400, "账号或密码错误");
                yield logIn(m, p);
            }
            case "/auth/fast_register" -> {
                need(!p.arg("account").isEmpty() && !p.arg("password").isEmpty(), 400, "账号和密码不能为空");
                need(!byAccount.containsKey(p.arg("account")), 409, "账号已存在");
                yield logIn(newMember(p.arg("account"), p.arg("password"), ""), p);
            }
            case "/member/send_verification" -> {
                String scene = p.arg("scene"), code = String.format("%06d", random.nextInt(1_000_000));
                need(!mobile.isEmpty(), 400, "手机号不能为空");
                codes.put(mobile + "|" + scene, code);
                // The code is only printed to standard output, although the answer says it was
                // sent, and tests read it back with code(mobile, scene).
                System.out.println("SMS to " + mobile + " (" + scene + "): " + code);
                yield ok("验证码已发送", null);
            }
            case "/auth/phone_login" -> {
                codes.remove(checkCode(p, "login_captcha"));
                yield logInMobile(mobile, p);
            }
            case "/auth/sms_registration" -> {
                String key = checkCode(checkNewPassword(p), "register_captcha");
                need(byMobile(mobile) == null && !byAccount.containsKey(mobile), 409, "手机号已注册");
                codes.remove(key);
                yield logIn(newMember(mobile, p.arg("password"), mobile), p);
            }
            case "/auth/reset_pass" -> {
                String key = checkCode(checkNewPassword(p), "code");
                found(byMobile(mobile), 404, "该手机号未注册").password = p.arg("password");
                codes.remove(key);
                yield ok("密码重置成功", null);
            }
            case "/auth/mob_login" -> {
                String decrypted = decryptMobile(mobile);
                need(decrypted != null && !decrypted.isEmpty(), 400, "手机号解析失败");
                yield logInMobile(decrypted, p);
            }
            case "/auth/find_account" -> {
                List<Json> items = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                for (int i = logins.size() - 1; i >= 0; i--) {
                    Map<String, String> l = logins.get(i);
                    String account = l.get("account");
                    if (!p.arg("device_id").equals(l.get("device_id")) || !seen.add(account)) continue;
                    items.add(obj("account", account, "mobile", byAccount.get(account).mobile, "last_login", l.get("time"),
                            "game_name", "游戏" + l.get("game_id")));
                }
                yield ok("success", array(items));
            }
            case "/member/verified" -> {
                Member m = member(p);
                need(!p.arg("real_name").trim().isEmpty(), 400, "姓名不能为空");
                LocalDate birth = found(birthDate(p.arg("code")), 400, "身份证号码不正确");
                m.real = 1;
                m.age = Period.between(birth, LocalDate.now()).getYears();
                yield ok("实名认证成功", obj("real", m.real, "age", m.age));
            }
            case "/game_order/real_verify" -> {
                Member m = found(byId.get(p.arg("userKey")), 404, "用户不存在");
                need(m.real != 0, 400, "请先完成实名认证");
                long amount = amount(p, Long.MIN_VALUE);
                need(m.age >= 18 || amount <= 5000, 400, "未成年人单笔充值不得超过50元");
                yield ok("success", null);
            }
            case "/game_order/create" -> {
                Map<String, String> signed = new HashMap<>(p);
                signed.keySet().retainAll(
                        Set.of("order_amount", "app_id", "product_intro", "gather_order_id", "user_id", "extra"));
                need(SignUtil.generateSignatureMelvilia(signed, appKey).equals(p.get("sign")), 400, "签名错误");
                found(byId.get(p.arg("user_id")), 404, "用户不存在");
                Order o = new Order();
                o.amount = amount(p, 1);
                orders.put(o.id = "DY" + nextOrderId++, o);
                yield ok("下单成功", obj("order_id", o.id));
            }
            // The pay URL leads to this server's own pay page, which shows the order but charges
            // nothing. An order turns paid only through markPaid.
            case "/game_order/pay" -> ok("success", obj("pay_url", url() + "/pay_page?order_id=" + enc(order(p).id)));
            case "/game_order/query" -> {
                Order o = order(p);
                yield ok(o.paid ? "支付成功" : "订单未支付", obj("order_id", o.id, "status", o.paid ? 1 : 0));
            }
            case "/member/get_member_info" -> {
                Member m = member(p);
                yield ok("success",
                        obj("user_id", m.userId, "account", m.account, "mobile", m.mobile, "real", m.real, "age", m.age));
            }
            case "/member/pay_coupon_optimal" -> {
                long fen = yuanToFen(p.arg("order_amount"));
                yield ok("success", coupons(p).stream().filter(c -> c.getValue() <= fen)
                        .max(Map.Entry.comparingByValue()).map(PlatformServer::coupon).orElse(null));
            }
            case "/member/pay_coupons" -> ok("success", array(coupons(p).stream().map(PlatformServer::coupon).toList()));
            case "/games/role" -> {
                need(!p.arg("user_id").isEmpty(), 400, "缺少 user_id");
                roles.put(p.arg("user_id") + "|" + p.arg("game_id"), new LinkedHashMap<>(p));
                yield ok("角色信息已保存", null);
            }
            case "/games/popup_recommend" -> ok("success", obj("poster_url", url() + "/poster.png",
                    "page_url", url() + "/recommend_page?game_id=" + enc(p.arg("game_id"))));
            case "/app/upgrade" -> {
                need(!p.arg("game_id").isEmpty(), 400, "缺少 game_id");
                yield updateVersion == null || compareVersions(updateVersion, p.arg("version")) <= 0
                        ? ok("已是最新版本", obj("update_status", 0))
                        : ok("发现新版本", obj("update_status", updateForced ? 2 : 1, "update_content", updateContent,
                                "version_name", updateVersion, "file_url", url() + "/apk/" + enc(updateVersion) + ".apk"));
            }
            default -> null;
        };
    }

    static void need(boolean ok, int code, String msg) { if (!ok) throw new Refused(code, msg); }

    static <T> T found(T value, int code, String msg) {
        need(value != null, code, msg);
        return value;
    }

    Member member(Params p) { return found(byToken.get(p.arg("access_token")), 401, "登录已失效，请重新登录"); }
    Order order(Params p) { return found(orders.get(p.arg("order_id")), 404, "订单不存在"); }

    Set<Map.Entry<String, Long>> coupons(Params p) { return coupons.getOrDefault(member(p).userId, Map.of()).entrySet(); }

    static Json coupon(Map.Entry<String, Long> c) { return obj("coupon_id", c.getKey(), "amount", c.getValue()); }

    /** An amount in yuan ("6.00") as fen; refused unless it is one. */
    static long yuanToFen(String yuan) {
        try {
            return new java.math.BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw new Refused(400, "订单金额不正确");
        }
    }

    /** The order amount in fen; refused unless it is a number of at least min. */
    static long amount(Params p, long min) {
        try {
            long amount = Long.parseLong(p.arg("order_amount").trim());
            if (amount >= min) return amount;
        } catch (NumberFormatException ignored) { }
        throw new Refused(400, "订单金额不正确");
    }

    static Params checkNewPassword(Params p) {
        need(!p.arg("password").isEmpty(), 400, "密码不能为空");
        need(p.arg("password").equals(p.get("password_again")), 400, "两次输入的密码不一致");
        return p;
    }

    /** Refuses a wrong code for the request's mobile and scene (a missing scene is "null"); returns the code's key. */
    String checkCode(Params p, String field) {
        String key = p.arg("mobile") + "|" + p.get("scene");
        need(p.arg(field).trim().equals(codes.get(key)), 400, "验证码错误");
        return key;
    }

    Member newMember(String account, String password, String mobile) {
        Member m = new Member();
        m.userId = String.valueOf(nextUserId++);
        m.account = account;
        m.password = password;
        m.mobile = mobile;
        byId.put(m.userId, m);
        byAccount.put(account, m);
        return m;
    }

    Member byMobile(String mobile) {
        return byId.values().stream().filter(m -> m.mobile.equals(mobile)).findFirst().orElse(null);
    }

    String logInMobile(String mobile, Params p) {
        Member m = byMobile(mobile);
        return logIn(m != null ? m : newMember(mobile, "", mobile), p);
    }

    String logIn(Member m, Params p) {
        byToken.remove(m.token);
        byToken.put(m.token = UUID.randomUUID().toString(), m);
        Map<String, String> login = new LinkedHashMap<>();
        login.put("device_id", p.arg("device_id"));
        login.put("game_id", p.arg("game_id"));
        login.put("account", m.account);
        login.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        logins.add(login);
        String indulge = m.real == 0 ? "根据国家相关法规，您的账号需要进行实名认证"
                : m.age < 18 ? "您是未成年人，当前不在可游戏时段，请退出游戏" : "";
        return ok("登录成功", obj("user_id", m.userId, "access_token", m.token, "account", m.account,
                "mobile", m.mobile, "real", m.real, "age", m.age, "indulge_msg", indulge));
    }

    static String decryptMobile(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf("YOUR_AES_KEY".getBytes(UTF_8), 16), "AES"),
                    new IvParameterSpec("0001000100010001".getBytes(UTF_8)));
            return new String(c.doFinal(Base64.getDecoder().decode(text.trim())), UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** The birth date in an 18-character ID number, or null when the number is not well formed. */
    static LocalDate birthDate(String id) {
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return id.matches("\\d{17}[\\dXx]") && !birth.isAfter(LocalDate.now()) ? birth : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Compares dot-separated version numbers ("1.10.2" > "1.9"); non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        int c = 0;
        for (int i = 0; c == 0 && i < Math.max(x.length, y.length); i++) c = Long.compare(part(x, i), part(y, i));
        return c;
    }

    static long part(String[] parts, int i) {
        return i < parts.length ? Long.parseLong("0" + parts[i].replaceAll("\\D", "")) : 0;
    }

    static String ok(String msg, Json data) { return obj("code", 200, "msg", msg, "data", data).text(); }
    static Json array(List<Json> items) {
        return new Json("[" + String.join(",", items.stream().map(Json::text).toList()) + "]");
    }

    /** A JSON object from key, value pairs; values may be String, Number, Json or null. */
    static Json obj(Object... kv) {
        StringJoiner json = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) {
            json.add(quote((String) kv[i]) + ":" + (kv[i + 1] instanceof String s ? quote(s) : kv[i + 1]));
        }
        return new Json(json.toString());
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            int i = "\"\\\n\r\t".indexOf(c);
            if (i >= 0) sb.append('\\').append("\"\\nrt".charAt(i));
            else sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    static String enc(String s) { return URLEncoder.encode(s, UTF_8); }
}
