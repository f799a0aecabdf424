/*
 * Stand-in for the insurance backends (api.example, api.vehicle.example, api.carinsurance.example,
 * i.auto.insurer.example, api.insurance-app.example, and atb_vclogin on Deeper.host): insurance logins,
 * the insurance and green-travel homes, city list, plate lookup, quotes, cover and premium, orders,
 * policies (with their PDF), repair partners, stop applications, the reward calendar, income,
 * messages, and the area's web pages (i.auto.example/h5/ and privacy/, the system messages on
 * msg.example:800; a plain page naming what was asked).
 * It keeps what the app sends in memory: quotes, orders, the vehicles quoted ("my cars"),
 * stop applications and the messages these events raise, so each list returns what was created.
 * Premiums are computed from the cover chosen and the vehicle; the ID-card OCR reads the text the
 * uploaded images carry (PNG tEXt chunks, JPEG comments); pay is billing, so an order always answers
 * unpaid here (a test may mark one paid or issued by changing ORDERS).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class InsuranceRoutes {

    private static final String API = "api.example";
    private static final String VEHICLE = "api.vehicle.example";
    private static final String CAR = "api.carinsurance.example";
    private static final String INSURER = "i.auto.insurer.example";
    private static final String APP = "api.insurance-app.example";

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter YMD_HMS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** Quotes by TOrderNo: the vehicle quoted, its cover catalogue and the last premium computed. */
    public static final Map<String, JSONObject> QUOTES = new ConcurrentHashMap<>();
    /** Orders by sysOrderNo (stat 1 ordered, 5 awaiting payment, 8 paid, 9 issued). */
    public static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    /** userid -> plate -> the vehicles the user quoted ("my cars"). */
    static final Map<Integer, Map<String, JSONObject>> VEHICLES = new ConcurrentHashMap<>();
    /** userid -> stop applications {id, time, startDate, endDate}. */
    static final Map<Integer, List<JSONObject>> PARKS = new ConcurrentHashMap<>();
    /** userid -> messages raised by the user's orders, quotes and stop applications. */
    static final Map<Integer, List<JSONObject>> MESSAGES = new ConcurrentHashMap<>();
    /** userid -> the device trial the user applied for. */
    static final Map<Integer, String> TRIALS = new ConcurrentHashMap<>();
    /** userid -> what this backend knows of the user's car: alias_plate (a new car's), last_gps (last position sent). */
    static final Map<Integer, JSONObject> CARS = new ConcurrentHashMap<>();
    /** Repair partners {t tel, ml models, n name, a address, g "lat,lng", l level, p service}. */
    public static final List<JSONObject> SHOPS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger SERIAL = new AtomicInteger(1000);

    /** Cities sold in: plate prefix, id, province, city code, city, lat, lng, monthly normal highs and lows. */
    private static final Object[][] CITIES = {
            {"京", 1, "北京", "110100", "北京", 39.9042, 116.4074,
                    new int[]{2, 5, 12, 20, 27, 31, 31, 30, 26, 19, 10, 3}, new int[]{-9, -6, 0, 7, 13, 18, 22, 21, 15, 8, 0, -6}},
            {"沪", 2, "上海", "310100", "上海", 31.2304, 121.4737,
                    new int[]{8, 10, 14, 20, 25, 28, 32, 32, 28, 23, 17, 11}, new int[]{1, 3, 6, 11, 17, 21, 26, 26, 22, 16, 10, 4}},
            {"粤A", 3, "广东", "440100", "广州", 23.1291, 113.2644,
                    new int[]{18, 19, 22, 26, 30, 32, 33, 33, 32, 29, 25, 20}, new int[]{10, 12, 15, 19, 23, 25, 26, 26, 24, 21, 16, 11}},
            {"川A", 4, "四川", "510100", "成都", 30.5728, 104.0668,
                    new int[]{10, 12, 17, 22, 26, 28, 30, 30, 25, 21, 16, 11}, new int[]{2, 5, 8, 13, 17, 20, 22, 22, 19, 14, 9, 4}}};

    /** Models by manufacturer code (first 3 VIN characters): wmi, brand, series, name, code, price, litres, seats, year. */
    private static final String[][] MODELS = {
            {"LSV", "大众", "朗逸", "朗逸 1.6L 自动舒适版", "SVW7167", "119900", "1.6", "5", "2018"},
            {"LSV", "大众", "帕萨特", "帕萨特 2.0T 自动尊荣版", "SVW7207", "229900", "2.0", "5", "2019"},
            {"LVG", "丰田", "卡罗拉", "卡罗拉 1.2T 自动先锋版", "TV7121", "129800", "1.2", "5", "2019"},
            {"LVG", "丰田", "汉兰达", "汉兰达 2.0T 自动豪华版", "GTM6481", "279800", "2.0", "7", "2019"},
            {"LGB", "日产", "轩逸", "轩逸 1.6L 自动舒适版", "DFL7168", "109800", "1.6", "5", "2019"}};

    private InsuranceRoutes() {
    }

    public static void install(StubServer server) {
        seedShops();
        server.route("t.carnet.example", "/atb_vclogin", InsuranceRoutes::vcLogin);
        server.route(API, "/atb_cslogin", InsuranceRoutes::csLogin);
        server.route(API, "/atb_index", InsuranceRoutes::index);
        server.route(API, "/info_summary", InsuranceRoutes::messageSummary);
        server.route(VEHICLE, "/pushmsg_list", InsuranceRoutes::messages);
        server.route(VEHICLE, "/atb_geth5list", InsuranceRoutes::banners);
        server.route(APP, "/atb_devtrial", InsuranceRoutes::deviceTrial);
        server.route(API, "/atb_changeplate", InsuranceRoutes::changePlate);
        server.route(VEHICLE, "/lscx_get_policyinfo", r -> StubServer.ok("reality", issued(uid(r)).isEmpty() ? 0 : 1));
        server.route(VEHICLE, "/atb_getcitylist", r -> cities());
        server.route(CAR, "/atb_jdyqueryvehicle", InsuranceRoutes::plateLookup);
        server.route(API, "/atb_getvehicleinfo", InsuranceRoutes::vehicleInfo);
        server.route(CAR, "/atb_queryvehicle", InsuranceRoutes::queryVehicle);
        server.route(API, "/atb_get_scheme", InsuranceRoutes::scheme);
        server.route(CAR, "/atb_opervehicle", InsuranceRoutes::myCars);
        server.route(API, "/atb_ocr_idcard", InsuranceRoutes::ocr);
        server.route(CAR, "/atb_queryinsurcost", InsuranceRoutes::cost);
        server.route(INSURER, "/atb_suborder", InsuranceRoutes::subOrder);
        server.route(CAR, "/atb_policystaffinfo", InsuranceRoutes::staffInfo);
        server.route(INSURER, "/atb_subpolicy", InsuranceRoutes::subPolicy);
        server.route(INSURER, "/atb_subpaypolicy", r -> {
            JSONObject order = order(r);
            return order == null ? StubServer.fail("订单不存在") : StubServer.fail("支付未完成，订单尚未支付");
        });
        server.route(VEHICLE, "/lscx_getsysorderlist", InsuranceRoutes::orderList);
        server.route(VEHICLE, "/lscx_getsysorderdetail", r -> {
            JSONObject order = order(r);
            return order == null ? StubServer.fail("订单不存在") : orderDetail(order);
        });
        server.route(APP, "/lscx_delsysorder", InsuranceRoutes::deleteOrder);
        server.route(CAR, "/lscx_getpolicylist", InsuranceRoutes::policies);
        server.route(CAR, "/epolicy", InsuranceRoutes::policyPdf);
        server.route(VEHICLE, "/atb_getrpartnerlist", InsuranceRoutes::shops);
        server.route(API, "/atb_apylongpark", InsuranceRoutes::applyPark);
        server.route(API, "/atb_longparklist", InsuranceRoutes::parkList);
        server.route(API, "/atb_longparkdetail", InsuranceRoutes::parkDetail);
        server.route(API, "/atb_getstatbyday", InsuranceRoutes::dayState);
        server.route(VEHICLE, "/lscx_stop_record", InsuranceRoutes::stopRecord);
        server.route(API, "/atb_income", InsuranceRoutes::income);
        for (String page : new String[]{"applicant_statement", "insure_clause", "atb_clause", "photo_insure", "quote_help", "message",
                "cost_help", "insure_confirm", "reward_rule", "promotion", "zjb_clause", "green", "reward_list", "continue_order",
                "withdraw", "pcg", "trial"}) {
            server.route("i.auto.example", "/h5/" + page + ".html", InsuranceRoutes::page);
        }
        server.route("i.auto.example", "/privacy/privacy.html", InsuranceRoutes::page);
        server.route("msg.example", "/", InsuranceRoutes::page);
    }

    /** The area's web pages (under atb_host, and msg.example's): a plain page naming the page and what was asked (order, business code, user). */
    private static Object page(StubServer.Request r) throws Exception {
        StringBuilder html = new StringBuilder("<html><body><h1>").append(r.path).append("</h1>");
        for (Map.Entry<String, String> asked : r.params.entrySet()) {
            html.append("<p>").append(asked.getKey()).append(": ").append(asked.getValue()).append("</p>");
        }
        return new StubServer.Response(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes("UTF-8"));
    }

    // ---- accounts ----

    private static int uid(StubServer.Request r) {
        return r.getInt("userid", 0);
    }

    /** The SMS a phone received: the last verify code of this type sent to the mobile. */
    public static String sms(String mobile, int type) {
        return AccountRoutes.CODES.get(mobile + "/" + type);
    }

    /**
     * The user as the insurance logins answer: with the two home grids (green travel, and the
     * device's functions, which need a bound device).
     */
    private static JSONObject loginAnswer(JSONObject user) throws Exception {
        boolean bound = !user.optJSONArray("userinfo").optJSONObject(0).optString("obd_id").isEmpty();
        JSONArray device = bound ? new JSONArray("[6,7,8,9,10,11]") : new JSONArray("[6,10,11]");
        return new JSONObject(user.toString()).put("result", 0).put("home_items", new JSONArray()
                .put(new JSONObject().put("name", "绿色出行").put("items", new JSONArray("[0,12,13,2,3,4,5,1]")))
                .put(new JSONObject().put("name", "智能盒子").put("items", device)));
    }

    /** SMS-code login: the code is the one verifycode (type 6) sent; a new mobile gets an account. */
    private static Object vcLogin(StubServer.Request r) throws Exception {
        String mobile = r.get("mobile", "");
        String code = AccountRoutes.CODES.get(mobile + "/6");
        if (code == null || !code.equals(r.get("verify_code"))) {
            return StubServer.fail("wrong verify_code");
        }
        JSONObject user = AccountRoutes.find(mobile);
        if (user == null) {
            user = AccountRoutes.USERS.get(AccountRoutes.register(mobile, mobile, ""));
        }
        return loginAnswer(user);
    }

    /** Customer login: the customer number is the account's userid, the password its password. */
    private static Object csLogin(StubServer.Request r) throws Exception {
        JSONObject user = AccountRoutes.find(r.get("mobile", ""));
        if (user == null || !String.valueOf(user.optInt("userid")).equals(r.get("cs_user"))) {
            return StubServer.fail("E002");
        }
        if (!user.optString("pwd").equals(r.get("cs_pwd"))) {
            return StubServer.fail("E001");
        }
        return loginAnswer(user);
    }

    private static JSONObject car(int userid) {
        return AccountRoutes.USERS.containsKey(userid) ? AccountRoutes.car(userid) : new JSONObject();
    }

    private static JSONObject known(int userid) {
        return CARS.computeIfAbsent(userid, k -> new JSONObject());
    }

    private static boolean bound(int userid) {
        return !car(userid).optString("obd_id").isEmpty();
    }

    // ---- homes, messages ----

    private static Object[] nearestCity(String gps) {
        String[] p = (gps == null ? "" : gps).split(",");
        double lat = p.length > 1 ? Double.parseDouble(p[0]) : 0, lng = p.length > 1 ? Double.parseDouble(p[1]) : 0;
        Object[] best = CITIES[0];
        for (Object[] city : CITIES) {
            if (distance(lat, lng, (double) city[5], (double) city[6]) < distance(lat, lng, (double) best[5], (double) best[6])) {
                best = city;
            }
        }
        return best;
    }

    /** The insurance home: city and its weather normals and plate restriction for today, the car, stop days, income. */
    private static Object index(StubServer.Request r) throws Exception {
        int userid = uid(r);
        Object[] city = nearestCity(r.get("gps"));
        known(userid).put("last_gps", r.get("gps", ""));
        LocalDate today = LocalDate.now();
        int month = today.getMonthValue() - 1;
        String limit = "不限行";
        if ("北京".equals(city[4]) && today.getDayOfWeek().getValue() <= 5) {
            int d = today.getDayOfWeek().getValue();
            limit = d + "和" + (d + 5) % 10;
        }
        JSONObject days = days(userid);
        String plate = known(userid).optString("alias_plate", car(userid).optString("plate_no"));
        int high = ((int[]) city[7])[month], low = ((int[]) city[8])[month];
        // the weather answer's indexes in its order (the app reads from the fifth, car wash, on), rated from the normals
        String[][] kinds = {{"gm", "感冒指数", low < 5 ? "较易发" : "少发"}, {"fs", "防晒指数", high < 25 ? "弱" : "强"},
                {"ct", "穿衣指数", low < 5 ? "冷" : high < 25 ? "舒适" : "炎热"},
                {"yd", "运动指数", low < 0 ? "较不宜" : "适宜"}, {"xc", "洗车指数", low < 0 ? "不宜" : "适宜"},
                {"ls", "晾晒指数", high < 10 ? "不太适宜" : "适宜"}};
        JSONArray index = new JSONArray();
        for (String[] kind : kinds) {
            index.put(new JSONObject().put("code", kind[0]).put("name", kind[1]).put("index", kind[2]));
        }
        return StubServer.ok("city", city[4], "limitNo", limit, "plate", plate, "limitVersion", 0,
                "umStopDays", days.getInt("stop"), "conOffLineDays", days.getInt("offline"),
                "sumIncome", days.getDouble("income"), "statTime", today.format(YMD),
                "today", new JSONObject().put("hightemp", ((int[]) city[7])[month] + "℃")
                        .put("lowtemp", ((int[]) city[8])[month] + "℃").put("date", today.format(YMD))
                        .put("week", "星期" + "一二三四五六日".charAt(today.getDayOfWeek().getValue() - 1)).put("index", index));
    }

    private static void message(int userid, int type, String title, String content) throws Exception {
        List<JSONObject> list = MESSAGES.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<>());
        list.add(0, new JSONObject().put("msgid", SERIAL.incrementAndGet()).put("type", type).put("title", title)
                .put("content", content).put("time", LocalDateTime.now().format(YMD_HMS)).put("url", ""));
    }

    private static Object messages(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject m : MESSAGES.getOrDefault(uid(r), List.of())) {
            if (m.getInt("msgid") > r.getInt("msgId", 0)) {
                list.put(m);
            }
        }
        return StubServer.ok("list", list);
    }

    /** One entry per message type: "count,type,newest id". */
    private static Object messageSummary(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (int type = 0; type < 3; type++) {
            int count = 0, newest = 0;
            for (JSONObject m : MESSAGES.getOrDefault(uid(r), List.of())) {
                if (m.getInt("type") == type) {
                    count++;
                    newest = Math.max(newest, m.getInt("msgid"));
                }
            }
            list.put(new JSONObject().put("data", count + "," + type + "," + newest));
        }
        return StubServer.ok("list", list);
    }

    /** A user whose car has no device bound is offered a device trial. */
    private static Object banners(StubServer.Request r) throws Exception {
        JSONArray banner = new JSONArray();
        if (!bound(uid(r))) {
            banner.put(new JSONObject().put("pic", "").put("index", 0).put("type", 2).put("title", "智能盒子免费试用").put("url", ""));
        }
        return StubServer.ok("banner", banner);
    }

    private static Object deviceTrial(StubServer.Request r) throws Exception {
        int userid = uid(r);
        if (bound(userid)) {
            return StubServer.ok("type", 3, "trialStatus", 1);
        }
        if (TRIALS.containsKey(userid)) {
            return StubServer.ok("type", 2, "trialStatus", 0);
        }
        TRIALS.put(userid, r.get("mobile", ""));
        return StubServer.ok("type", 1, "trialStatus", 0, "url", "http://i.auto.example/h5/trial.html?userid=" + userid);
    }

    private static Object changePlate(StubServer.Request r) throws Exception {
        String alias = r.get("aliasPlate", "");
        if (!alias.matches("\\S[A-Za-z][A-Za-z0-9]{5}")) {
            return StubServer.fail("车牌号格式不正确");
        }
        known(uid(r)).put("alias_plate", alias.toUpperCase());
        return StubServer.ok();
    }

    private static Object cities() throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] c : CITIES) {
            list.put(new JSONObject().put("platePre", c[0]).put("cityID", c[1]).put("prov", c[2]).put("cityCode", c[3]).put("cityName", c[4]));
        }
        return StubServer.ok("cityList", list, "insurList", new JSONArray().put(new JSONObject()
                .put("insurerName", "示例财产保险").put("insurerCode", 1).put("name", "按天保").put("logo", "")));
    }

    // ---- vehicles and quotes ----

    private static List<String[]> models(String vin) {
        List<String[]> list = new ArrayList<>();
        for (String[] m : MODELS) {
            if (vin != null && vin.toUpperCase().startsWith(m[0])) {
                list.add(m);
            }
        }
        return list;
    }

    private static String[] model(String code) {
        for (String[] m : MODELS) {
            if (m[4].equals(code)) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject carType(String[] m) throws Exception {
        return new JSONObject().put("brand_name", m[1]).put("family_name", m[2]).put("vehicle_name", m[3])
                .put("auto_model_code", m[4]).put("model_code", m[4]).put("price_p", m[5]).put("vehicle_exhaust", m[6])
                .put("vehicle_seat", Integer.parseInt(m[7])).put("marketYear", m[8]).put("remark", m[3]).put("vehicle_class", "客车");
    }

    private static JSONObject vehicleInfo(String[] m, boolean recommend) throws Exception {
        return new JSONObject().put("brand", m[1]).put("series", m[2]).put("modelName", m[3]).put("vehicleCode", m[4])
                .put("marketValue", m[5]).put("extMsr", m[6]).put("limitPerson", Integer.parseInt(m[7])).put("marketYear", m[8])
                .put("vehicleYear", Integer.parseInt(m[8])).put("desp", m[2] + " " + m[3]).put("recommend", recommend ? 1 : 0);
    }

    /** The registered car whose plate this is: its owner, registration date, VIN, engine and the models its VIN fits. */
    private static Object plateLookup(StubServer.Request r) throws Exception {
        String plate = r.get("plate", "").toUpperCase();
        for (JSONObject user : AccountRoutes.USERS.values()) {
            JSONObject car = user.optJSONArray("userinfo").optJSONObject(0);
            if (!plate.isEmpty() && plate.equals(car.optString("plate_no").toUpperCase())) {
                JSONArray vehicles = new JSONArray();
                for (String[] m : models(car.optString("vin_no"))) {
                    vehicles.put(carType(m));
                }
                return StubServer.ok("owner", user.optString("username"), "plateNo", plate, "vin", car.optString("vin_no"),
                        "engineNo", car.optString("engine_no"), "registerDate", car.optString("buytime"), "vehicles", vehicles);
            }
        }
        return StubServer.fail("未查到该车辆的登记信息");
    }

    private static Object vehicleInfo(StubServer.Request r) throws Exception {
        List<String[]> list = models(r.get("VIN"));
        return list.isEmpty() ? StubServer.fail("未识别的车架号") : StubServer.ok("modelName", list.get(0)[3]);
    }

    /** Value today: the new-car price less 0.6 % a month since registration, at least 20 %. */
    private static long actualValue(long price, String regDate) {
        long months = 0;
        try {
            months = ChronoUnit.MONTHS.between(parseDate(regDate), LocalDate.now());
        } catch (Exception newCar) {
            // a new car is worth its price
        }
        return Math.round(price * Math.max(0.2, 1 - 0.006 * Math.max(0, months)));
    }

    private static LocalDate parseDate(String s) {
        String[] p = s.trim().split("[- /:]");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private static JSONArray amounts(Object... labelValue) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i + 1 < labelValue.length; i += 2) {
            list.put(new JSONObject().put("label", labelValue[i]).put("value", String.valueOf(labelValue[i + 1])));
        }
        return list;
    }

    private static JSONObject kind(int id, int pid, String code, String name, int type, String amtFlag, JSONArray amts,
                                   Object defaultAmt, String desc) throws Exception {
        return new JSONObject().put("id", id).put("pid", pid).put("kindCode", code).put("kindKey", code).put("kindName", name)
                .put("kindClass", type).put("kindType", type).put("amtFlag", amtFlag).put("amtList", amts == null ? new JSONArray() : amts)
                .put("defaultAmt", String.valueOf(defaultAmt)).put("coverFlag", 1).put("optionLen", 2).put("desc", desc)
                .put("main", type == 1 ? 1 : 0).put("recommend", type == 1 ? "推荐" : "").put("aboutSeat", code.equals("D4") ? 1 : 0);
    }

    /** The cover on offer for a car worth value with seats seats. */
    private static JSONArray kinds(long value, int seats) throws Exception {
        return new JSONArray()
                .put(kind(1, -1, "A", "机动车损失保险", 1, "SELECT", amounts("投保(" + value + "元)", value, "不投保", -1), value,
                        "车辆因碰撞、倾覆、火灾等造成的损失"))
                .put(kind(2, 1, "MA", "不计免赔(车损)", 1, "SWITCH", null, 0, ""))
                .put(kind(3, -1, "B", "第三者责任保险", 1, "SELECT", amounts("5万", 50000, "10万", 100000, "20万", 200000,
                        "30万", 300000, "50万", 500000, "100万", 1000000), 500000, "对第三者人身伤亡或财产损失的赔偿"))
                .put(kind(4, 3, "MB", "不计免赔(三者)", 1, "SWITCH", null, 0, ""))
                .put(kind(5, -1, "D3", "车上人员责任险(司机)", 2, "SELECT", amounts("1万", 10000, "2万", 20000, "5万", 50000,
                        "不投保", -1), 10000, "驾驶员的人身伤亡"))
                .put(kind(6, -1, "D4", "车上人员责任险(乘客)", 2, "SELECT", amounts("1万/座", 10000, "2万/座", 20000, "不投保", -1),
                        -1, "乘客" + (seats - 1) + "座的人身伤亡"))
                .put(kind(7, -1, "G", "全车盗抢险", 2, "SELECT", amounts("投保(" + value + "元)", value, "不投保", -1), -1,
                        "全车被盗抢的损失"));
    }

    private static String[] quotedModel(JSONObject quote) {
        String[] m = model(quote.optString("auto_model_code"));
        return m != null ? m : models(quote.optString("VIN")).get(0);
    }

    /** The day after the last policy of this vehicle ends ("" when it has none), as yyyy-MM-dd. */
    private static String lastEnd(String engineNo, boolean busi) throws Exception {
        LocalDate end = null;
        for (JSONObject o : ORDERS.values()) {
            if (o.getInt("stat") == 9 && o.optString("engineNo").equalsIgnoreCase(engineNo)
                    && (busi ? o.getDouble("type1sum") + o.getDouble("type2sum") > 0 : o.getInt("traFlag") == 1)) {
                LocalDate e = parseDate(o.getString(busi ? "insurEndTime" : "traEndTime")).plusDays(1);
                end = end == null || e.isAfter(end) ? e : end;
            }
        }
        return end == null ? "" : end.format(YMD);
    }

    private static JSONObject scheme(JSONObject quote) throws Exception {
        String[] m = quotedModel(quote);
        long value = actualValue(Long.parseLong(m[5]), quote.optString("regDate"));
        JSONArray vehicleinfo = new JSONArray();
        List<String[]> fits = models(quote.optString("VIN"));
        for (String[] other : fits.isEmpty() ? java.util.Collections.singletonList(m) : fits) {
            vehicleinfo.put(vehicleInfo(other, other == m));
        }
        return StubServer.ok("TOrderNo", quote.getString("TOrderNo"), "ivID", quote.getInt("ivID"), "genPlate", quote.getString("genPlate"),
                "lastBusEnd", lastEnd(quote.optString("engineNo"), true), "lastTraEnd", lastEnd(quote.optString("engineNo"), false),
                "brand", m[1], "series", m[2], "modelName", m[3], "code", m[4], "marketValue", m[5],
                "kindItem", kinds(value, Integer.parseInt(m[7])), "vehicleinfo", vehicleinfo);
    }

    /** Starts a quote for the vehicle in the request and remembers the vehicle among the user's cars. */
    private static Object queryVehicle(StubServer.Request r) throws Exception {
        JSONObject q = new JSONObject(r.json().toString());
        int userid = uid(r);
        for (String key : new String[]{"plate", "name", "engineNo", "VIN"}) {
            if (q.optString(key).isEmpty()) {
                return StubServer.fail("车辆信息不完整：" + key);
            }
        }
        boolean newCar = "*-*".equals(q.optString("plate"));
        if (!newCar && q.optString("regDate").length() < 8) {
            return StubServer.fail("请填写注册日期");
        }
        if (model(q.optString("auto_model_code")) == null && models(q.optString("VIN")).isEmpty()) {
            JSONArray all = new JSONArray();
            for (String[] m : MODELS) {
                all.put(vehicleInfo(m, false));
            }
            return StubServer.fail("未能识别车型，请选择车型").put("vehicleinfo", all);
        }
        int serial = SERIAL.incrementAndGet();
        q.put("TOrderNo", "T" + LocalDateTime.now().format(STAMP) + serial).put("ivID", serial).put("userid", userid)
                .put("genPlate", newCar ? "LS" + serial : q.getString("plate"));
        QUOTES.put(q.getString("TOrderNo"), q);
        String[] m = quotedModel(q);
        VEHICLES.computeIfAbsent(userid, k -> new ConcurrentHashMap<>()).put(q.getString("genPlate"), new JSONObject()
                .put("plate", newCar ? "*-*" : q.getString("plate")).put("VIN", q.getString("VIN")).put("engineNo", q.getString("engineNo"))
                .put("name", q.getString("name")).put("mobile", q.optString("mobile")).put("cityCode", q.optString("cityCode"))
                .put("cityName", cityName(q.optString("cityCode"))).put("iv_id", String.valueOf(serial)).put("mname", m[3])
                .put("regDate", q.optString("regDate")).put("age", q.optString("age")).put("sex", q.optString("sex"))
                .put("iv_id_card", q.optString("ownerIDCard")).put("model_desc", q.optString("car_brand", m[4]))
                .put("busiDate", q.optString("busiDate").isEmpty() ? "1992-08-02" : q.optString("busiDate"))
                .put("traDate", q.optString("traDate").isEmpty() ? "1992-08-02" : q.optString("traDate"))
                .put("bid", q.optString("bid")).put("sid", q.optString("sid")).put("mid", q.optString("mid")).put("year", m[8]));
        return scheme(q);
    }

    private static String cityName(String code) {
        for (Object[] c : CITIES) {
            if (c[3].equals(code)) {
                return (String) c[4];
            }
        }
        return "";
    }

    /** Re-schemes a quote for a new commercial start (and car type): refused while last year's policy runs. */
    private static Object scheme(StubServer.Request r) throws Exception {
        JSONObject quote = null;
        for (JSONObject q : QUOTES.values()) {
            if (q.getInt("ivID") == r.getInt("ivID", -1)) {
                quote = q;
            }
        }
        if (quote == null) {
            return StubServer.fail("报价不存在");
        }
        String begin = r.get("insBeginTime", "");
        String lastEnd = lastEnd(quote.optString("engineNo"), true);
        if (begin.length() >= 10 && begin.substring(0, 10).compareTo(lastEnd) < 0) {
            return StubServer.fail("商业险起保日期须晚于上年保单止期" + lastEnd);
        }
        if (model(r.get("auto_model_code", "")) != null) {
            quote.put("auto_model_code", r.get("auto_model_code"));
        }
        return scheme(quote);
    }

    private static Object myCars(StubServer.Request r) throws Exception {
        Map<String, JSONObject> cars = VEHICLES.computeIfAbsent(uid(r), k -> new ConcurrentHashMap<>());
        if ("Del".equals(r.get("action"))) {
            cars.values().removeIf(c -> c.optString("engineNo").equals(r.get("engineNo")));
        }
        return StubServer.ok("list", new JSONArray(cars.values()));
    }

    // ---- premium ----

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The premium of one cover at amount amt for the quoted car. */
    private static double premium(String code, long amt, long value, int seats) {
        switch (code) {
            case "A":
                return 566 + 0.0135 * amt;
            case "B":
                return 420 * Math.sqrt(amt / 50000.0);
            case "D3":
                return 0.0042 * amt;
            case "D4":
                return 0.0027 * amt * (seats - 1);
            case "G":
                return 120 + 0.0049 * amt;
            default:
                return 0;
        }
    }

    /** Prices the cover chosen in the request: each kind, the 不计免赔 riders (15 %), no-claim discount, compulsory cover and tax. */
    private static Object cost(StubServer.Request r) throws Exception {
        JSONObject quote = QUOTES.get(r.get("TOrderNo", ""));
        if (quote == null) {
            return StubServer.fail("报价已失效，请重新报价");
        }
        String[] m = quotedModel(quote);
        int seats = Integer.parseInt(m[7]);
        long value = actualValue(Long.parseLong(m[5]), quote.optString("regDate"));
        boolean newCar = "*-*".equals(quote.optString("plate"));
        double discount = newCar || ChronoUnit.MONTHS.between(parseDate(quote.optString("regDate")), LocalDate.now()) < 12 ? 1.0 : 0.85;
        JSONArray chosen = r.json().optJSONArray("kindItem");
        Map<String, JSONObject> items = new LinkedHashMap<>();
        JSONArray catalogue = kinds(value, seats);
        double prm = 0, type1 = 0, type2 = 0;
        for (int pass = 0; pass < 2 && chosen != null; pass++) {
            for (int i = 0; i < chosen.length(); i++) {
                JSONObject c = chosen.getJSONObject(i);
                String code = c.getString("kindCode"), parent = c.optString("pCode");
                if (parent.isEmpty() == (pass == 1)) {
                    continue;
                }
                JSONObject k = null;
                for (int j = 0; j < catalogue.length(); j++) {
                    if (catalogue.getJSONObject(j).getString("kindCode").equals(code)) {
                        k = catalogue.getJSONObject(j);
                    }
                }
                if (k == null || (pass == 1 && !items.containsKey(parent))) {
                    continue;
                }
                long amt = c.optLong("amt", 0);
                double base = pass == 0 ? premium(code, amt, value, seats) : 0.15 * items.get(parent).getDouble("prem");
                int type = pass == 0 ? k.getInt("kindType") : items.get(parent).getInt("kindClassCode");
                double real = round2(base * discount);
                prm += round2(base);
                if (type == 1) {
                    type1 += real;
                } else {
                    type2 += real;
                }
                items.put(code, new JSONObject().put("kindCode", code).put("kindName", k.getString("kindName"))
                        .put("kindClassCode", type).put("prem", Math.round(base)).put("realPrem", real).put("rate", discount)
                        .put("amt", c.optString("amt")).put("amtLabel", c.optString("amtLabel")).put("sumLimit", amt)
                        .put("pCode", parent));
            }
        }
        boolean tra = r.getInt("traFlag", 0) == 1;
        double litres = Double.parseDouble(m[6]);
        double traPrm = tra ? (seats < 6 ? 950 : 1100) : 0;
        double taxPrm = tra ? (litres <= 1.0 ? 300 : litres <= 1.6 ? 420 : litres <= 2.0 ? 480 : litres <= 2.5 ? 900 : 1800) : 0;
        double realPrm = round2(type1 + type2);
        double returnMoney = round2(realPrm * 0.3);
        JSONObject answer = StubServer.ok("prm", round2(prm), "realPrm", realPrm, "discount", discount,
                "type1sum", round2(type1), "type2sum", round2(type2), "type3sum", traPrm + taxPrm,
                "traRealPrm", traPrm, "taxRealPrm", taxPrm, "type", 1, "redPacket", (int) (realPrm / 100),
                "lowMile", 5000, "highMile", 20000, "totalReturnDays", 120, "totalReturnMoney", returnMoney,
                "onedayReturnMoney", round2(returnMoney / 365), "threshold", round2(returnMoney / 365),
                "mileRule", new JSONArray().put("年行驶里程低于5000公里，按最高奖励天数计算").put("年行驶里程5000至20000公里，按比例折算停驶天数"),
                "traditionDesc", "传统车险保费优惠20%", "deviGoodsDesc", "投保期间免费使用智能盒子",
                "descList", new JSONArray().put(new JSONObject().put("deviceName", "智能盒子").put("devicePrice", 599)
                        .put("preferPrice", 0).put("desc", "投保期间免费使用，不开车的日子按日返还保费")),
                "kindItem", new JSONArray(items.values()));
        quote.put("cost", answer).put("insurBeginTime", r.get("insurBeginTime", "")).put("traBeginTime", r.get("traBeginTime", ""))
                .put("traFlag", tra ? 1 : 0).put("fuelType", r.getInt("fuelType", 0))
                .put("certInfo", new JSONObject().put("cert_date", r.get("cert_date", "")).put("cert_code", r.get("cert_code", "")));
        if (answer.getInt("redPacket") > 0) {
            message(quote.getInt("userid"), 2, "报价红包", "投保" + quote.optString("genPlate") + "可得" + answer.getInt("redPacket") + "元红包");
        }
        return answer;
    }

    // ---- orders ----

    private static JSONObject person(String name, String credentialNo, String mobile) throws Exception {
        return new JSONObject().put("name", name).put("credentialNo", credentialNo).put("credentialCode", "01").put("mobile", mobile);
    }

    private static JSONObject order(StubServer.Request r) throws Exception {
        JSONObject order = ORDERS.get(r.get("sysOrderNo", ""));
        return order != null && order.getInt("userid") == uid(r) ? order : null;
    }

    /** Places an order for a priced quote; payment is due within 24 hours. */
    private static Object subOrder(StubServer.Request r) throws Exception {
        JSONObject quote = QUOTES.get(r.get("TOrderNo", ""));
        if (quote == null || !quote.has("cost")) {
            return StubServer.fail("报价已失效，请重新报价");
        }
        JSONObject cost = quote.getJSONObject("cost");
        int userid = uid(r);
        LocalDateTime now = LocalDateTime.now();
        String sysOrderNo = "S" + now.format(STAMP) + SERIAL.incrementAndGet();
        String mobile = AccountRoutes.USERS.containsKey(userid) ? AccountRoutes.USERS.get(userid).optString("mobile") : quote.optString("mobile");
        JSONObject owner = person(quote.optString("name"), quote.optString("ownerIDCard"), mobile);
        boolean tra = cost.getDouble("type3sum") > 0;
        JSONObject order = new JSONObject().put("sysOrderId", sysOrderNo).put("userid", userid).put("TOrderNo", quote.getString("TOrderNo"))
                .put("sysOrderTime", now.format(YMD_HMS)).put("expectedTime", now.plusDays(1).format(YMD_HMS))
                .put("plateNo", quote.getString("genPlate")).put("engineNo", quote.getString("engineNo")).put("stat", 1).put("payAction", 0)
                .put("type", cost.getInt("type")).put("amount", round2(cost.getDouble("realPrm") + cost.getDouble("type3sum")))
                .put("kindNum", cost.getJSONArray("kindItem").length()).put("rtaFlag", tra ? 1 : 0).put("traFlag", tra ? 1 : 0)
                .put("io_type1sum", cost.getDouble("type1sum")).put("io_type2sum", cost.getDouble("type2sum")).put("io_type3sum", cost.getDouble("type3sum"))
                .put("type1sum", cost.getDouble("type1sum")).put("type2sum", cost.getDouble("type2sum")).put("type3sum", cost.getDouble("type3sum"))
                .put("insurBeginTime", r.get("insurBeginTime", "")).put("insurEndTime", r.get("InsurEndTime", ""))
                .put("traBeginTime", r.get("TraBeginTime", "")).put("traEndTime", r.get("traEndTime", ""))
                .put("sTime", r.get("insurBeginTime", "")).put("eTime", r.get("InsurEndTime", ""))
                .put("camPrice", r.getInt("camPrice", 0)).put("camNum", r.getInt("camNum", 0)).put("bindMobileNo", mobile)
                .put("insured", owner).put("applicant", owner).put("vehicleOwner", owner).put("needInvoice", 0);
        ORDERS.put(sysOrderNo, order);
        message(userid, 1, "订单已提交", "车辆" + order.getString("plateNo") + "的投保订单" + sysOrderNo + "待支付，金额" + order.get("amount") + "元");
        return StubServer.ok("sysOrderNo", sysOrderNo, "desc", "", "bindFlag", 0, "bindMobileNo", mobile,
                "expectedTime", order.getString("expectedTime"), "insured", owner, "applicant", owner, "vehicleOwner", owner);
    }

    /** Saves the insured, applicant, bound mobile and invoice choice of an order. */
    private static Object staffInfo(StubServer.Request r) throws Exception {
        JSONObject order = order(r);
        if (order == null) {
            return StubServer.fail("订单不存在");
        }
        JSONObject body = r.json();
        for (String key : new String[]{"insured", "applicant", "vehicleOwner"}) {
            if (body.optJSONObject(key) != null) {
                order.put(key, body.getJSONObject(key));
            }
        }
        order.put("needInvoice", r.getInt("needInvoice", 0)).put("bindMobileNo", r.get("bindMobileNo", order.optString("bindMobileNo")));
        return StubServer.ok("sysOrderNo", order.getString("sysOrderId"), "code", 0);
    }

    /** The check digit of a mainland ID number (GB 11643). */
    static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Submits the policy to the insurer: the people must be valid; the order then waits for payment. */
    private static Object subPolicy(StubServer.Request r) throws Exception {
        JSONObject order = order(r);
        if (order == null) {
            return StubServer.fail("订单不存在");
        }
        JSONObject body = r.json();
        for (String key : new String[]{"insured", "applicant"}) {
            JSONObject p = body.optJSONObject(key);
            if (p == null || p.optString("name").isEmpty() || !validId(p.optString("credentialNo"))) {
                return StubServer.fail(("insured".equals(key) ? "被保险人" : "投保人") + "身份证号码有误");
            }
            order.put(key, p);
        }
        order.put("bindMobileNo", r.get("bindMobileNo", "")).put("needInvoice", r.getInt("needInvoice", 0)).put("stat", Math.max(order.getInt("stat"), 5));
        return StubServer.ok("stat", order.getInt("stat"), "sysOrderNo", order.getString("sysOrderId"));
    }

    private static Object orderList(StubServer.Request r) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : ORDERS.values()) {
            if (o.getInt("userid") == uid(r)) {
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparing((JSONObject o) -> o.optString("sysOrderTime")).thenComparing(o -> o.optString("sysOrderId")).reversed());
        return StubServer.ok("list", new JSONArray(mine));
    }

    private static JSONObject orderDetail(JSONObject order) throws Exception {
        JSONObject quote = QUOTES.getOrDefault(order.getString("TOrderNo"), new JSONObject());
        JSONObject cost = quote.optJSONObject("cost") == null ? new JSONObject() : quote.getJSONObject("cost");
        String[] m = quote.has("VIN") ? quotedModel(quote) : MODELS[0];
        JSONObject kinds = new JSONObject(cost.toString()).put("certInfo", quote.optJSONObject("certInfo"));
        return StubServer.ok("vehicle", new JSONObject().put("VIN", quote.optString("VIN")).put("engineNo", order.getString("engineNo"))
                        .put("mobile", order.optString("bindMobileNo")).put("cityCode", quote.optString("cityCode"))
                        .put("plate", order.getString("plateNo")).put("name", quote.optString("name"))
                        .put("cityName", cityName(quote.optString("cityCode"))).put("regDate", quote.optString("regDate"))
                        .put("idcard", quote.optString("ownerIDCard")).put("model_desc", m[3]).put("sex", quote.optString("sex"))
                        .put("age", quote.optString("age")),
                "insurInfo", new JSONObject().put("insurBeginTime", order.getString("insurBeginTime")).put("insurEndTime", order.getString("insurEndTime"))
                        .put("traffBeginTime", order.getString("traBeginTime")).put("traffEndTime", order.getString("traEndTime"))
                        .put("rtaFlag", order.getInt("traFlag")).put("kindItem", kinds),
                "applicant", order.get("applicant"), "vehicleOwner", order.get("vehicleOwner"), "insured", order.get("insured"),
                "busiFlag", order.getDouble("type1sum") + order.getDouble("type2sum") > 0 ? 1 : 0, "Insurerid", 1,
                "busiDate", order.getString("insurBeginTime"), "traDate", order.getString("traBeginTime"),
                "bindMobileNo", order.optString("bindMobileNo"), "deviGoodsDesc", cost.optString("deviGoodsDesc"),
                "type1sum", order.get("type1sum"), "type2sum", order.get("type2sum"), "type3sum", order.get("type3sum"),
                "traRealPrm", cost.optDouble("traRealPrm", 0), "taxRealPrm", cost.optDouble("taxRealPrm", 0),
                "discount", cost.optDouble("discount", 1), "camPrice", order.getInt("camPrice"), "camNum", order.getInt("camNum"),
                "TOrderNo", order.getString("TOrderNo"), "policyNo", order.getInt("stat") >= 9 ? policyNo(order, 1) : "",
                "policyNoTraff", order.getInt("stat") >= 9 && order.getInt("traFlag") == 1 ? policyNo(order, 2) : "",
                "needInvoice", order.getInt("needInvoice"), "bindMobileType", 0, "bindMobileDesc", "", "modelDesc", m[3]);
    }

    /** Only an unpaid order may be deleted. */
    private static Object deleteOrder(StubServer.Request r) throws Exception {
        JSONObject order = order(r);
        if (order == null) {
            return StubServer.fail("订单不存在");
        }
        if (order.getInt("stat") >= 8) {
            return StubServer.fail("已支付的订单不能删除");
        }
        ORDERS.remove(order.getString("sysOrderId"));
        return StubServer.ok();
    }

    // ---- policies ----

    private static String policyNo(JSONObject order, int type) throws Exception {
        return (type == 1 ? "PDAA" : "PDZA") + order.getString("sysOrderId").substring(1);
    }

    /** The user's orders with stat 8 or more (paid): one policy per cover bought; issued ones (9) carry their PDF. */
    private static List<JSONObject> issued(int userid) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : ORDERS.values()) {
            if (o.getInt("userid") == userid && o.getInt("stat") >= 8 && o.getInt("stat") != 10) {
                list.add(o);
            }
        }
        return list;
    }

    private static Object policies(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject o : issued(uid(r))) {
            for (int type = 1; type <= 2; type++) {
                double prem = type == 1 ? o.getDouble("type1sum") + o.getDouble("type2sum") : o.getDouble("type3sum");
                if (prem <= 0) {
                    continue;
                }
                String no = policyNo(o, type);
                list.put(new JSONObject().put("policyNo", no).put("type", type).put("insurerName", "示例财产保险").put("insurerLogo", "")
                        .put("beginTime", o.getString(type == 1 ? "insurBeginTime" : "traBeginTime"))
                        .put("endTime", o.getString(type == 1 ? "insurEndTime" : "traEndTime")).put("plate", o.getString("plateNo"))
                        .put("vehicleOwner", o.getJSONObject("vehicleOwner").optString("name")).put("policyTime", o.getString("sysOrderTime"))
                        .put("ePolicy", o.getInt("stat") == 9 ? "http://api.carinsurance.example/epolicy?policyNo=" + no : "")
                        .put("stat", o.getInt("stat")).put("payAction", o.getInt("payAction")).put("sysOrder", o.getString("sysOrderId"))
                        .put("baofei", round2(prem)));
            }
        }
        return StubServer.ok("policyList", list);
    }

    /** The electronic policy: a one-page PDF with the policy's number, plate, period and premium. */
    private static Object policyPdf(StubServer.Request r) throws Exception {
        String no = r.get("policyNo", "");
        for (JSONObject o : ORDERS.values()) {
            for (int type = 1; type <= 2; type++) {
                if (o.getInt("stat") == 9 && policyNo(o, type).equals(no)) {
                    String plate = o.getString("plateNo").replaceAll("[^\\x20-\\x7e]", "");
                    return new StubServer.Response(200, "application/pdf", pdf("Policy " + no, "Order " + o.getString("sysOrderId"),
                            "Plate " + plate, "From " + o.getString(type == 1 ? "insurBeginTime" : "traBeginTime"),
                            "To " + o.getString(type == 1 ? "insurEndTime" : "traEndTime"),
                            "Premium " + (type == 1 ? o.getDouble("type1sum") + o.getDouble("type2sum") : o.getDouble("type3sum"))));
                }
            }
        }
        return new StubServer.Response(404, "text/plain", "no such policy".getBytes(StandardCharsets.UTF_8));
    }

    /** A valid one-page PDF 1.4 showing the lines in Helvetica. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    // ---- ID card OCR ----

    /** The text an image carries: PNG tEXt/iTXt chunks and JPEG comment segments. */
    static String imageText(byte[] img) {
        StringBuilder text = new StringBuilder();
        if (img.length > 8 && (img[0] & 0xff) == 0x89 && img[1] == 'P') {
            int at = 8;
            while (at + 8 <= img.length) {
                int len = ((img[at] & 0xff) << 24) | ((img[at + 1] & 0xff) << 16) | ((img[at + 2] & 0xff) << 8) | (img[at + 3] & 0xff);
                String type = new String(img, at + 4, 4, StandardCharsets.ISO_8859_1);
                if (len < 0 || at + 8 + len > img.length) {
                    break;
                }
                if (type.equals("tEXt") || type.equals("iTXt")) {
                    String chunk = new String(img, at + 8, len, StandardCharsets.UTF_8);
                    text.append(chunk.substring(chunk.lastIndexOf('\0') + 1)).append('\n');
                }
                at += 12 + len;
            }
        } else if (img.length > 4 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8) {
            int at = 2;
            while (at + 4 <= img.length && (img[at] & 0xff) == 0xff && (img[at + 1] & 0xff) != 0xda) {
                int len = ((img[at + 2] & 0xff) << 8) | (img[at + 3] & 0xff);
                if ((img[at + 1] & 0xff) == 0xfe && at + 2 + len <= img.length) {
                    text.append(new String(img, at + 4, len - 2, StandardCharsets.UTF_8)).append('\n');
                }
                at += 2 + len;
            }
        }
        return text.toString();
    }

    /** The value printed after a card label ("姓名 张三"), or "". */
    private static String field(String text, String label) {
        for (String line : text.split("\n")) {
            if (line.trim().startsWith(label)) {
                return line.trim().substring(label.length()).trim();
            }
        }
        return "";
    }

    /** Reads both sides of an ID card from the images' text; a side without its fields is refused. */
    private static Object ocr(StubServer.Request r) throws Exception {
        String front = imageText(Base64.getMimeDecoder().decode(r.get("front", "")));
        String back = imageText(Base64.getMimeDecoder().decode(r.get("back", "")));
        String num = field(front, "公民身份号码");
        String period = field(back, "有效期限").replace(".", "");
        if (field(front, "姓名").isEmpty() || !validId(num)) {
            return StubServer.fail("未能识别身份证正面，请重新拍摄");
        }
        if (field(back, "签发机关").isEmpty() || !period.matches("\\d{8}-\\d{8}")) {
            return StubServer.fail("未能识别身份证反面，请重新拍摄");
        }
        return StubServer.ok("front", new JSONObject().put("name", field(front, "姓名")).put("nationality", field(front, "民族"))
                        .put("num", num).put("birth", num.substring(6, 14)).put("address", field(front, "住址")).toString(),
                "back", new JSONObject().put("issue", field(back, "签发机关")).put("start_date", period.substring(0, 8))
                        .put("end_date", period.substring(9)).toString());
    }

    // ---- places ----

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void seedShops() {
        if (!SHOPS.isEmpty()) {
            return;
        }
        String[][] shops = {
                {"010-64001234", "大众 丰田", "东直门汽车维修中心", "北京市东城区东直门外大街12号", "39.9410,116.4350", "一类", "钣喷 保养 理赔"},
                {"010-63005678", "日产 本田", "南三环汽修厂", "北京市丰台区南三环西路88号", "39.8580,116.3580", "二类", "机修 保养"},
                {"010-69001111", "全品牌", "顺义空港汽车服务站", "北京市顺义区天竺镇府前一街6号", "40.0650,116.5650", "一类", "理赔 拖车"},
                {"021-62001234", "大众", "上海浦东汽车维修中心", "上海市浦东新区张杨路1000号", "31.2290,121.5270", "一类", "钣喷 理赔"}};
        for (String[] s : shops) {
            try {
                SHOPS.add(new JSONObject().put("t", s[0]).put("ml", s[1]).put("n", s[2]).put("a", s[3]).put("g", s[4]).put("l", s[5]).put("p", s[6]));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The partners within 50 km of the position sent, nearest first. */
    private static Object shops(StubServer.Request r) throws Exception {
        String[] p = r.get("gps", "0,0").split(",");
        known(uid(r)).put("last_gps", r.get("gps"));
        double lat = Double.parseDouble(p[0]), lng = Double.parseDouble(p[1]);
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject s : SHOPS) {
            String[] g = s.getString("g").split(",");
            if (distance(lat, lng, Double.parseDouble(g[0]), Double.parseDouble(g[1])) < 50000) {
                near.add(s);
            }
        }
        near.sort(Comparator.comparingDouble(s -> {
            String[] g = s.optString("g").split(",");
            return distance(lat, lng, Double.parseDouble(g[0]), Double.parseDouble(g[1]));
        }));
        return StubServer.ok("list", new JSONArray(near));
    }

    // ---- stop applications, days, rewards ----

    /** A stop applied for starts today or within 10 days and runs 10 days; applications may not overlap. */
    private static Object applyPark(StubServer.Request r) throws Exception {
        int userid = uid(r);
        LocalDate start, end;
        try {
            start = parseDate(r.get("startDate", ""));
            end = parseDate(r.get("endDate", ""));
        } catch (Exception e) {
            return StubServer.fail("日期格式错误");
        }
        if (start.isBefore(LocalDate.now()) || start.isAfter(LocalDate.now().plusDays(10)) || end.isBefore(start)) {
            return StubServer.fail("停驶起始日期须在今天至10天内");
        }
        List<JSONObject> parks = PARKS.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<>());
        for (JSONObject p : parks) {
            if (!start.isAfter(parseDate(p.getString("endDate"))) && !end.isBefore(parseDate(p.getString("startDate")))) {
                return StubServer.fail("与已申报的停驶时间重叠");
            }
        }
        JSONObject park = new JSONObject().put("id", String.valueOf(SERIAL.incrementAndGet())).put("time", LocalDateTime.now().format(YMD_HMS))
                .put("startDate", start.format(YMD)).put("endDate", end.format(YMD)).put("stat", 1);
        parks.add(0, park);
        message(userid, 0, "停驶申报成功", "停驶期间 " + park.getString("startDate") + " 至 " + park.getString("endDate"));
        return StubServer.ok("id", park.getString("id"));
    }

    private static Object parkList(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject p : PARKS.getOrDefault(uid(r), List.of())) {
            boolean over = parseDate(p.getString("endDate")).isBefore(LocalDate.now());
            list.put(new JSONObject(p.toString()).put("stat", over ? 2 : 1));
        }
        return StubServer.ok("list", list);
    }

    /** Each day of one application: stopped (1) or offline (2) up to today, no state yet (-1) after. */
    private static Object parkDetail(StubServer.Request r) throws Exception {
        for (JSONObject p : PARKS.getOrDefault(uid(r), List.of())) {
            if (p.getString("id").equals(r.get("id"))) {
                JSONArray list = new JSONArray();
                for (LocalDate d = parseDate(p.getString("startDate")); !d.isAfter(parseDate(p.getString("endDate"))); d = d.plusDays(1)) {
                    list.put(new JSONObject().put("day", d.format(YMD)).put("stat", d.isAfter(LocalDate.now()) ? -1 : dayStat(uid(r), d)));
                }
                return StubServer.ok("list", list);
            }
        }
        return StubServer.fail("申报记录不存在");
    }

    /** A day's state: 2 offline (no device bound), 1 stopped (within an application), 3 driving. */
    private static int dayStat(int userid, LocalDate day) throws Exception {
        if (!bound(userid)) {
            return 2;
        }
        for (JSONObject p : PARKS.getOrDefault(userid, List.of())) {
            if (!day.isBefore(parseDate(p.getString("startDate"))) && !day.isAfter(parseDate(p.getString("endDate")))) {
                return 1;
            }
        }
        return 3;
    }

    /** The daily return of the user's newest paid order (0 without one). */
    private static double dailyReturn(int userid) throws Exception {
        double daily = 0;
        String newest = "";
        for (JSONObject o : issued(userid)) {
            JSONObject quote = QUOTES.get(o.getString("TOrderNo"));
            if (quote != null && quote.has("cost") && o.getString("sysOrderTime").compareTo(newest) >= 0) {
                newest = o.getString("sysOrderTime");
                daily = quote.getJSONObject("cost").getDouble("onedayReturnMoney");
            }
        }
        return daily;
    }

    /** The first day rewards count from: the newest paid order's commercial start, else the first stop applied, else today. */
    private static LocalDate awardStart(int userid) throws Exception {
        LocalDate start = LocalDate.now();
        String newest = "";
        for (JSONObject o : issued(userid)) {
            if (o.getString("sysOrderTime").compareTo(newest) >= 0 && o.optString("insurBeginTime").length() >= 10) {
                newest = o.getString("sysOrderTime");
                start = parseDate(o.getString("insurBeginTime"));
            }
        }
        if (newest.isEmpty()) {
            for (JSONObject p : PARKS.getOrDefault(userid, List.of())) {
                LocalDate s = parseDate(p.getString("startDate"));
                start = s.isBefore(start) ? s : start;
            }
        }
        return start;
    }

    /** Day by day from the award start to today: states, money, and the totals. */
    private static JSONObject days(int userid) throws Exception {
        double daily = dailyReturn(userid);
        int stop = 0, offline = 0;
        Map<String, JSONArray> months = new java.util.TreeMap<>();
        JSONArray outDays = new JSONArray();
        for (LocalDate d = awardStart(userid); !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
            int stat = dayStat(userid, d);
            stop += stat == 1 ? 1 : 0;
            offline += stat == 2 ? 1 : 0;
            if (stat == 1 && daily > 0) {
                outDays.put(d.format(YMD));
            }
            String month = d.format(DateTimeFormatter.ofPattern("yyyyMM"));
            months.computeIfAbsent(month, k -> new JSONArray()).put(new JSONObject().put("d", d.getDayOfMonth()).put("s", stat).put("m", stat == 1 ? daily : 0));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> month : months.entrySet()) {
            double award = 0;
            for (int i = 0; i < month.getValue().length(); i++) {
                award += month.getValue().getJSONObject(i).getDouble("m");
            }
            list.put(new JSONObject().put("month", month.getKey()).put("award", round2(award)).put("detail", month.getValue()));
        }
        return new JSONObject().put("stop", stop).put("offline", offline).put("daily", daily)
                .put("income", round2(stop * daily)).put("months", list).put("outDays", outDays);
    }

    private static Object dayState(StubServer.Request r) throws Exception {
        int userid = uid(r);
        LocalDate day;
        try {
            day = parseDate(r.get("day", ""));
        } catch (Exception e) {
            return StubServer.fail("日期格式错误");
        }
        if (day.isAfter(LocalDate.now())) {
            return StubServer.fail("该日尚无数据");
        }
        int stat = dayStat(userid, day);
        JSONObject answer = StubServer.ok("stat", stat, "inc", stat == 1 ? dailyReturn(userid) : 0, "runTrack", "", "runEvent", new JSONArray());
        if (stat == 1) {
            for (JSONObject p : PARKS.getOrDefault(userid, List.of())) {
                if (!day.isBefore(parseDate(p.getString("startDate"))) && !day.isAfter(parseDate(p.getString("endDate")))) {
                    answer.put("lastStop", p.getString("startDate") + " 00:00:00");
                }
            }
            String gps = known(userid).optString("last_gps", CITIES[0][5] + "," + CITIES[0][6]);
            answer.put("gps", gps).put("loc", nearestCity(gps)[4]);
        }
        return answer;
    }

    private static Object stopRecord(StubServer.Request r) throws Exception {
        int userid = uid(r);
        JSONObject days = days(userid);
        JSONArray list = new JSONArray();
        for (int i = 0; i < days.getJSONArray("months").length(); i++) {
            JSONObject month = days.getJSONArray("months").getJSONObject(i);
            list.put(new JSONObject().put("month", month.getString("month")).put("month_award", month.getString("award"))
                    .put("month_ext", 0).put("detail", month.getJSONArray("detail")));
        }
        LocalDate start = awardStart(userid);
        return StubServer.ok("plateNo", car(userid).optString("plate_no"), "bz_start", start.format(YMD) + " 00:00:00",
                "bz_end", start.plusYears(1).minusDays(1).format(YMD) + " 23:59:59",
                "income_info", new JSONObject().put("offline", days.getInt("offline")).put("stop", days.getInt("stop"))
                        .put("award", days.getInt("stop")).put("pre_award", 0).put("award_start", start.format(YMD))
                        .put("total", days.getDouble("income")).put("income_in", days.getDouble("income")).put("income_out", days.getDouble("daily"))
                        .put("total_ext", 0).put("car_ext", 0).put("biao_progress", days.getDouble("income")).put("daren_progress", 0)
                        .put("income_out_days", days.getJSONArray("outDays")),
                "list", list);
    }

    private static Object income(StubServer.Request r) throws Exception {
        int userid = uid(r);
        JSONObject days = days(userid);
        JSONArray incList = new JSONArray();
        for (int i = 0; i < days.getJSONArray("months").length(); i++) {
            JSONObject month = days.getJSONArray("months").getJSONObject(i);
            incList.put(new JSONObject().put("m", month.getString("month")).put("v", month.getString("award")));
        }
        LocalDate start = awardStart(userid);
        return StubServer.ok("plate", car(userid).optString("plate_no"), "income", days.getDouble("income"), "dayIncome", days.getDouble("daily"),
                "beginTime", start.format(YMD), "endTime", start.plusYears(1).minusDays(1).format(YMD),
                "sumStopDays", days.getInt("stop"), "conOffLineDays", days.getInt("offline"), "incList", incList);
    }
}
