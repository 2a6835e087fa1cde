/*
 * Stand-in for the app's servers and the outside services it calls: the app's own server
 * (www.dialog-server.example/dialogwidget: accounts, VIP, chat, ideas, crash logs, notifications,
 * orders, and the RSS feed under /rss/), the pay gateway (gateway.example), and the data services
 * (weather api.k780.com, city search search.heweather.net, daily sentence open.iciba.com, express
 * tracking www.kuaidi100.com; see DataServices). None of those hosts can be reached from this build.
 *
 * One JDK HttpServer acting as an HTTP proxy: with http.proxyHost/http.proxyPort pointing at it
 * (useAsProxy()), every http:// request of the app reaches it, and it dispatches on the Host header
 * plus the path. State lives in memory; answers are computed from it and from the request.
 *
 * Nothing here grants VIP or marks an order paid on its own: only a test's call to setVipExpiry,
 * setUserType or markOrderPaid does. The public methods below start()/stop()/useAsProxy() are meant
 * only for tests' own calls.
 *
 * Run alone: java -cp <classes>:<gson jar> stubserver.StubServer [port]   (default port 8880)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each request goes through handle, which takes the host from the Host header or the URI, strips
 * any port and lowercases it, then reads the body and a "userId" header. route runs under this
 * instance's lock, the same lock the synchronized test methods use. It sends app-host paths under
 * /dialogwidget/ to app, with the caller resolved from that header, other app-host paths to the
 * RSS feed, gateway paths to gateway, and everything else to DataServices. Orders created by pay
 * report NOTPAY to queryWxOrder until markOrderPaid extends the user's VIP or sets userType 4. A
 * RuntimeException thrown while routing becomes a 500 reply carrying the exception text.
 */
public class StubServer {

    static final String APP_HOST = "www.dialog-server.example";
    static final String GATEWAY_HOST = "gateway.example";
    private static final String APP_PREFIX = "/dialogwidget";
    private static final String SMS_APP_ID = "local-sms";
    private static final String PAY_APP_KEY = "local-appkey";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    // Plans by type 1..4 (index 0 unused). -1 days = permanent (userType 4).
    private static final int[] PRICE_FEN = {0, 300, 500, 800, 3000};
    private static final int[] ALIPAY_DAYS = {0, 30, 60, 90, -1};
    private static final int[] WEI_DAYS = {0, 25, 50, 80, -1};

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** An order made by /alipay/pay or /wei/pay. Unpaid until a test calls markOrderPaid. */
    public static final class Order {
        public final String outTradeNo;
        public final String channel;   // "alipay" or "wei"
        public final int type;         // plan 1..4
        public final String userId;
        public final int amountFen;
        private volatile boolean paid;

        Order(String outTradeNo, String channel, int type, String userId, int amountFen) {
            this.outTradeNo = outTradeNo;
            this.channel = channel;
            this.type = type;
            this.userId = userId;
            this.amountFen = amountFen;
        }

        public boolean isPaid() {
            return paid;
        }

        @Override
        public String toString() {
            return outTradeNo + "(" + channel + " type " + type + ", " + userId + ", " + amountFen
                    + " fen, " + (paid ? "paid" : "unpaid") + ")";
        }
    }

    private static final class User {
        String id, nick, phone, password;
        int userType;
        long vipExpiryDate;
        int vipCountDay;
        String friendId;
        String latestChat;
        long latestChatTime;
    }

    /** An answer: status, content type and body bytes. */
    record Reply(int status, String contentType, byte[] body) {
        static Reply json(JsonElement json) {
            return new Reply(200, "application/json;charset=utf-8",
                    GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String contentType, String text) {
            return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private final DataServices data = new DataServices();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String> ideas = new ArrayList<>();
    private final List<String> crashLogs = new ArrayList<>();
    private final List<String> softUsers = new ArrayList<>();
    private JsonObject notification;   // newest one added, or null
    private int userSeq, orderSeq;
    private HttpServer server;

    public StubServer() {
    }

    // ---- lifecycle ----

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) {
        if (server != null) {
            return server.getAddress().getPort();
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server; a proxy setting that points at it is cleared. */
    public synchronized void stop() {
        if (server != null) {
            if (String.valueOf(server.getAddress().getPort()).equals(System.getProperty("http.proxyPort"))) {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
            server.stop(0);
            server = null;
        }
    }

    /** Points http.proxyHost/http.proxyPort of this JVM at this (started) server. */
    public synchronized void useAsProxy() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static void main(String[] args) {
        int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8880);
        System.out.println("StubServer listening on 127.0.0.1:" + port);
    }

    // ---- for tests only ----

    /** Adds an account as register does; the password as the app sends it (PasswordEncoder.encode). */
    public synchronized void addUser(String nick, String phone, String encodedPassword) {
        User u = new User();
        u.id = "u" + (++userSeq);
        u.nick = nick;
        u.phone = phone;
        u.password = encodedPassword;
        users.put(u.id, u);
    }

    public synchronized void setVipExpiry(String nick, long epochMillis) {
        requireUser(nick).vipExpiryDate = epochMillis;
    }

    public synchronized void setUserType(String nick, int type) {
        requireUser(nick).userType = type;
    }

    /** The id of the user with this nick, or null. */
    public synchronized String userIdOf(String nick) {
        User u = byNick(nick);
        return u == null ? null : u.id;
    }

    /**
     * Marks the order paid and grants its plan, as the real server does on the payment notice.
     * Returns false for an unknown or already paid order (nothing granted then).
     */
    public synchronized boolean markOrderPaid(String outTradeNo) {
        Order o = orders.get(outTradeNo);
        if (o == null || o.paid) {
            return false;
        }
        o.paid = true;
        User u = users.get(o.userId);
        int days = ("wei".equals(o.channel) ? WEI_DAYS : ALIPAY_DAYS)[o.type];
        if (u != null) {
            if (days < 0) {
                u.userType = 4;
            } else {
                u.vipExpiryDate = Math.max(System.currentTimeMillis(), u.vipExpiryDate) + days * DAY_MS;
            }
        }
        return true;
    }

    /** Adds a notification; get_notification answers the newest one added. */
    public synchronized void addNotification(int id, String title, String content, long expiryMillis) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("expiry_time", expiryMillis);
        n.addProperty("title", title);
        n.addProperty("content", content);
        notification = n;
    }

    /** Adds an item at the top of the RSS feed http://www.dialog-server.example/rss/news.xml. */
    public synchronized void addRssItem(String title, String link, String description) {
        data.addRssItem(title, link, description);
    }

    /** Ideas received, each as "userId: content". */
    public synchronized List<String> ideas() {
        return new ArrayList<>(ideas);
    }

    /** Crash-log bodies received, as sent. */
    public synchronized List<String> crashLogs() {
        return new ArrayList<>(crashLogs);
    }

    /** Form bodies received by the gateway's addSoftUser, as sent. */
    public synchronized List<String> softUsers() {
        return new ArrayList<>(softUsers);
    }

    /** All orders made, oldest first. */
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = ex.getRequestURI().getHost();
            }
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String userId = ex.getRequestHeaders().getFirst("userId");
            Reply r;
            try {
                synchronized (this) {
                    r = route(host, path, parseQuery(rawQuery), body, userId);
                }
            } catch (RuntimeException e) {
                r = new Reply(500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", r.contentType());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            if (r.body().length > 0) {
                ex.getResponseBody().write(r.body());
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(String host, String path, Map<String, String> q, String body, String userId) {
        if (host.equals(APP_HOST)) {
            if (path.startsWith(APP_PREFIX + "/")) {
                return app(path.substring(APP_PREFIX.length()), q, body, users.get(userId));
            }
            return data.rss(path);
        }
        if (host.equals(GATEWAY_HOST)) {
            return gateway(path, body);
        }
        return data.route(host, path, q);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- the app's server ----

    private Reply app(String path, Map<String, String> q, String body, User me) {
        switch (path) {
            case "/user_info/verify_info": {
                String nick = q.getOrDefault("nick", ""), phone = q.getOrDefault("phone", "");
                if (nick.isEmpty() || phone.isEmpty()) return result(1, "昵称和手机号不能为空", null);
                if (byNick(nick) != null) return result(1, "该昵称已被注册", null);
                if (byPhone(phone) != null) return result(1, "该手机号已被注册", null);
                return result(0, "", SMS_APP_ID);
            }
            case "/user_info/register": {
                JsonObject b = jsonBody(body);
                String phone = str(b, "userPhone"), nick = str(b, "userNick"), psw = str(b, "userPassword");
                if (phone.isEmpty() || nick.isEmpty() || psw.isEmpty()) return result(1, "注册信息不完整", null);
                if (byNick(nick) != null) return result(1, "该昵称已被注册", null);
                if (byPhone(phone) != null) return result(1, "该手机号已被注册", null);
                addUser(nick, phone, psw);
                return result(0, "注册成功", null);
            }
            case "/user_info/login":
            case "/user_info/login_by_phone": {
                JsonObject b = jsonBody(body);
                User u = path.endsWith("by_phone") ? byPhone(str(b, "userPhone")) : byNick(str(b, "userNick"));
                if (u == null || !u.password.equals(str(b, "userPassword"))) {
                    return login(1, path.endsWith("by_phone") ? "手机号或密码错误" : "昵称或密码错误", null);
                }
                return login(0, "登录成功", u);
            }
            case "/user_info/get_new_info":
                return me == null ? login(2, "未登录", null) : login(0, "数据已刷新", me);
            case "/user_info/verify_reset_psw":
                return byPhone(q.getOrDefault("phone", "")) == null
                        ? result(1, "该手机号未注册", null) : result(0, "", SMS_APP_ID);
            case "/user_info/reset_psw": {
                User u = byPhone(q.getOrDefault("phone", ""));
                String psw = q.getOrDefault("new_psw", "");
                if (u == null) return result(1, "该手机号未注册", null);
                if (psw.isEmpty()) return result(1, "新密码不能为空", null);
                u.password = psw;
                return result(0, "密码重置成功", null);
            }
            case "/user_info/edit_nick": {
                String nick = q.getOrDefault("nick", "");
                if (me == null) return result(1, "未登录", null);
                if (nick.isEmpty()) return result(1, "昵称不能为空", null);
                User other = byNick(nick);
                if (other != null && other != me) return result(1, "该昵称已被注册", null);
                me.nick = nick;
                return result(0, "修改成功", null);
            }
            case "/user_info/get_user_by_nick": {
                String text = q.getOrDefault("nick", "");
                JsonArray rows = new JsonArray();
                for (User u : users.values()) {
                    if (!text.isEmpty() && u != me && u.nick.contains(text)) {
                        rows.add(GSON.toJson(friendJson(u)));
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("code", 0);
                o.addProperty("msg", "");
                o.add("rows", rows);
                return Reply.json(o);
            }
            case "/user_info/get_notification":
                return notification == null ? result(1, "暂无通知", null) : result(0, "", GSON.toJson(notification));
            case "/user_idea/send_idea": {
                String content = q.getOrDefault("content", "");
                if (me == null) return result(1, "未登录", null);
                if (content.trim().isEmpty()) return result(1, "内容不能为空", null);
                ideas.add(me.id + ": " + content);
                return result(0, "发送成功", null);
            }
            case "/chat/set_other_id": {
                if (me == null) return result(1, "未登录", null);
                User other = users.get(q.getOrDefault("other_id", ""));
                if (other == null) return result(1, "该用户不存在", null);
                me.friendId = other.id;
                return result(0, "设置成功", null);
            }
            case "/chat/get_other_nick": {
                if (me == null) return result(1, "未登录", null);
                User f = users.get(me.friendId);
                return f == null ? result(1, "未设置好友", null) : result(0, "", GSON.toJson(friendJson(f)));
            }
            case "/chat/send_chat": {
                String content = q.getOrDefault("content", "");
                if (me == null) return result(1, "未登录", null);
                if (!isVip(me)) return result(1, "会员已过期", null);
                if (content.isEmpty()) return result(1, "内容不能为空", null);
                me.latestChat = content;
                me.latestChatTime = System.currentTimeMillis();
                return result(0, "发送成功", null);
            }
            case "/chat/get_other_chat": {
                if (me == null) return result(1, "未登录", null);
                User f = users.get(me.friendId);
                if (f == null) return result(1, "未设置好友", null);
                if (f.latestChat == null) return result(1, "暂无消息", null);
                JsonObject c = new JsonObject();
                c.addProperty("other_chat_content", f.latestChat);
                c.addProperty("other_nick", f.nick);
                c.addProperty("other_id", f.id);
                c.addProperty("update_time", f.latestChatTime);
                return result(0, "", GSON.toJson(c));
            }
            case "/crash/add":
                if (body.trim().isEmpty()) return result(1, "内容为空", null);
                crashLogs.add(body);
                return result(0, "", null);
            case "/vip_code/use":
                return result(1, "兑换码无效或已使用", null);
            case "/alipay/pay":
            case "/wei/pay":
                return pay(path.startsWith("/wei") ? "wei" : "alipay", q.getOrDefault("type", ""), me);
            default:
                return Reply.notFound();
        }
    }

    private Reply pay(String channel, String typeText, User me) {
        int type;
        try {
            type = Integer.parseInt(typeText);
        } catch (NumberFormatException e) {
            type = 0;
        }
        if (me == null) return result(1, "未登录", null);
        if (type < 1 || type > 4) return result(1, "套餐类型错误", null);
        Order o = new Order(String.format("DW%d%04d", System.currentTimeMillis(), ++orderSeq),
                channel, type, me.id, PRICE_FEN[type]);
        orders.put(o.outTradeNo, o);
        int days = ("wei".equals(channel) ? WEI_DAYS : ALIPAY_DAYS)[type];
        String subject = days < 0 ? "永久会员" : "会员" + days + "天";
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("msg", "");
        if (channel.equals("alipay")) {
            r.addProperty("order_info", "out_trade_no=" + o.outTradeNo + "&total_amount="
                    + String.format(Locale.ROOT, "%d.%02d", o.amountFen / 100, o.amountFen % 100)
                    + "&subject=" + subject);
        } else {
            JsonObject info = new JsonObject();
            info.addProperty("app_key", PAY_APP_KEY);
            info.addProperty("tradename", subject);
            info.addProperty("outtradeno", o.outTradeNo);
            info.addProperty("amount", String.valueOf(o.amountFen));
            info.addProperty("backparams", "type=" + type);
            info.addProperty("notifyurl", "http://" + APP_HOST + APP_PREFIX + "/wei/notify");
            info.addProperty("userid", me.id);
            r.add("order_info", info);
        }
        return Reply.json(r);
    }

    // ---- the pay gateway ----

    private Reply gateway(String path, String body) {
        JsonObject r = new JsonObject();
        switch (path) {
            case "/app/payorder/queryWxOrder": {
                Map<String, String> form = new LinkedHashMap<>();
                for (String pair : body.trim().split("&")) {   // the SDK sends it unencoded
                    int i = pair.indexOf('=');
                    if (i > 0) form.put(pair.substring(0, i), pair.substring(i + 1));
                }
                Order o = orders.get(form.getOrDefault("outtradeno", ""));
                if (o == null) {
                    r.addProperty("status", -1);
                    r.addProperty("tipMsg", "订单不存在");
                    return Reply.json(r);
                }
                JsonObject result = new JsonObject();
                result.addProperty("trade_state", o.paid ? "SUCCESS" : "NOTPAY");
                r.addProperty("status", 0);
                r.addProperty("tipMsg", "");
                r.add("result", result);
                return Reply.json(r);
            }
            case "/app/softuser/addSoftUser":
                softUsers.add(body);
                r.addProperty("status", 0);
                r.addProperty("tipMsg", "");
                return Reply.json(r);
            case "/pay/wxpay.jsp":
                return Reply.text("text/html;charset=utf-8", WXPAY_PAGE);
            default:
                return Reply.notFound();
        }
    }

    // batchOrder gets the order as a JSON string (or object); it reports the page's tip, then
    // hands the order to WeChat, as the gateway's page does.
    private static final String WXPAY_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<title>pay</title></head><body>\n<script>\n"
            + "window.batchOrder = function (json) {\n"
            + "  var o = typeof json === 'string' ? JSON.parse(json) : json;\n"
            + "  location.href = 'trpayapp://action@@tip&code@@1';\n"
            + "  setTimeout(function () {\n"
            + "    location.href = 'weixin://wap/pay?outtradeno=' + encodeURIComponent(o.outtradeno)"
            + " + '&amount=' + encodeURIComponent(o.amount);\n"
            + "  }, 300);\n"
            + "};\n</script>\n</body></html>\n";

    // ---- helpers ----

    private static boolean isVip(User u) {
        return u.userType == 4 || u.vipExpiryDate >= System.currentTimeMillis();
    }

    private User byNick(String nick) {
        for (User u : users.values()) if (u.nick.equals(nick)) return u;
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private User requireUser(String nick) {
        User u = byNick(nick);
        if (u == null) throw new IllegalArgumentException("no user " + nick);
        return u;
    }

    private static JsonObject friendJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("other_nick", u.nick);
        o.addProperty("other_id", u.id);
        return o;
    }

    private static JsonObject jsonBody(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** ResultData: {"code","msg","data"?}. */
    private static Reply result(int code, String msg, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.addProperty("data", data);
        return Reply.json(o);
    }

    /** LoginResult: {"code","msg","data"?} with the user as data. */
    private static Reply login(int code, String msg, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (u != null) {
            JsonObject d = new JsonObject();
            d.addProperty("userId", u.id);
            d.addProperty("userNick", u.nick);
            d.addProperty("userType", u.userType);
            d.addProperty("vipExpiryDate", u.vipExpiryDate);
            d.addProperty("vipCountDay", u.vipCountDay);
            o.add("data", d);
        }
        return Reply.json(o);
    }
}
