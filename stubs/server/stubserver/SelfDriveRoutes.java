/*
 * Stand-in for the self-drive event backends: api.carapp.example (zjy_list, zjy_collect, zjy_index,
 * zjy_event, zjy_livenum), api.drivelive.example (zjy_refresh, zjy_share, zjy_query, zjy_gps,
 * zjy_qgps, zjy_rt and the event page the list's url points at), i.drivehub.example (zjy_mylist,
 * zjy_op, zjy_pic), host.example's event intro page (zijiayou/index.html?id=, opened from the
 * collected events) and the answer to uploads of stype 20 (event covers and album photos). Events,
 * photos and collections live in memory: lists return what was created, collected or uploaded, an
 * event is live, upcoming or ended by its times against the clock.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SelfDriveRoutes {

    /** zjyid -> event (userid, zjyid, name, stime, etime, intro, detail, spoint, destination, scity, dcity, privacy, thumb). */
    public static final Map<Integer, JSONObject> EVENTS = new ConcurrentHashMap<>();
    /** zjyid -> album photos (id, time, remark, gps, thumb, url). */
    public static final Map<Integer, List<JSONObject>> PHOTOS = new ConcurrentHashMap<>();
    /** userid -> (zjyid -> time collected). */
    static final Map<String, Map<Integer, String>> COLLECTS = new ConcurrentHashMap<>();
    /** zjyid -> how often its page was opened, shared, refreshed. */
    static final Map<Integer, AtomicInteger> VIEWS = new ConcurrentHashMap<>();
    static final Map<Integer, AtomicInteger> SHARES = new ConcurrentHashMap<>();
    static final Map<Integer, AtomicInteger> REFRESHES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_EVENT = new AtomicInteger(100);
    private static final AtomicInteger NEXT_PHOTO = new AtomicInteger(5000);
    /** A list page (zjy_list, zjy_mylist with a limit). */
    static final int PAGE = 10;
    private static final String[] FIELDS = {"name", "stime", "etime", "intro", "detail", "spoint", "destination", "scity", "dcity"};

    private SelfDriveRoutes() {
    }

    /** Forgets every event, photo, collection and count (a fresh backend). */
    public static void clear() {
        EVENTS.clear();
        PHOTOS.clear();
        COLLECTS.clear();
        VIEWS.clear();
        SHARES.clear();
        REFRESHES.clear();
    }

    public static void install(StubServer server) {
        server.route("/zjy_list", SelfDriveRoutes::list);
        server.route("/zjy_collect", SelfDriveRoutes::collect);
        server.route("/zjy_index", request -> {
            JSONObject event = EVENTS.get(request.getInt("zjyid", -1));
            return event == null ? StubServer.fail("E404") : info(event).put("result", 0);
        });
        server.route("/zjy_event", request -> {
            JSONObject event = EVENTS.get(request.getInt("zjyid", -1));
            return event == null ? StubServer.fail("E404")
                    : StubServer.ok("list", photosAfter(event.getInt("zjyid"), request.get("lasttime", "")));
        });
        server.route("/zjy_livenum", request -> {
            int num = 0;
            for (JSONObject event : EVENTS.values()) {
                num += event.optInt("privacy") == 0 && "live".equals(state(event)) ? 1 : 0;
            }
            return StubServer.ok("num", num);
        });
        server.route("/zjy_refresh", request -> {
            JSONObject event = own(request);
            if (event == null) {
                return StubServer.fail("活动不存在或不属于您。");
            }
            count(REFRESHES, event.getInt("zjyid"));
            return StubServer.ok();
        });
        server.route("/zjy_share", request -> {
            JSONObject event = EVENTS.get(request.getInt("zjyid", -1));
            int sm = request.getInt("sm", 0);
            if (event == null || sm < 1 || sm > 3) {
                return StubServer.fail("无法分享此活动。");
            }
            count(SHARES, event.getInt("zjyid"));
            return StubServer.ok("url", pageUrl(event.getInt("zjyid")) + "&sm=" + sm);
        });
        server.route("/zjy_query", request -> {
            JSONArray ids = request.json().optJSONArray("zjyids");
            JSONArray list = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject event = EVENTS.get(ids.optInt(i, -1));
                if (event != null) {
                    list.put(new JSONObject().put("zjyid", event.getInt("zjyid")).put("vn", 0)
                            .put("pn", photos(event.getInt("zjyid")).size()));
                }
            }
            return StubServer.ok("list", list, "time", format(System.currentTimeMillis()));
        });
        server.route("/zjy_gps", request -> {
            int zjyid = request.getInt("zjyid", -1);
            if (!EVENTS.containsKey(zjyid)) {
                return StubServer.fail("E404");
            }
            JSONArray list = new JSONArray();
            JSONArray after = photosAfter(zjyid, request.get("lasttime", ""));
            for (int i = 0; i < after.length(); i++) {
                JSONObject photo = after.getJSONObject(i);
                if (!photo.optString("gps").isEmpty()) {
                    list.put(new JSONObject().put("gps", photo.getString("gps")).put("time", photo.getString("time")));
                }
            }
            return StubServer.ok("list", list);
        });
        server.route("/zjy_qgps", request -> {
            int zjyid = request.getInt("zjyid", -1);
            double[] at = point(request.get("location", ""));
            if (!EVENTS.containsKey(zjyid) || at == null) {
                return StubServer.fail("E404");
            }
            double radius = Double.parseDouble(request.get("radius", "1000"));
            JSONArray list = new JSONArray();
            for (JSONObject photo : photos(zjyid)) {
                double[] p = point(photo.optString("gps"));
                if (p != null && metres(at, p) <= radius) {
                    list.put(photo);
                }
            }
            return StubServer.ok("list", list);
        });
        server.route("/zjy_rt", request -> {
            JSONObject event = EVENTS.get(request.getInt("zjyid", -1));
            if (event == null) {
                return StubServer.fail("E404");
            }
            JSONObject answer = StubServer.ok("state", state(event));
            List<JSONObject> album = photos(event.getInt("zjyid"));
            for (JSONObject photo : album) {
                if (!photo.optString("gps").isEmpty() && photo.getString("time").compareTo(answer.optString("time")) > 0) {
                    answer.put("gps", photo.getString("gps")).put("time", photo.getString("time"));
                }
            }
            return answer;
        });
        server.route("/zjy_page", SelfDriveRoutes::webPage);
        server.route("host.example", "/zijiayou/index.html", SelfDriveRoutes::webPage);
        server.route("/zjy_mylist", request -> {
            String userid = request.get("userid", "");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject event : EVENTS.values()) {
                if (userid.equals(event.optString("userid"))) {
                    mine.add(event);
                }
            }
            mine.sort(Comparator.comparing((JSONObject e) -> e.optString("stime")).reversed());
            int limit = request.getInt("limit", PAGE);
            JSONArray list = new JSONArray();
            for (JSONObject event : page(mine, request.get("maxid"), request.get("minid"), limit <= 0 ? Integer.MAX_VALUE : limit)) {
                list.put(info(event).put("intro", URLEncoder.encode(event.optString("intro"), "UTF-8")));
            }
            return StubServer.ok("list", list);
        });
        server.route("/zjy_op", SelfDriveRoutes::operate);
        server.route("/zjy_pic", SelfDriveRoutes::pictures);
        server.onUpload(20, SelfDriveRoutes::upload);
    }

    /** An event's web page (the list's url, and the intro page collected events open): name, times, intro, album. */
    private static Object webPage(StubServer.Request request) throws Exception {
        JSONObject event = EVENTS.get(request.getInt("zjyid", request.getInt("id", -1)));
        if (event == null) {
            return new StubServer.Response(404, "text/html; charset=utf-8", "<html><body>活动不存在</body></html>".getBytes("UTF-8"));
        }
        count(VIEWS, event.getInt("zjyid"));
        StringBuilder html = new StringBuilder("<html><body><h1>").append(event.getString("name")).append("</h1><p>")
                .append(event.optString("stime")).append(" - ").append(event.optString("etime")).append("</p><p>")
                .append(event.optString("intro")).append("</p>");
        for (JSONObject photo : photos(event.getInt("zjyid"))) {
            html.append("<img src=\"").append(photo.getString("thumb")).append("\"/><p>").append(photo.optString("remark")).append("</p>");
        }
        return new StubServer.Response(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes("UTF-8"));
    }

    /** The events the user may see, of one type (0 all, 1 live, 2 upcoming, 3 ended), a keyword, one page. */
    private static Object list(StubServer.Request request) throws Exception {
        String userid = request.get("userid", "0");
        int type = request.getInt("type", 0);
        String keyword = request.get("keyword", "").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : EVENTS.values()) {
            String state = state(event);
            boolean typeFits = type == 0 || (type == 1 && state.equals("live")) || (type == 2 && state.equals("prevue"))
                    || (type == 3 && state.equals("over"));
            boolean visible = event.optInt("privacy") == 0 || userid.equals(event.optString("userid"));
            boolean matches = keyword.isEmpty() || event.optString("name").contains(keyword)
                    || event.optString("intro").contains(keyword);
            if (typeFits && visible && matches) {
                found.add(event);
            }
        }
        List<JSONObject> result;
        String maxt = request.get("maxt");
        String mint = request.get("mint");
        if (maxt != null || mint != null) {
            // paging by start time: maxt newer than it ("0" = the newest page), mint older than it
            found.sort(Comparator.comparing((JSONObject e) -> e.optString("stime")).reversed());
            result = new ArrayList<>();
            for (JSONObject event : found) {
                String stime = event.optString("stime");
                boolean fits = mint != null ? stime.compareTo(mint) < 0 : "0".equals(maxt) || stime.compareTo(maxt) > 0;
                if (fits && result.size() < PAGE) {
                    result.add(event);
                }
            }
        } else {
            found.sort(Comparator.comparing((JSONObject e) -> e.optInt("zjyid")).reversed());
            result = page(found, request.get("maxid"), request.get("minid"), PAGE);
        }
        JSONArray list = new JSONArray();
        for (JSONObject event : result) {
            list.put(info(event));
        }
        return StubServer.ok("list", list);
    }

    /** A page of events sorted newest id first: maxid (other than "0") newer ids, minid older ids. */
    private static List<JSONObject> page(List<JSONObject> events, String maxid, String minid, int limit) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject event : events) {
            int id = event.optInt("zjyid");
            boolean fits = minid != null ? id < Integer.parseInt(minid)
                    : maxid == null || "0".equals(maxid) || id > Integer.parseInt(maxid);
            if (fits && out.size() < limit) {
                out.add(event);
            }
        }
        return out;
    }

    private static Object collect(StubServer.Request request) throws Exception {
        String userid = request.get("userid", "");
        int action = request.getInt("action", 0);
        if (!AccountRoutes.USERS.containsKey(intOf(userid))) {
            return StubServer.fail("请先登录。");
        }
        Map<Integer, String> mine = COLLECTS.computeIfAbsent(userid, u -> new ConcurrentHashMap<>());
        if (action == 0) {
            JSONArray clist = new JSONArray();
            for (Map.Entry<Integer, String> entry : mine.entrySet()) {
                JSONObject event = EVENTS.get(entry.getKey());
                if (event != null) {
                    clist.put(new JSONObject().put("userid", event.getString("userid")).put("zjyid", String.valueOf(entry.getKey()))
                            .put("ctime", entry.getValue()).put("name", event.getString("name"))
                            .put("stime", event.optString("stime")).put("etime", event.optString("etime"))
                            .put("thumb", event.optString("thumb")).put("intro", URLEncoder.encode(event.optString("intro"), "UTF-8")));
                }
            }
            return StubServer.ok("clist", clist);
        }
        int zjyid = request.getInt("zjyid", -1);
        if (!EVENTS.containsKey(zjyid)) {
            return StubServer.fail("活动不存在。");
        }
        if (action == 1) {
            mine.putIfAbsent(zjyid, format(System.currentTimeMillis()));
            return StubServer.ok();
        }
        if (action == 2) {
            return mine.remove(zjyid) != null ? StubServer.ok() : StubServer.fail("您没有收藏此活动。");
        }
        return StubServer.fail("E001");
    }

    /** zjy_op: 1 create, 2 modify (only the keys sent), 3 delete; only the owner may change an event. */
    private static Object operate(StubServer.Request request) throws Exception {
        JSONObject body = request.json();
        String userid = request.get("userid", "");
        int action = request.getInt("action", 0);
        if (action == 1) {
            if (!AccountRoutes.USERS.containsKey(intOf(userid))) {
                return StubServer.fail("请先登录。");
            }
            JSONObject event = new JSONObject().put("userid", userid).put("privacy", body.optInt("privacy", 0))
                    .put("thumb", "").put("top", 1).put("order", 0);
            for (String key : FIELDS) {
                event.put(key, body.optString(key, ""));
            }
            String error = check(event);
            if (error != null) {
                return StubServer.fail(error);
            }
            int zjyid = NEXT_EVENT.incrementAndGet();
            EVENTS.put(zjyid, event.put("zjyid", zjyid));
            return StubServer.ok("zjyid", String.valueOf(zjyid));
        }
        JSONObject event = own(request);
        if (event == null) {
            return StubServer.fail("活动不存在或不属于您。");
        }
        if (action == 2) {
            JSONObject changed = new JSONObject(event.toString());
            for (String key : FIELDS) {
                if (body.has(key)) {
                    changed.put(key, body.optString(key));
                }
            }
            if (body.has("privacy")) {
                changed.put("privacy", body.optInt("privacy"));
            }
            String error = check(changed);
            if (error != null) {
                return StubServer.fail(error);
            }
            EVENTS.put(event.getInt("zjyid"), changed);
            return StubServer.ok();
        }
        if (action == 3) {
            EVENTS.remove(event.getInt("zjyid"));
            PHOTOS.remove(event.getInt("zjyid"));
            return StubServer.ok();
        }
        return StubServer.fail("E001");
    }

    private static String check(JSONObject event) {
        if (event.optString("name").trim().isEmpty()) {
            return "活动名称不能为空";
        }
        if (event.optString("stime").isEmpty() || event.optString("etime").isEmpty()
                || event.optString("stime").compareTo(event.optString("etime")) >= 0) {
            return "活动时间有误";
        }
        return null;
    }

    /** zjy_pic: 0 the album, 1 set a photo's remark, 2 delete a photo. */
    private static Object pictures(StubServer.Request request) throws Exception {
        int zjyid = request.getInt("zjyid", -1);
        if (!EVENTS.containsKey(zjyid)) {
            return StubServer.fail("活动不存在。");
        }
        int action = request.getInt("action", 0);
        if (action == 0) {
            JSONArray plist = new JSONArray();
            for (JSONObject photo : photos(zjyid)) {
                plist.put(photo);
            }
            return StubServer.ok("plist", plist);
        }
        JSONObject photo = null;
        for (JSONObject p : photos(zjyid)) {
            if (p.getString("id").equals(request.get("id"))) {
                photo = p;
            }
        }
        if (photo == null) {
            return StubServer.fail("照片不存在。");
        }
        if (action == 1) {
            photo.put("remark", request.get("remark", ""));
            return StubServer.ok();
        }
        if (action == 2) {
            photos(zjyid).remove(photo);
            return StubServer.ok();
        }
        return StubServer.fail("E001");
    }

    /** Upload stype 20: action 1/2 sets the event's cover, 3 adds the file to its album. */
    private static Object upload(StubServer.Request request) throws Exception {
        JSONObject event = own(request);
        if (event == null || request.storedUrls.isEmpty()) {
            return StubServer.fail("上传失败。");
        }
        String url = request.storedUrls.get(0);
        int action = request.getInt("action", 0);
        if (action == 1 || action == 2) {
            event.put("thumb", url);
            return StubServer.ok("thum", url);
        }
        if (action == 3) {
            String id = String.valueOf(NEXT_PHOTO.incrementAndGet());
            String time = request.get("time", "");
            photos(event.getInt("zjyid")).add(new JSONObject().put("id", id)
                    .put("time", time.isEmpty() ? format(System.currentTimeMillis()) : time)
                    .put("remark", request.get("remark", "")).put("gps", request.get("gps", ""))
                    .put("thumb", url).put("url", url));
            return StubServer.ok("thum", url, "id", id);
        }
        return StubServer.fail("E001");
    }

    /** The event named by zjyid when the request's userid owns it, else null. */
    private static JSONObject own(StubServer.Request request) {
        JSONObject event = EVENTS.get(request.getInt("zjyid", -1));
        return event != null && event.optString("userid").equals(request.get("userid", "")) ? event : null;
    }

    /** The event as the list answers it, with its album and view counts. */
    private static JSONObject info(JSONObject event) throws Exception {
        int zjyid = event.getInt("zjyid");
        JSONObject info = new JSONObject(event.toString());
        info.put("zjyid", String.valueOf(zjyid)).put("url", pageUrl(zjyid)).put("pic", event.optString("thumb"))
                .put("pn", photos(zjyid).size()).put("vn", 0).put("vt", counted(VIEWS, zjyid))
                .put("banner", event.optString("thumb"));
        return info;
    }

    static String state(JSONObject event) {
        String now = format(System.currentTimeMillis());
        if (now.compareTo(event.optString("stime")) < 0) {
            return "prevue";
        }
        return now.compareTo(event.optString("etime")) < 0 ? "live" : "over";
    }

    static List<JSONObject> photos(int zjyid) {
        return PHOTOS.computeIfAbsent(zjyid, id -> new CopyOnWriteArrayList<>());
    }

    private static JSONArray photosAfter(int zjyid, String lasttime) {
        JSONArray list = new JSONArray();
        for (JSONObject photo : photos(zjyid)) {
            if (photo.optString("time").compareTo(lasttime) > 0) {
                list.put(photo);
            }
        }
        return list;
    }

    private static String pageUrl(int zjyid) {
        return "http://api.drivelive.example/zjy_page?zjyid=" + zjyid;
    }

    private static void count(Map<Integer, AtomicInteger> counter, int zjyid) {
        counter.computeIfAbsent(zjyid, id -> new AtomicInteger()).incrementAndGet();
    }

    private static int counted(Map<Integer, AtomicInteger> counter, int zjyid) {
        AtomicInteger n = counter.get(zjyid);
        return n == null ? 0 : n.get();
    }

    private static double[] point(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    private static int intOf(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis);
    }
}
