/*
 * Stand-in for the outside data services the app calls, part of StubServer: weather
 * (api.k780.com), city search (search.heweather.net), daily sentence (open.iciba.com), express
 * tracking (www.kuaidi100.com) and the RSS feed (www.dialog-server.example/rss/news.xml).
 * Each holds a few entries of its own, all made up for this stand-in; a request is answered from
 * them by what it asks, and an unknown key gets that service's "not found" answer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class DataServices {

    // city name, current temperature, current weather
    private static final String[][] CITIES = {
            {"北京", "26℃", "晴"},
            {"上海", "29℃", "多云"},
            {"广州", "31℃", "雷阵雨"},
            {"杭州", "27℃", "小雨"},
            {"成都", "24℃", "阴"},
    };

    // English line, Chinese line
    private static final String[][] SENTENCES = {
            {"Small steps taken every day still add up to a long road.", "每天走的小步，终会连成一条长路。"},
            {"A quiet morning is a good place to begin again.", "安静的清晨，是重新开始的好地方。"},
            {"Keep the door open; good news likes to wander in.", "把门开着，好消息喜欢不请自来。"},
            {"The kettle boils sooner when you stop watching it.", "不盯着水壶，水反而开得更快。"},
    };

    private record Express(String number, String comCode, String name, String[][] events) {
    }

    // events newest first: {time, context}
    private static final Express[] EXPRESS = {
            new Express("SF1000200030001", "shunfeng", "顺丰速运", new String[][]{
                    {"2024-06-03 14:20:05", "已签收，签收人：本人"},
                    {"2024-06-03 08:45:12", "快件交给派送员，正在派送途中"},
                    {"2024-06-02 22:10:40", "快件到达【杭州西湖集散中心】"},
                    {"2024-06-01 18:02:31", "顺丰速运已收取快件"}}),
            new Express("YT2000300040002", "yuantong", "圆通速递", new String[][]{
                    {"2024-06-05 09:30:00", "快件已到达【上海浦东营业部】"},
                    {"2024-06-04 20:15:22", "快件已从【广州转运中心】发出"},
                    {"2024-06-04 16:40:09", "圆通速递已揽收"}}),
            new Express("ZT3000400050003", "zhongtong", "中通快递", new String[][]{
                    {"2024-06-06 11:05:47", "快件已从【成都中转部】发出，下一站【北京】"},
                    {"2024-06-06 07:12:30", "中通快递已揽收"}}),
    };

    private static final class RssItem {
        final String title, link, description;
        final ZonedDateTime pubDate;

        RssItem(String title, String link, String description, ZonedDateTime pubDate) {
            this.title = title;
            this.link = link;
            this.description = description;
            this.pubDate = pubDate;
        }
    }

    static final String RSS_PATH = "/rss/news.xml";
    private final List<RssItem> rssItems = new ArrayList<>();   // newest first

    DataServices() {
        rssItems.add(new RssItem("气泡小组件新增夜间配色", "http://www.dialog-server.example/news/3",
                "<p>夜间模式下，气泡会自动换成<b>深色</b>背景。</p>",
                ZonedDateTime.of(2024, 6, 3, 9, 0, 0, 0, ZoneOffset.UTC)));
        rssItems.add(new RssItem("快递气泡支持更多快递公司", "http://www.dialog-server.example/news/2",
                "<p>现在可以在快递气泡里查看<i>圆通</i>和<i>中通</i>的物流。</p>",
                ZonedDateTime.of(2024, 5, 20, 9, 0, 0, 0, ZoneOffset.UTC)));
        rssItems.add(new RssItem("欢迎使用订阅气泡", "http://www.dialog-server.example/news/1",
                "<p>把喜欢的RSS订阅放到桌面上。</p>",
                ZonedDateTime.of(2024, 5, 1, 9, 0, 0, 0, ZoneOffset.UTC)));
    }

    void addRssItem(String title, String link, String description) {
        rssItems.add(0, new RssItem(title, link, description, ZonedDateTime.now(ZoneOffset.UTC)));
    }

    /** Answers a data-service host, or 404. */
    StubServer.Reply route(String host, String path, Map<String, String> q) {
        switch (host + path) {
            case "api.k780.com/":
                // Only app and weaid are read here. The public k780 weather API also requires
                // appkey and sign parameters, which are ignored and never checked. It answers with
                // live weather, where this answers only from the fixed CITIES entries, matched by
                // exact name.
                return "weather.today".equals(q.get("app")) ? weather(q.getOrDefault("weaid", "")) : StubServer.Reply.notFound();
            case "search.heweather.net/find":
                // The public HeWeather search also requires a key parameter, which is neither read
                // nor checked here. A match is any fixed city whose name contains the text, and
                // empty text matches none.
                return findCity(q.getOrDefault("location", ""));
            case "open.iciba.com/dsapi":
            case "open.iciba.com/dsapi/":
                return sentence(q.get("date"));
            case "www.kuaidi100.com/autonumber/autoComNum":
                return autoComNum(q.getOrDefault("text", ""));
            case "www.kuaidi100.com/query":
                return expressQuery(q.getOrDefault("type", ""), q.getOrDefault("postid", ""));
            default:
                return StubServer.Reply.notFound();
        }
    }

    private StubServer.Reply weather(String city) {
        JsonObject r = new JsonObject();
        for (String[] c : CITIES) {
            if (c[0].equals(city)) {
                JsonObject result = new JsonObject();
                result.addProperty("citynm", c[0]);
                result.addProperty("temperature_curr", c[1]);
                result.addProperty("weather_curr", c[2]);
                r.addProperty("success", "1");
                r.add("result", result);
                return StubServer.Reply.json(r);
            }
        }
        r.addProperty("success", "0");
        r.addProperty("msgid", "1000701");
        r.addProperty("msg", "城市不存在");
        return StubServer.Reply.json(r);
    }

    private StubServer.Reply findCity(String text) {
        JsonArray basic = new JsonArray();
        for (String[] c : CITIES) {
            if (!text.isEmpty() && c[0].contains(text)) {
                JsonObject b = new JsonObject();
                b.addProperty("location", c[0]);
                basic.add(b);
            }
        }
        JsonObject entry = new JsonObject();
        if (basic.isEmpty()) {
            entry.addProperty("status", "unknown city");
        } else {
            entry.addProperty("status", "ok");
            entry.add("basic", basic);
        }
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject r = new JsonObject();
        r.add("HeWeather6", list);
        return StubServer.Reply.json(r);
    }

    private StubServer.Reply sentence(String dateText) {
        LocalDate date;
        if (dateText == null) {
            date = LocalDate.now();
        } else {
            try {
                date = LocalDate.parse(dateText, DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT));
            } catch (DateTimeParseException e) {
                return StubServer.Reply.text("application/json;charset=utf-8", "");
            }
        }
        String[] s = SENTENCES[Math.floorMod(date.toEpochDay(), SENTENCES.length)];
        JsonObject r = new JsonObject();
        r.addProperty("sid", String.valueOf(date.toEpochDay()));
        r.addProperty("content", s[0]);
        r.addProperty("note", s[1]);
        r.addProperty("dateline", date.toString());
        return StubServer.Reply.json(r);
    }

    private static Express express(String number) {
        for (Express e : EXPRESS) if (e.number.equals(number)) return e;
        return null;
    }

    private StubServer.Reply autoComNum(String number) {
        JsonArray auto = new JsonArray();
        Express e = express(number);
        if (e != null) {
            JsonObject a = new JsonObject();
            a.addProperty("comCode", e.comCode);
            a.addProperty("name", e.name);
            auto.add(a);
        }
        JsonObject r = new JsonObject();
        r.addProperty("num", number);
        r.add("auto", auto);
        return StubServer.Reply.json(r);
    }

    private StubServer.Reply expressQuery(String comCode, String number) {
        Express e = express(number);
        JsonObject r = new JsonObject();
        if (e == null || !e.comCode.equals(comCode)) {
            r.addProperty("status", "201");
            r.addProperty("message", "快递公司参数异常：单号不存在或者已经过期");
            return StubServer.Reply.json(r);
        }
        JsonArray list = new JsonArray();
        for (String[] ev : e.events) {
            JsonObject d = new JsonObject();
            d.addProperty("context", ev[1]);
            d.addProperty("time", ev[0]);
            list.add(d);
        }
        r.addProperty("status", "200");
        r.addProperty("message", "ok");
        r.addProperty("com", e.comCode);
        r.addProperty("nu", e.number);
        r.add("data", list);
        return StubServer.Reply.json(r);
    }

    /** The feed at /rss/news.xml of the app's host; any other path there is 404. */
    StubServer.Reply rss(String path) {
        if (!RSS_PATH.equals(path)) {
            return StubServer.Reply.notFound();
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n")
                .append("<title>气泡小组件动态</title>\n<link>http://").append(StubServer.APP_HOST).append("/news</link>\n")
                .append("<description>本地替身服务器的示例订阅</description>\n");
        for (RssItem i : rssItems) {
            x.append("<item><title>").append(esc(i.title)).append("</title><link>").append(esc(i.link))
                    .append("</link><description>").append(esc(i.description)).append("</description><pubDate>")
                    .append(DateTimeFormatter.RFC_1123_DATE_TIME.withLocale(Locale.US).format(i.pubDate))
                    .append("</pubDate></item>\n");
        }
        x.append("</channel></rss>\n");
        return StubServer.Reply.text("application/rss+xml;charset=utf-8", x.toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
