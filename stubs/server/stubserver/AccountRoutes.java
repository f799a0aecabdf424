/*
 * Stand-in for the app's account backend (Deeper.host): verify codes, register and login, keeping
 * the users it was sent in memory. The code a verifycode call answers is the one register then checks.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountRoutes {

    /** userid -> the user as login answers it (userinfo[0] holds the car). */
    public static final Map<Integer, JSONObject> USERS = new ConcurrentHashMap<>();
    /** "mobile/type" -> the last verify code sent. */
    static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    private static final Random RANDOM = new Random();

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
