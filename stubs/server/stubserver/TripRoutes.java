/*
 * Stand-in for the app's trip and car-data backends: initdata (trip list with car figures,
 * maintenance, checks and fuel ranking; and one trip's detail), lllegal (traffic violations),
 * deltrip, getuseflow (data used by the box's SIM), getsharelist, get_monitor_period_list,
 * getmusic, rpevent/rpevent_gps, and the uploads of stype 5 (a maintenance record with photos)
 * and 6 (a trip the phone fetched from the box; its events, track and places are worked out, when
 * answered, from the box's events and track points the phone reported within its times). The car
 * (odometer current_mileage, series and model) is the account stand-in's (AccountRoutes.car). It
 * keeps in memory what the app and the seeding methods below put in, per user, and computes its
 * answers from that: the month's mileage and fuel from the trips, the next service from the last
 * maintenance, the ranking from every user's fuel use.
 */
package stubserver;

import com.amap.api.services.core.PlaceNames;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class TripRoutes {

    /** userid -> trips (the app's locus fields; times in seconds, l_mileage km, l_use_oil ml). */
    public static final Map<Integer, List<JSONObject>> TRIPS = new ConcurrentHashMap<>();
    public static final Map<Integer, List<JSONObject>> MAINTENANCE = new ConcurrentHashMap<>();
    public static final Map<Integer, List<JSONObject>> CHECKS = new ConcurrentHashMap<>();
    public static final Map<Integer, List<JSONObject>> VIOLATIONS = new ConcurrentHashMap<>();
    public static final Map<Integer, List<JSONObject>> SHARES = new ConcurrentHashMap<>();
    public static final Map<Integer, List<JSONObject>> PERIODS = new ConcurrentHashMap<>();
    /** KB the box's SIM has used, per user. */
    public static final Map<Integer, Long> FLOW_KB = new ConcurrentHashMap<>();
    /** The music library (bmid, name, time, url). */
    public static final List<JSONObject> MUSIC = new CopyOnWriteArrayList<>();
    /** What the phone reported from the box: obdid -> events {type, time s} / track points {time s, lat, lng}. */
    public static final Map<String, List<JSONObject>> EVENTS = new ConcurrentHashMap<>();
    public static final Map<String, List<JSONObject>> EGPS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(5000);

    private TripRoutes() {
    }

    static List<JSONObject> of(Map<Integer, List<JSONObject>> map, int userid) {
        return map.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<>());
    }

    /** Stores a trip for the user (an l_id is given when it has none); returns it. */
    public static JSONObject addTrip(int userid, JSONObject trip) throws Exception {
        if (trip.optString("l_id").isEmpty()) {
            trip.put("l_id", String.valueOf(NEXT_ID.incrementAndGet()));
        }
        of(TRIPS, userid).add(trip);
        return trip;
    }

    /** A trip from start to end (s) over km with ml of fuel; speed, time and cost are worked out. */
    public static JSONObject trip(int userid, long start, long end, double km, double oilMl) throws Exception {
        double hours = Math.max(1, end - start) / 3600.0;
        return addTrip(userid, new JSONObject().put("l_start_time", start).put("l_end_time", end)
                .put("l_use_time", String.valueOf(end - start)).put("l_mileage", fmt(km))
                .put("l_kmphour", fmt(km / hours)).put("l_use_oil", fmt(oilMl))
                .put("l_use_oil_money", fmt(oilMl / 1000 * 7.5)).put("l_start_addr", "起点").put("l_end_addr", "终点")
                .put("l_acute_brake", "0").put("l_acute_quicken", "0").put("l_acute_turn", "0")
                .put("l_add_oil_event", "0").put("l_img", "").put("l_img_num", "0").put("type", "0"));
    }

    /**
     * A trip as answered: one the box uploaded (it names the obdid) counts the box's events of each
     * type within its times and takes its track, start and end (else the box's end point) from the
     * track points within them, the places named as the map stand-in names a point.
     */
    static JSONObject reported(JSONObject trip) throws Exception {
        JSONObject copy = new JSONObject(trip.toString());
        String obdid = trip.optString("obdid");
        if (obdid.isEmpty()) {
            return copy;
        }
        for (String type : new String[] {"acute_brake", "acute_quicken", "acute_turn", "add_oil_event"}) {
            copy.put("l_" + type, String.valueOf(EVENTS.getOrDefault(obdid, List.of()).stream()
                    .filter(event -> type.equals(event.optString("type")) && within(event, trip)).count()));
        }
        JSONArray track = new JSONArray();
        String first = "";
        String last = trip.optString("l_end_gps");
        for (JSONObject point : EGPS.getOrDefault(obdid, List.of()).stream().filter(point -> within(point, trip))
                .sorted(Comparator.comparingLong(point -> point.optLong("time"))).collect(Collectors.toList())) {
            track.put(new JSONObject().put("datetime", point.optString("time")).put("latitude", point.optDouble("lat"))
                    .put("longitude", point.optDouble("lng")));
            last = point.optDouble("lat") + "@" + point.optDouble("lng");
            first = first.isEmpty() ? last : first;
        }
        return copy.put("coordinate", track).put("l_start_gps", first).put("l_start_addr", place(first))
                .put("l_end_gps", last).put("l_end_addr", place(last));
    }

    /** Whether a report's time (s) lies within the trip's. */
    static boolean within(JSONObject report, JSONObject trip) {
        return report.optLong("time") >= trip.optLong("l_start_time") && report.optLong("time") <= trip.optLong("l_end_time");
    }

    /** The place name of a "lat@lng" point ("" without one). */
    static String place(String gps) {
        String[] latLng = gps.split("@");
        return latLng.length < 2 ? "" : PlaceNames.address(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
    }

    public static JSONObject addViolation(int userid, long dateSec, String area, String act, int fen, int money,
            boolean handled) throws Exception {
        JSONObject row = new JSONObject().put("id", NEXT_ID.incrementAndGet()).put("date", dateSec).put("area", area)
                .put("act", act).put("fen", String.valueOf(fen)).put("money", String.valueOf(money))
                .put("handled", handled ? 1 : 0);
        of(VIOLATIONS, userid).add(row);
        return row;
    }

    public static void useFlow(int userid, long kb) {
        FLOW_KB.merge(userid, kb, Long::sum);
    }

    /** A shared item (datetime "yyyy-MM-dd HH:mm:ss", type, title, remark, turl "a;b;", num, url). */
    public static void addShare(int userid, JSONObject share) {
        of(SHARES, userid).add(share);
    }

    /** A monitoring period (monid, start_time/end_time "yyyy-MM-dd HH:mm:ss", last_stop_reason, use_flow, len, gps). */
    public static void addPeriod(int userid, JSONObject period) {
        of(PERIODS, userid).add(period);
    }

    /** A music file in the library, served by the stand-in. */
    public static JSONObject addMusic(StubServer server, String name, byte[] data) throws Exception {
        String bmid = String.valueOf(NEXT_ID.incrementAndGet());
        server.files.put("music_" + bmid + ".mp3", data);
        JSONObject entry = new JSONObject().put("bmid", bmid).put("name", name).put("time", String.valueOf(data.length / 16000))
                .put("url", "http://service.example/files/music_" + bmid + ".mp3");
        MUSIC.add(entry);
        return entry;
    }

    static String fmt(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    static double num(JSONObject json, String key) {
        try {
            return Double.parseDouble(json.optString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String text(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(millis));
    }

    /** The user of a plate or obdid (as the uploads name the car). */
    static int userOf(String plate, String obdid) {
        for (Map.Entry<Integer, JSONObject> user : AccountRoutes.USERS.entrySet()) {
            JSONObject car = AccountRoutes.car(user.getKey());
            if ((plate != null && !plate.isEmpty() && plate.equals(car.optString("plate_no")))
                    || (obdid != null && !obdid.isEmpty() && obdid.equals(car.optString("obd_id")))) {
                return user.getKey();
            }
        }
        return -1;
    }

    /** Litres per 100 km over the user's trips since the given second (0 = all); -1 without distance. */
    static double avgOil(int userid, long since) {
        double km = 0;
        double ml = 0;
        for (JSONObject trip : of(TRIPS, userid)) {
            if (trip.optLong("l_start_time") >= since) {
                km += num(trip, "l_mileage");
                ml += num(trip, "l_use_oil");
            }
        }
        return km <= 0 ? -1 : ml / 1000 / km * 100;
    }

    /** Rank, percent above the best, average, and the top four others: over every user who drove since. */
    static JSONObject[] rank(int userid, long since) throws Exception {
        List<Integer> users = new ArrayList<>();
        for (Integer other : TRIPS.keySet()) {
            if (avgOil(other, since) >= 0) {
                users.add(other);
            }
        }
        users.sort(Comparator.comparingDouble(u -> avgOil(u, since)));
        double mine = avgOil(userid, since);
        JSONArray board = new JSONArray();
        for (int i = 0; i < users.size() && board.length() < 4; i++) {
            if (users.get(i) != userid) {
                JSONObject car = AccountRoutes.USERS.containsKey(users.get(i)) ? AccountRoutes.car(users.get(i)) : new JSONObject();
                board.put(new JSONObject().put("listorder", String.valueOf(i + 1))
                        .put("b_avg_use_oil", fmt(avgOil(users.get(i), since))).put("logo", car.optString("brandlogo"))
                        .put("series", car.optString("series")));
            }
        }
        JSONObject own = new JSONObject();
        if (mine >= 0) {
            double best = avgOil(users.get(0), since);
            own.put("rank", String.valueOf(users.indexOf(userid) + 1)).put("bj", fmt(best <= 0 ? 0 : (mine - best) / best * 100))
                    .put("avg", fmt(mine));
        }
        return new JSONObject[] {own, new JSONObject().put("list", board)};
    }

    static long monthStart() {
        Calendar month = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        return month.getTimeInMillis() / 1000;
    }

    /** The car's series or model name: its own field, else the catalogue entry of the id bindauto stored. */
    static String name(JSONObject car, String idKey, String nameKey) throws Exception {
        if (!car.optString(nameKey).isEmpty() || car.optString(idKey).isEmpty()) {
            return car.optString(nameKey);
        }
        byte[] data = Files.readAllBytes(Paths.get("stubs/server/data/car-catalogue.json"));
        JSONArray brands = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("brand");
        for (int b = 0; b < brands.length(); b++) {
            JSONArray series = brands.getJSONObject(b).getJSONArray("series");
            for (int i = 0; i < series.length(); i++) {
                if ("sid".equals(idKey) && series.getJSONObject(i).getString("id").equals(car.optString(idKey))) {
                    return series.getJSONObject(i).getString("name");
                }
                JSONArray models = series.getJSONObject(i).getJSONArray("model");
                for (int m = 0; "mid".equals(idKey) && m < models.length(); m++) {
                    if (models.getJSONObject(m).getString("id").equals(car.optString(idKey))) {
                        return models.getJSONObject(m).getString("name");
                    }
                }
            }
        }
        return "";
    }

    static JSONObject initdata(StubServer.Request request) throws Exception {
        int userid = request.getInt("userid", -1);
        if (!AccountRoutes.USERS.containsKey(userid)) {
            return StubServer.fail("E001");
        }
        List<JSONObject> trips = of(TRIPS, userid);
        String hid = request.get("hid");
        if (hid != null) {
            for (JSONObject trip : trips) {
                if (trip.optString("l_id").equals(hid)) {
                    JSONObject detail = reported(trip);
                    double avg = avgOil(userid, 0);
                    // the averages in ml per 100 km, as the app reads them
                    double own = num(trip, "l_mileage") <= 0 ? 0 : num(trip, "l_use_oil") / num(trip, "l_mileage") * 100;
                    detail.put("this_time_avg_oil", fmt(own)).put("total_avg_oil", fmt(Math.max(0, avg * 1000)));
                    double low = Double.MAX_VALUE;
                    double high = 0;
                    for (JSONObject other : trips) {
                        if (num(other, "l_mileage") > 0) {
                            double value = num(other, "l_use_oil") / num(other, "l_mileage") * 100;
                            low = Math.min(low, value);
                            high = Math.max(high, value);
                        }
                    }
                    detail.put("low_avg_oil", fmt(low == Double.MAX_VALUE ? 0 : low)).put("high_avg_oil", fmt(high));
                    if (!detail.has("coordinate")) {
                        detail.put("coordinate", new JSONArray());
                    }
                    return detail.put("result", 0);
                }
            }
            return StubServer.fail("E002");
        }
        JSONObject car = AccountRoutes.car(userid);
        long monthStart = monthStart();
        double monthKm = 0;
        double monthMl = 0;
        JSONArray locus = new JSONArray();
        long maxid = request.get("maxid") == null ? -1 : request.getInt("maxid", 0);
        long minid = request.get("minid") == null ? -1 : request.getInt("minid", 0);
        List<JSONObject> sorted = new ArrayList<>(trips);
        sorted.sort(Comparator.comparingLong(t -> -Long.parseLong(t.optString("l_id"))));
        for (JSONObject trip : sorted) {
            long id = Long.parseLong(trip.optString("l_id"));
            if ((maxid >= 0 && id > maxid) || (minid > 0 && id < minid) || minid == 0) {
                locus.put(reported(trip));
            }
            if (trip.optLong("l_start_time") >= monthStart) {
                monthKm += num(trip, "l_mileage");
                monthMl += num(trip, "l_use_oil");
            }
        }
        JSONObject last = null;
        for (JSONObject row : of(MAINTENANCE, userid)) {
            if (last == null || row.optLong("datetime") >= last.optLong("datetime")) {
                last = row;
            }
        }
        JSONObject[] total = rank(userid, 0);
        JSONObject[] month = rank(userid, monthStart);
        JSONObject ranking = new JSONObject().put("t_ranking", total[0].optString("rank"))
                .put("t_ranking_bj", total[0].optString("bj")).put("t_avg_oil", total[0].optString("avg"))
                .put("m_ranking", month[0].optString("rank")).put("m_ranking_bj", month[0].optString("bj"))
                .put("m_avg_oil", month[0].optString("avg")).put("total_ph_list", total[1].getJSONArray("list"))
                .put("month_ph_list", month[1].getJSONArray("list"));
        String mileage = car.optString("current_mileage");
        return new JSONObject().put("result", "0").put("mileage", mileage.isEmpty() ? "0" : mileage)
                .put("brandlogo", car.optString("brandlogo")).put("series", name(car, "sid", "series"))
                .put("model", name(car, "mid", "model")).put("m_mileage", fmt(monthKm)).put("m_use_oil", fmt(monthMl))
                .put("prev_by_time", last == null ? "" : last.optString("datetime"))
                .put("prev_by_mileage", last == null ? "" : last.optString("mileage"))
                .put("next_by_time", last == null ? "" : last.optString("next_time"))
                .put("next_by_mileage", last == null ? "" : last.optString("next_mileage"))
                .put("eventlist", new JSONObject().put("locus", locus)
                        .put("maintenance", new JSONArray(of(MAINTENANCE, userid)))
                        .put("check", new JSONArray(of(CHECKS, userid)))
                        .put("ranking", new JSONArray().put(ranking)));
    }

    public static void install(StubServer server) {
        server.route("/initdata", TripRoutes::initdata);
        server.route("/lllegal", request -> {
            int userid = request.getInt("userid", -1);
            if (!AccountRoutes.USERS.containsKey(userid)) {
                return StubServer.fail("E001");
            }
            List<JSONObject> rows = new ArrayList<>(of(VIOLATIONS, userid));
            rows.sort(Comparator.comparingLong(r -> -r.optLong("date")));
            return new JSONObject().put("result", "0").put("lists", new JSONArray(rows));
        });
        server.route("/deltrip", request -> {
            int userid = request.getInt("userid", -1);
            String tripid = request.get("tripid", "");
            for (JSONObject trip : of(TRIPS, userid)) {
                if (trip.optString("l_id").equals(tripid)) {
                    of(TRIPS, userid).remove(trip);
                    return StubServer.ok();
                }
            }
            return StubServer.fail("E001");
        });
        server.route("/getuseflow", request -> {
            int userid = request.getInt("userid", -1);
            if (!AccountRoutes.USERS.containsKey(userid)) {
                return StubServer.fail("E001");
            }
            return StubServer.ok("useflow", String.valueOf(FLOW_KB.getOrDefault(userid, 0L)));
        });
        server.route("/getsharelist", request -> {
            int userid = request.getInt("userid", -1);
            String after = request.get("maxid", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject share : of(SHARES, userid)) {
                if (after.isEmpty() || share.optString("datetime").compareTo(after) > 0) {
                    rows.add(share);
                }
            }
            rows.sort(Comparator.comparing((JSONObject s) -> s.optString("datetime")).reversed());
            return StubServer.ok("list", new JSONArray(rows));
        });
        server.route("/get_monitor_period_list", request -> {
            int userid = request.getInt("userid", -1);
            String from = request.get("stime", "").replace('_', ' ');
            String to = request.get("etime", "").replace('_', ' ');
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject period : of(PERIODS, userid)) {
                String start = period.optString("start_time");
                if ((from.isEmpty() || start.compareTo(from) >= 0) && (to.isEmpty() || start.compareTo(to) <= 0)) {
                    rows.add(period);
                }
            }
            return StubServer.ok("list", new JSONArray(rows));
        });
        server.route("/getmusic", request -> StubServer.ok("list", new JSONArray(MUSIC)));
        server.route("/rpevent", request -> {
            EVENTS.computeIfAbsent(request.get("obdid", ""), k -> new CopyOnWriteArrayList<>());
            JSONArray events = request.json().optJSONArray("events");
            for (int i = 0; events != null && i < events.length(); i++) {
                EVENTS.get(request.get("obdid", "")).add(events.getJSONObject(i));
            }
            return StubServer.ok();
        });
        server.route("/rpevent_gps", request -> {
            EGPS.computeIfAbsent(request.get("obdid", ""), k -> new CopyOnWriteArrayList<>()).add(request.json());
            return StubServer.ok();
        });
        // a maintenance record with its photos
        server.onUpload(5, request -> {
            int userid = request.getInt("userid", -1);
            if (!AccountRoutes.USERS.containsKey(userid)) {
                return StubServer.fail("E001");
            }
            String date = request.get("datetime", "");
            long datetime = date.matches("\\d{8}") ? new SimpleDateFormat("yyyyMMdd").parse(date).getTime() / 1000 : 0;
            String images = String.join(";", request.storedUrls);
            JSONObject row = new JSONObject().put("id", NEXT_ID.incrementAndGet()).put("datetime", datetime)
                    .put("mileage", request.get("mileage", "")).put("next_time", request.getInt("next_by_time", 0))
                    .put("next_mileage", request.get("next_by_mileage", "")).put("money", request.get("money", ""))
                    .put("type", request.get("type", "")).put("items", request.get("items", ""))
                    .put("remark", request.get("remark", "")).put("images", images);
            of(MAINTENANCE, userid).add(row);
            return StubServer.ok("id", String.valueOf(row.getInt("id")), "imglist", images);
        });
        // a trip the phone fetched from the box (times, mileage, end GPS), with speed, fuel and cost
        // worked out as for a seeded trip (the box reports no fuel: 8 L per 100 km); its events, track
        // and places come from the box's reports when answered (the phone uploads them after the trip)
        server.onUpload(6, request -> {
            int userid = userOf(request.get("plate_no"), request.get("obdid"));
            if (userid < 0) {
                return StubServer.fail("E001");
            }
            JSONObject trip = request.json();
            double km = num(trip, "l_mileage");
            trip(userid, trip.optLong("l_start_time"), trip.optLong("l_end_time"), km, km * 80)
                    .put("l_end_gps", trip.optString("l_end_gps")).put("obdid", request.get("obdid", ""));
            return StubServer.ok();
        });
    }
}
