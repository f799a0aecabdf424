/*
 * Stand-in for the remote-monitoring backend (Deeper.host: publish_belroria, get_monitor_state,
 * get_all_monitor_configs, get_monitor_event_list, get_monitor_event_info, getcamid,
 * popout_app_monitor, monitor_alive; i.auto.carnet.example setconfig and the camera service's
 * publish; gslb.cam.carnet.example popout) and for the parked car's box behind it: each box (by OBD
 * id) keeps its monitor state, its config and the vibration events it recorded; a finished
 * monitoring period goes to the car's users' period list (TripRoutes.addPeriod). A command sent through publish_belroria is carried out by the box, whose
 * answer ({cmd, result, msgid}) goes back to the phone that sent it ("sid") as a push message.
 * shake() is the car being shaken while parked: the box records an event with two pictures from each
 * of its two cameras.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class MonitorRoutes {

    /** OBD id -> its box. */
    static final Map<String, Box> BOXES = new ConcurrentHashMap<>();
    private static final AtomicInteger SERIAL = new AtomicInteger(100);
    private static StubServer server;

    /** One parked car's box: monitor state, config and events. */
    public static final class Box {
        final String obdid;
        /** 0 monitoring, 1 stopped. */
        int state = 1;
        String monid = "";
        String startTime = "";
        String stopTime = "";
        int lastStopReason = 0;
        final JSONObject config = new JSONObject();
        final List<JSONObject> events = new ArrayList<>();
        final Map<String, Integer> subscribers = new ConcurrentHashMap<>();
        long lastAlive;
        int appStatus = -1;
        long periodBytes;

        Box(String obdid) {
            this.obdid = obdid;
            try {
                factorySettings();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private void factorySettings() throws Exception {
            config.put("delaytime", 60).put("mondefstart", 0).put("monlen", 12 * 3600).put("noticetype", 0)
                    .put("noticetypedr", 0).put("noticetypema", 0).put("limitflow", 180).put("limitrate", -1)
                    .put("noticestart", 0).put("warninglevel", 16).put("warningheigh", 100).put("warninglow", 70)
                    .put("battery_canuse_one", 20).put("battery_canuse_two", 12)
                    .put("battery_canuse_proportion", 0.5).put("chargingtime", 120);
        }

        /** The ids of the box's two cameras (front, rear). */
        public String[] cameras() {
            return new String[]{obdid + "-F", obdid + "-R"};
        }

        public JSONObject config() {
            return config;
        }

        public boolean isMonitoring() {
            return state == 0;
        }
    }

    private MonitorRoutes() {
    }

    public static synchronized Box box(String obdid) {
        Box box = BOXES.get(obdid);
        if (box == null) {
            box = new Box(obdid);
            BOXES.put(obdid, box);
        }
        return box;
    }

    /** The box of a stored user's car, or null. */
    static Box boxOfUser(String userid) {
        try {
            String obdid = AccountRoutes.car(Integer.parseInt(userid)).optString("obd_id");
            return obdid.isEmpty() ? null : box(obdid);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void install(StubServer s) {
        server = s;
        PushRoutes.install(s);
        // an event video shared from the phone (getserver stype 15): a share page for it
        s.onUpload(15, request -> {
            JSONObject video = request.json();
            if (video.optString("vurl").isEmpty()) {
                return StubServer.fail("E001");
            }
            String page = "<html><head><title>" + video.optString("title") + "</title></head><body><p>"
                    + video.optString("remark") + "</p><video src=\"" + video.optString("vurl") + "\" poster=\""
                    + video.optString("purl") + "\" controls></video></body></html>";
            return StubServer.ok("url", store("share.html", page.getBytes("UTF-8")));
        });
        s.route("/publish_belroria", request -> {
            String did = request.get("did", "");
            if (did.isEmpty()) {
                return StubServer.fail("E001");
            }
            JSONObject command = request.json();
            JSONObject answer = carryOut(box(did), command);
            PushRoutes.custom(command.optString("sid"), answer.put("cmd", command.optString("cmd"))
                    .put("msgid", command.optString("msgid")));
            return StubServer.ok();
        });
        s.route("/get_monitor_state", request -> {
            Box box = box(request.get("obdid", ""));
            synchronized (box) {
                return StubServer.ok("state", box.state, "start_time", box.startTime, "stop_time", box.stopTime,
                        "start_gps", "", "start_reason", box.isMonitoring() ? 1 : -1,
                        "last_stop_reason", box.lastStopReason,
                        "warningheigh", box.config.optInt("warningheigh"), "warninglow", box.config.optInt("warninglow"),
                        "remaining_chargingtime", 0);
            }
        });
        s.route("/get_all_monitor_configs", request -> {
            Box box = box(request.get("obdid", ""));
            synchronized (box) {
                return StubServer.ok("configs", new JSONObject(box.config.toString()));
            }
        });
        // one setconfig for both readers: the user's value (SettingRoutes.CONFIG, read by getconfig)
        // and the box's config (read by get_all_monitor_configs)
        s.route("i.auto.carnet.example", "/setconfig", request -> {
            String obdid = request.get("obdid", "");
            String name = request.get("name", "");
            String value = request.get("value");
            int userid = request.getInt("userid", AccountRoutes.obdOwner(obdid));
            JSONObject user = AccountRoutes.USERS.get(userid);
            if (user == null || name.isEmpty() || value == null) {
                return StubServer.fail("E001");
            }
            SettingRoutes.CONFIG.computeIfAbsent(userid, id -> new ConcurrentHashMap<>()).put(name, value);
            if (!obdid.isEmpty()) {
                Box box = box(obdid);
                synchronized (box) {
                    box.config.put(name, number(value));
                }
            }
            // the account-level switches also show in the user's login answer
            if ("to_share_gps".equals(name) || "notice_start".equals(name)) {
                user.put(name, number(value));
            }
            return StubServer.ok();
        });
        s.route("/get_monitor_event_list", request -> {
            Box box = boxOfUser(request.get("userid", ""));
            if (box == null) {
                return StubServer.fail("E002");
            }
            long since = millis(request.get("stime", ""));
            JSONArray list = new JSONArray();
            synchronized (box) {
                for (JSONObject event : box.events) {
                    if (millis(event.getString("time")) > since) {
                        list.put(event);
                    }
                }
            }
            return StubServer.ok("list", list);
        });
        s.route("/get_monitor_event_info", request -> {
            Box box = boxOfUser(request.get("userid", ""));
            JSONObject event = box == null ? null : event(box, request.get("eventid", ""));
            return event == null ? StubServer.fail("E003") : new JSONObject(event.toString()).put("result", 0);
        });
        s.route("/getcamid", request -> {
            String obdid = request.get("obdid", "");
            return obdid.isEmpty() ? StubServer.fail("E001") : StubServer.ok("camid", new JSONArray(box(obdid).cameras()));
        });
        s.route("/popout_app_monitor", request -> {
            Box box = box(request.get("obdid", ""));
            synchronized (box) {
                box.appStatus = request.getInt("status", -1);
                return StubServer.ok("state", box.state);
            }
        });
        s.route("/monitor_alive", request -> {
            String obdid = request.get("obdid", "");
            if (obdid.isEmpty()) {
                return StubServer.fail("E001");
            }
            box(obdid).lastAlive = System.currentTimeMillis();
            return StubServer.ok();
        });
        // live video: a camera streams only while its box is monitoring
        s.route("gslb.cam.carnet.example", "/popout", request -> {
            String camid = request.get("camid", "");
            Box box = boxOfCamera(camid);
            if (box == null || !box.isMonitoring()) {
                return StubServer.fail("E004");
            }
            return StubServer.ok("url", "http://gslb.cam.carnet.example/live/" + camid + "." + request.get("mediatype", "flv"));
        });
        s.route("i.auto.carnet.example", "/publish", request -> {
            String camid = request.get("camid", "");
            Box box = boxOfCamera(camid);
            if (box == null) {
                return StubServer.fail("E004");
            }
            boolean live = request.json().optJSONObject("parameters") != null
                    && request.json().optJSONObject("parameters").optBoolean("live");
            int count = Math.max(0, box.subscribers.getOrDefault(camid, 0) + (live ? 1 : -1));
            box.subscribers.put(camid, count);
            return StubServer.ok("subscribers", count);
        });
    }

    /** The box carries out one command and returns its answer (result and what goes with it). */
    private static JSONObject carryOut(Box box, JSONObject command) throws Exception {
        synchronized (box) {
            String cmd = command.optString("cmd");
            if ("request_ctrlmonitor".equals(cmd)) {
                boolean start = "0".equals(command.optString("type"));
                if (start && box.isMonitoring()) {
                    return new JSONObject().put("result", 1005);
                }
                if (!start && !box.isMonitoring()) {
                    return new JSONObject().put("result", 2002);
                }
                if (start) {
                    box.state = 0;
                    box.monid = box.obdid + "_" + SERIAL.incrementAndGet();
                    box.startTime = now();
                    box.periodBytes = 0;
                } else {
                    box.state = 1;
                    box.stopTime = now();
                    box.lastStopReason = 0;
                    // the finished period is listed for the car's users (TripRoutes serves get_monitor_period_list)
                    for (Map.Entry<Integer, JSONObject> user : AccountRoutes.USERS.entrySet()) {
                        if (box.obdid.equals(AccountRoutes.car(user.getKey()).optString("obd_id"))) {
                            TripRoutes.addPeriod(user.getKey(), new JSONObject().put("monid", box.monid)
                                    .put("start_time", box.startTime).put("end_time", box.stopTime)
                                    .put("last_stop_reason", box.lastStopReason).put("use_flow", box.periodBytes / 1024)
                                    .put("len", (millis(box.stopTime) - millis(box.startTime)) / 1000).put("gps", ""));
                        }
                    }
                }
                return new JSONObject().put("result", 0);
            }
            if ("request_event_file".equals(cmd)) {
                JSONObject event = event(box, command.optString("eventid"));
                if (event == null) {
                    return new JSONObject().put("result", 1001);
                }
                JSONArray caminfo = event.getJSONArray("caminfo");
                for (int i = 0; i < caminfo.length(); i++) {
                    JSONObject cam = caminfo.getJSONObject(i);
                    if (cam.getString("camid").equals(command.optString("camid"))) {
                        // the camera uploads the recording around the event
                        byte[] video = ("video " + event.getString("eventid") + " " + cam.getString("camid"))
                                .getBytes("UTF-8");
                        cam.put("videourl", new JSONArray().put(store(cam.getString("camid") + ".mp4", video)));
                        box.periodBytes += video.length;
                        event.put("flag", 1);
                        return new JSONObject().put("result", 0);
                    }
                }
                return new JSONObject().put("result", 1003);
            }
            if ("shellcommand".equals(cmd)) {
                return new JSONObject().put("result", shell(command.optString("shell")));
            }
            return new JSONObject().put("result", 1);
        }
    }

    /** The box's shell: echo prints its arguments; other commands are not found. */
    private static String shell(String line) {
        String[] words = line.trim().split("\\s+", 2);
        if ("echo".equals(words[0])) {
            return words.length > 1 ? words[1] : "";
        }
        return "sh: " + words[0] + ": not found";
    }

    /**
     * The parked car is shaken with the given acceleration (x, y, z): a monitoring box records a
     * vibration event, both cameras taking a picture. Returns the event id, or null when the box
     * is not monitoring.
     */
    public static String shake(String obdid, float x, float y, float z) throws Exception {
        Box box = box(obdid);
        synchronized (box) {
            if (!box.isMonitoring()) {
                return null;
            }
            String eventid = String.valueOf(SERIAL.incrementAndGet());
            JSONArray caminfo = new JSONArray();
            int strength = (int) Math.min(255, Math.sqrt(x * x + y * y + z * z) * 10);
            for (String camid : box.cameras()) {
                // each camera takes two pictures: at the shake and a moment later
                JSONArray piclist = new JSONArray();
                for (int shot = 0; shot < 2; shot++) {
                    byte[] picture = picture(new Color(strength, 80 + shot * 100, 255 - strength));
                    box.periodBytes += picture.length;
                    piclist.put(store(camid + "_" + shot + ".png", picture));
                }
                caminfo.put(new JSONObject().put("camid", camid).put("piclist", piclist).put("videourl", new JSONArray()));
            }
            JSONObject event = new JSONObject().put("eventid", eventid).put("monid", box.monid).put("time", now())
                    .put("type", 1).put("state", 0).put("gps", "").put("txt", "震动")
                    .put("gdata", x + "|" + y + "|" + z).put("caminfo", caminfo).put("flag", 0)
                    .put("noticetypema", box.config.optInt("noticetypema"));
            box.events.add(event);
            return eventid;
        }
    }

    private static JSONObject event(Box box, String eventid) {
        synchronized (box) {
            for (JSONObject event : box.events) {
                if (event.optString("eventid").equals(eventid)) {
                    return event;
                }
            }
        }
        return null;
    }

    private static Box boxOfCamera(String camid) {
        for (Box box : BOXES.values()) {
            for (String id : box.cameras()) {
                if (id.equals(camid)) {
                    return box;
                }
            }
        }
        return null;
    }

    /** Stores a file the box uploaded and returns where it is served. */
    private static String store(String name, byte[] bytes) {
        String stored = SERIAL.incrementAndGet() + "_" + name;
        server.files.put(stored, bytes);
        return "http://t.service.example/files/" + stored;
    }

    private static byte[] picture(Color color) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int px = 0; px < 64; px++) {
            for (int py = 0; py < 48; py++) {
                image.setRGB(px, py, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Object number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format;
    }

    static String now() {
        return format("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd_HH:mm:ss" time; 0 when empty or unreadable. */
    static long millis(String time) {
        try {
            return format("yyyy-MM-dd HH:mm:ss").parse(time.replace('_', ' ')).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
