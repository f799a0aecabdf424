/*
 * Stand-in for the backends the newer screens (newui) call: the profile (Deeper.host
 * plaza_setuserinfo; the head picture uploaded through getserver stype 17), multi-terminal login
 * (set_multlogin, checked against the verify code sent by SMS), the phone binding
 * (api.carlink.example atb_mobileverify and atb_bindmbverifycode), and the OBD box's own config
 * setting over the car's Wi-Fi (:8080 obdchk_setconfig). Profile fields and switches are kept on
 * the user in AccountRoutes.USERS (under the keys the login and the user-info answers use: nick,
 * head, sign, birth, sex, prov, city, qq, wx, multlogin_flag), so a change shows on the next read;
 * the box's config is the one MonitorRoutes answers get_all_monitor_configs from.
 */
package stubserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class NewUiRoutes {

    /** The profile field(s) each plaza_setuserinfo type changes. */
    private static final String[][] PROFILE_FIELDS = {{}, {"head"}, {"nick"}, {"sign"}, {"birth"}, {"sex"},
            {"prov", "city"}, {"qq"}, {"wx"}};
    /** mobile -> the last phone-binding code texted to it. */
    static final Map<String, String> BIND_CODES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    private NewUiRoutes() {
    }

    public static void install(StubServer server) {
        server.route("/plaza_setuserinfo", request -> {
            JSONObject user = user(request.get("userid"));
            int type = request.getInt("type", 0);
            if (user == null || type < 1 || type >= PROFILE_FIELDS.length) {
                return StubServer.fail("E001");
            }
            for (String field : PROFILE_FIELDS[type]) {
                String value = request.get(field);
                if (value == null) {
                    return StubServer.fail("E001");
                }
                user.put(field, value);
            }
            return StubServer.ok();
        });
        // the head picture: stored by the upload service, kept as the user's head
        server.onUpload(17, request -> {
            JSONObject user = user(request.get("userid"));
            if (user == null || request.storedUrls.isEmpty()) {
                return StubServer.fail("E001");
            }
            user.put("head", request.storedUrls.get(0));
            return StubServer.ok("head", request.storedUrls.get(0));
        });
        server.route("/set_multlogin", request -> {
            JSONObject user = user(request.get("userid"));
            if (user == null) {
                return StubServer.fail("E001");
            }
            String sent = AccountRoutes.CODES.get(user.optString("mobile") + "/4");
            if (sent == null || !sent.equals(request.get("verify_code"))) {
                return StubServer.fail("验证码错误");
            }
            user.put("multlogin_flag", request.getInt("multlogin_flag", 0));
            return StubServer.ok();
        });
        // a mobile is free to bind unless another user has it
        server.route("/atb_mobileverify", request -> {
            JSONObject owner = AccountRoutes.find(request.get("mobile", ""));
            boolean free = owner == null || owner.optString("userid").equals(request.get("userid"));
            return StubServer.ok("bindFlag", free ? 1 : 0);
        });
        server.route("/atb_bindmbverifycode", request -> {
            String mobile = request.get("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.fail("E001");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            BIND_CODES.put(mobile, code);
            return StubServer.ok("verify_code", code);
        });
        // the box itself, over the car's Wi-Fi
        server.route("/obdchk_setconfig", request -> {
            if (!DeviceRoutes.online) {
                return DeviceRoutes.away();
            }
            String obdid = request.get("obdid", "");
            String name = request.get("name", "");
            String value = request.get("value");
            if (!DeviceRoutes.matches(request) || obdid.isEmpty() || name.isEmpty() || value == null) {
                return StubServer.fail("E001");
            }
            JSONObject config = MonitorRoutes.box(obdid).config();
            synchronized (MonitorRoutes.box(obdid)) {
                try {
                    config.put(name, Integer.parseInt(value.trim()));
                } catch (NumberFormatException e) {
                    config.put(name, value);
                }
            }
            return StubServer.ok();
        });
    }

    /** The code texted to this mobile: its phone-binding code, else its multi-login code (verifycode type 4); or null. */
    public static String textedCode(String mobile) {
        String bind = BIND_CODES.get(mobile);
        return bind != null ? bind : AccountRoutes.CODES.get(mobile + "/4");
    }

    private static JSONObject user(String userid) {
        try {
            return AccountRoutes.USERS.get(Integer.parseInt(userid));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
