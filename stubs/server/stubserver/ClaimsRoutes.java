/*
 * Stand-in for the self-service claims backend and its chat service:
 * - i.auto.example/soc_genorder: files a claim case (method 1) and lists the user's cases (method 0);
 * - claims-api.example/soc_picstatus, soc_chatmsg, soc_confirmorder: the photo types a case has
 *   received, the chat history of the case room (with the userinfo table the app needs), and the
 *   payout offer / its acceptance (to one of the user's withdrawal accounts, WalletRoutes.ACCOUNTS);
 * - <carinternet.claims.ip>:8001/soc_uploadpic: stores a case photo (md5 checked), answers its URL;
 * - chat.auto.example/socket/connect|emit|poll|disconnect: the chat client's HTTP long-poll protocol
 *   (see com.belroria.sooonersocket.BelroriaSocket): sessions register a user, join case rooms, and
 *   room messages are numbered, kept and pushed to the room's other sessions. The case's assessor is
 *   in every room and answers each message it receives, so the sender sees a reply.
 * The assessor's own doings (a message or photo into the room, loss assessed with an amount, case
 * handled offline) are post(), assess() and settleOffline(), which stand for the insurer's back office.
 * Cases, photos, rooms and sessions are kept in memory.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ClaimsRoutes {

    /** caseid -> the case as filed, plus status (1 reported, 2 photos received, 4 assessed, 5 done, 6 offline), money, photos. */
    public static final Map<Integer, JSONObject> CASES = new ConcurrentHashMap<>();
    /** caseid -> photo types received. */
    public static final Map<Integer, Set<Integer>> PHOTOS = new ConcurrentHashMap<>();
    /** room (caseid as text) -> messages in order, as the history answers them. */
    static final Map<String, List<JSONObject>> ROOMS = new ConcurrentHashMap<>();
    /** chat session id -> session. */
    static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    /** room -> id -> {name, head} of everyone who joined it, for the history's userinfo. */
    public static final Map<String, Map<String, JSONObject>> MEMBERS = new ConcurrentHashMap<>();
    /** The assessor who answers in every room. */
    static final String ASSESSOR_ID = "8001";
    static final String ASSESSOR_NAME = "理赔专员";
    /** The assessor answers a moment after a message arrives (after the sender's acknowledgement). */
    private static final java.util.concurrent.ScheduledExecutorService ASSESSOR_DESK =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "stub-assessor");
                t.setDaemon(true);
                return t;
            });

    private static final AtomicInteger NEXT_CASE = new AtomicInteger(5000);
    private static final AtomicInteger NEXT_MSG = new AtomicInteger(100);
    private static final String CHAT = "chat.auto.example";

    static final class Session {
        JSONObject user;
        final Set<String> rooms = ConcurrentHashMap.newKeySet();
        final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
    }

    private ClaimsRoutes() {
    }

    public static void install(StubServer server) {
        server.route("/soc_genorder", request -> {
            int userid = request.getInt("userid", 0);
            if (!AccountRoutes.USERS.containsKey(userid)) {
                return StubServer.fail("E002");
            }
            if (request.getInt("method", 0) == 1) {
                int caseid = NEXT_CASE.incrementAndGet();
                JSONObject filed = new JSONObject().put("userid", userid).put("socid", caseid).put("status", 1);
                for (String key : new String[]{"plate", "addr", "time", "rt", "mobile", "st", "rtime", "gps"}) {
                    filed.put(key, request.get(key, ""));
                }
                CASES.put(caseid, filed);
                PHOTOS.put(caseid, new TreeSet<>());
                return StubServer.ok("caseid", caseid);
            }
            JSONArray list = new JSONArray();
            int processing = 0;
            int finish = 0;
            for (JSONObject filed : CASES.values()) {
                if (filed.getInt("userid") == userid) {
                    list.put(new JSONObject(filed.toString()).put("desc", describe(filed)));
                    if (filed.getInt("status") == 5) {
                        finish++;
                    } else {
                        processing++;
                    }
                }
            }
            return StubServer.ok("processing", processing, "finish", finish, "list", list);
        });
        server.route("/soc_picstatus", request -> {
            JSONObject filed = owned(request);
            return filed == null ? StubServer.fail("E002")
                    : StubServer.ok("list", new JSONArray(PHOTOS.get(filed.getInt("socid"))));
        });
        server.route("/soc_uploadpic", request -> {
            JSONObject filed = CASES.get(request.getInt("scoid", 0));
            byte[] file = request.files.get("file");
            if (filed == null || filed.getInt("userid") != request.getInt("userid", 0)) {
                return StubServer.fail("E002");
            }
            if (file == null || !md5(file).equalsIgnoreCase(request.get("filemd5", ""))) {
                return StubServer.fail("E005");
            }
            String name = "claims_" + NEXT_MSG.incrementAndGet() + ".jpg";
            server.files.put(name, file);
            int caseid = filed.getInt("socid");
            PHOTOS.get(caseid).add(request.getInt("rt", 14));
            if (filed.getInt("status") == 1) {
                filed.put("status", 2);
            }
            return StubServer.ok("thumb", "http://t.service.example/files/" + name);
        });
        server.route("/soc_chatmsg", request -> {
            String room = request.get("roomid", "");
            int after = request.getInt("msgid", 0);
            JSONObject userinfo = new JSONObject().put(ASSESSOR_ID, new JSONObject().put("name", ASSESSOR_NAME).put("head", ""));
            for (Map.Entry<String, JSONObject> member : MEMBERS.getOrDefault(room, Map.of()).entrySet()) {
                userinfo.put(member.getKey(), member.getValue());
            }
            JSONArray list = new JSONArray();
            for (JSONObject message : room(room)) {
                if (message.getInt("msgid") > after) {
                    list.put(message);
                }
            }
            return StubServer.ok("userinfo", userinfo, "list", list);
        });
        server.route("/soc_confirmorder", request -> {
            JSONObject filed = owned(request);
            if (filed == null) {
                return StubServer.fail("E002");
            }
            if (!filed.has("money")) {
                return StubServer.fail("案件尚未定损");
            }
            if (request.getInt("method", 0) == 1) {
                if (filed.has("item_id")) {
                    return StubServer.fail("赔款已确认");
                }
                if (WalletRoutes.ACCOUNTS.getOrDefault(filed.getInt("userid"), List.of()).stream()
                        .noneMatch(account -> account.optInt("item_id") == request.getInt("item_id", 0))) {
                    return StubServer.fail("收款账户不存在");
                }
                filed.put("item_id", request.getInt("item_id", 0)).put("confirmtime", now());
                return StubServer.ok();
            }
            int userid = filed.getInt("userid");
            JSONObject insured = new JSONObject().put("name", AccountRoutes.USERS.get(userid).optString("username"))
                    .put("engineNo", AccountRoutes.car(userid).optString("engine_no")).put("plate", filed.getString("plate"));
            return StubServer.ok("money", filed.getDouble("money"), "soc_time", filed.getString("assesstime"),
                    "at", filed.getString("time"), "aa", filed.getString("addr"), "rid", filed.getInt("socid"), "insured", insured);
        });
        installChat(server);
    }

    private static void installChat(StubServer server) {
        server.route(CHAT, "/socket/connect", request -> {
            String sid = UUID.randomUUID().toString();
            SESSIONS.put(sid, new Session());
            return new JSONObject().put("sid", sid);
        });
        server.route(CHAT, "/socket/disconnect", request -> {
            Session session = SESSIONS.remove(request.get("sid", ""));
            if (session != null) {
                for (String room : session.rooms) {
                    push(room, session, "leave", new JSONObject().put("user", session.user).put("room", room).toString());
                }
            }
            return new JSONObject();
        });
        server.route(CHAT, "/socket/poll", request -> {
            Session session = SESSIONS.get(request.get("sid", ""));
            if (session == null) {
                return new StubServer.Response(404, "application/json", "{\"error\":\"no session\"}".getBytes());
            }
            JSONArray events = new JSONArray();
            JSONObject event = session.events.poll(25, TimeUnit.SECONDS);
            while (event != null) {
                events.put(event);
                event = session.events.poll();
            }
            return new JSONObject().put("events", events);
        });
        server.route(CHAT, "/socket/emit", request -> {
            JSONObject body = request.json();
            Session session = SESSIONS.get(body.optString("sid"));
            if (session == null) {
                return new StubServer.Response(404, "application/json", "{\"error\":\"no session\"}".getBytes());
            }
            JSONArray args = body.optJSONArray("args");
            String event = body.optString("event");
            if ("regist".equals(event)) {
                session.user = object(args.opt(0)).optJSONObject("user");
                return ack("ok");
            }
            if ("joinRoom".equals(event)) {
                String room = args.optString(0);
                session.rooms.add(room);
                if (session.user != null) {
                    members(room).put(session.user.optString("id"), new JSONObject().put("name", session.user.optString("name"))
                            .put("head", session.user.optString("head")));
                }
                push(room, session, "join", new JSONObject().put("user", session.user).put("room", room).toString());
                return ack("ok");
            }
            if ("leaveRoom".equals(event)) {
                String room = args.optString(0);
                session.rooms.remove(room);
                push(room, session, "leave", new JSONObject().put("user", session.user).put("room", room).toString());
                return ack("ok");
            }
            if ("roomMessage".equals(event) && session.user != null && !session.rooms.isEmpty()) {
                JSONObject msg = object(args.opt(0));
                String room = session.rooms.iterator().next();
                JSONObject user = new JSONObject().put("id", session.user.optString("id"))
                        .put("name", session.user.optString("name")).put("hImg", session.user.optString("head"));
                int msgid = say(room, session, user, msg);
                ASSESSOR_DESK.schedule(() -> {
                    say(room, null, assessor(), new JSONObject().put("type", 2).put("content", answer(msg)));
                    return null;
                }, 300, TimeUnit.MILLISECONDS);
                return ack(String.valueOf(msgid));
            }
            return new JSONObject().put("error", "unknown event " + event);
        });
    }

    /**
     * The insurer's assessor has assessed the loss: the case gets the amount (status 4, or 5 when
     * settled) and a claims card (type 4, content = amount) is posted into its room.
     */
    public static void assess(int caseid, double money, boolean settled) throws Exception {
        JSONObject filed = CASES.get(caseid);
        filed.put("money", money).put("assesstime", now()).put("status", settled ? 5 : 4);
        post(caseid, 4, String.valueOf(money));
    }

    /** The assessor posts a message (type 0 image URL, 2 text, 3 repair card, 4 claims card) into the case room. */
    public static void post(int caseid, int type, String content) throws Exception {
        say(String.valueOf(caseid), null, assessor(), new JSONObject().put("type", type).put("content", content));
    }

    /** The insurer handles the case offline (status 6). */
    public static void settleOffline(int caseid) throws Exception {
        CASES.get(caseid).put("status", 6);
    }

    /** Keeps a message in the room and pushes it to every session there except the sender; returns its id. */
    private static int say(String room, Session sender, JSONObject user, JSONObject msg) throws Exception {
        int msgid = NEXT_MSG.incrementAndGet();
        String time = String.valueOf(System.currentTimeMillis());
        JSONObject ext = msg.optJSONObject("ext");
        room(room).add(new JSONObject().put("msgid", msgid).put("time", time).put("from", user.getString("id"))
                .put("type", msg.optInt("type")).put("content", msg.optString("content")).put("len", msg.optInt("len"))
                .put("rt", ext == null ? 0 : ext.optInt("rt")).put("image", ""));
        JSONObject out = new JSONObject(msg.toString()).put("msgid", String.valueOf(msgid));
        push(room, sender, "roomMessage", new JSONObject().put("time", time).put("room", room).put("user", user)
                .put("msg", out).toString());
        return msgid;
    }

    /** The stage text the case list shows. */
    private static String describe(JSONObject filed) throws Exception {
        switch (filed.getInt("status")) {
            case 1:
                return "已报案，请上传现场照片";
            case 2:
                return "已收到" + PHOTOS.get(filed.getInt("socid")).size() + "类照片，查勘中";
            case 4:
                return "定损金额" + filed.getDouble("money") + "元";
            case 5:
                return "已结案，赔款" + filed.getDouble("money") + "元";
            default:
                return "线下处理中";
        }
    }

    private static JSONObject assessor() throws Exception {
        return new JSONObject().put("id", ASSESSOR_ID).put("name", ASSESSOR_NAME).put("hImg", "");
    }

    private static Map<String, JSONObject> members(String room) {
        return MEMBERS.computeIfAbsent(room, r -> new ConcurrentHashMap<>());
    }

    private static String answer(JSONObject msg) {
        switch (msg.optInt("type")) {
            case 0:
                return "已收到照片";
            case 1:
                return "已收到" + msg.optInt("len") + "秒语音";
            default:
                return "已收到：" + msg.optString("content");
        }
    }

    private static void push(String room, Session except, String event, Object arg) throws Exception {
        JSONObject out = new JSONObject().put("event", event).put("args", new JSONArray().put(arg));
        for (Session session : SESSIONS.values()) {
            if (session != except && session.rooms.contains(room)) {
                session.events.add(out);
            }
        }
    }

    private static List<JSONObject> room(String room) {
        return ROOMS.computeIfAbsent(room, r -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** The case named by socid if it belongs to the requesting user, else null. */
    private static JSONObject owned(StubServer.Request request) {
        JSONObject filed = CASES.get(request.getInt("socid", 0));
        return filed != null && filed.optInt("userid") == request.getInt("userid", 0) ? filed : null;
    }

    private static JSONObject object(Object arg) throws Exception {
        return arg instanceof JSONObject ? (JSONObject) arg : new JSONObject(String.valueOf(arg));
    }

    private static JSONObject ack(String value) throws Exception {
        return new JSONObject().put("ack", new JSONArray().put(value));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
