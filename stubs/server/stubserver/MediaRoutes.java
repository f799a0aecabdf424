/*
 * Stand-in for the in-car camera and the media side of the OBD box and the backends:
 *  - the camera (port 18080 at its address): the recording it holds (one-minute mp4 clips and a
 *    picture every 30 s), listed by cflist, cut by mergefile, played as an HLS list by vod.m3u8, its
 *    oldest recording (oldfile), its stream settings (getstreamcfg/setstream), its live address
 *    (cmlive) and its button events (bth_*); its files are served on port 8088 with their exact
 *    length, the live picture on 8099;
 *  - the box (port 8080): road sharing (shareroad, getshareroadstatus), the camera order
 *    (set_camera_request) and button captures (bth_capture_video);
 *  - the backends: the trips' stop pictures (getpic, getpic_v2), road-share switch (shareposition),
 *    self-drive shares (zjy_share), the video-flow upload server (sharevideo) and the share pages of
 *    uploads of stypes 3 (photo trail), 4 (video) and 7 (road share).
 * A plain device: what it answers is computed from the request and what it holds. Tests and runs give
 * it a recording with record(from, to). The camera's clock and its file names are China time (GMT+8),
 * as the app reads them. The clips are minimal MP4 files (ftyp, moov with the duration and one sync
 * sample a second, mdat), the pictures small JPEGs.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class MediaRoutes {

    /** A file the camera holds: a recording [start, end) (mp4) or a picture taken at start (jpg). */
    public static final class Media {
        public final String path;
        public final String type;
        public final long start;
        public final long end;
        final byte[] bytes;

        Media(String path, String type, long start, long end, byte[] bytes) {
            this.path = path;
            this.type = type;
            this.start = start;
            this.end = end;
            this.bytes = bytes;
        }
    }

    /** Payload bytes a clip carries per second of recording. */
    static final int BYTES_PER_SECOND = 64;

    private static StubServer server;
    /** What the camera holds, oldest first. */
    static final List<Media> MEDIA = new ArrayList<>();
    private static final AtomicInteger SERIAL = new AtomicInteger();
    /** Stream settings: bitrate "2.0" (standard) or "3.5" (high), sound "1"/"0". */
    public static volatile String stream;
    public static volatile String audio;
    /** The box's road share: its id and type (1 photo, 2 video), null when none runs. */
    public static volatile String shareId;
    static volatile int shareType;
    /** The camera order the phone set (front, rear). */
    public static volatile String cam1;
    public static volatile String cam2;
    /** Button captures: event id -> the clip cut for it. */
    static final Map<String, Media> EVENTS = new LinkedHashMap<>();
    /** The backends' state: stop pictures per trip (lid -> [{camid, u:[url]}]), road share per box, shares. */
    static final Map<String, JSONArray> STOP_PICTURES = new LinkedHashMap<>();
    static final Map<String, Integer> POSITION_SHARE = new LinkedHashMap<>();
    /** Live addresses handed to the video-flow upload server, self-drive shares, share pages. */
    public static final List<String> FLOWS = new ArrayList<>();
    public static final List<JSONObject> ZJY_SHARES = new ArrayList<>();
    public static final Map<String, JSONObject> PAGES = new LinkedHashMap<>();

    static {
        reset();
    }

    private MediaRoutes() {
    }

    /** An empty camera with standard settings, no share running, no pictures at the backend. */
    public static synchronized void reset() {
        MEDIA.clear();
        EVENTS.clear();
        STOP_PICTURES.clear();
        POSITION_SHARE.clear();
        FLOWS.clear();
        ZJY_SHARES.clear();
        PAGES.clear();
        stream = "2.0";
        audio = "1";
        shareId = null;
        shareType = 0;
        cam1 = null;
        cam2 = null;
    }

    /** The camera records from..to (ms): one clip per started minute and a picture every 30 s. */
    public static synchronized void record(long from, long to) {
        for (long t = from - from % 60000; t < to; t += 60000) {
            long start = Math.max(t, from);
            long end = Math.min(t + 60000, to);
            add("mp4", start, end, mp4(end - start));
        }
        for (long t = from + 30000 - from % 30000; t <= to; t += 30000) {
            picture(t);
        }
    }

    /** A picture taken at the given time (ms); returns its path. */
    public static synchronized String picture(long time) {
        return add("jpg", time, time, jpeg(0x204080 + (int) (time / 30000 % 64) * 0x030201)).path;
    }

    /** What the camera holds, oldest first. */
    public static synchronized List<Media> media() {
        return new ArrayList<>(MEDIA);
    }

    /** The bytes of a file the camera holds, or null. */
    public static synchronized byte[] file(String path) {
        Media media = find(path);
        return media == null ? null : media.bytes;
    }

    /** A stop picture the box uploaded for trip lid from camera camid; returns its URL. */
    public static synchronized String stopPicture(String lid, String camid) throws Exception {
        String name = "stop_" + lid + "_" + SERIAL.incrementAndGet() + ".jpg";
        server.files.put(name, jpeg(0x806040));
        String url = "http://t.service.example/files/" + name;
        JSONArray pictures = STOP_PICTURES.computeIfAbsent(lid, k -> new JSONArray());
        JSONObject entry = null;
        for (int i = 0; i < pictures.length(); i++) {
            if (camid.equals(pictures.getJSONObject(i).getString("camid"))) {
                entry = pictures.getJSONObject(i);
            }
        }
        if (entry == null) {
            entry = new JSONObject().put("camid", camid).put("u", new JSONArray());
            pictures.put(entry);
        }
        entry.getJSONArray("u").put(url);
        return url;
    }

    public static void install(StubServer s) {
        server = s;
        // camera, port 18080
        s.route("/cflist", request -> {
            long from = time(request.get("starttime"));
            long to = time(request.get("endtime"));
            int rnum = request.getInt("rnum", 0);
            long interval = request.getInt("interval", 0) * 1000L;
            StringBuilder lines = new StringBuilder();
            synchronized (MediaRoutes.class) {
                int n = 0;
                long last = Long.MIN_VALUE;
                for (Media media : MEDIA) {
                    boolean inside = "jpg".equals(media.type) ? media.start >= from && media.start <= to
                            : media.start <= to && media.end > from;
                    if (!media.type.equals(request.get("type")) || media.path.startsWith("merge/") || !inside
                            || media.start - last < interval) {
                        continue;
                    }
                    if (rnum > 0 && n == rnum) {
                        break;
                    }
                    lines.append(n++ == 0 ? "" : "\n").append(media.path);
                    last = media.start;
                }
            }
            return lines.toString();
        });
        s.route("/oldfile", request -> {
            synchronized (MediaRoutes.class) {
                for (Media media : MEDIA) {
                    if ("mp4".equals(media.type)) {
                        return media.path;
                    }
                }
            }
            return "";
        });
        s.route("/mergefile", request -> {
            Media merged = cut(time(request.get("starttime")), time(request.get("endtime")));
            return merged == null ? new StubServer.Response(404, "text/plain", "no recording".getBytes()) : "url=/" + merged.path;
        });
        s.route("/vod.m3u8", request -> {
            long from = time(request.get("starttime"));
            long to = time(request.get("endtime"));
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:60\n#EXT-X-MEDIA-SEQUENCE:0\n");
            int n = 0;
            synchronized (MediaRoutes.class) {
                for (Media media : MEDIA) {
                    if ("mp4".equals(media.type) && !media.path.startsWith("merge/") && media.start < to && media.end > from) {
                        list.append("#EXTINF:").append((media.end - media.start) / 1000.0).append(",\n")
                                .append("http://").append(request.headers.getOrDefault("host", "").replaceAll(":\\d+$", ""))
                                .append(":8088/").append(media.path).append('\n');
                        n++;
                    }
                }
            }
            return n == 0 ? new StubServer.Response(404, "text/plain", "no recording".getBytes())
                    : new StubServer.Response(200, "application/vnd.apple.mpegurl", (list + "#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        });
        s.route("/getstreamcfg", request -> new JSONObject().put("stream", stream).put("audio", audio));
        s.route("/setstream", request -> {
            String value = request.get("stream", "0");
            if (!"0".equals(value)) {
                if (!"2.0".equals(value) && !"3.5".equals(value)) {
                    return new JSONObject().put("result", 1).put("stream", stream);
                }
                stream = value;
            }
            if (request.get("audio") != null) {
                audio = request.get("audio");
            }
            return StubServer.ok("stream", stream);
        });
        s.route("/cmlive", request -> "type=http&url=8099/live");
        s.route("/live", request -> {
            synchronized (MediaRoutes.class) {
                for (int i = MEDIA.size() - 1; i >= 0; i--) {
                    if ("mp4".equals(MEDIA.get(i).type)) {
                        return new StubServer.Response(200, "video/mp4", MEDIA.get(i).bytes);
                    }
                }
            }
            return new StubServer.Response(404, "text/plain", "not recording".getBytes());
        });
        s.route("/bth_get_event_list", request -> {
            JSONArray list = new JSONArray();
            synchronized (MediaRoutes.class) {
                for (Map.Entry<String, Media> event : EVENTS.entrySet()) {
                    list.put(new JSONObject().put("eventid", event.getKey()).put("time", event.getValue().start / 1000));
                }
            }
            return StubServer.ok("count", list.length(), "path", "merge", "eventlist", list);
        });
        s.route("/bth_get_event_files", request -> {
            Media media;
            synchronized (MediaRoutes.class) {
                media = EVENTS.get(request.get("eventid", ""));
            }
            if (media == null) {
                return StubServer.ok("state", 3);
            }
            String name = media.path.substring(media.path.indexOf('/') + 1);
            return StubServer.ok("state", 0, "downloadpath", "merge", "filelist", new JSONArray().put(new JSONObject().put("filename", name)));
        });
        s.route("/bth_del_event_files", request -> {
            synchronized (MediaRoutes.class) {
                Media media = EVENTS.remove(request.get("eventid", ""));
                if (media == null) {
                    return StubServer.fail("no such event");
                }
                MEDIA.remove(media);
            }
            return StubServer.ok();
        });
        // box, port 8080
        s.route("/bth_capture_video", request -> {
            if (!DeviceMatch.matches(request)) {
                return StubServer.fail("ObdId not match!");
            }
            long now = System.currentTimeMillis();
            Media clip = cut(now - 4000, now - 4000 + request.getInt("timelength", 12) * 1000L);
            if (clip == null) {
                return StubServer.fail("Camera not exist!");
            }
            String eventId = String.valueOf(SERIAL.incrementAndGet());
            synchronized (MediaRoutes.class) {
                EVENTS.put(eventId, clip);
            }
            return StubServer.ok("eventid", eventId);
        });
        s.route("/set_camera_request", request -> {
            if (!DeviceMatch.matches(request)) {
                return StubServer.fail("ObdId not match!");
            }
            cam1 = request.get("cam_1");
            cam2 = request.get("cam_2");
            return StubServer.ok();
        });
        s.route("/shareroad", request -> {
            if (!DeviceMatch.matches(request)) {
                return new JSONObject().put("result", 1).put("shareid", "ObdId not match!");
            }
            synchronized (MediaRoutes.class) {
                if (request.getInt("action", 0) == 2) {
                    shareId = null;
                    shareType = 0;
                    return StubServer.ok("shareid", "");
                }
                if (shareId != null) {
                    return new JSONObject().put("result", 1).put("shareid", "The Share is running!");
                }
                if (MEDIA.isEmpty()) {
                    return new JSONObject().put("result", 1).put("shareid", "Camera not exist!");
                }
                shareId = "S" + SERIAL.incrementAndGet();
                shareType = request.getInt("type", 1);
                String live = "http://" + request.headers.getOrDefault("host", "").replaceAll(":\\d+$", "") + ":8099/live";
                return StubServer.ok("shareid", shareId, "liveurl", Base64.getEncoder().encodeToString(live.getBytes(StandardCharsets.UTF_8)));
            }
        });
        s.route("/getshareroadstatus", request -> {
            if (!DeviceMatch.matches(request)) {
                return new JSONObject().put("result", 0).put("msg", "ObdId not match!");
            }
            // 1 none, 2 a photo share runs, 3 a video share runs
            return new JSONObject().put("result", 1).put("status", shareId == null ? 1 : shareType == 2 ? 3 : 2);
        });
        // backends
        s.route("/getpic", request -> {
            JSONArray pictures = stopPictures(request);
            if (pictures == null) {
                return StubServer.fail("E001");
            }
            String url = "";
            if (pictures.length() > 0) {
                JSONArray urls = pictures.getJSONObject(0).getJSONArray("u");
                url = urls.getString(urls.length() - 1);
            }
            return StubServer.ok("pic", url);
        });
        s.route("/getpic_v2", request -> {
            JSONArray pictures = stopPictures(request);
            return pictures == null ? StubServer.fail("E001") : StubServer.ok("pic", pictures);
        });
        s.route("/shareposition", request -> {
            String obdid = request.get("obdid", "");
            if (user(request) == null || !obdid.equals(user(request).optJSONArray("userinfo").optJSONObject(0).optString("obd_id"))) {
                return StubServer.fail("E001");
            }
            synchronized (MediaRoutes.class) {
                int action = request.getInt("action", 0);
                if (action == 1 || action == 2) {
                    POSITION_SHARE.put(obdid, action);
                }
                // status: 1 sharing, 2 not sharing
                return StubServer.ok("status", POSITION_SHARE.getOrDefault(obdid, 2));
            }
        });
        s.route("/zjy_share", request -> {
            if (user(request) == null || request.get("zjyid") == null) {
                return StubServer.fail("E001");
            }
            JSONObject share = new JSONObject().put("userid", request.get("userid")).put("zjyid", request.get("zjyid"))
                    .put("sm", request.get("sm", ""));
            synchronized (MediaRoutes.class) {
                ZJY_SHARES.add(share);
            }
            return StubServer.ok("url", "http://api.drivelive.example/zjy/" + request.get("zjyid") + "?from=" + request.get("userid"));
        });
        s.route("/sharevideo", request -> {
            String url = request.get("url", "");
            if (shareId == null || shareType != 2 || !url.endsWith(":8099/live")) {
                return StubServer.fail("no video share");
            }
            synchronized (MediaRoutes.class) {
                FLOWS.add(url);
            }
            return StubServer.ok();
        });
        s.onUpload(7, request -> {
            if (shareId == null || !shareId.equals(request.get("shareid")) || user(request) == null) {
                return StubServer.fail("E001");
            }
            return StubServer.ok("url", page(request, new JSONArray()));
        });
        StubServer.Route filesPage = request -> {
            if (user(request) == null || request.storedUrls.isEmpty()) {
                return StubServer.fail("E001");
            }
            return StubServer.ok("url", page(request, new JSONArray(request.storedUrls)));
        };
        s.onUpload(3, filesPage);
        s.onUpload(4, filesPage);
    }

    /** A share page for what was uploaded; served at its URL. */
    private static String page(StubServer.Request request, JSONArray files) throws Exception {
        String id = String.valueOf(SERIAL.incrementAndGet());
        JSONObject page = new JSONObject().put("title", request.get("title", "")).put("remark", request.get("remark", ""))
                .put("userid", request.get("userid")).put("files", files);
        synchronized (MediaRoutes.class) {
            PAGES.put(id, page);
        }
        server.route("/share/" + id, r -> "<html><body><h1>" + page.optString("title") + "</h1><p>" + page.optString("remark")
                + "</p>" + files.toString() + "</body></html>");
        return "http://t.service.example/share/" + id;
    }

    private static JSONObject user(StubServer.Request request) {
        try {
            return AccountRoutes.USERS.get(Integer.parseInt(request.get("userid", "").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The stop pictures of trip lid when userid owns plate_no, else null. */
    private static JSONArray stopPictures(StubServer.Request request) throws Exception {
        JSONObject user = user(request);
        if (user == null || !request.get("plate_no", "").equals(user.optJSONArray("userinfo").optJSONObject(0).optString("plate_no"))) {
            return null;
        }
        synchronized (MediaRoutes.class) {
            JSONArray pictures = STOP_PICTURES.get(request.get("lid", ""));
            return pictures == null ? new JSONArray() : new JSONArray(pictures.toString());
        }
    }

    /** The recording between from and to (ms) cut into one new clip, kept under merge/; null if none covers it. */
    static synchronized Media cut(long from, long to) {
        if (to <= from) {
            return null;
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long covered = 0;
        for (Media media : MEDIA) {
            if ("mp4".equals(media.type) && !media.path.startsWith("merge/") && media.start < to && media.end > from) {
                long a = Math.max(from, media.start);
                long b = Math.min(to, media.end);
                covered += b - a;
                payload.write(new byte[(int) ((b - a) * BYTES_PER_SECOND / 1000)], 0, (int) ((b - a) * BYTES_PER_SECOND / 1000));
            }
        }
        if (covered == 0) {
            return null;
        }
        return add("merge/mp4", from, from + covered, mp4(covered));
    }

    private static Media add(String type, long start, long end, byte[] bytes) {
        String dir = type.startsWith("merge/") ? "merge" : type;
        String ext = type.endsWith("jpg") ? "jpg" : "mp4";
        String path = dir + "/" + name(start) + "_" + SERIAL.incrementAndGet() + "." + ext;
        Media media = new Media(path, ext, start, end, bytes);
        int at = MEDIA.size();
        while (at > 0 && MEDIA.get(at - 1).start > start) {
            at--;
        }
        MEDIA.add(at, media);
        // port 8088 serves the file while the camera holds it
        server.route("/" + path, request -> {
            Media held = find(path);
            return held == null ? new StubServer.Response(404, "text/plain", "deleted".getBytes())
                    : new StubServer.Response(200, "jpg".equals(ext) ? "image/jpeg" : "video/mp4", held.bytes);
        });
        return media;
    }

    private static synchronized Media find(String path) {
        for (Media media : MEDIA) {
            if (media.path.equals(path)) {
                return media;
            }
        }
        return null;
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format;
    }

    private static String name(long millis) {
        return format("yyMMddHHmmss").format(new Date(millis));
    }

    /** A camera time parameter: "yyyy-MM-dd_HH:mm:ss" (or with a space, or yyyyMMddHHmmss). */
    static long time(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no time", 0);
        }
        text = text.trim();
        if (text.matches("\\d{14}")) {
            return format("yyyyMMddHHmmss").parse(text).getTime();
        }
        return format("yyyy-MM-dd_HH:mm:ss").parse(text.replace(' ', '_')).getTime();
    }

    /** A small JPEG of one colour. */
    static byte[] jpeg(int rgb) {
        try {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A minimal MP4 of the given length (ms): ftyp, moov (mvhd duration, one sync sample a second), mdat. */
    static byte[] mp4(long millis) {
        int seconds = (int) Math.max(1, millis / 1000);
        ByteArrayOutputStream stss = new ByteArrayOutputStream();
        int32(stss, 0);
        int32(stss, seconds);
        for (int i = 1; i <= seconds; i++) {
            int32(stss, i);
        }
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        int32(mvhd, 0);
        int32(mvhd, 0);
        int32(mvhd, 0);
        int32(mvhd, 1000);
        int32(mvhd, (int) millis);
        byte[] moov = box("moov", box("mvhd", mvhd.toByteArray()), box("trak", box("mdia", box("minf",
                box("stbl", box("stss", stss.toByteArray()))))));
        byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), new byte[] {0, 0, 2, 0},
                "isommp41".getBytes(StandardCharsets.US_ASCII));
        return concat(ftyp, moov, box("mdat", new byte[(int) (millis * BYTES_PER_SECOND / 1000)]));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int32(out, body.length + 8);
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Whether a box request carries the box's serial (DeviceRoutes.serial, when those routes are present). */
    static final class DeviceMatch {
        static boolean matches(StubServer.Request request) {
            try {
                Object serial = Class.forName("stubserver.DeviceRoutes").getField("serial").get(null);
                return serial == null || serial.equals(request.get("obdid"));
            } catch (ReflectiveOperationException notYet) {
                return true;
            }
        }
    }
}
