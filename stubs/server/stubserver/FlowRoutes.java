/*
 * Stand-in for the data-flow (SIM card) backend on Deeper.host: the user's cards (getcardlist), a
 * card's traffic per month and day (packagetraffic), the packages for sale (rechargetraffic), orders
 * (purchpackage, chargemyorder, myorderdetails) and the WeChat prepay request (subpay).
 * The box in a user's car (AccountRoutes.car obd_id) carries an official card (channel 1), opened
 * with the operator's starter package on the user's first request; a user without a box has no card.
 * The operator meters the card's traffic per day (use()). Orders start submitted (0) and become
 * unpaid (1) when a prepay is requested; payment itself is WeChat's, which never pays here.
 * Cards and orders are kept in memory.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class FlowRoutes {

    /** iccid -> card: iccid, userid, channel, actdate, expdate, totaltraffic (KB), days ("yyyyMMdd" -> KB). */
    public static final Map<String, JSONObject> CARDS = new ConcurrentHashMap<>();
    /** orderid -> order as myorderdetails answers it (plus id and userid). */
    public static final Map<Integer, JSONObject> ORDERS = new ConcurrentHashMap<>();
    /** The operator's packages: pgid, pgname, Period (months), traffic (MB), price (yuan), info. */
    static final List<JSONObject> PACKAGES = new ArrayList<>();
    /** The package every new official card is opened with. */
    static final int STARTER_MB = 1024;
    static final int STARTER_MONTHS = 12;

    private static final AtomicInteger NEXT_ORDER = new AtomicInteger(70000);
    private static final AtomicInteger NEXT_ID = new AtomicInteger(0);

    static {
        try {
            PACKAGES.add(new JSONObject().put("pgid", "101").put("pgname", "月包500M").put("Period", 1).put("traffic", 500)
                    .put("price", 10.0).put("info", "当月有效，500M全国流量"));
            PACKAGES.add(new JSONObject().put("pgid", "102").put("pgname", "季包3G").put("Period", 3).put("traffic", 3072)
                    .put("price", 45.0).put("info", "三个月有效，3G全国流量"));
            PACKAGES.add(new JSONObject().put("pgid", "103").put("pgname", "年包12G").put("Period", 12).put("traffic", 12288)
                    .put("price", 150.0).put("info", "十二个月有效，12G全国流量"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private FlowRoutes() {
    }

    public static void install(StubServer server) {
        server.route("/getcardlist", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject card : cards(request.getInt("userid", 0))) {
                list.put(cardFields(card, new JSONObject()));
            }
            return list.length() == 0 ? StubServer.fail("用户没有包含流量卡。") : StubServer.ok("list", list);
        });
        server.route("/packagetraffic", request -> {
            JSONObject card = card(request);
            if (card == null) {
                return StubServer.fail("用户没有包含流量卡。");
            }
            String month = request.get("month", new SimpleDateFormat("yyyyMM").format(new Date()));
            if (month.compareTo(card.getString("actdate").replace("-", "").substring(0, 6)) < 0) {
                return StubServer.fail("没有" + month + "的流量记录");
            }
            Calendar first = Calendar.getInstance();
            first.setTime(new SimpleDateFormat("yyyyMM").parse(month));
            JSONArray days = new JSONArray();
            long monthUsed = 0;
            for (int d = 1; d <= first.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
                long kb = card.getJSONObject("days").optLong(month + String.format("%02d", d), 0);
                days.put(kb);
                monthUsed += kb;
            }
            JSONObject reply = StubServer.ok("month", month, "monthtraffice", String.valueOf(monthUsed),
                    "usetraffic", String.valueOf(used(card)), "days", days,
                    "buyurl", "http://shop-demo.example/flow?iccid=" + card.getString("iccid"),
                    "surptraffic", surplusKb(card), "expdays", String.valueOf(expireDays(card)));
            return cardFields(card, reply).put("surptraffic", surplusKb(card));
        });
        server.route("/rechargetraffic", request -> {
            JSONObject card = card(request);
            if (card == null) {
                return StubServer.fail("用户没有包含流量卡。");
            }
            return cardFields(card, StubServer.ok("list", new JSONArray(PACKAGES)));
        });
        server.route("/purchpackage", request -> {
            int userid = request.getInt("userid", 0);
            JSONObject card = card(request);
            JSONObject pkg = pkg(request.get("pgid", ""));
            if (card == null || pkg == null) {
                return StubServer.fail("没有该流量卡或套餐");
            }
            int orderid = NEXT_ORDER.incrementAndGet();
            long surplusMb = surplusKb(card) / 1024;
            JSONObject order = new JSONObject().put("id", NEXT_ID.incrementAndGet()).put("userid", userid).put("orderid", orderid)
                    .put("type", 1).put("iccid", card.getString("iccid")).put("pgid", pkg.getString("pgid"))
                    .put("name", pkg.getString("pgname")).put("info", pkg.getString("info")).put("price", pkg.getDouble("price"))
                    .put("ordertime", now()).put("orderstatus", 0).put("payid", "").put("tradetime", "--").put("tradestat", "")
                    .put("endtime", "--").put("surptraffic", String.valueOf(surplusMb))
                    .put("asurptraffic", String.valueOf(surplusMb + pkg.getInt("traffic")))
                    .put("expdate", card.getString("expdate"))
                    .put("aexpdate", plusMonths(card.getString("expdate"), pkg.getInt("Period"))).put("pqychannel", 1);
            ORDERS.put(orderid, order);
            return StubServer.ok("price", String.valueOf(pkg.getDouble("price")), "orderid", String.valueOf(orderid),
                    "ordertime", order.getString("ordertime"));
        });
        server.route("/subpay", request -> {
            JSONObject order = ORDERS.get(request.getInt("orderid", 0));
            if (order == null || order.getInt("userid") != request.getInt("userid", 0) || order.getInt("orderstatus") > 1) {
                return StubServer.fail("订单不能支付");
            }
            order.put("orderstatus", 1);
            String prepay = "wx" + order.getInt("orderid") + System.currentTimeMillis();
            String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            String sign = ClaimsRoutes.md5(("prepayid=" + prepay + "&noncestr=" + nonce + "&timestamp=" + stamp).getBytes("UTF-8"));
            return StubServer.ok("appid", "wx-" + request.get("appType", "zjb"), "partnerid", "1230000001", "prepayid", prepay,
                    "noncestr", nonce, "timestamp", stamp, "package", "Sign=WXPay", "sign", sign.toUpperCase());
        });
        server.route("/chargemyorder", request -> {
            int userid = request.getInt("userid", 0);
            int below = request.getInt("minid", Integer.MAX_VALUE);
            TreeMap<Integer, JSONObject> mine = new TreeMap<>(java.util.Collections.reverseOrder());
            for (JSONObject order : ORDERS.values()) {
                if (order.getInt("userid") == userid && order.getInt("id") < below) {
                    mine.put(order.getInt("id"), order);
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject order : mine.values()) {
                if (list.length() < 10) {
                    list.put(order);
                }
            }
            return StubServer.ok("list", list);
        });
        server.route("/myorderdetails", request -> {
            JSONArray ids = request.json().optJSONArray("orderids");
            JSONArray list = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject order = ORDERS.get(ids.optInt(i));
                if (order != null && order.getInt("userid") == request.getInt("userid", 0)) {
                    list.put(order);
                }
            }
            return StubServer.ok("list", list);
        });
    }

    /** The operator meters traffic on a card: kb used on day "yyyyMMdd". */
    public static void use(String iccid, String day, long kb) throws Exception {
        JSONObject days = CARDS.get(iccid).getJSONObject("days");
        days.put(day, days.optLong(day, 0) + kb);
    }

    /** The user's cards; the first request of a user whose car has a box opens the box's official card. */
    public static synchronized List<JSONObject> cards(int userid) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject card : CARDS.values()) {
            if (card.getInt("userid") == userid) {
                mine.add(card);
            }
        }
        JSONObject user = AccountRoutes.USERS.get(userid);
        String obd = user == null ? "" : AccountRoutes.car(userid).optString("obd_id");
        if (mine.isEmpty() && !obd.isEmpty()) {
            String iccid = "8986" + String.format("%016d", Math.abs((long) obd.hashCode()) * 10007L % 10000000000000000L);
            String act = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JSONObject card = new JSONObject().put("iccid", iccid).put("userid", userid).put("channel", 1).put("flag", 1)
                    .put("actdate", act).put("expdate", plusMonths(act, STARTER_MONTHS))
                    .put("totaltraffic", STARTER_MB * 1024L).put("days", new JSONObject());
            CARDS.put(iccid, card);
            mine.add(card);
        }
        return mine;
    }

    /** The card the request names by iccid, or the user's first card when it names none. */
    private static JSONObject card(StubServer.Request request) throws Exception {
        List<JSONObject> mine = cards(request.getInt("userid", 0));
        String iccid = request.get("iccid", "");
        for (JSONObject card : mine) {
            if (iccid.isEmpty() || card.getString("iccid").equals(iccid)) {
                return card;
            }
        }
        return null;
    }

    private static JSONObject pkg(String pgid) throws Exception {
        for (JSONObject pkg : PACKAGES) {
            if (pkg.getString("pgid").equals(pgid)) {
                return pkg;
            }
        }
        return null;
    }

    /** Card fields as the card list shows them (traffic in MB). */
    private static JSONObject cardFields(JSONObject card, JSONObject into) throws Exception {
        return into.put("iccid", card.getString("iccid")).put("channel", card.getInt("channel")).put("flag", card.getInt("flag"))
                .put("totaltraffic", card.getLong("totaltraffic") / 1024).put("usetraffic", used(card) / 1024)
                .put("surptraffic", surplusKb(card) / 1024).put("actdate", card.getString("actdate"))
                .put("expdate", card.getString("expdate")).put("lastdate", lastDate(card));
    }

    private static long used(JSONObject card) throws Exception {
        long sum = 0;
        JSONObject days = card.getJSONObject("days");
        for (java.util.Iterator<String> it = days.keys(); it.hasNext(); ) {
            sum += days.getLong(it.next());
        }
        return sum;
    }

    private static long surplusKb(JSONObject card) throws Exception {
        return Math.max(0, card.getLong("totaltraffic") - used(card));
    }

    /** The last day with metered traffic ("yyyy-MM-dd"), the activation day before any. */
    private static String lastDate(JSONObject card) throws Exception {
        String last = card.getString("actdate").replace("-", "");
        for (java.util.Iterator<String> it = card.getJSONObject("days").keys(); it.hasNext(); ) {
            String day = it.next();
            if (day.compareTo(last) > 0) {
                last = day;
            }
        }
        return last.substring(0, 4) + "-" + last.substring(4, 6) + "-" + last.substring(6);
    }

    private static long expireDays(JSONObject card) throws Exception {
        long end = new SimpleDateFormat("yyyy-MM-dd").parse(card.getString("expdate")).getTime();
        return Math.max(0, (end - System.currentTimeMillis()) / 86400000L);
    }

    private static String plusMonths(String ymd, int months) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(ymd));
        c.add(Calendar.MONTH, months);
        return format.format(c.getTime());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
