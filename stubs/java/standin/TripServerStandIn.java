/*
 * Stand-in for the trip server of the in-app trip SDK (com.pelberix.cyx_drive_sdk): one HTTP server on
 * 127.0.0.1:8888 serving both HostSettings.TRIP_SERVER (DVRCSVUtil's PUT /sdk/position/batch and PUT
 * /sdk/stroke, CYX_Drive_DNA's GET /PiccSdk/picc/stroke/list) and HostSettings.DNA_BASE_URL (HttpUtil's
 * /PiccSdk/picc/... queries). It keeps the positions and strokes it is sent, per uid, and answers every
 * query from them in the JSON shapes of cyx_drive_sdk/bean/ReceivedData.java. Nothing is canned: a stroke's
 * score comes from its own event counts (100 - 5 per hard accel/decel/turn/brake - 2 per fatigue/overspeed),
 * day/week/month figures are sums over the strokes of that span (mile km, times minutes, event counts,
 * ave km/h, score the mean stroke score). Days are the UTC dates of the strokes' begin times.
 * Also writes sample dashcam /SENSOR/ CSV files (writeSampleCsv) in the format DVRCSVUtil reads.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TripServerStandIn {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8888;

    private HttpServer server;
    private ExecutorService executor;

    // uid → stroke id → 收到的行程（PUT /sdk/stroke 的内容加上 score）
    private final Map<String, Map<String, JsonObject>> strokes = new LinkedHashMap<String, Map<String, JsonObject>>();
    // uid → stroke id → times → 收到的行迹点
    private final Map<String, Map<String, TreeMap<String, JsonObject>>> positions = new HashMap<String, Map<String, TreeMap<String, JsonObject>>>();

    /** 在 127.0.0.1:8888 上启动 */
    public static TripServerStandIn start() throws IOException {
        TripServerStandIn s = new TripServerStandIn();
        s.open();
        return s;
    }

    /** 命令行：java standin.TripServerStandIn */
    public static void main(String[] args) throws IOException {
        start();
        System.out.println("TripServerStandIn: http://" + HOST + ":" + PORT + "/ (sdk/position/batch, sdk/stroke, PiccSdk/picc/...)");
    }

    private void open() throws IOException {
        executor = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleRequest(ex);
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    // ================= 测试用 =================

    /** 某个 uid 收到的行程（按收到顺序），每个是 PUT /sdk/stroke 的 JSON 加上 score */
    public synchronized List<JsonObject> getStrokes(String uid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        Map<String, JsonObject> m = strokes.get(uid);
        if (m != null) {
            for (JsonObject o : m.values()) {
                list.add(o.deepCopy());
            }
        }
        return list;
    }

    /** 所有 uid 收到的行程数 */
    public synchronized int getStrokeCount() {
        int n = 0;
        for (Map<String, JsonObject> m : strokes.values()) {
            n += m.size();
        }
        return n;
    }

    /** 某个 uid 收到的行迹点数 */
    public synchronized int getPositionCount(String uid) {
        int n = 0;
        Map<String, TreeMap<String, JsonObject>> m = positions.get(uid);
        if (m != null) {
            for (TreeMap<String, JsonObject> t : m.values()) {
                n += t.size();
            }
        }
        return n;
    }

    /** 某段行程收到的行迹点（按时间） */
    public synchronized List<JsonObject> getPositions(String uid, String stroke) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject o : positionsOf(uid, stroke).values()) {
            list.add(o.deepCopy());
        }
        return list;
    }

    public synchronized void clear() {
        strokes.clear();
        positions.clear();
    }

    // ================= 请求 =================

    private void handleRequest(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = query(ex);
        String body = readBody(ex);
        String json;
        try {
            synchronized (this) {
                if (path.equals("/sdk/position/batch")) {
                    json = putPositions(JsonParser.parseString(body.trim()).getAsJsonObject());
                } else if (path.equals("/sdk/stroke")) {
                    json = putStroke(JsonParser.parseString(body.trim()).getAsJsonObject());
                } else if (path.equals("/PiccSdk/picc/stroke/list")) {
                    json = strokeList(p.get("uid"), p.get("time"), intOf(p.get("flag")), intOf(p.get("size")));
                } else if (path.equals("/PiccSdk/picc/stat/stroke")) {
                    json = statStroke(p.get("uid"), p.get("stroke"));
                } else if (path.equals("/PiccSdk/picc/stroke/detail")) {
                    json = strokeDetail(JsonParser.parseString(body.trim()).getAsJsonObject());
                } else if (path.equals("/PiccSdk/picc/stat/day")) {
                    json = statDay(p.get("uid"), p.get("date"));
                } else if (path.equals("/PiccSdk/picc/stat/daylist")) {
                    json = statDayList(p.get("uid"), p.get("date"), intOf(p.get("flag")), intOf(p.get("size")));
                } else if (path.equals("/PiccSdk/picc/stat/week")) {
                    json = statWeek(p.get("uid"), p.get("date"));
                } else if (path.equals("/PiccSdk/picc/stat/month")) {
                    json = statMonth(p.get("uid"), p.get("date"));
                } else if (path.equals("/PiccSdk/picc/batch/day")) {
                    json = batchDay(p.get("uids"), p.get("begin"), p.get("end"));
                } else {
                    send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
                    return;
                }
            }
        } catch (RuntimeException e) {
            json = result(1, "bad request: " + e).toString();
        }
        send(ex, 200, json);
    }

    // PUT /sdk/position/batch {uid, source, positions:[{stroke, times, type, lon, lat, ...}]}
    private String putPositions(JsonObject req) {
        String uid = req.get("uid").getAsString();
        JsonArray list = req.getAsJsonArray("positions");
        for (JsonElement e : list) {
            JsonObject pos = e.getAsJsonObject();
            positionsOf(uid, pos.get("stroke").getAsString()).put(pos.get("times").getAsString(), pos);
        }
        return result(0, "ok").toString();
    }

    // PUT /sdk/stroke {uid, stroke, source, mode, begin, end, startlon, ..., acc, dec, turn, tired, brake, overspeed, end_flag}
    private String putStroke(JsonObject req) {
        String uid = req.get("uid").getAsString();
        JsonObject s = req.deepCopy();
        int score = 100 - 5 * (i(s, "acc") + i(s, "dec") + i(s, "turn") + i(s, "brake")) - 2 * (i(s, "tired") + i(s, "overspeed"));
        s.addProperty("score", Math.max(0, score));
        Map<String, JsonObject> m = strokes.get(uid);
        if (m == null) {
            strokes.put(uid, m = new LinkedHashMap<String, JsonObject>());
        }
        m.put(s.get("stroke").getAsString(), s);
        JsonObject r = result(0, "ok");
        r.addProperty("score", String.valueOf(i(s, "score")));
        return r.toString();
    }

    // picc/stroke/list?uid&time&flag&size → {code, msg, data:[StrokeResult]}
    // time 只有日期时给那天的行程；否则 flag 0 给 time 及以前的（新的在前），其他给 time 以后的（旧的在前）
    private String strokeList(String uid, String time, int flag, int size) {
        List<JsonObject> all = sortedStrokes(uid);
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (time != null && time.trim().length() == 10) {
            for (JsonObject s : all) {
                if (dayOf(s).equals(time.trim())) {
                    out.add(s);
                }
            }
            Collections.reverse(out);
        } else if (flag == 0) {
            for (JsonObject s : all) {
                if (time == null || begin(s).compareTo(time) <= 0) {
                    out.add(0, s);
                }
            }
        } else {
            for (JsonObject s : all) {
                if (time == null || begin(s).compareTo(time) > 0) {
                    out.add(s);
                }
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject s : out) {
            if (size > 0 && data.size() >= size) {
                break;
            }
            data.add(strokeResult(uid, s));
        }
        JsonObject r = result(0, "ok");
        r.add("data", data);
        return r.toString();
    }

    // picc/stat/stroke?uid&stroke → {code, msg, strokeData}
    private String statStroke(String uid, String stroke) {
        JsonObject s = strokes.containsKey(uid) ? strokes.get(uid).get(stroke) : null;
        if (s == null) {
            return result(1, "no such stroke").toString();
        }
        JsonObject r = result(0, "ok");
        r.add("strokeData", strokeResult(uid, s));
        return r.toString();
    }

    // POST picc/stroke/detail {uid, stroke, begin, end, page, size} → {code, msg, pagenum, nowpage, end_flag, hises}
    private String strokeDetail(JsonObject req) {
        String uid = str(req, "uid");
        String begin = str(req, "begin");
        String end = str(req, "end");
        int page = Math.max(1, i(req, "page"));
        int size = i(req, "size");
        List<JsonObject> pts = new ArrayList<JsonObject>();
        for (JsonObject pos : positionsOf(uid, str(req, "stroke")).values()) {
            String t = pos.get("times").getAsString();
            if ((begin.isEmpty() || t.compareTo(begin) >= 0) && (end.isEmpty() || t.compareTo(end) <= 0)) {
                pts.add(pos);
            }
        }
        if (size <= 0) {
            size = Math.max(1, pts.size());
        }
        int pagenum = Math.max(1, (pts.size() + size - 1) / size);
        JsonArray hises = new JsonArray();
        for (int k = (page - 1) * size; k < Math.min(pts.size(), page * size); k++) {
            JsonObject pos = pts.get(k);
            JsonObject h = new JsonObject();
            h.addProperty("lon", pos.get("lon").getAsDouble());
            h.addProperty("lat", pos.get("lat").getAsDouble());
            h.addProperty("type", pointType(i(pos, "type")));
            h.addProperty("times", pos.get("times").getAsString());
            hises.add(h);
        }
        JsonObject r = result(0, "ok");
        r.addProperty("pagenum", pagenum);
        r.addProperty("nowpage", page);
        r.addProperty("end_flag", page >= pagenum ? 1 : 0);
        r.add("hises", hises);
        return r.toString();
    }

    // picc/stat/day?uid&date → StatDayInfo
    private String statDay(String uid, String date) {
        List<JsonObject> day = strokesOfDay(uid, date);
        JsonObject r = result(0, "ok");
        addSums(r, day, false);
        int score = i(r, "score");
        r.addProperty("level", score >= 76 ? 3 : score >= 21 ? 2 : 1);
        r.addProperty("hint", day.isEmpty() ? "当天没有行程" : score >= 76 ? "驾驶良好" : score >= 21 ? "驾驶一般" : "驾驶较差");
        JsonArray list = new JsonArray();
        for (JsonObject s : day) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.get("stroke").getAsString());
            o.addProperty("begin", begin(s));
            o.addProperty("end", str(s, "end"));
            o.addProperty("startlon", d(s, "startlon"));
            o.addProperty("startlat", d(s, "startlat"));
            o.addProperty("endlon", d(s, "endlon"));
            o.addProperty("endlat", d(s, "endlat"));
            o.addProperty("mile", Math.round(d(s, "miles") / 1000));
            o.addProperty("times", Math.round(i(s, "times") / 60f));
            o.addProperty("score", i(s, "score"));
            list.add(o);
        }
        r.add("stroke", list);
        return r.toString();
    }

    // picc/stat/daylist?uid&date&flag&size → {code, msg, dayList:[DayListInfo + strokeList]}
    // flag 0：date 及以前有行程的日子（新的在前），其他：date 以后的（旧的在前）；最多 size 天
    private String statDayList(String uid, String date, int flag, int size) {
        List<String> days = new ArrayList<String>();
        for (String day : daysOf(uid)) {
            if (date == null || (flag == 0 ? day.compareTo(date) <= 0 : day.compareTo(date) > 0)) {
                days.add(day);
            }
        }
        if (flag == 0) {
            Collections.reverse(days);
        }
        JsonArray list = new JsonArray();
        for (String day : days) {
            if (size > 0 && list.size() >= size) {
                break;
            }
            List<JsonObject> ss = strokesOfDay(uid, day);
            JsonObject o = new JsonObject();
            o.addProperty("date", day);
            o.addProperty("week", LocalDate.parse(day).getDayOfWeek().getValue());
            addSums(o, ss, false);
            JsonArray sl = new JsonArray();
            for (JsonObject s : ss) {
                JsonObject x = new JsonObject();
                x.addProperty("stroke", s.get("stroke").getAsString());
                x.addProperty("source", i(s, "source"));
                x.addProperty("begin", begin(s));
                x.addProperty("end", str(s, "end"));
                x.addProperty("startlon", d(s, "startlon"));
                x.addProperty("startlat", d(s, "startlat"));
                x.addProperty("endlon", d(s, "endlon"));
                x.addProperty("endlat", d(s, "endlat"));
                x.addProperty("mile", Math.round(d(s, "miles") / 1000));
                x.addProperty("times", Math.round(i(s, "times") / 60f));
                x.addProperty("ave", kmh(d(s, "miles") / 1000, i(s, "times")));
                x.addProperty("aece", i(s, "acc"));
                x.addProperty("dece", i(s, "dec"));
                x.addProperty("turn", i(s, "turn"));
                x.addProperty("brake", i(s, "brake"));
                x.addProperty("score", i(s, "score"));
                x.addProperty("end_flag", hasDetail(uid, s) ? 0 : 1);
                sl.add(x);
            }
            o.add("strokeList", sl);
            list.add(o);
        }
        JsonObject r = result(0, "ok");
        r.add("dayList", list);
        return r.toString();
    }

    // picc/stat/week?uid&date → StatWeekInfo：date 所在的周一到周日
    private String statWeek(String uid, String date) {
        LocalDate monday = LocalDate.parse(date.substring(0, 10));
        monday = monday.minusDays(monday.getDayOfWeek().getValue() - 1);
        List<JsonObject> all = new ArrayList<JsonObject>();
        JsonArray days = new JsonArray();
        for (int k = 0; k < 7; k++) {
            String day = monday.plusDays(k).toString();
            List<JsonObject> ss = strokesOfDay(uid, day);
            all.addAll(ss);
            JsonObject o = dayFigures(day, ss);
            o.addProperty("week", k + 1);
            days.add(o);
        }
        JsonObject r = result(0, "ok");
        addSums(r, all, false);
        r.add("day", days);
        return r.toString();
    }

    // picc/stat/month?uid&date(yyyy-MM…) → StatMonthInfo：那个月有行程的日子
    private String statMonth(String uid, String date) {
        String month = date.substring(0, 7);
        List<JsonObject> all = new ArrayList<JsonObject>();
        JsonArray days = new JsonArray();
        for (String day : daysOf(uid)) {
            if (day.startsWith(month)) {
                List<JsonObject> ss = strokesOfDay(uid, day);
                all.addAll(ss);
                JsonObject o = dayFigures(day, ss);
                o.addProperty("dd", Integer.parseInt(day.substring(8, 10)));
                days.add(o);
            }
        }
        JsonObject r = result(0, "ok");
        addSums(r, all, false);
        r.add("day", days);
        return r.toString();
    }

    // picc/batch/day?uids(逗号分隔)&begin&end → BatchDayInfo（time、ntime 秒，ave m/s）
    private String batchDay(String uids, String begin, String end) {
        JsonArray days = new JsonArray();
        for (String uid : uids.split(",")) {
            uid = uid.trim();
            for (String day : daysOf(uid)) {
                if (day.compareTo(begin.substring(0, Math.min(10, begin.length()))) < 0
                        || day.compareTo(end.substring(0, Math.min(10, end.length()))) > 0) {
                    continue;
                }
                List<JsonObject> ss = strokesOfDay(uid, day);
                JsonObject o = new JsonObject();
                o.addProperty("uid", uid);
                o.addProperty("date", day);
                addSums(o, ss, true);
                int score = i(o, "score");
                o.addProperty("level", score >= 76 ? 3 : score >= 21 ? 2 : 1);
                days.add(o);
            }
        }
        JsonObject r = result(0, "ok");
        r.add("day", days);
        return r.toString();
    }

    // ================= 计算 =================

    private JsonObject strokeResult(String uid, JsonObject s) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"stroke", "begin", "end"}) {
            o.addProperty(k, str(s, k));
        }
        for (String k : new String[]{"startlon", "startlat", "endlon", "endlat", "miles", "vspeed", "max"}) {
            o.addProperty(k, d(s, k));
        }
        for (String k : new String[]{"source", "times", "acc", "dec", "turn", "tired", "brake", "overspeed", "score"}) {
            o.addProperty(k, i(s, k));
        }
        o.addProperty("end_flag", hasDetail(uid, s) ? 0 : 1);
        return o;
    }

    // 一天的数字（week/month 的 day 项）：mile 公里, time 分钟
    private JsonObject dayFigures(String day, List<JsonObject> ss) {
        JsonObject o = new JsonObject();
        JsonObject sums = new JsonObject();
        addSums(sums, ss, false);
        o.addProperty("date", day);
        o.addProperty("mile", i(sums, "mile"));
        o.addProperty("time", i(sums, "times"));
        o.addProperty("aece", i(sums, "aece"));
        o.addProperty("dece", i(sums, "dece"));
        o.addProperty("turn", i(sums, "turn"));
        o.addProperty("brake", i(sums, "brake"));
        o.addProperty("score", i(sums, "score"));
        return o;
    }

    // 汇总：score 平均分, mile 公里, times 分钟（batch: time 秒）, ave km/h（batch: m/s）, ntimes 夜间(22-6点)行程数（batch: ntime 秒）, 事件次数
    private void addSums(JsonObject o, List<JsonObject> ss, boolean batch) {
        double km = 0;
        int seconds = 0, night = 0, nightSeconds = 0, acc = 0, dec = 0, turn = 0, brake = 0, score = 0;
        for (JsonObject s : ss) {
            km += d(s, "miles") / 1000;
            seconds += i(s, "times");
            int hour = Integer.parseInt(begin(s).substring(11, 13));
            if (hour >= 22 || hour < 6) {
                night++;
                nightSeconds += i(s, "times");
            }
            acc += i(s, "acc");
            dec += i(s, "dec");
            turn += i(s, "turn");
            brake += i(s, "brake");
            score += i(s, "score");
        }
        o.addProperty("score", ss.isEmpty() ? 0 : Math.round((float) score / ss.size()));
        o.addProperty("mile", Math.round(km));
        if (batch) {
            o.addProperty("time", seconds);
            o.addProperty("ave", seconds > 0 ? (float) (km * 1000 / seconds) : 0f);
            o.addProperty("ntime", nightSeconds);
        } else {
            o.addProperty("times", Math.round(seconds / 60f));
            o.addProperty("ave", kmh(km, seconds));
            o.addProperty("ntimes", night);
        }
        o.addProperty("aece", acc);
        o.addProperty("dece", dec);
        o.addProperty("turn", turn);
        o.addProperty("brake", brake);
    }

    private static float kmh(double km, int seconds) {
        return seconds > 0 ? (float) (km * 3600 / seconds) : 0f;
    }

    // 上传的点类型 → 详情点类型：1急加速 2急减速 3急转弯 4急刹车 5疲劳 6超速 0正常
    private static int pointType(int type) {
        switch (type) {
            case 6:
                return 1;
            case 8:
                return 2;
            case 7:
                return 3;
            case 29:
                return 4;
            case 21:
                return 5;
            case 22:
                return 6;
            default:
                return 0;
        }
    }

    private boolean hasDetail(String uid, JsonObject s) {
        return !positionsOf(uid, s.get("stroke").getAsString()).isEmpty();
    }

    private TreeMap<String, JsonObject> positionsOf(String uid, String stroke) {
        Map<String, TreeMap<String, JsonObject>> m = positions.get(uid);
        if (m == null) {
            positions.put(uid, m = new HashMap<String, TreeMap<String, JsonObject>>());
        }
        TreeMap<String, JsonObject> t = m.get(stroke);
        if (t == null) {
            m.put(stroke, t = new TreeMap<String, JsonObject>());
        }
        return t;
    }

    private List<JsonObject> sortedStrokes(String uid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (uid != null && strokes.containsKey(uid)) {
            list.addAll(strokes.get(uid).values());
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return begin(a).compareTo(begin(b));
            }
        });
        return list;
    }

    private List<JsonObject> strokesOfDay(String uid, String day) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject s : sortedStrokes(uid)) {
            if (day != null && dayOf(s).equals(day.length() > 10 ? day.substring(0, 10) : day)) {
                list.add(s);
            }
        }
        return list;
    }

    private TreeSet<String> daysOf(String uid) {
        TreeSet<String> days = new TreeSet<String>();
        for (JsonObject s : sortedStrokes(uid)) {
            days.add(dayOf(s));
        }
        return days;
    }

    private static String begin(JsonObject s) {
        return str(s, "begin");
    }

    private static String dayOf(JsonObject s) {
        return begin(s).substring(0, 10);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : (int) e.getAsDouble();
    }

    private static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject result(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    // ================= HTTP =================

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int k = kv.indexOf('=');
                if (k > 0) {
                    p.put(URLDecoder.decode(kv.substring(0, k), "UTF-8"), URLDecoder.decode(kv.substring(k + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    // ================= 记录仪 /SENSOR/ 的 CSV 样本 =================

    /**
     * 写一个记录仪 CSV 文件（GBK，一行表头；列：StrokeID, DATE, TIME(本地), LONGITUDE, LATITUDE, SPEED(km/h),
     * ORIENTATION, ELEVATION, ACC_X/Y/Z(g), EVENT("G" = 有GPS)）。每个 strokeId 一段行程，每秒一行，
     * seconds 行（至少 30）；行程之间隔 10 分钟。每段有一次急加速（第10秒）、一次急转弯（中间）、一次急刹车（3/4处），
     * 有 GPS 时 50 km/h 向北再向东北行驶（120 秒约 1.2 公里）。文件名不要超过 12 个字符，如 "20240501.csv"。
     * 注意 DVRCSVUtil 丢掉前 3 行数据，少于 30 行的文件无效；有 GPS 的行程不到 200 米不上传（用 cruiseKmh 放慢）。
     *
     * @param localStart 第一行的本地时间 "yyyy-MM-dd HH:mm:ss"
     */
    public static void writeSampleCsv(File file, String localStart, int seconds, boolean gps, String... strokeIds) throws IOException {
        writeSampleCsv(file, localStart, seconds, gps, 50, strokeIds);
    }

    /** 同上，巡航速度 cruiseKmh（各段速度按 cruiseKmh/50 缩放） */
    public static void writeSampleCsv(File file, String localStart, int seconds, boolean gps, int cruiseKmh, String... strokeIds) throws IOException {
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(sampleCsv(localStart, seconds, gps, cruiseKmh, strokeIds).getBytes("GBK"));
        } finally {
            os.close();
        }
    }

    public static String sampleCsv(String localStart, int seconds, boolean gps, String... strokeIds) {
        return sampleCsv(localStart, seconds, gps, 50, strokeIds);
    }

    public static String sampleCsv(String localStart, int seconds, boolean gps, int cruiseKmh, String... strokeIds) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
        long start;
        try {
            start = in.parse(localStart).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(localStart);
        }
        StringBuilder sb = new StringBuilder("StrokeID,DATE,TIME,LONGITUDE,LATITUDE,SPEED,ORIENTATION,ELEVATION,ACC_X,ACC_Y,ACC_Z,EVENT\r\n");
        double lat = 31.2304, lon = 121.4737;
        for (String id : strokeIds) {
            int prevSpeed = 0;
            for (int t = 0; t < seconds; t++) {
                int speed;
                if (t < 10) {
                    speed = 4 * t;                       // 0 → 36
                } else if (t == 10) {
                    speed = 49;                          // +13 km/h 一秒：急加速
                } else if (t < seconds * 3 / 4) {
                    speed = 50;
                } else if (t == seconds * 3 / 4) {
                    speed = 30;                          // -20 km/h 一秒：急刹车
                } else {
                    speed = Math.max(0, 30 - 3 * (t - seconds * 3 / 4));
                }
                speed = speed * cruiseKmh / 50;
                int dir = t < seconds / 2 ? 0 : 45;      // 中间 45 度：急转弯
                float accX = (speed - prevSpeed) / 35.3f; // km/h/s → g
                float accY = t == seconds / 2 ? 0.40f : 0.02f;
                prevSpeed = speed;
                double m = speed / 3.6;
                lat += m * Math.cos(Math.toRadians(dir)) / 111195.0;
                lon += m * Math.sin(Math.toRadians(dir)) / (111195.0 * Math.cos(Math.toRadians(lat)));
                long ms = start + t * 1000L;
                sb.append(id).append(',')
                        .append(date.format(ms)).append(',')
                        .append(time.format(ms)).append(',')
                        .append(gps ? String.format(Locale.US, "%.7f", lon) : "0").append(',')
                        .append(gps ? String.format(Locale.US, "%.7f", lat) : "0").append(',')
                        .append(gps ? speed : 0).append(',')
                        .append(gps ? dir : 0).append(',')
                        .append(gps ? 12 : 0).append(',')
                        .append(String.format(Locale.US, "%.2f,%.2f,%.2f", accX, accY, 1.0f)).append(',')
                        .append(gps ? "G" : "").append("\r\n");
            }
            start += seconds * 1000L + 10 * 60 * 1000L;
        }
        return sb.toString();
    }
}
