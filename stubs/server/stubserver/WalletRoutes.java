/*
 * Stand-in for the wallet and earnings backends of the insurance part (api.insurance.example,
 * api.insurance-app.example, api.carservice.example, i.auto.insurer.example and the wallet paths of
 * api.example and api.carinsurance.example): the account overview, withdrawal accounts (bank cards and
 * Alipay) with the bank list and the card-number lookup, withdrawals with their records and cash
 * orders, the income and expense ledger, referral commissions, the referred users with their policies
 * and device trials, cash back, red packets (open, exchange), channel statistics, the promotion store
 * and the photo wall.
 * Earnings are worked out from what the stand-ins hold: the paid orders (InsuranceRoutes.ORDERS) of
 * the users a user referred give commissions (open while paid, closed once the policy is issued);
 * a user's own paid orders give red packets (usable once issued) and, for the stop applications
 * (InsuranceRoutes.PARKS, with the box bound) that ended inside an issued policy's period, cash back; the referred users'
 * device trials (InsuranceRoutes.TRIALS) make the trial users. The balance is the closed commissions,
 * cash back and cashed red packets less the withdrawals. A withdrawal takes what is above the device
 * deposit to one of the user's stored accounts and goes to review; one each 7 days.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class WalletRoutes {

    private static final String ACCOUNT = "api.insurance.example";
    private static final String APP = "api.insurance-app.example";
    private static final String SERVICE = "api.carservice.example";
    private static final String INSURER = "i.auto.insurer.example";
    private static final String API = "api.example";
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter YMD_HMS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Commission on the business and the compulsory premium of a referred user's order, and the override of the referrer's referrer. */
    private static final double BUSI_RATE = 0.10, TRA_RATE = 0.04, BUSI_OVERRIDE = 0.02, TRA_OVERRIDE = 0.01;
    private static final String PAYER = "示例财产保险股份有限公司";
    /** Banks paid out to: name and code (the codes the app's icons know). */
    private static final String[][] BANKS = {{"中国工商银行", "102"}, {"中国银行", "104"}, {"中国建设银行", "105"},
            {"交通银行", "301"}, {"中信银行", "302"}, {"中国光大银行", "303"}, {"华夏银行", "304"}, {"中国民生银行", "305"},
            {"广发银行", "306"}, {"招商银行", "308"}, {"兴业银行", "309"}, {"浦发银行", "310"}, {"平安银行", "410"}};
    /** Card BINs: prefix, bank code, card name. */
    private static final String[][] BINS = {{"622202", "102", "牡丹灵通卡"}, {"601382", "104", "长城电子借记卡"},
            {"621700", "105", "龙卡储蓄卡"}, {"622262", "301", "太平洋借记卡"}, {"622588", "308", "一卡通"}};

    /** userid -> the user who referred them. */
    public static final Map<Integer, Integer> REFERRER = new ConcurrentHashMap<>();
    private static final Map<Integer, String> REFERRED_AT = new ConcurrentHashMap<>();
    /** userid -> {deposit, depositdesc}: the device deposit kept back from withdrawals. */
    public static final Map<Integer, JSONObject> DEPOSITS = new ConcurrentHashMap<>();
    /** userid -> withdrawal accounts {item_id, username, account, iccard, method 0 Alipay/1 bank, bankID, bankName, subBranch, privince, city}. */
    public static final Map<Integer, List<JSONObject>> ACCOUNTS = new ConcurrentHashMap<>();
    /** userid -> withdrawals, oldest first (stat 1 in review, 2 paid, 3 failed). */
    public static final Map<Integer, List<JSONObject>> WITHDRAWALS = new ConcurrentHashMap<>();
    /** sysOrderId of the order a red packet came with -> how it was used {goodsid, type, value, time}. */
    public static final Map<String, JSONObject> USED_GIFTS = new ConcurrentHashMap<>();
    /** userid -> photo wall {pid, url, time}, newest first. */
    public static final Map<Integer, List<JSONObject>> PHOTOS = new ConcurrentHashMap<>();
    /** userid -> the promotion store applied for. */
    public static final Map<Integer, JSONObject> STORES = new ConcurrentHashMap<>();
    /** Stable ids of derived rows (ledger lines, commissions, policies, referrals) by their source. */
    private static final Map<String, Integer> IDS = new ConcurrentHashMap<>();
    private static final AtomicInteger SERIAL = new AtomicInteger(5000);

    private WalletRoutes() {
    }

    /** The user registered through the referrer's promotion (the referral link is not part of the app). */
    public static void refer(int referrer, int userid) {
        REFERRER.put(userid, referrer);
        REFERRED_AT.put(userid, LocalDateTime.now().format(YMD_HMS));
    }

    /** The device deposit the user paid, kept back from withdrawals. */
    public static void deposit(int userid, int amount, String desc) throws Exception {
        DEPOSITS.put(userid, new JSONObject().put("deposit", amount).put("depositdesc", desc));
    }

    public static void install(StubServer server) {
        server.route(ACCOUNT, "/atb_myaccount", WalletRoutes::account);
        server.route(API, "/lscx_withdraw_method", WalletRoutes::withdrawMethod);
        server.route(APP, "/atb_getbanklist", r -> banks());
        server.route("api.carinsurance.example", "/atb_querybankcard", WalletRoutes::cardLookup);
        server.route(APP, "/atb_getcash", WalletRoutes::withdraw);
        server.route(APP, "/atb_getcashlist", r -> StubServer.ok("list", new JSONArray(WITHDRAWALS.getOrDefault(uid(r), List.of()))));
        server.route(APP, "/atb_getcashorder", WalletRoutes::cashOrders);
        server.route(SERVICE, "/atb_inoutlist", WalletRoutes::inoutList);
        server.route(SERVICE, "/atb_mycommission", WalletRoutes::commission);
        server.route(INSURER, "/atb_mycommdetail", WalletRoutes::commissionList);
        server.route(SERVICE, "/atb_mycommuser", WalletRoutes::myUsers);
        server.route(ACCOUNT, "/atb_userpolicy", WalletRoutes::userPolicies);
        server.route(ACCOUNT, "/atb_mytrialuser", WalletRoutes::trialUsers);
        server.route(INSURER, "/atb_mycacheback", WalletRoutes::cashBackList);
        server.route(SERVICE, "/atb_mygift", r -> StubServer.ok("giftList", new JSONArray(gifts(uid(r)))));
        server.route(ACCOUNT, "/atb_openredpacket", WalletRoutes::openRedPacket);
        server.route(SERVICE, "/atb_getexcgoods", WalletRoutes::exchangeGoods);
        server.route(SERVICE, "/atb_giftexchange", WalletRoutes::exchange);
        server.route(APP, "/atb_chlorderlist_statistics", WalletRoutes::channels);
        server.route(API, "/atb_myorderlist_statistics", WalletRoutes::channelOrders);
        server.route(API, "/atb_suborderlist_statistics", WalletRoutes::subChannelOrders);
        server.route(API, "/atb_getshopdetail", WalletRoutes::store);
        server.route(API, "/atb_checktdcode", WalletRoutes::checkStoreCode);
        server.route(API, "/atb_applytdcode", WalletRoutes::applyStore);
        server.route(API, "/atb_add_userphoto", WalletRoutes::photos);
        // getserver hands out .../upload/79 with no trailing slash; UploadFilesProtocol appends gl_upload_files to it
        server.route("t.service.example", "/upload/79gl_upload_files", r -> upload(server, r));
    }

    // ---- helpers ----

    private static int uid(StubServer.Request r) {
        return r.getInt("userid", 0);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String now() {
        return LocalDateTime.now().format(YMD_HMS);
    }

    private static int id(String key) {
        return IDS.computeIfAbsent(key, k -> SERIAL.incrementAndGet());
    }

    private static LocalDate date(String s) {
        String[] p = s.trim().split("[- /:]");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private static JSONObject user(int userid) {
        JSONObject user = AccountRoutes.USERS.get(userid);
        return user == null ? new JSONObject() : user;
    }

    private static String masked(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    /** The user's paid orders (stat 8 paid, 9 issued; 10 cancelled is left out), oldest first. */
    private static List<JSONObject> paid(int userid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : InsuranceRoutes.ORDERS.values()) {
            if (o.optInt("userid") == userid && o.optInt("stat") >= 8 && o.optInt("stat") != 10) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JSONObject o) -> o.optString("sysOrderTime")).thenComparing(o -> o.optString("sysOrderId")));
        return list;
    }

    /** The users the user referred, in the order they came. */
    private static List<Integer> customers(int userid) {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : REFERRER.entrySet()) {
            if (e.getValue() == userid) {
                list.add(e.getKey());
            }
        }
        list.sort(Comparator.comparing((Integer u) -> REFERRED_AT.getOrDefault(u, "")).thenComparing(u -> u));
        return list;
    }

    /** The paid orders of the users the user referred. */
    private static List<JSONObject> customerOrders(int userid) {
        List<JSONObject> list = new ArrayList<>();
        for (int customer : customers(userid)) {
            list.addAll(paid(customer));
        }
        list.sort(Comparator.comparing((JSONObject o) -> o.optString("sysOrderTime")).thenComparing(o -> o.optString("sysOrderId")));
        return list;
    }

    private static double busi(JSONObject o) {
        return round2(o.optDouble("type1sum", 0) + o.optDouble("type2sum", 0));
    }

    private static double tra(JSONObject o) {
        return round2(o.optDouble("type3sum", 0));
    }

    private static double commissionOf(JSONObject o) {
        return round2(busi(o) * BUSI_RATE + tra(o) * TRA_RATE);
    }

    private static String policyNo(JSONObject o) {
        return "PDAA" + o.optString("sysOrderId").substring(1);
    }

    private static boolean inRange(JSONObject o, String stime, String etime) {
        String day = o.optString("sysOrderTime");
        day = day.length() >= 10 ? day.substring(0, 10) : day;
        return (stime.isEmpty() || day.compareTo(stime) >= 0) && (etime.isEmpty() || day.compareTo(etime) <= 0);
    }

    /** Rows with id below lastid (all when lastid is 0), newest (highest id) first, at most limit. */
    private static List<JSONObject> page(List<JSONObject> rows, int lastid, int limit) {
        List<JSONObject> list = new ArrayList<>();
        rows.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("id")).reversed());
        for (JSONObject row : rows) {
            if ((lastid <= 0 || row.optInt("id") < lastid) && list.size() < limit) {
                list.add(row);
            }
        }
        return list;
    }

    private static int minId(List<JSONObject> page) {
        return page.isEmpty() ? 0 : page.get(page.size() - 1).optInt("id");
    }

    // ---- earnings ----

    /** Commissions on the referred users' paid orders: open while paid, closed once issued. */
    private static List<JSONObject> commissions(int userid) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : customerOrders(userid)) {
            JSONObject customer = user(o.optInt("userid"));
            list.add(new JSONObject().put("id", id("comm:" + o.optString("sysOrderId"))).put("money", commissionOf(o))
                    .put("time", o.optString("sysOrderTime")).put("mobile", masked(customer.optString("mobile")))
                    .put("plate", o.optString("plateNo")).put("head", customer.optString("head"))
                    .put("sysOrderNo", o.optString("sysOrderId")).put("closed", o.optInt("stat") == 9));
        }
        return list;
    }

    /** The order's daily return as its quote promised it (0 when the quote is gone). */
    private static double dailyReturn(JSONObject o) {
        JSONObject quote = InsuranceRoutes.QUOTES.get(o.optString("TOrderNo"));
        return quote == null || quote.optJSONObject("cost") == null ? 0 : quote.optJSONObject("cost").optDouble("onedayReturnMoney", 0);
    }

    /**
     * Days of the stop applications that ended before today inside the order's period: {parkId: days}. Without a
     * box in the car the days are offline, not stopped, and earn nothing.
     */
    private static Map<String, Integer> stopDays(int userid, JSONObject o) {
        Map<String, Integer> days = new LinkedHashMap<>();
        if (!AccountRoutes.USERS.containsKey(userid) || AccountRoutes.car(userid).optString("obd_id").isEmpty() || o.optInt("stat") != 9 || o.optString("insurBeginTime").length() < 10 || o.optString("insurEndTime").length() < 10) {
            return days;
        }
        LocalDate begin = date(o.optString("insurBeginTime")), end = date(o.optString("insurEndTime"));
        for (JSONObject p : InsuranceRoutes.PARKS.getOrDefault(userid, List.of())) {
            LocalDate from = date(p.optString("startDate")), to = date(p.optString("endDate"));
            if (to.isBefore(LocalDate.now())) {
                LocalDate a = from.isBefore(begin) ? begin : from, b = to.isAfter(end) ? end : to;
                if (!b.isBefore(a)) {
                    days.put(p.optString("id"), (int) ChronoUnit.DAYS.between(a, b) + 1);
                }
            }
        }
        return days;
    }

    /** The red packets that came with the user's paid orders (0 inactive, 1 usable, 2 used, 3 expired). */
    private static List<JSONObject> gifts(int userid) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : paid(userid)) {
            String no = o.optString("sysOrderId");
            JSONObject quote = InsuranceRoutes.QUOTES.get(o.optString("TOrderNo"));
            int value = quote != null && quote.optJSONObject("cost") != null ? quote.getJSONObject("cost").optInt("redPacket")
                    : (int) (busi(o) / 100);
            if (value <= 0) {
                continue;
            }
            LocalDateTime got = LocalDateTime.parse(o.optString("sysOrderTime"), YMD_HMS);
            String end = got.plusDays(90).format(YMD_HMS);
            int stat = USED_GIFTS.containsKey(no) ? 2 : o.optInt("stat") != 9 ? 0 : end.compareTo(now()) < 0 ? 3 : 1;
            list.add(new JSONObject().put("type", 1).put("giftid", id("gift:" + no)).put("value", value).put("stat", stat)
                    .put("amount", o.optDouble("amount")).put("sysOrderID", no).put("getTime", o.optString("sysOrderTime"))
                    .put("endTime", end).put("name", "投保红包").put("desc", "投保" + o.optString("plateNo") + "获得").put("plateNo", o.optString("plateNo")));
        }
        return list;
    }

    private static JSONObject gift(int userid, int giftid) throws Exception {
        for (JSONObject g : gifts(userid)) {
            if (g.getInt("giftid") == giftid) {
                return g;
            }
        }
        return null;
    }

    /** Income and expense lines, oldest first, with the balance after each. */
    private static List<JSONObject> ledger(int userid) throws Exception {
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject c : commissions(userid)) {
            if (c.getBoolean("closed")) {
                lines.add(line("comm:" + c.getString("sysOrderNo"), c.getString("time"), c.getDouble("money"), 1, 1, 1, c.getString("plate"), ""));
            }
        }
        for (JSONObject o : paid(userid)) {
            String no = o.optString("sysOrderId");
            JSONObject used = USED_GIFTS.get(no);
            if (used != null) {
                // cash goes in as a red packet; stop days as cash back of the same value
                lines.add(line("gift:" + no, used.getString("time"), used.getDouble("value"), used.optInt("type") == 1 ? 3 : 7, 1, 1,
                        o.optString("plateNo"), ""));
            }
            for (Map.Entry<String, Integer> stop : stopDays(userid, o).entrySet()) {
                JSONObject park = null;
                for (JSONObject p : InsuranceRoutes.PARKS.getOrDefault(userid, List.of())) {
                    park = stop.getKey().equals(p.optString("id")) ? p : park;
                }
                lines.add(line("cb:" + no + ":" + stop.getKey(), park.optString("endDate") + " 23:59:59", round2(stop.getValue() * dailyReturn(o)),
                        3, 1, 1, o.optString("plateNo"), park.optString("startDate") + "至" + park.optString("endDate")));
            }
        }
        for (JSONObject w : WITHDRAWALS.getOrDefault(userid, List.of())) {
            lines.add(line("wd:" + w.getString("orderId"), w.getString("time"), w.getDouble("money"), w.getInt("method") == 0 ? 4 : 5, 0,
                    w.getInt("stat") == 1 ? 0 : w.getInt("stat") == 2 ? 1 : 2, "", ""));
        }
        lines.sort(Comparator.comparing((JSONObject l) -> l.optString("time")).thenComparing(l -> l.optString("key")));
        double balance = 0;
        for (JSONObject l : lines) {
            l.put("id", id(l.getString("key")));
            if (l.getInt("income") == 1) {
                balance += l.getDouble("money");
            } else if (l.getInt("status") != 2) {
                balance -= l.getDouble("money");
            }
            l.put("balance", round2(balance));
        }
        return lines;
    }

    private static JSONObject line(String key, String time, double money, int type, int income, int status, String plate, String stopDate) throws Exception {
        return new JSONObject().put("key", key).put("time", time).put("money", money).put("type", type).put("income", income)
                .put("status", status).put("plate", plate).put("stopDate", stopDate);
    }

    public static double balance(int userid) throws Exception {
        List<JSONObject> lines = ledger(userid);
        return lines.isEmpty() ? 0 : lines.get(lines.size() - 1).getDouble("balance");
    }

    private static int deposit(int userid) {
        JSONObject d = DEPOSITS.get(userid);
        return d == null ? 0 : d.optInt("deposit");
    }

    /** Whether a withdrawal was made in the last 7 days. */
    private static boolean withdrewLately(int userid) {
        String since = LocalDateTime.now().minusDays(7).format(YMD_HMS);
        for (JSONObject w : WITHDRAWALS.getOrDefault(userid, List.of())) {
            if (w.optString("time").compareTo(since) > 0 && w.optInt("stat") != 3) {
                return true;
            }
        }
        return false;
    }

    // ---- account and withdrawals ----

    private static Object account(StubServer.Request r) throws Exception {
        int userid = uid(r);
        if (!AccountRoutes.USERS.containsKey(userid)) {
            return StubServer.fail("用户不存在");
        }
        double commission = 0, cashBack = 0;
        for (JSONObject c : commissions(userid)) {
            commission += c.getDouble("money");
        }
        for (JSONObject l : ledger(userid)) {
            cashBack += l.getInt("type") == 3 ? l.getDouble("money") : 0;
        }
        int giftNum = 0;
        for (JSONObject g : gifts(userid)) {
            giftNum += g.getInt("stat") == 1 ? 1 : 0;
        }
        JSONObject d = DEPOSITS.getOrDefault(userid, new JSONObject());
        JSONObject user = user(userid);
        return StubServer.ok("head", user.optString("head"), "nick", user.optString("username"), "balance", balance(userid),
                "deposit", d.optInt("deposit"), "depositdesc", d.optString("depositdesc"), "canwithdraw", withdrewLately(userid) ? 0 : 1,
                "commission", round2(commission), "cashBack", round2(cashBack), "giftNum", giftNum,
                "channelNum", customerOrders(userid).size(), "isChannel", customers(userid).isEmpty() ? 0 : 1);
    }

    /** read / write / delete the user's withdrawal accounts; every answer lists them. */
    private static Object withdrawMethod(StubServer.Request r) throws Exception {
        int userid = uid(r);
        List<JSONObject> accounts = ACCOUNTS.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<>());
        String action = r.get("action", "read");
        String account = r.get("account", "").trim();
        if ("write".equals(action)) {
            if (account.isEmpty() || r.get("username", "").trim().isEmpty()) {
                return StubServer.fail("账号和姓名不能为空");
            }
            JSONObject row = null;
            for (JSONObject a : accounts) {
                row = a.getInt("item_id") == r.getInt("item_id", -1) || a.getString("account").equals(account) ? a : row;
            }
            if (row == null) {
                row = new JSONObject().put("item_id", SERIAL.incrementAndGet());
                accounts.add(row);
            }
            String[] place = r.get("pOrC", "_").split("_", -1);
            row.put("username", r.get("username")).put("account", account).put("iccard", r.get("idcard", ""))
                    .put("method", r.getInt("method", 1)).put("bankID", r.getInt("bankID", 0)).put("bankName", r.get("bankName", ""))
                    .put("subBranch", r.get("subBranch", "")).put("privince", place[0]).put("city", place.length > 1 ? place[1] : "");
        } else if ("delete".equals(action)) {
            accounts.removeIf(a -> a.optString("account").equals(account) || a.optInt("item_id") == r.getInt("item_id", -1) && r.getInt("item_id", -1) > 0);
        }
        return StubServer.ok("list", new JSONArray(accounts));
    }

    private static Object banks() throws Exception {
        JSONArray list = new JSONArray();
        for (String[] b : BANKS) {
            list.put(new JSONObject().put("name", b[0]).put("code", b[1]));
        }
        return StubServer.ok("bank", list);
    }

    /** The bank of a card number by its BIN (no province or city: the user picks them). */
    private static Object cardLookup(StubServer.Request r) throws Exception {
        String card = r.get("card", "");
        for (String[] bin : BINS) {
            if (card.startsWith(bin[0])) {
                for (String[] b : BANKS) {
                    if (b[1].equals(bin[1])) {
                        return StubServer.ok("card", card, "province", "", "city", "", "bank", b[0], "cardname", bin[2], "support", 1);
                    }
                }
            }
        }
        return StubServer.fail("未识别的银行卡");
    }

    /** Withdraws what is above the deposit to one of the user's accounts; it goes to review. */
    private static Object withdraw(StubServer.Request r) throws Exception {
        int userid = uid(r);
        JSONObject account = null;
        for (JSONObject a : ACCOUNTS.getOrDefault(userid, List.of())) {
            account = a.getString("account").equals(r.get("account", "")) ? a : account;
        }
        if (account == null) {
            return StubServer.fail("提现账户不存在");
        }
        if (withdrewLately(userid)) {
            return StubServer.fail("7天内只能提现一次");
        }
        double money = round2(balance(userid) - deposit(userid));
        if (money <= 0) {
            return StubServer.fail("可提现金额不足");
        }
        JSONObject w = new JSONObject(account.toString()).put("orderId", "T" + SERIAL.incrementAndGet()).put("time", now())
                .put("money", money).put("stat", 1).put("payer", PAYER).put("reason", "提现审核中，预计1-3个工作日到账")
                .put("channel", r.getInt("channel", 2));
        WITHDRAWALS.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<>()).add(w);
        return StubServer.ok();
    }

    /** Each income line is a cash order: withdrawn once the withdrawals cover it (oldest first), else withdrawable. */
    private static Object cashOrders(StubServer.Request r) throws Exception {
        int userid = uid(r);
        double withdrawn = 0, income = 0;
        for (JSONObject w : WITHDRAWALS.getOrDefault(userid, List.of())) {
            withdrawn += w.getInt("stat") != 3 ? w.getDouble("money") : 0;
        }
        JSONArray list = new JSONArray();
        for (JSONObject l : ledger(userid)) {
            if (l.getInt("income") == 1) {
                income += l.getDouble("money");
                String key = l.getString("key");
                list.put(new JSONObject().put("date", l.getString("time").substring(0, 10)).put("time", l.getString("time"))
                        .put("money", l.getDouble("money")).put("stat", round2(income) <= round2(withdrawn) ? 1 : 2)
                        .put("orderid", key.substring(key.indexOf(':') + 1)));
            }
        }
        return StubServer.ok("list", list);
    }

    private static Object inoutList(StubServer.Request r) throws Exception {
        List<JSONObject> page = page(ledger(uid(r)), r.getInt("lastid", 0), r.getInt("limit", 10));
        return StubServer.ok("inoutList", new JSONArray(page));
    }

    // ---- commissions, users, policies, trials, cash back ----

    private static Object commission(StubServer.Request r) throws Exception {
        int userid = uid(r);
        double closed = 0, open = 0;
        for (JSONObject c : commissions(userid)) {
            closed += c.getBoolean("closed") ? c.getDouble("money") : 0;
            open += c.getBoolean("closed") ? 0 : c.getDouble("money");
        }
        return StubServer.ok("total", round2(closed + open), "closedcomm", round2(closed), "opencomm", round2(open),
                "userNum", customers(userid).size(), "policyNum", customerOrders(userid).size(), "trialNum", trials(userid).size());
    }

    private static Object commissionList(StubServer.Request r) throws Exception {
        boolean closed = "closed".equals(r.get("action"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : commissions(uid(r))) {
            if (c.getBoolean("closed") == closed) {
                rows.add(c);
            }
        }
        return StubServer.ok("commlist", new JSONArray(page(rows, r.getInt("lastid", 0), r.getInt("limit", 15))));
    }

    private static JSONObject referred(int customer) throws Exception {
        JSONObject u = user(customer);
        return new JSONObject().put("id", id("ref:" + customer)).put("time", REFERRED_AT.getOrDefault(customer, ""))
                .put("mobile", masked(u.optString("mobile"))).put("head", u.optString("head")).put("stat", paid(customer).isEmpty() ? 0 : 1);
    }

    private static Object myUsers(StubServer.Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        int bought = 0;
        for (int customer : customers(uid(r))) {
            JSONObject row = referred(customer);
            bought += row.getInt("stat");
            rows.add(row);
        }
        List<JSONObject> page = page(rows, r.getInt("lastid", 0), r.getInt("limit", 15));
        return StubServer.ok("userList", new JSONArray(page), "min_id", minId(page), "alreadyBuyNum", bought);
    }

    /** Rows grouped by month ("yyyy-MM" of their time), in the order given. */
    private static JSONArray byMonth(List<JSONObject> rows, boolean withTotal) throws Exception {
        Map<String, JSONObject> months = new LinkedHashMap<>();
        for (JSONObject row : rows) {
            String month = row.optString("time").length() >= 7 ? row.optString("time").substring(0, 7) : "";
            JSONObject group = months.get(month);
            if (group == null) {
                group = new JSONObject().put("time", month).put("list", new JSONArray()).put("total", 0.0);
                months.put(month, group);
            }
            group.getJSONArray("list").put(row);
            if (withTotal) {
                group.put("total", round2(group.getDouble("total") + row.optDouble("prem", 0)));
            }
        }
        return new JSONArray(months.values());
    }

    /** The policies of the users the user referred, newest first, grouped by month. */
    private static Object userPolicies(StubServer.Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : customerOrders(uid(r))) {
            JSONObject insured = o.optJSONObject("insured");
            rows.add(new JSONObject().put("id", id("pol:" + o.optString("sysOrderId"))).put("prem", String.valueOf(busi(o)))
                    .put("policyNo", o.optInt("stat") == 9 ? policyNo(o) : o.optString("sysOrderId"))
                    .put("insuranceSt", o.optString("insurBeginTime").length() >= 10 ? o.optString("insurBeginTime").substring(0, 10) : "")
                    .put("insuranceEt", o.optString("insurEndTime").length() >= 10 ? o.optString("insurEndTime").substring(0, 10) : "")
                    .put("time", o.optString("sysOrderTime")).put("plateNo", o.optString("plateNo"))
                    .put("nameOwner", insured == null ? "" : insured.optString("name")));
        }
        List<JSONObject> page = page(rows, r.getInt("lastid", 0), r.getInt("limit", 15));
        return StubServer.ok("min_id", minId(page), "info", byMonth(page, true));
    }

    /** The referred users who applied for the device trial. */
    private static List<JSONObject> trials(int userid) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int customer : customers(userid)) {
            if (InsuranceRoutes.TRIALS.containsKey(customer)) {
                rows.add(referred(customer));
            }
        }
        return rows;
    }

    private static Object trialUsers(StubServer.Request r) throws Exception {
        List<JSONObject> page = page(trials(uid(r)), r.getInt("lastid", 0), r.getInt("limit", 15));
        return StubServer.ok("min_id", minId(page), "info", byMonth(page, false));
    }

    /** Cash back of the user's paid orders: the daily return for each day of the stop applications that ended. */
    private static Object cashBackList(StubServer.Request r) throws Exception {
        int userid = uid(r);
        JSONArray list = new JSONArray();
        List<JSONObject> gifts = gifts(userid);
        for (JSONObject o : paid(userid)) {
            int days = 0;
            for (int d : stopDays(userid, o).values()) {
                days += d;
            }
            JSONObject used = USED_GIFTS.get(o.optString("sysOrderId"));
            days += used != null && used.optInt("type") == 1 ? used.optInt("incrday") : 0;
            double daily = dailyReturn(o);
            int gift = 0;
            for (JSONObject g : gifts) {
                gift = g.getString("sysOrderID").equals(o.optString("sysOrderId")) ? g.getInt("value") : gift;
            }
            JSONObject insured = o.optJSONObject("insured");
            String begin = o.optString("insurBeginTime").length() >= 10 ? o.optString("insurBeginTime").substring(0, 10) : "";
            String end = o.optString("insurEndTime").length() >= 10 ? o.optString("insurEndTime").substring(0, 10) : "";
            list.put(new JSONObject().put("type", 2).put("rate", 0).put("prem", busi(o)).put("cachback", round2(days * daily))
                    .put("dayIncome", daily).put("gift", gift).put("backDays", days).put("sysOrderNo", o.optString("sysOrderId"))
                    .put("plate", o.optString("plateNo")).put("owner", insured == null ? "" : insured.optString("name"))
                    .put("insurBeginTime", begin).put("insurEndTime", end).put("orderTime", o.optString("sysOrderTime"))
                    .put("stats", new JSONArray().put(stat(1, "投保", o.optString("sysOrderTime").substring(0, 10)))
                            .put(stat(2, "起保", begin)).put(stat(3, "止保", end)).put(stat(4, "返现", days > 0 ? round2(days * daily) + "元" : ""))));
        }
        return StubServer.ok("cbList", list);
    }

    private static JSONObject stat(int id, String name, String value) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("value", value);
    }

    // ---- red packets ----

    /** Opens a usable red packet: its value goes to the balance. */
    private static Object openRedPacket(StubServer.Request r) throws Exception {
        return use(uid(r), r.getInt("giftid", 0), 2, 0);
    }

    /** Marks a usable red packet used: type 2 cash (to the balance) or 1 stop days (incrday of them, at the order's daily return). */
    private static Object use(int userid, int giftid, int type, int goodsid) throws Exception {
        JSONObject g = gift(userid, giftid);
        if (g == null) {
            return StubServer.fail("红包不存在");
        }
        if (g.getInt("stat") != 1) {
            return StubServer.fail(g.getInt("stat") == 0 ? "保单生效后才能使用红包" : g.getInt("stat") == 2 ? "红包已使用" : "红包已过期");
        }
        String no = g.getString("sysOrderID");
        JSONObject o = InsuranceRoutes.ORDERS.get(no);
        double daily = dailyReturn(o);
        if (type == 1 && daily <= 0) {
            return StubServer.fail("用户车型不支持！");
        }
        USED_GIFTS.put(no, new JSONObject().put("type", type).put("goodsid", goodsid).put("value", g.getInt("value")).put("time", now())
                .put("incrday", type == 1 ? (int) Math.ceil(g.getInt("value") / daily) : 0));
        return StubServer.ok("stat", 2, "policyNo", policyNo(o), "prem", String.valueOf(o.optDouble("amount")), "plateNo", o.optString("plateNo"));
    }

    /** What a red packet can be exchanged for: its value in cash, or stop days at the order's daily return. */
    private static Object exchangeGoods(StubServer.Request r) throws Exception {
        JSONObject g = gift(uid(r), r.getInt("giftid", 0));
        if (g == null) {
            return StubServer.fail("红包不存在");
        }
        int value = g.getInt("value");
        JSONArray goods = new JSONArray().put(new JSONObject().put("goodsid", "1").put("type", 2).put("name", "红包折现")
                .put("equalto", value).put("incrday", 0).put("rate", 1).put("goodsdesc", "红包金额计入账户余额").put("rule", new JSONArray().put("折现后可提现")));
        double daily = dailyReturn(InsuranceRoutes.ORDERS.get(g.getString("sysOrderID")));
        if (daily > 0) {
            goods.put(new JSONObject().put("goodsid", "2").put("type", 1).put("name", "兑换停驶天数")
                    .put("equalto", value).put("incrday", (int) Math.ceil(value / daily)).put("rate", daily)
                    .put("goodsdesc", "按每日返还金额折算为停驶天数").put("rule", new JSONArray().put("兑换的天数计入本保单的返还天数")));
        }
        return StubServer.ok("goodslist", goods);
    }

    private static Object exchange(StubServer.Request r) throws Exception {
        JSONObject info = r.json().optJSONObject("goodsInfo");
        if (info == null) {
            return StubServer.fail("兑换失败");
        }
        return use(uid(r), r.getInt("giftid", 0), info.optInt("type"), info.optInt("goodsid"));
    }

    // ---- channel statistics ----

    private static JSONObject channelRow(int userid, String stime, String etime, double busiRate, double traRate) throws Exception {
        int count = 0;
        double busi = 0, tra = 0, mine = 0, theirs = 0;
        for (JSONObject o : customerOrders(userid)) {
            if (inRange(o, stime, etime)) {
                count++;
                busi += busi(o);
                tra += tra(o);
                mine += busi(o) * busiRate + tra(o) * traRate;
                theirs += commissionOf(o);
            }
        }
        return new JSONObject().put("orderNo", count).put("busiPrem", round2(busi)).put("traPrem", round2(tra))
                .put("myComm", round2(mine)).put("tComm", round2(theirs)).put("userid", userid).put("name", user(userid).optString("username"));
    }

    /** The user's own channel first, then each referred user who referred others (a sub-channel). */
    private static Object channels(StubServer.Request r) throws Exception {
        int userid = uid(r);
        String stime = r.get("stime", ""), etime = r.get("etime", "");
        JSONObject self = channelRow(userid, stime, etime, BUSI_RATE, TRA_RATE);
        JSONArray list = new JSONArray().put(self);
        double comm = self.getDouble("myComm"), busi = self.getDouble("busiPrem"), tra = self.getDouble("traPrem");
        for (int sub : customers(userid)) {
            if (!customers(sub).isEmpty()) {
                JSONObject row = channelRow(sub, stime, etime, BUSI_OVERRIDE, TRA_OVERRIDE);
                list.put(row);
                comm += row.getDouble("myComm");
                busi += row.getDouble("busiPrem");
                tra += row.getDouble("traPrem");
            }
        }
        return StubServer.ok("commTotal", round2(comm), "busiTotal", round2(busi), "traTotal", round2(tra), "list", list);
    }

    /** The orders of the channel's own customers in the range, with the channel's commission. */
    private static Object channelOrders(StubServer.Request r) throws Exception {
        String stime = r.get("stime", ""), etime = r.get("etime", "");
        JSONArray list = new JSONArray();
        double busiComm = 0, traComm = 0;
        int n = 0;
        for (JSONObject o : customerOrders(uid(r))) {
            if (inRange(o, stime, etime)) {
                double b = round2(busi(o) * BUSI_RATE), t = round2(tra(o) * TRA_RATE);
                busiComm += b;
                traComm += t;
                list.put(new JSONObject().put("orderNo", ++n).put("plateNo", o.optString("plateNo")).put("busiPrem", busi(o))
                        .put("traPrem", tra(o)).put("busiComm", b).put("traComm", t).put("time", o.optString("sysOrderTime")));
            }
        }
        return StubServer.ok("totalComm", round2(busiComm + traComm), "busiComm", round2(busiComm), "traComm", round2(traComm), "list", list);
    }

    /** A sub-channel's orders: the sub-channel's commission and its referrer's override, business (s) and compulsory (t). */
    private static Object subChannelOrders(StubServer.Request r) throws Exception {
        String stime = r.get("stime", ""), etime = r.get("etime", "");
        JSONArray list = new JSONArray();
        double smy = 0, ssub = 0, tmy = 0, tsub = 0;
        int n = 0;
        for (JSONObject o : customerOrders(uid(r))) {
            if (inRange(o, stime, etime)) {
                double a = round2(busi(o) * BUSI_OVERRIDE), b = round2(busi(o) * BUSI_RATE);
                double c = round2(tra(o) * TRA_OVERRIDE), d = round2(tra(o) * TRA_RATE);
                smy += a;
                ssub += b;
                tmy += c;
                tsub += d;
                list.put(new JSONObject().put("orderNo", ++n).put("plateNo", o.optString("plateNo")).put("busiPrem", busi(o))
                        .put("traPrem", tra(o)).put("smyComm", a).put("ssubComm", b).put("tmyComm", c).put("tsubComm", d)
                        .put("time", o.optString("sysOrderTime")));
            }
        }
        return StubServer.ok("myComm", round2(smy + tmy), "tComm", round2(ssub + tsub), "smyComm", round2(smy), "ssubComm", round2(ssub),
                "tmyComm", round2(tmy), "tsubComm", round2(tsub), "list", list);
    }

    // ---- promotion store ----

    private static Object store(StubServer.Request r) throws Exception {
        JSONObject store = STORES.get(uid(r));
        return store == null ? StubServer.ok("isbind", 0) : StubServer.ok("cid", store.getInt("cid"), "isbind", 1,
                "name", store.getString("name"), "mobile", store.getString("mobile"), "shopName", store.getString("shopName"),
                "shopLocation", store.getString("shopLocation"), "shopAddr", store.getString("shopAddr"),
                "stat", store.getJSONArray("stat"), "file", store.getJSONArray("file"));
    }

    private static int storeOwner(int cid) {
        for (Map.Entry<Integer, JSONObject> e : STORES.entrySet()) {
            if (e.getValue().optInt("cid") == cid) {
                return e.getKey();
            }
        }
        return 0;
    }

    /** A store code is free (stat 0) until a store is bound to it (stat 1). */
    private static Object checkStoreCode(StubServer.Request r) throws Exception {
        int cid = r.getInt("cid", 0);
        return cid <= 0 ? StubServer.fail("未识别，请重新扫描！") : StubServer.ok("stat", storeOwner(cid) == 0 ? 0 : 1);
    }

    /** Binds the store to the code: submitted, and in review. The two photos must be ones uploaded here. */
    private static Object applyStore(StubServer.Request r) throws Exception {
        int userid = uid(r), cid = r.getInt("cid", 0);
        if (cid <= 0 || storeOwner(cid) != 0 && storeOwner(cid) != userid) {
            return StubServer.fail("该推广码已被使用");
        }
        JSONArray files = r.json().optJSONArray("file");
        JSONArray urls = new JSONArray();
        for (int i = 0; files != null && i < files.length(); i++) {
            String url = files.getJSONObject(i).optString("filex");
            if (!url.startsWith("http://t.service.example/files/") || !StubServer.get().files.containsKey(url.substring(url.lastIndexOf('/') + 1))) {
                return StubServer.fail("图片未上传");
            }
            urls.put(url);
        }
        if (urls.length() < 2 || r.get("name", "").isEmpty() || r.get("shopName", "").isEmpty()) {
            return StubServer.fail("资料不完整");
        }
        String time = now();
        STORES.put(userid, new JSONObject().put("cid", cid).put("name", r.get("name")).put("mobile", r.get("mobile", ""))
                .put("shopName", r.get("shopName")).put("shopGPS", r.get("shopGPS", "")).put("shopLocation", r.get("shopLocation", ""))
                .put("shopAddr", r.get("shopAddr", "")).put("file", urls)
                .put("stat", new JSONArray().put(new JSONObject().put("status", 0).put("date", time)).put(new JSONObject().put("status", 1).put("date", time))));
        return StubServer.ok();
    }

    /** Stores an uploaded file (stype 79: store and wall photos) and answers where it is served. */
    private static Object upload(StubServer server, StubServer.Request r) throws Exception {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) {
            return StubServer.fail("没有文件");
        }
        String name = "79_" + SERIAL.incrementAndGet() + "_" + r.get("file.md5", "");
        server.files.put(name, file);
        return StubServer.ok("cloudUrl", "http://t.service.example/files/" + name);
    }

    // ---- photo wall ----

    /** action 0 lists, 1 adds the url, 2 deletes the pids; every answer lists the wall. */
    private static Object photos(StubServer.Request r) throws Exception {
        int userid = uid(r);
        List<JSONObject> wall = PHOTOS.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<>());
        int action = r.getInt("action", 0);
        if (action == 1) {
            String url = r.get("url", "");
            if (url.isEmpty()) {
                return StubServer.fail("图片地址为空");
            }
            wall.add(0, new JSONObject().put("pid", SERIAL.incrementAndGet()).put("url", url).put("time", now()));
        } else if (action == 2) {
            JSONArray pids = r.json().optJSONArray("pid");
            List<Integer> gone = new ArrayList<>();
            for (int i = 0; pids != null && i < pids.length(); i++) {
                gone.add(pids.getInt(i));
            }
            wall.removeIf(p -> gone.contains(p.optInt("pid")));
        }
        return StubServer.ok("list", new JSONArray(wall));
    }
}
