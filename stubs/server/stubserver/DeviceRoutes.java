/*
 * Stand-in for the in-car OBD box (HTTP on port 8080 at the carinternet.device.ip setting), the
 * camera's connection check (<camera ip>:18080/chkconnect) and the time server the diagnosis asks
 * (time.vendor.example/ntpdate). A plain device: it answers from the request and from its own state
 * (its serial, the cameras it reports, ignition and speed, GPS fix, its clock, the readings a health
 * check reports, the trips/events/track points it recorded for the phone). Tests and runs set that
 * state with the static methods below. The box's clock and its date texts are China time (GMT+8),
 * as the app reads them.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class DeviceRoutes {

    /** How long the box takes to read the car for a health check. */
    static final long CHECK_MS = 1000;
    static final String[] READINGS = {"ATRV", "ATM105", "ATM145", "ATM115", "ATDTC"};

    /** The box's serial; null answers whatever obdid the phone sends. */
    public static volatile String serial;
    /** Whether the box answers at all (Wi-Fi in range), and whether its camera does. */
    public static volatile boolean online = true;
    public static volatile boolean cameraOnline = true;
    /** Ignition: when the engine was started and last stopped (ms of the box clock; 0 = never). */
    static volatile long engineOn;
    static volatile long engineOff;
    static volatile double speed;
    static volatile double tripKm;
    /** Last position "lat@lng" and whether the GPS has a fix. */
    static volatile String position;
    static volatile boolean fix;
    /** Box clock minus the real clock (ms). */
    static volatile long clockOffset;
    /** What a health check reports once it has run; null = not readable ("NULL"). */
    static final Map<String, String> readings = new LinkedHashMap<>();
    static volatile long checkStarted;
    /** Recorded since the phone last fetched them (gettrips hands them over). */
    static final List<JSONObject> trips = new ArrayList<>();
    static final List<JSONObject> events = new ArrayList<>();
    static final List<JSONObject> egps = new ArrayList<>();
    static final List<JSONObject> cameras = new ArrayList<>();
    private static int nextTrip = 1;

    static {
        reset();
    }

    private DeviceRoutes() {
    }

    /** A box fresh from the shop: answers any obdid, one front camera at the stand-in's address, engine off. */
    public static synchronized void reset() {
        serial = null;
        online = true;
        cameraOnline = true;
        engineOn = 0;
        engineOff = 0;
        speed = 0;
        tripKm = 0;
        position = null;
        fix = false;
        clockOffset = 0;
        readings.clear();
        checkStarted = 0;
        trips.clear();
        events.clear();
        egps.clear();
        cameras.clear();
        camera("FRONT-CAMERA-ID", System.getProperty("stub.ip", "127.0.0.1"));
    }

    /** Adds a camera (connected, valid) at the given address to those the box reports. */
    public static synchronized void camera(String id, String ip) {
        try {
            cameras.add(new JSONObject().put("id", id).put("status", 2).put("ip", ip).put("v", "10011").put("isValid", 1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Resets the box and gives it a serial (only that obdid matches). */
    public static synchronized void box(String obdid) {
        reset();
        serial = obdid;
    }

    /** Engine running at the given speed (km/h) and position; a new trip starts if the engine was off. */
    public static synchronized void drive(double kmh, double lat, double lng) {
        if (engineOn <= engineOff) {
            engineOn = now();
            tripKm = 0;
        }
        speed = kmh;
        position = lat + "@" + lng;
        fix = true;
    }

    /** Engine running, car standing (a health check needs this). */
    public static synchronized void idle() {
        if (engineOn <= engineOff) {
            engineOn = now();
            tripKm = 0;
        }
        speed = 0;
    }

    /** Adds driven distance to the running trip. */
    public static synchronized void addKm(double km) {
        tripKm += km;
    }

    /** Engine off: the running trip is recorded for the phone (gettrips). */
    public static synchronized JSONObject stop() throws Exception {
        engineOff = now();
        speed = 0;
        JSONObject trip = new JSONObject().put("l_id", String.valueOf(nextTrip++))
                .put("l_start_time", engineOn / 1000).put("l_end_time", engineOff / 1000)
                .put("l_use_time", (engineOff - engineOn) / 1000).put("l_mileage", String.format("%.1f", tripKm))
                .put("l_end_gps", position == null ? "" : position);
        trips.add(trip);
        return trip;
    }

    /** Sets the box clock (ms). */
    public static void clock(long millis) {
        clockOffset = millis - System.currentTimeMillis();
    }

    /** The values the box's next health check reports (ATRV, ATM105, ATM145, ATM115, ATDTC; null = unreadable). */
    public static synchronized void health(String atrv, String atm105, String atm145, String atm115, String atdtc) {
        String[] values = {atrv, atm105, atm145, atm115, atdtc};
        readings.clear();
        for (int i = 0; i < READINGS.length; i++) {
            readings.put(READINGS[i], values[i]);
        }
    }

    /** An event (e.g. a hard brake) and a track point the box recorded for the phone. */
    public static synchronized void recordEvent(JSONObject event) {
        events.add(event);
    }

    public static synchronized void recordGps(JSONObject point) {
        egps.add(point);
    }

    static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    static String text(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(millis));
    }

    static boolean matches(StubServer.Request request) {
        return serial == null || serial.equals(request.get("obdid"));
    }

    static boolean engineRunning() {
        return engineOn > engineOff;
    }

    /** An unreachable box: the phone's request fails. */
    static StubServer.Response away() {
        return new StubServer.Response(503, "text/plain", "unreachable".getBytes());
    }

    public static void install(StubServer server) {
        server.route("/rtdata", request -> {
            if (!online) {
                return away();
            }
            if (!matches(request)) {
                return new JSONObject().put("result", "1").put("msg", "ObdId not match!");
            }
            synchronized (DeviceRoutes.class) {
                return new JSONObject().put("result", "0").put("data", cameraOnline ? new JSONArray(cameras) : new JSONArray());
            }
        });
        server.route("/chkconnect", request -> online && cameraOnline ? "ok" : away());
        server.route("/gpsCache", request -> {
            if (!online) {
                return away();
            }
            String result = !matches(request) ? "3" : !engineRunning() ? "2" : position == null ? "1" : "0";
            JSONObject answer = new JSONObject().put("result", result);
            if ("0".equals(result)) {
                answer.put("gps", position + "@" + (fix ? "61" : "60"));
            }
            return answer;
        });
        server.route("/obdcache", request -> {
            if (!online) {
                return away();
            }
            // the live screen's request names no obdid
            if (request.get("obdid") != null && !matches(request)) {
                return StubServer.fail("ObdId not match!");
            }
            return new JSONObject().put("times", engineRunning() ? (now() - engineOn) / 1000 : -1)
                    .put("mile", String.format("%.1f", engineRunning() ? tripKm : 0));
        });
        server.route("/syncdate", request -> online ? text(now()) : away());
        server.route("/ntpdate", request -> text(System.currentTimeMillis()));
        server.route("/setdatetime", request -> {
            if (!online) {
                return away();
            }
            if (!matches(request)) {
                return StubServer.fail("ObdId not match!");
            }
            clock(Long.parseLong(request.get("date", "0").trim()));
            return StubServer.ok("date", text(now()));
        });
        server.route("/voiceprompt", request -> {
            if (!online) {
                return away();
            }
            if (!matches(request)) {
                return StubServer.fail("ObdId not match!");
            }
            return StubServer.ok("startTime", engineOn == 0 ? "" : text(engineOn),
                    "stopTime", engineOff == 0 ? "" : text(engineOff), "ntime", text(now()),
                    "hfMinAvgSpdCache", speed);
        });
        server.route("/gettrips", request -> {
            if (!online) {
                return away();
            }
            if (!matches(request)) {
                return StubServer.fail("ObdId not match!");
            }
            synchronized (DeviceRoutes.class) {
                JSONObject answer = StubServer.ok("trips", new JSONArray(trips), "events", new JSONArray(events),
                        "egps", new JSONArray(egps));
                trips.clear();
                events.clear();
                egps.clear();
                return answer;
            }
        });
        server.route("/healthcheck", request -> {
            if (!online) {
                return away();
            }
            // 1: checking; 3: the car must idle (engine on, standing)
            if (!engineRunning() || speed > 0) {
                return new JSONObject().put("result", 3);
            }
            checkStarted = now();
            return new JSONObject().put("result", 1);
        });
        server.route("/healthresult", request -> {
            if (!online) {
                return away();
            }
            JSONObject answer = new JSONObject();
            boolean done = checkStarted > 0 && now() - checkStarted >= CHECK_MS;
            synchronized (DeviceRoutes.class) {
                for (String key : READINGS) {
                    String value = readings.get(key);
                    answer.put(key, !done ? "INIT" : value == null ? "NULL" : value);
                }
            }
            return answer;
        });
    }
}
