/*
 * Stand-in for the settings side of the backends and the OBD box: the user's config values
 * (getconfig on Deeper.host; MonitorRoutes' setconfig writes them), the box and camera versions
 * (getver: the box's system version and the camera's AGPS part, as UpgradeRoutes keeps them), the
 * road-share switch (i.carnet.example/shareposition) and the box's own Bluetooth-button settings
 * (get_bthkey_request / set_bthkey_request at Deeper.obd_ip, port 8080). Values are kept in memory
 * per user and per box; a box answers with the settings it was last given.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SettingRoutes {

    /** userid -> (config name -> value). */
    public static final Map<Integer, Map<String, String>> CONFIG = new ConcurrentHashMap<>();
    /** obdid -> the button settings the box holds: noticesoundio and info[]. */
    public static final Map<String, JSONObject> BUTTONS = new ConcurrentHashMap<>();
    /** userid -> road-share status: 1 sharing, 2 not sharing. */
    static final Map<Integer, Integer> SHARE_ROAD = new ConcurrentHashMap<>();

    private SettingRoutes() {
    }

    public static void install(StubServer server) {
        server.route("/getconfig", request -> {
            String value = CONFIG.getOrDefault(request.getInt("userid", 0), Map.of()).get(request.get("name", ""));
            return value == null ? StubServer.fail("notset") : StubServer.ok("value", value);
        });
        server.route("/getver", request -> {
            String obdid = request.get("obdid", "");
            if (AccountRoutes.obdOwner(obdid) == 0) {
                return StubServer.fail("E004");
            }
            JSONObject box = UpgradeRoutes.box(obdid);
            return StubServer.ok("obd", String.valueOf(box.getInt("sysver")),
                    "cam", new JSONArray().put(new JSONObject().put("v", String.valueOf(box.getInt("gps")))));
        });
        server.route("/shareposition", request -> {
            int userid = request.getInt("userid", 0);
            if (!AccountRoutes.USERS.containsKey(userid) || AccountRoutes.obdOwner(request.get("obdid", "")) != userid) {
                return StubServer.fail("E001");
            }
            int action = request.getInt("action", 3);
            if (action == 1 || action == 2) {
                SHARE_ROAD.put(userid, action);
            }
            return StubServer.ok("status", SHARE_ROAD.getOrDefault(userid, 2));
        });
        server.route("/get_bthkey_request", request -> {
            JSONObject buttons = buttons(request.get("obdid", ""));
            return buttons == null ? StubServer.fail("E004") : new JSONObject(buttons.toString()).put("result", 0);
        });
        server.route("/set_bthkey_request", request -> {
            JSONObject buttons = buttons(request.get("obdid", ""));
            JSONArray info = request.json().optJSONArray("info");
            if (buttons == null || info == null) {
                return StubServer.fail("E004");
            }
            buttons.put("noticesoundio", request.json().optInt("noticesoundio", 1)).put("info", info);
            return StubServer.ok();
        });
    }

    /** The button settings of a bound box (a new box: click takes a 12-s photo, no lens on double click). */
    private static JSONObject buttons(String obdid) {
        if (AccountRoutes.obdOwner(obdid) == 0) {
            return null;
        }
        return BUTTONS.computeIfAbsent(obdid, id -> {
            try {
                JSONArray info = new JSONArray()
                        .put(new JSONObject().put("key", "click").put("cmdid", 1).put("timelen", 12))
                        .put(new JSONObject().put("key", "dclick").put("camid", ""));
                return new JSONObject().put("noticesoundio", 1).put("info", info);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
