/*
 * Stand-in for the square (social) backend: api.example, i.carapp.example, the plaza_* paths of
 * Deeper.host, the report service on the upload address (:8801/plaza_illreport) and the uploads of
 * stype 16 (posts, and content posted into a travel). It keeps in memory what the app sends:
 * profiles (on the users of AccountRoutes), follows, posts, comments, likes, views, shares, reports,
 * the travels that zjy_op creates (mirrored when the self-drive stand-in serves zjy_op), their
 * co-hosts, the content posted into them and the car's trips during them, and answers every list
 * from that state.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SquareRoutes {

    /** Page size of the follow lists (the app pages by 15 and reads a shorter page as the last). */
    static final int FANS_PAGE = 15;
    /** How many of the most liked posts or travels the square recommends (top 0: carousel). */
    static final int RECOMMENDED = 3;

    /** follower userid -> (followed userid -> the follow). */
    static final Map<String, Map<String, Follow>> FOLLOWS = new ConcurrentHashMap<>();
    /** post id -> post, in the order they were made. */
    static final Map<Integer, Post> POSTS = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "1/postid" or "3/zjyid" -> comments, oldest first. */
    static final Map<String, List<JSONObject>> COMMENTS = new ConcurrentHashMap<>();
    /** zjyid -> travel. */
    static final Map<String, Travel> TRAVELS = new ConcurrentHashMap<>();
    /** Reports received, as sent. */
    static final List<JSONObject> REPORTS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(100);

    static final class Follow {
        final int id = NEXT_ID.incrementAndGet();
        final String time = now();
    }

    static final class Post {
        final int id = NEXT_ID.incrementAndGet();
        final String time = now();
        String uid;
        String content;
        int type;
        final List<String[]> detail = new ArrayList<>();
        final Set<String> likes = ConcurrentHashMap.newKeySet();
        int views;
        int shares;
    }

    static final class Travel {
        String zjyid;
        String userid;
        /** The fields zjy_op was sent (name, stime, etime, intro, spoint, destination, ..., privacy). */
        final JSONObject info = new JSONObject();
        String thumb = "";
        final Set<String> likes = ConcurrentHashMap.newKeySet();
        int views;
        int shares;
        final List<String> emcees = new CopyOnWriteArrayList<>();
        final List<Content> contents = new CopyOnWriteArrayList<>();
        final List<Trip> trips = new CopyOnWriteArrayList<>();
    }

    /** Something posted into a travel (c 2 pictures; c 1 a video). */
    static final class Content {
        final int id = NEXT_ID.incrementAndGet();
        final String time = now();
        String uid;
        int c;
        String text;
        final List<String[]> files = new ArrayList<>();
        final Set<String> likes = ConcurrentHashMap.newKeySet();
        int shares;
    }

    /** A trip of the car during a travel, as its box reports it. */
    static final class Trip {
        String start;
        String end;
        String place;
        final List<double[]> points = new ArrayList<>();

        double km() {
            double km = 0;
            for (int i = 1; i < points.size(); i++) {
                km += distance(points.get(i - 1), points.get(i));
            }
            return km;
        }

        double hours() {
            return (millis(end) - millis(start)) / 3600000.0;
        }
    }

    private SquareRoutes() {
    }

    public static void install(StubServer server) throws Exception {
        server.route("api.example", "/plaza_userinfo", request -> {
            JSONObject user = user(request.get("uid"));
            return user == null ? StubServer.fail("用户不存在") : StubServer.ok("data", profile(user));
        });
        server.route("api.example", "/plaza_attend", SquareRoutes::attend);
        server.route("api.example", "/plaza_fans", SquareRoutes::fans);
        server.route("i.carapp.example", "/plaza_getshare", SquareRoutes::getShare);
        server.route("api.example", "/plaza_delshare", request -> {
            Post post = post(request.get("cid"));
            if (post == null || !post.uid.equals(request.get("userid"))) {
                return StubServer.fail("只能删除自己的分享");
            }
            POSTS.remove(post.id);
            COMMENTS.remove("1/" + post.id);
            return StubServer.ok();
        });
        server.route("i.carapp.example", "/plaza_interaction", SquareRoutes::interaction);
        server.route("api.example", "/plaza_comm", SquareRoutes::comment);
        server.route("api.example", "/plaza_getcomm", SquareRoutes::getComments);
        server.route("/plaza_illreport", request -> {
            int type = request.getInt("type", 0);
            if (type < 1 || type > 4 || !exists(request.getInt("ctype", 0), request.get("cid"))) {
                return StubServer.fail("举报失败");
            }
            REPORTS.add(new JSONObject(request.json().toString()));
            return StubServer.ok();
        });
        server.onUpload(16, SquareRoutes::publish);

        server.route("i.carapp.example", "/plaza_travel", SquareRoutes::travels);
        server.route("i.carapp.example", "/plaza_zjyindex", SquareRoutes::travelIndex);
        server.route("/plaza_maptravel", SquareRoutes::travelDay);
        server.route("i.carapp.example", "/plaza_smmaptravel", request -> {
            Travel travel = TRAVELS.get(request.get("zjyid", ""));
            if (travel == null) {
                return StubServer.fail("游记不存在");
            }
            JSONArray list = new JSONArray();
            for (String date : days(travel)) {
                JSONArray gps = new JSONArray();
                for (Trip trip : tripsOn(travel, date)) {
                    for (double[] p : trip.points) {
                        gps.put(p[0] + "," + p[1]);
                    }
                }
                if (gps.length() > 0) {
                    list.put(new JSONObject().put("cal", "D" + dayNumber(travel, date)).put("gps", gps));
                }
            }
            return StubServer.ok("list", list);
        });
        server.route("api.example", "/plaza_zjydaytravel", request -> {
            Travel travel = TRAVELS.get(request.get("zjyid", ""));
            if (travel == null) {
                return StubServer.fail("游记不存在");
            }
            JSONArray list = new JSONArray();
            for (String date : days(travel)) {
                List<Trip> trips = tripsOn(travel, date);
                if (trips.isEmpty()) {
                    continue;
                }
                double km = 0;
                double hours = 0;
                JSONArray stops = new JSONArray();
                for (Trip trip : trips) {
                    km += trip.km();
                    hours += trip.hours();
                    stops.put(new JSONObject().put("t", trip.start.substring(11, 16)).put("loc", trip.place));
                }
                list.put(new JSONObject().put("d", date).put("dt", round(hours)).put("mile", round(km)).put("rlist", stops));
            }
            return StubServer.ok("list", list);
        });
        server.route("i.carapp.example", "/plaza_getemcee", request -> {
            Travel travel = TRAVELS.get(request.get("id", ""));
            if (travel == null) {
                return StubServer.fail("游记不存在");
            }
            JSONArray list = new JSONArray();
            for (String eid : travel.emcees) {
                JSONObject user = user(eid);
                if (user != null) {
                    JSONObject car = car(user);
                    list.put(new JSONObject().put("eid", eid).put("head", user.optString("head"))
                            .put("nick", nick(user)).put("attend", relation(request.get("userid", "0"), eid) + "")
                            .put("car_owner", car.optString("plate_no").isEmpty() ? 0 : 1)
                            .put("car_model", car.optString("model")).put("cbi", car.optString("logo"))
                            .put("fans", fansOf(eid).size() + ""));
                }
            }
            return StubServer.ok("list", list);
        });
        server.route("/plaza_emcee", request -> {
            Travel travel = TRAVELS.get(request.get("id", ""));
            String uid = request.get("uid", "");
            if (travel == null || !travel.userid.equals(request.get("userid")) || user(uid) == null) {
                return StubServer.fail("只有游记作者可以设置主播");
            }
            travel.emcees.remove(uid);
            if (request.getInt("action", 1) == 1) {
                travel.emcees.add(uid);
            }
            return StubServer.ok();
        });
        installTravelEdits(server);
    }

    // ------------------------------------------------------------------ profiles and follows

    private static JSONObject profile(JSONObject user) throws Exception {
        String uid = String.valueOf(user.optInt("userid"));
        JSONObject car = car(user);
        JSONObject data = new JSONObject().put("uid", uid).put("nick", nick(user)).put("head", user.optString("head"))
                .put("logo", car.optString("logo")).put("brand", car.optString("brand")).put("model", car.optString("model"));
        for (String key : new String[]{"sex", "birth", "city", "prov", "qq", "wx", "sign"}) {
            data.put(key, user.optString(key));
        }
        int pub = 0;
        synchronized (POSTS) {
            for (Post post : POSTS.values()) {
                pub += post.uid.equals(uid) ? 1 : 0;
            }
        }
        return data.put("attend", following(uid).size()).put("fans", fansOf(uid).size()).put("pub", pub);
    }

    private static Object attend(StubServer.Request request) throws Exception {
        String userid = request.get("userid", "");
        String uid = request.get("uid", "");
        if (user(userid) == null || user(uid) == null || userid.equals(uid)) {
            return StubServer.fail("关注失败");
        }
        Map<String, Follow> mine = FOLLOWS.computeIfAbsent(userid, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        if (request.getInt("action", 1) == 1) {
            mine.putIfAbsent(uid, new Follow());
        } else {
            mine.remove(uid);
        }
        return StubServer.ok("attend", relation(userid, uid));
    }

    /** 0 not following, 1 following, 3 following each other. */
    static int relation(String from, String to) {
        if (!following(from).containsKey(to)) {
            return 0;
        }
        return following(to).containsKey(from) ? 3 : 1;
    }

    static Map<String, Follow> following(String userid) {
        Map<String, Follow> map = FOLLOWS.get(userid);
        return map == null ? Collections.emptyMap() : new LinkedHashMap<>(map);
    }

    static Map<String, Follow> fansOf(String userid) {
        Map<String, Follow> fans = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Follow>> e : FOLLOWS.entrySet()) {
            Follow follow = e.getValue().get(userid);
            if (follow != null) {
                fans.put(e.getKey(), follow);
            }
        }
        return fans;
    }

    private static Object fans(StubServer.Request request) throws Exception {
        String userid = request.get("userid", "");
        if (user(userid) == null) {
            return StubServer.fail("用户不存在");
        }
        boolean focus = request.getInt("type", 1) == 1;
        Map<String, Follow> relations = focus ? following(userid) : fansOf(userid);
        List<Map.Entry<String, Follow>> rows = new ArrayList<>(relations.entrySet());
        rows.sort((a, b) -> b.getValue().id - a.getValue().id);
        int below = parseInt(request.get("minid"), Integer.MAX_VALUE);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Follow> row : rows) {
            JSONObject other = user(row.getKey());
            if (row.getValue().id >= below || other == null || list.length() == FANS_PAGE) {
                continue;
            }
            int attend = focus ? relation(userid, row.getKey()) : relation(userid, row.getKey()) == 0 ? 0 : 3;
            list.put(new JSONObject().put("id", String.valueOf(row.getValue().id)).put("userid", row.getKey())
                    .put("nick", nick(other)).put("head", other.optString("head")).put("time", row.getValue().time)
                    .put("attend", attend));
        }
        return StubServer.ok("list", list);
    }

    // ------------------------------------------------------------------ posts, comments, likes

    private static Object getShare(StubServer.Request request) throws Exception {
        String viewer = request.get("userid", "");
        int ctype = request.getInt("ctype", 0);
        int below = parseInt(request.get("minid"), Integer.MAX_VALUE);
        int limit = request.getInt("limit", 15);
        Set<String> authors = null;
        JSONArray uids = request.json().optJSONArray("uid");
        if (uids != null) {
            authors = new HashSet<>();
            for (int i = 0; i < uids.length(); i++) {
                authors.add(uids.optString(i));
            }
        }
        List<Post> posts;
        synchronized (POSTS) {
            posts = new ArrayList<>(POSTS.values());
        }
        Set<Integer> recommended = recommendedPosts(posts);
        Collections.reverse(posts);
        JSONArray list = new JSONArray();
        for (Post post : posts) {
            if (post.id >= below || (ctype != 0 && post.type != ctype) || (authors != null && !authors.contains(post.uid))) {
                continue;
            }
            if (list.length() == limit) {
                break;
            }
            JSONObject author = user(post.uid);
            JSONArray detail = new JSONArray();
            for (String[] d : post.detail) {
                detail.put(new JSONObject().put("url", d[0]).put("thumb", d[1]));
            }
            list.put(new JSONObject().put("id", String.valueOf(post.id)).put("uid", post.uid)
                    .put("name", author == null ? "" : nick(author)).put("img_vector", author == null ? "" : author.optString("head"))
                    .put("time", post.time).put("content", post.content).put("type", post.type)
                    .put("picnum", post.type == 2 ? post.detail.size() : 1).put("like_num", post.likes.size())
                    .put("chat_num", comments("1/" + post.id).size()).put("top", recommended.contains(post.id) ? 0 : 1)
                    .put("like", post.likes.contains(viewer) ? 1 : 0).put("forcus", relation(viewer, post.uid) == 0 ? 0 : 1)
                    .put("detail", detail));
        }
        return StubServer.ok("list", list);
    }

    private static Set<Integer> recommendedPosts(List<Post> posts) {
        List<Post> liked = new ArrayList<>();
        for (Post post : posts) {
            if (!post.likes.isEmpty()) {
                liked.add(post);
            }
        }
        liked.sort((a, b) -> b.likes.size() != a.likes.size() ? b.likes.size() - a.likes.size() : b.id - a.id);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < liked.size() && i < RECOMMENDED; i++) {
            ids.add(liked.get(i).id);
        }
        return ids;
    }

    /** Counts a view (rtype 1), like (2) or share (3) of a post (ctype 1, 2), travel (3) or travel content (c + 30). */
    private static Object interaction(StubServer.Request request) throws Exception {
        String userid = request.get("userid", "0");
        int ctype = request.getInt("ctype", 0);
        int rtype = request.getInt("rtype", 0);
        String id = request.get("id", "");
        Set<String> likes;
        Runnable count;
        if (ctype == 1 || ctype == 2) {
            Post post = post(id);
            if (post == null) {
                return StubServer.fail("分享不存在");
            }
            likes = post.likes;
            count = rtype == 1 ? () -> post.views++ : () -> post.shares++;
        } else if (ctype == 3) {
            Travel travel = TRAVELS.get(id);
            if (travel == null) {
                return StubServer.fail("游记不存在");
            }
            likes = travel.likes;
            count = rtype == 1 ? () -> travel.views++ : () -> travel.shares++;
        } else {
            Content content = content(request.get("pid", ""), id);
            if (content == null) {
                return StubServer.fail("内容不存在");
            }
            likes = content.likes;
            count = rtype == 3 ? () -> content.shares++ : () -> { };
        }
        if (rtype == 2) {
            if (user(userid) == null) {
                return StubServer.fail("请先登录");
            }
            if (!likes.add(userid)) {
                return StubServer.fail("已经赞过了");
            }
        } else if (rtype == 1 || rtype == 3) {
            synchronized (SquareRoutes.class) {
                count.run();
            }
        } else {
            return StubServer.fail("rtype");
        }
        return StubServer.ok();
    }

    private static Object comment(StubServer.Request request) throws Exception {
        JSONObject user = user(request.get("userid"));
        String text = request.get("c", "").trim();
        int ctype = request.getInt("ctype", 0);
        String id = request.get("id", "");
        if (user == null || text.isEmpty() || !exists(ctype, id)) {
            return StubServer.fail("评论失败");
        }
        String tid = request.get("tid", "0");
        comments(key(ctype, id)).add(new JSONObject().put("id", String.valueOf(NEXT_ID.incrementAndGet()))
                .put("tid", tid.isEmpty() ? "0" : tid).put("fid", request.get("userid")).put("time", now()).put("content", text));
        return StubServer.ok();
    }

    private static Object getComments(StubServer.Request request) throws Exception {
        int ctype = request.getInt("ctype", 0);
        String id = request.get("id", "");
        if (!exists(ctype, id)) {
            return StubServer.fail("内容不存在");
        }
        List<JSONObject> all = new ArrayList<>(comments(key(ctype, id)));
        Collections.reverse(all);
        int below = parseInt(request.get("minid"), Integer.MAX_VALUE);
        int limit = request.getInt("limit", 20);
        JSONArray list = new JSONArray();
        for (JSONObject c : all) {
            if (Integer.parseInt(c.getString("id")) < below && list.length() < limit) {
                JSONObject author = user(c.getString("fid"));
                list.put(new JSONObject(c.toString()).put("name", author == null ? "" : nick(author))
                        .put("head", author == null ? "" : author.optString("head")));
            }
        }
        return StubServer.ok("list", list, "cn", all.size());
    }

    /** An upload of stype 16: ctype 1 video (file1 video, file2 cover), 2 pictures, 32 content of travel "id". */
    private static Object publish(StubServer.Request request) throws Exception {
        String userid = request.get("userid", "");
        int ctype = request.getInt("ctype", 0);
        if (user(userid) == null) {
            return StubServer.fail("用户不存在");
        }
        List<String> urls = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, byte[]> part : request.files.entrySet()) {
            String md5 = request.params.get(part.getKey() + ".md5");
            if (md5 == null || !md5.equalsIgnoreCase(md5(part.getValue()))) {
                return StubServer.fail(part.getKey() + " 校验失败");
            }
            urls.add(request.storedUrls.get(i++));
        }
        String text = request.get("remark", "");
        if (ctype == 32) {
            Travel travel = TRAVELS.get(request.get("id", ""));
            if (travel == null || !(travel.userid.equals(userid) || travel.emcees.contains(userid))) {
                return StubServer.fail("只有作者和主播可以发布");
            }
            Content content = new Content();
            content.uid = userid;
            content.c = 2;
            content.text = text;
            for (String url : urls) {
                content.files.add(new String[]{url, url});
            }
            travel.contents.add(content);
            return StubServer.ok("id", content.id);
        }
        if ((ctype != 1 && ctype != 2) || urls.isEmpty()) {
            return StubServer.fail("没有文件");
        }
        Post post = new Post();
        post.uid = userid;
        post.type = ctype;
        post.content = text;
        if (ctype == 1) {
            post.detail.add(new String[]{urls.get(0), urls.size() > 1 ? urls.get(1) : ""});
        } else {
            for (String url : urls) {
                post.detail.add(new String[]{url, url});
            }
        }
        POSTS.put(post.id, post);
        return StubServer.ok("id", post.id);
    }

    // ------------------------------------------------------------------ travels

    /**
     * zjy_op, zjy_mylist and the cover upload (stype 20) belong to the self-drive stand-in. When it
     * serves them, zjy_op and the upload are wrapped so that the travels it keeps are mirrored
     * here; without it, this class serves them itself.
     */
    private static void installTravelEdits(StubServer server) throws Exception {
        Map<String, StubServer.Route> ops = server.routes("/zjy_op");
        if (ops.isEmpty()) {
            ops.put("", SquareRoutes::ownTravelOp);
        }
        for (Map.Entry<String, StubServer.Route> op : ops.entrySet()) {
            server.route(op.getKey(), "/zjy_op", request -> {
                Object answer = op.getValue().handle(request);
                if (answer instanceof JSONObject && ((JSONObject) answer).optInt("result", -1) == 0) {
                    mirror(request, (JSONObject) answer);
                }
                return answer;
            });
        }
        if (server.routes("/zjy_mylist").isEmpty()) {
            server.route("/zjy_mylist", request -> {
                JSONArray list = new JSONArray();
                for (Travel travel : sortedTravels()) {
                    if (travel.userid.equals(request.get("userid"))) {
                        list.put(actionRow(travel).put("intro", URLEncoder.encode(travel.info.optString("intro"), "UTF-8")));
                    }
                }
                return StubServer.ok("list", list);
            });
        }
        StubServer.Route upload = server.routes("/upload/20").get("");
        server.route("/upload/20", request -> {
            Object answer = upload.handle(request);
            Travel travel = TRAVELS.get(request.get("zjyid", ""));
            if (travel != null && answer instanceof JSONObject && request.getInt("action", 0) != 3) {
                JSONObject json = (JSONObject) answer;
                travel.thumb = json.optString("thum", json.optString("url", travel.thumb));
            }
            return answer;
        });
    }

    private static Object ownTravelOp(StubServer.Request request) throws Exception {
        int action = request.getInt("action", 0);
        if (user(request.get("userid")) == null) {
            return StubServer.fail("用户不存在");
        }
        if (action == 1) {
            return StubServer.ok("zjyid", String.valueOf(NEXT_ID.incrementAndGet()));
        }
        Travel travel = TRAVELS.get(request.get("zjyid", ""));
        if (travel == null || !travel.userid.equals(request.get("userid"))) {
            return StubServer.fail("活动不存在");
        }
        return StubServer.ok();
    }

    private static void mirror(StubServer.Request request, JSONObject answer) throws Exception {
        int action = request.getInt("action", 0);
        if (action == 3) {
            TRAVELS.remove(request.get("zjyid", ""));
            return;
        }
        String zjyid = action == 1 ? answer.optString("zjyid") : request.get("zjyid", "");
        Travel travel = TRAVELS.get(zjyid);
        if (travel == null) {
            if (action != 1 || zjyid.isEmpty()) {
                return;
            }
            travel = new Travel();
            travel.zjyid = zjyid;
            travel.userid = request.get("userid");
            TRAVELS.put(zjyid, travel);
        }
        for (String key : new String[]{"name", "stime", "etime", "intro", "detail", "spoint", "destination", "scity", "dcity", "privacy"}) {
            if (request.get(key) != null) {
                travel.info.put(key, request.get(key));
            }
        }
    }

    private static List<Travel> sortedTravels() {
        List<Travel> travels = new ArrayList<>(TRAVELS.values());
        travels.sort((a, b) -> {
            int byStart = b.info.optString("stime").compareTo(a.info.optString("stime"));
            return byStart != 0 ? byStart : Integer.parseInt(b.zjyid) - Integer.parseInt(a.zjyid);
        });
        return travels;
    }

    private static JSONObject actionRow(Travel travel) throws Exception {
        return new JSONObject().put("userid", travel.userid).put("zjyid", travel.zjyid)
                .put("name", travel.info.optString("name")).put("stime", travel.info.optString("stime"))
                .put("etime", travel.info.optString("etime")).put("intro", travel.info.optString("intro"))
                .put("spoint", travel.info.optString("spoint")).put("destination", travel.info.optString("destination"))
                .put("scity", travel.info.optString("scity")).put("dcity", travel.info.optString("dcity"))
                .put("privacy", travel.info.optString("privacy", "0")).put("thumb", travel.thumb).put("pic", travel.thumb)
                .put("banner", travel.thumb).put("url", "");
    }

    /** Public travels, newest start first; type 1 those under way, 2 those ended. */
    private static Object travels(StubServer.Request request) throws Exception {
        int type = request.getInt("type", 0);
        int limit = request.getInt("limit", 10);
        String after = request.get("minid");
        List<Travel> travels = sortedTravels();
        Set<String> recommended = new HashSet<>();
        List<Travel> liked = new ArrayList<>();
        for (Travel travel : travels) {
            if (!travel.likes.isEmpty() && isPublic(travel)) {
                liked.add(travel);
            }
        }
        liked.sort((a, b) -> b.likes.size() - a.likes.size());
        for (int i = 0; i < liked.size() && i < RECOMMENDED; i++) {
            recommended.add(liked.get(i).zjyid);
        }
        boolean started = after == null;
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        for (Travel travel : travels) {
            if (!started) {
                started = travel.zjyid.equals(after);
                continue;
            }
            boolean live = millis(travel.info.optString("stime")) <= now && now <= millis(travel.info.optString("etime"));
            boolean ended = millis(travel.info.optString("etime")) < now;
            if (!isPublic(travel) || (type == 1 && !live) || (type == 2 && !ended) || list.length() == limit) {
                continue;
            }
            list.put(actionRow(travel).put("top", recommended.contains(travel.zjyid) ? 0 : 1).put("order", 0)
                    .put("pn", 1 + travel.emcees.size()).put("vn", travel.likes.size()).put("vt", travel.views));
        }
        return StubServer.ok("list", list);
    }

    private static boolean isPublic(Travel travel) {
        return "0".equals(travel.info.optString("privacy", "0"));
    }

    private static Object travelIndex(StubServer.Request request) throws Exception {
        Travel travel = TRAVELS.get(request.get("zjyid", ""));
        if (travel == null) {
            return StubServer.fail("游记不存在");
        }
        double km = 0;
        double hours = 0;
        for (Trip trip : travel.trips) {
            km += trip.km();
            hours += trip.hours();
        }
        JSONArray days = new JSONArray();
        for (String date : days(travel)) {
            days.put(new JSONObject().put("date", date).put("cal", dayNumber(travel, date)));
        }
        JSONObject info = travel.info;
        JSONObject data = new JSONObject().put("zjyid", travel.zjyid).put("name", info.optString("name"))
                .put("pic", travel.thumb).put("intro", info.optString("intro")).put("s_time", info.optString("stime"))
                .put("e_time", info.optString("etime")).put("plan", info.optString("plan")).put("spot", info.optString("spot"))
                .put("hotel", info.optString("hotel")).put("cate", info.optString("cate")).put("cost", info.optString("cost"))
                .put("note", info.optString("note"))
                .put("flag", millis(info.optString("etime")) < System.currentTimeMillis() ? 3 : 1)
                .put("vn", travel.views).put("sn", travel.shares).put("pn", travel.likes.size())
                .put("mile", round(km)).put("drive_time", round(hours)).put("day", days.length())
                .put("like", travel.likes.contains(request.get("userid", "")) ? 1 : 0).put("days", days);
        return StubServer.ok("data", data);
    }

    /** One day of a travel: the car's trips (start, then totals) and what was posted, by time. */
    private static Object travelDay(StubServer.Request request) throws Exception {
        Travel travel = TRAVELS.get(request.get("zjyid", ""));
        JSONArray dates = request.json().optJSONArray("date");
        if (travel == null || dates == null || dates.length() == 0) {
            return StubServer.fail("游记不存在");
        }
        String date = dates.optString(0);
        List<Object[]> rows = new ArrayList<>();
        for (Trip trip : tripsOn(travel, date)) {
            double[] first = trip.points.isEmpty() ? null : trip.points.get(0);
            rows.add(new Object[]{trip.start, new JSONObject().put("type", 2).put("st", trip.start.substring(11, 16))
                    .put("sl", trip.place).put("sg", first == null ? "" : first[0] + "," + first[1])});
            double hours = trip.hours();
            rows.add(new Object[]{trip.end, new JSONObject().put("type", 3)
                    .put("sm", round(trip.km()) + "," + round(hours) + "," + round(hours > 0 ? trip.km() / hours : 0))});
        }
        for (Content content : travel.contents) {
            if (!content.time.startsWith(date)) {
                continue;
            }
            JSONObject author = user(content.uid);
            JSONArray plist = new JSONArray();
            for (String[] f : content.files) {
                plist.put(new JSONObject().put("t", content.time).put("u", f[0]).put("tu", f[1]));
            }
            rows.add(new Object[]{content.time, new JSONObject().put("type", 0).put("id", content.id).put("c", content.c)
                    .put("pn", content.likes.size()).put("sn", content.shares).put("t", content.time.substring(11, 16))
                    .put("r", content.text).put("head", author == null ? "" : author.optString("head")).put("plist", plist)});
        }
        rows.sort((a, b) -> ((String) a[0]).compareTo((String) b[0]));
        JSONArray list = new JSONArray();
        for (Object[] row : rows) {
            list.put(row[1]);
        }
        return StubServer.ok("list", new JSONArray().put(new JSONObject().put("date", date).put("list", list)));
    }

    /**
     * Records a trip the car made during a travel, as its box would upload it: start and end time
     * (yyyy-MM-dd HH:mm:ss), the place it set off from and its track as lat, lng pairs.
     */
    public static void trip(String zjyid, String start, String end, String place, double... latLng) {
        Trip trip = new Trip();
        trip.start = start;
        trip.end = end;
        trip.place = place;
        for (int i = 0; i + 1 < latLng.length; i += 2) {
            trip.points.add(new double[]{latLng[i], latLng[i + 1]});
        }
        TRAVELS.get(zjyid).trips.add(trip);
    }

    /** The dates of a travel that have begun, from its start to its end or today. */
    static List<String> days(Travel travel) {
        List<String> days = new ArrayList<>();
        long start = millis(travel.info.optString("stime"));
        long end = Math.min(millis(travel.info.optString("etime")), System.currentTimeMillis());
        if (start == 0 || start > end) {
            return days;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        String last = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(end));
        while (true) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            days.add(date);
            if (date.compareTo(last) >= 0) {
                return days;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    static int dayNumber(Travel travel, String date) {
        return days(travel).indexOf(date) + 1;
    }

    static List<Trip> tripsOn(Travel travel, String date) {
        List<Trip> trips = new ArrayList<>();
        for (Trip trip : travel.trips) {
            if (trip.start.startsWith(date)) {
                trips.add(trip);
            }
        }
        trips.sort((a, b) -> a.start.compareTo(b.start));
        return trips;
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject user(String userid) {
        try {
            return AccountRoutes.USERS.get(Integer.parseInt(userid.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    static String nick(JSONObject user) {
        return user.optString("nick", user.optString("username"));
    }

    static JSONObject car(JSONObject user) {
        JSONArray info = user.optJSONArray("userinfo");
        JSONObject car = info == null ? null : info.optJSONObject(0);
        return car == null ? new JSONObject() : car;
    }

    static Post post(String id) {
        return POSTS.get(parseInt(id, -1));
    }

    /** Content id of travel zjyid (of any travel when zjyid is not sent). */
    static Content content(String zjyid, String id) {
        for (Travel travel : TRAVELS.values()) {
            for (Content content : travel.contents) {
                if ((zjyid.isEmpty() || travel.zjyid.equals(zjyid)) && String.valueOf(content.id).equals(id)) {
                    return content;
                }
            }
        }
        return null;
    }

    /** Whether the post (ctype 1, 2) or travel (ctype 3) exists. */
    static boolean exists(int ctype, String id) {
        return (ctype == 1 || ctype == 2) ? post(id) != null : ctype == 3 && id != null && TRAVELS.containsKey(id);
    }

    static String key(int ctype, String id) {
        return (ctype == 3 ? "3/" : "1/") + id;
    }

    static List<JSONObject> comments(String key) {
        return COMMENTS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String round(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    /** Great-circle distance in km between two lat, lng points. */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
