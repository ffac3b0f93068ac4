// Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat.StatService): only the members
// this app calls.
//
// Every event/page call is logged (tag "StatService"), kept in memory (getRecordedEvents()), and
// POSTed on a background thread, failures ignored, to
//   POST {server_url}/stat/event    Content-Type: application/json; charset=utf-8
//   {"type":"event"|"event_start"|"event_end"|"page_start"|"page_end",
//    "eventId":"..", "label":"..", "times":1, "attributes":{"k":"v",..},
//    "time":<epoch ms>, "channel":"..", "userId":"..", "authorized":true|false,
//    "deviceId":".."}
// (server_url is the app's string resource "server_url"; for pages, "eventId" holds the page
// name and "label" is ""; "times" is 1 except for the onEvent overloads that pass it; "attributes"
// is {} when none were given; "deviceId" is sent only while setAuthorizedState(true) is in force).
// The server answers anything (2xx expected); the answer is not read.
package com.baidu.mobstat;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the statistics service: each page or event call becomes an immutable Event that is
 * logged and added to a process-wide list under its lock. When a context is given and the app has
 * a non-blank server_url string, the event is also turned into JSON with the channel, user id and
 * authorisation flag in force at that moment. The POST is queued on a single daemon thread, so
 * requests leave in call order and never hold up the caller.
 */
public final class StatService {
    private static final String TAG = "StatService";
    private static final String PREFS = "stat_service_standin";
    private static final String KEY_DEVICE_ID = "device_id";

    private static final List<Event> recorded = new ArrayList<>();
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stat-sender");
        t.setDaemon(true);
        return t;
    });
    private static volatile boolean authorized;
    private static volatile boolean started;
    private static volatile String channel;
    private static volatile String userId;
    private static volatile String deviceId;

    private StatService() {
    }

    /** One recorded call. */
    public static final class Event {
        public final String type;
        public final String eventId;
        public final String label;
        public final int times;
        public final Map<String, String> attributes;
        public final long time;

        Event(String type, String eventId, String label, int times, Map<String, String> attributes) {
            this.type = type;
            this.eventId = eventId;
            this.label = label;
            this.times = times;
            this.attributes = attributes == null ? Collections.<String, String>emptyMap()
                    : Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return type + " " + eventId + " label=" + label + " times=" + times + " " + attributes;
        }
    }

    /** The calls recorded so far in this process, oldest first. */
    public static List<Event> getRecordedEvents() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    public static void clearRecordedEvents() {
        synchronized (recorded) {
            recorded.clear();
        }
    }

    public static void setAuthorizedState(Context context, boolean state) {
        authorized = state;
    }

    public static void setAppChannel(Context context, String appChannel, boolean saveChannelWithCode) {
        channel = appChannel;
    }

    public static void start(Context context) {
        started = true;
        Log.d(TAG, "start (channel " + channel + ")");
    }

    /** A stable id: ANDROID_ID, or a random UUID if there is none; kept in SharedPreferences. */
    public static String getTestDeviceId(Context context) {
        String id = deviceId;
        if (id != null) return id;
        synchronized (StatService.class) {
            if (deviceId != null) return deviceId;
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (id == null || id.isEmpty()) {
                String androidId = null;
                try {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (RuntimeException ignored) {
                    // no settings provider
                }
                id = androidId == null || androidId.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : androidId;
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
            deviceId = id;
            return id;
        }
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(context, new Event("event", eventId, label, 1, null));
    }

    public static void onEvent(Context context, String eventId, String label, int times) {
        record(context, new Event("event", eventId, label, times, null));
    }

    public static void onEvent(Context context, String eventId, String label, int times, Map<String, String> attributes) {
        record(context, new Event("event", eventId, label, times, attributes));
    }

    public static void onEventStart(Context context, String eventId, String label) {
        record(context, new Event("event_start", eventId, label, 1, null));
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        record(context, new Event("event_end", eventId, label, 1, null));
    }

    public static void onPageStart(Context context, String pageName) {
        record(context, new Event("page_start", pageName, "", 1, null));
    }

    public static void onPageEnd(Context context, String pageName) {
        record(context, new Event("page_end", pageName, "", 1, null));
    }

    private static void record(Context context, Event event) {
        Log.d(TAG, event.toString());
        synchronized (recorded) {
            recorded.add(event);
        }
        if (context == null) return;
        final String url = serverUrl(context);
        if (url == null) return;
        final String body;
        try {
            JSONObject json = new JSONObject();
            json.put("type", event.type);
            json.put("eventId", event.eventId == null ? "" : event.eventId);
            json.put("label", event.label == null ? "" : event.label);
            json.put("times", event.times);
            JSONObject attrs = new JSONObject();
            for (Map.Entry<String, String> e : event.attributes.entrySet()) {
                if (e.getKey() != null) attrs.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            json.put("attributes", attrs);
            json.put("time", event.time);
            json.put("channel", channel == null ? "" : channel);
            json.put("userId", userId == null ? "" : userId);
            json.put("authorized", authorized);
            if (authorized) json.put("deviceId", getTestDeviceId(context));
            body = json.toString();
        } catch (JSONException e) {
            return;
        }
        sender.execute(() -> post(url + "/stat/event", body));
    }

    private static void post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            conn.getResponseCode();
            InputStream in = conn.getErrorStream();
            if (in != null) in.close();
        } catch (IOException | RuntimeException e) {
            // statistics are best effort
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String serverUrl(Context context) {
        try {
            int id = context.getResources().getIdentifier("server_url", "string", context.getPackageName());
            if (id == 0) return null;
            String url = context.getString(id).trim();
            while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
            return url.isEmpty() ? null : url;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
