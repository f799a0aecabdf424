/*
 * Stand-in for the box software upgrade:
 * - the backend (Deeper.host): get_sw offers the newest package of a type (1 Wi-Fi module, 3 AGPS)
 *   when it is newer than the version asked about; updatever records the version a box reported;
 *   the package files are served under /files/ (StubServer.files);
 * - the box (device address, :8080 for type 1 and the camera's :18080 for type 3): queryupdate
 *   answers its versions "system|wifi|hardware|gps", system version, image md5 (obdmd5) and that it
 *   accepts updates; update takes a package (multipart: obdmd5, md5, ver, type, sysver, file),
 *   checks it against its md5 and installs it if newer: result 0 ok, 1 damaged file, 2 not newer,
 *   3 unknown box.
 * Each box starts at version 100 for every part; the backend's packages are version 101.
 */
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UpgradeRoutes {

    /** obdid -> the box's versions: system, wifi (type 1), hardware, gps (type 3), sysver. */
    public static final Map<String, JSONObject> BOXES = new ConcurrentHashMap<>();
    /** obdid -> versions the app reported to the backend ("wifi", "gps"). */
    public static final Map<String, JSONObject> REPORTED = new ConcurrentHashMap<>();
    /** type -> the newest package: version, name, md5. */
    static final Map<Integer, JSONObject> PACKAGES = new ConcurrentHashMap<>();

    private UpgradeRoutes() {
    }

    public static void install(StubServer server) throws Exception {
        for (int type : new int[]{1, 3}) {
            String name = (type == 1 ? "wifi" : "agps") + "_101.gz";
            byte[] data = new byte[4096 + type];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (i * 31 + type);
            }
            server.files.put(name, data);
            PACKAGES.put(type, new JSONObject().put("version", 101).put("name", name).put("md5", ClaimsRoutes.md5(data)));
        }
        server.route("/get_sw", request -> {
            JSONObject pkg = PACKAGES.get(request.getInt("type", 0));
            if (pkg == null || request.getInt("cver", 0) >= pkg.getInt("version")) {
                return StubServer.fail("已是最新版本");
            }
            return StubServer.ok("url", "http://t.service.example/files/" + pkg.getString("name"),
                    "version", String.valueOf(pkg.getInt("version")), "md5", pkg.getString("md5"));
        });
        server.route("/updatever", request -> {
            String[] ver = request.get("ver", "|").split("\\|", -1);
            JSONObject reported = REPORTED.computeIfAbsent(request.get("obdid", ""), k -> new JSONObject());
            if ("1".equals(request.get("type"))) {
                reported.put("wifi", ver[0].trim());
            } else {
                reported.put("gps", ver[1].trim());
            }
            return StubServer.ok();
        });
        server.route("/queryupdate", request -> {
            String obdid = request.get("obdid", "");
            JSONObject box = box(obdid);
            return StubServer.ok("ver", box.getInt("system") + "|" + box.getInt("wifi") + "|" + box.getInt("hardware") + "|"
                    + box.getInt("gps"), "sysver", box.getInt("sysver"), "obdmd5", obdmd5(obdid), "update", "1");
        });
        server.route("/update", request -> {
            JSONObject box = null;
            for (String obdid : BOXES.keySet()) {
                if (obdmd5(obdid).equals(request.get("obdmd5"))) {
                    box = BOXES.get(obdid);
                }
            }
            byte[] file = request.files.get("file");
            int type = request.getInt("type", 0);
            String part = type == 1 ? "wifi" : "gps";
            if (box == null || (type == 1) != (request.port == 8080)) {
                return new JSONObject().put("result", 3);
            }
            if (file == null || !ClaimsRoutes.md5(file).equalsIgnoreCase(request.get("md5", ""))) {
                return new JSONObject().put("result", 1);
            }
            int ver = request.getInt("ver", 0);
            if (ver <= box.getInt(part)) {
                return new JSONObject().put("result", 2);
            }
            box.put(part, ver);
            return StubServer.ok();
        });
    }

    /** The box with this id, as shipped on first contact. */
    public static JSONObject box(String obdid) throws Exception {
        JSONObject box = BOXES.get(obdid);
        if (box == null) {
            box = new JSONObject().put("system", 100).put("wifi", 100).put("hardware", 100).put("gps", 100).put("sysver", 100);
            BOXES.put(obdid, box);
        }
        return box;
    }

    private static String obdmd5(String obdid) throws Exception {
        return ClaimsRoutes.md5(("image:" + obdid).getBytes(StandardCharsets.UTF_8));
    }
}
