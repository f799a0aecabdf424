/*
 * Stand-in for the push service (Umeng push) between the app's backend and the phone: the backend
 * queues a custom message for a phone (by the device id the app sends as "sid") or a notification
 * (title, text, the app's extra fields), and the push SDK stand-in
 * (stubs/java com/umeng/message/PushAgent) pulls its phone's messages with a long poll,
 * GET http://push.example/pull?device=<id>&connection=<n>, answered with the queued messages as a
 * JSON array. A device has one connection: a newer one (higher n) replaces the older, whose polls
 * then get nothing.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class PushRoutes {

    /** device id -> messages not yet pulled. */
    private static final Map<String, BlockingQueue<JSONObject>> QUEUES = new ConcurrentHashMap<>();
    /** device id -> its current connection. */
    private static final Map<String, Long> CONNECTIONS = new ConcurrentHashMap<>();

    private PushRoutes() {
    }

    public static void install(StubServer server) {
        server.route("push.example", "/pull", request -> {
            String device = request.get("device", "");
            long connection = Long.parseLong(request.get("connection", "0"));
            BlockingQueue<JSONObject> queue = queue(device);
            JSONArray messages = new JSONArray();
            long end = System.currentTimeMillis() + request.getInt("wait", 15) * 1000L;
            while (messages.length() == 0 && System.currentTimeMillis() < end
                    && CONNECTIONS.merge(device, connection, Math::max) == connection) {
                JSONObject first = queue.poll(200, TimeUnit.MILLISECONDS);
                if (first != null) {
                    messages.put(first);
                    for (JSONObject next; (next = queue.poll()) != null; ) {
                        messages.put(next);
                    }
                }
            }
            return messages;
        });
    }

    /** Queues a custom message (its text is the JSON given) for the phone with this device id. */
    public static void custom(String device, JSONObject custom) throws Exception {
        JSONObject body = new JSONObject().put("display_type", "custom").put("custom", custom.toString());
        queue(device == null ? "" : device).add(new JSONObject().put("body", body));
    }

    /** Queues a notification (body: title, text, after_open, custom; extra: the app's fields) for the phone with this device id. */
    public static void notification(String device, JSONObject body, JSONObject extra) throws Exception {
        body.put("display_type", "notification");
        queue(device).add(new JSONObject().put("body", body).put("extra", extra));
    }

    private static BlockingQueue<JSONObject> queue(String device) {
        return QUEUES.computeIfAbsent(device, d -> new LinkedBlockingQueue<>());
    }
}
