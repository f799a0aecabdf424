/*
 * Stand-in for the app's account backend (Deeper.host) and its car service (api.carservice.example):
 * verify codes, register, login (password or SMS code), password reset and change, the car catalogue
 * (getautores, from stubs/server/data/car-catalogue.json), the user's car (bindauto, modifymile) and
 * OBD box binding, keeping the users it was sent in memory. The code a verifycode call answers is the
 * one register, resetpwd and atb_einslogin then check.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountRoutes {

    /** userid -> the user as login answers it (userinfo[0] holds the car). */
    public static final Map<Integer, JSONObject> USERS = new ConcurrentHashMap<>();
    /** "mobile/type" -> the last verify code sent. */
    static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    private static final Random RANDOM = new Random();
    private static JSONArray catalogue;

    private AccountRoutes() {
    }

    public static void install(StubServer server) {
        server.route("/verifycode", request -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(request.get("mobile") + "/" + request.get("type", "1"), code);
            return StubServer.ok("verify_code", code);
        });
        server.route("/register", request -> {
            String mobile = request.get("mobile", "");
            if (!request.get("verify_code", "").equals(CODES.get(mobile + "/1"))) {
                return StubServer.fail("E002");
            }
            if (find(mobile) != null) {
                return StubServer.fail("E004");
            }
            return StubServer.ok("userid", String.valueOf(register(mobile, request.get("username", mobile), request.get("password", ""))));
        });
        server.route("/login", request -> {
            JSONObject user = find(request.get("username", ""));
            if (user == null) {
                return StubServer.fail("E002");
            }
            if (!user.optString("pwd").equals(request.get("password"))) {
                return StubServer.fail("E001");
            }
            return new JSONObject(user.toString()).put("result", 0);
        });
        server.route("/atb_einslogin", request -> {
            String mobile = request.get("mobile", "");
            if (!request.get("verify_code", "").equals(CODES.get(mobile + "/6"))) {
                return StubServer.fail("verify_code error");
            }
            JSONObject user = find(mobile);
            return user == null ? StubServer.fail("E002") : new JSONObject(user.toString()).put("result", 0);
        });
        server.route("/resetpwd", request -> {
            String mobile = request.get("mobile", "");
            JSONObject user = find(mobile);
            if (user == null || !request.get("verify_code", "").equals(CODES.get(mobile + "/2"))) {
                return StubServer.fail("E001");
            }
            user.put("pwd", request.get("password", ""));
            return StubServer.ok();
        });
        server.route("/changepwd", request -> {
            JSONObject user = find(request.get("mobile", ""));
            if (user == null) {
                return new JSONObject().put("result", 2).put("msg", "E002");
            }
            if (!user.optString("pwd").equals(request.get("oldpwd"))) {
                return StubServer.fail("E001");
            }
            user.put("pwd", request.get("newpwd", ""));
            return StubServer.ok();
        });
        server.route("/getautores", request -> {
            String type = request.get("type", "0");
            String id = request.get("id", "");
            JSONArray list = new JSONArray();
            for (int b = 0; b < catalogue().length(); b++) {
                JSONObject brand = catalogue().getJSONObject(b);
                JSONArray series = brand.getJSONArray("series");
                if (type.equals("0")) {
                    list.put(new JSONObject(brand.toString()).put("logo", "").put("series", (Object) null));
                }
                for (int s = 0; s < series.length(); s++) {
                    JSONObject serie = series.getJSONObject(s);
                    JSONArray models = serie.getJSONArray("model");
                    if (type.equals("1") && brand.getString("id").equals(id)) {
                        list.put(new JSONObject(serie.toString()).put("model", (Object) null).put("bid", brand.getString("id"))
                                .put("bname", brand.getString("name")).put("fid", brand.getString("id"))
                                .put("fname", serie.getString("technology")).put("model_num", models.length()));
                    }
                    for (int m = 0; type.equals("2") && serie.getString("id").equals(id) && m < models.length(); m++) {
                        list.put(new JSONObject(models.getJSONObject(m).toString()).put("sid", serie.getString("id"))
                                .put("bid", brand.getString("id")).put("fid", brand.getString("id")));
                    }
                }
            }
            return StubServer.ok(type.equals("0") ? "brand" : type.equals("1") ? "series" : "model", list);
        });
        server.route("/bindauto", request -> {
            int userid = request.getInt("userid", 0);
            if (!USERS.containsKey(userid)) {
                return StubServer.fail("E001");
            }
            String plate = request.get("plate_no", "");
            if (plateOwner(plate, userid) != 0) {
                return StubServer.fail("E002");
            }
            JSONObject car = car(userid).put("plate_no", plate);
            for (String key : new String[]{"bid", "sid", "mid", "engine_no", "vin_no", "current_mileage"}) {
                if (request.get(key) != null) {
                    car.put(key, request.get(key));
                }
            }
            if (request.get("buy_time") != null) {
                SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
                day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                car.put("buytime", String.valueOf(day.parse(request.get("buy_time")).getTime() / 1000));
            }
            return StubServer.ok();
        });
        server.route("api.carservice.example", "/bindauto", request -> {
            int userid = request.getInt("userid", 0);
            String plate = request.get("new_plate_no", "");
            if (!USERS.containsKey(userid) || !car(userid).optString("plate_no").equals(request.get("plate_no"))
                    || plate.isEmpty() || plateOwner(plate, userid) != 0) {
                return StubServer.fail("E002");
            }
            car(userid).put("plate_no", plate).put("obd_id", "");
            return StubServer.ok();
        });
        server.route("api.carservice.example", "/modifymile", request -> {
            int userid = request.getInt("userid", 0);
            if (!USERS.containsKey(userid)) {
                return StubServer.fail("E001");
            }
            if (!car(userid).optString("plate_no").equals(request.get("plate_no"))) {
                return new JSONObject().put("result", 2).put("msg", "E003");
            }
            car(userid).put("current_mileage", request.get("mileage", ""));
            return StubServer.ok();
        });
        server.route("/bindobd", request -> {
            int userid = request.getInt("userid", 0);
            String obdid = request.get("obdid", "");
            if (!USERS.containsKey(userid)) {
                return StubServer.fail("E001");
            }
            if (car(userid).optString("plate_no").isEmpty() || !car(userid).optString("plate_no").equals(request.get("plate_no"))) {
                return StubServer.fail("E003");
            }
            if (!obdid.matches("[0-9A-Za-z]{4,32}")) {
                return StubServer.fail("E004");
            }
            int owner = obdOwner(obdid);
            if (owner != 0 && owner != userid) {
                return StubServer.fail("E002");
            }
            car(userid).put("obd_id", obdid);
            return StubServer.ok();
        });
        server.route("/unbindobd", request -> {
            int userid = request.getInt("userid", 0);
            if (!USERS.containsKey(userid)) {
                return new JSONObject().put("result", 2).put("msg", "E001");
            }
            if (car(userid).optString("obd_id").isEmpty() || !car(userid).optString("obd_id").equals(request.get("obdid"))) {
                return StubServer.fail("E004");
            }
            car(userid).put("obd_id", "");
            return StubServer.ok();
        });
    }

    /** The last verify code sent to the mobile for the type (1 register, 2 reset, 6 login). */
    public static String code(String mobile, int type) {
        return CODES.get(mobile + "/" + type);
    }

    /** The user other than userid whose car has this plate, or 0. */
    private static int plateOwner(String plate, int userid) {
        for (Map.Entry<Integer, JSONObject> user : USERS.entrySet()) {
            if (user.getKey() != userid && plate.equals(car(user.getKey()).optString("plate_no"))) {
                return user.getKey();
            }
        }
        return 0;
    }

    /** The user whose car the OBD box is bound to, or 0. */
    public static int obdOwner(String obdid) {
        for (Map.Entry<Integer, JSONObject> user : USERS.entrySet()) {
            if (!obdid.isEmpty() && obdid.equals(car(user.getKey()).optString("obd_id"))) {
                return user.getKey();
            }
        }
        return 0;
    }

    private static synchronized JSONArray catalogue() throws Exception {
        if (catalogue == null) {
            byte[] data = Files.readAllBytes(Paths.get("stubs/server/data/car-catalogue.json"));
            catalogue = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("brand");
        }
        return catalogue;
    }

    /** Stores a new user (no car yet) and returns its userid. */
    public static int register(String mobile, String username, String password) throws Exception {
        int userid = NEXT_ID.incrementAndGet();
        JSONObject car = new JSONObject().put("plate_no", "").put("obd_id", "").put("engine_no", "")
                .put("vin_no", "").put("buytime", "");
        USERS.put(userid, new JSONObject().put("userid", userid).put("username", username).put("mobile", mobile)
                .put("pwd", password).put("userinfo", new JSONArray().put(car)));
        return userid;
    }

    /** The stored user whose mobile or username is the given name, or null. */
    public static JSONObject find(String name) {
        for (JSONObject user : USERS.values()) {
            if (name.equals(user.optString("mobile")) || name.equals(user.optString("username"))) {
                return user;
            }
        }
        return null;
    }

    /** The car part (userinfo[0]) of a stored user. */
    public static JSONObject car(int userid) {
        return USERS.get(userid).optJSONArray("userinfo").optJSONObject(0);
    }
}
