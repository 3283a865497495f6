/*
 * The post methods build behaviour records, each stamped with the time and the current play state,
 * and queue them in a shared list under that list's lock. add() triggers a send once BATCH_SIZE
 * records are queued. flush() takes the whole queue, builds the body from the session fields as
 * they are at that moment, and hands it to a single background thread. Batches therefore go out
 * one at a time, in flush order. A failed send is logged and its records are not queued again.
 */
package com.melsadex.join.homed.action;

import android.content.Context;
import android.util.Log;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.format.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Collects user-behaviour records (play actions, search, login, foreground/background) and POSTs
 * them as one JSON body to {slaveServerUrl}useraction/report:
 * {"accesstoken","userid","deviceid","actions":[{"action":..,"time":<epoch s>,..}]}.
 * Records are kept until BATCH_SIZE are waiting, the app goes to the background, or flush().
 * Play action type codes: 1 start, 2/3 favourite on/off, 11 send to TV, 19 stop.
 */
public class UserActionPoster {

    private static final String TAG = "UserActionPoster";
    /**
     * When the 20th record is queued, add() flushes all 20 at once.
     */
    private static final int BATCH_SIZE = 20;
    /**
     * Used for both the connect timeout and the read timeout of each send.
     */
    private static final int TIMEOUT_MS = 10000;

    private static UserActionPoster instance;

    private final List<JSONObject> pending = new ArrayList<JSONObject>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static synchronized UserActionPoster getInstance(Context context) {
        if (instance == null) {
            instance = new UserActionPoster();
        }
        return instance;
    }

    private UserActionPoster() {
    }

    /** The app came back from the background. */
    public void postForeground() {
        add(record("foreground"));
    }

    /** The app went to the background; what was waiting is sent now. */
    public void postBackground() {
        add(record("background"));
        // If the background record filled the queue, add() has already flushed it, and this call
        // finds the queue empty and returns.
        flush();
    }

    /** The start-up login finished, whatever its result. */
    public void postLoginAction() {
        JSONObject r = record("login");
        // The state is read at the moment of the call, so this must come after the login has
        // stored its result.
        put(r, "loginstate", AppConfig.loginState);
        add(r);
    }

    public void postLive(String protocol, String channelId, String label, String chnlName, String chnlNum,
                         String type, String path, String flag) {
        JSONObject r = record("live");
        put(r, "protocol", protocol);
        put(r, "channelid", channelId);
        put(r, "label", label);
        put(r, "chnlname", chnlName);
        put(r, "chnlnum", chnlNum);
        put(r, "type", type);
        put(r, "path", path);
        put(r, "flag", flag);
        add(r);
    }

    public void postLookback(String protocol, String channelId, String startTime, String endTime, String label,
                             String chnlName, String chnlNum, String type, String path, String flag) {
        JSONObject r = record("lookback");
        put(r, "protocol", protocol);
        put(r, "channelid", channelId);
        put(r, "starttime", startTime);
        put(r, "endtime", endTime);
        put(r, "label", label);
        put(r, "chnlname", chnlName);
        put(r, "chnlnum", chnlNum);
        put(r, "type", type);
        put(r, "path", path);
        put(r, "flag", flag);
        add(r);
    }

    public void postEvent(String eventId, String rate, String label, String type, String startTime,
                          String endTime, String path, String flag, String channelId) {
        JSONObject r = record("event");
        put(r, "eventid", eventId);
        put(r, "rate", rate);
        put(r, "label", label);
        put(r, "type", type);
        put(r, "starttime", startTime);
        put(r, "endtime", endTime);
        put(r, "path", path);
        put(r, "flag", flag);
        put(r, "channelid", channelId);
        add(r);
    }

    /**
     * @param code "0101" live, "0102" lookback, "0103" vod
     */
    public void postStatus(String code, String programId, String flag, String protocol) {
        JSONObject r = record("status");
        put(r, "code", code);
        put(r, "programid", programId);
        put(r, "flag", flag);
        put(r, "protocol", protocol);
        add(r);
    }

    public void postSearchAction(String keyword, String typeId, String extra) {
        JSONObject r = record("search");
        put(r, "keyword", keyword);
        put(r, "typeid", typeId);
        put(r, "extra", extra);
        add(r);
    }

    /** Sends every waiting record now. */
    public void flush() {
        final List<JSONObject> batch;
        // Copying and clearing under the lock means records added during a send start a new batch,
        // and no record is sent twice.
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            batch = new ArrayList<JSONObject>(pending);
            pending.clear();
        }
        // The URL is read at flush time, so a server change applies to the next batch.
        final String url = AppConfig.slaveServerUrl + "useraction/report";
        // The body takes the token, user id and device id as they are now, not as they were when
        // each record was made.
        final String body = buildBody(batch);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the sender thread and touches only the copied batch and the finished
                // body.
                send(url, body, batch.size());
            }
        });
    }

    /** A record with the action name, the time and what the player shows now. */
    private JSONObject record(String action) {
        JSONObject r = new JSONObject();
        put(r, "action", action);
        put(r, "time", TimeUtil.currentTimeSeconds());
        // The play fields appear only while a player is active. Otherwise the record holds the
        // action, the time and its own fields.
        if (ActionState.active) {
            put(r, "playtype", ActionState.playType);
            put(r, "playid", ActionState.programId);
            put(r, "playeventid", ActionState.eventId);
        }
        return r;
    }

    private void add(JSONObject record) {
        boolean full;
        synchronized (pending) {
            pending.add(record);
            full = pending.size() >= BATCH_SIZE;
        }
        // The flush runs after the lock is released. If two callers both see a full queue, the
        // later flush finds it empty and returns.
        if (full) {
            flush();
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            // Null becomes an empty string, so each key is always present in the JSON.
            object.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            // Wraps the checked JSONException so the callers need no try blocks.
            throw new IllegalArgumentException(key, e);
        }
    }

    private static String buildBody(List<JSONObject> batch) {
        JSONObject body = new JSONObject();
        put(body, "accesstoken", AppConfig.accessToken);
        put(body, "userid", AppConfig.userId);
        put(body, "deviceid", AppConfig.deviceId);
        JSONArray actions = new JSONArray();
        for (JSONObject r : batch) {
            actions.put(r);
        }
        put(body, "actions", actions);
        return body.toString();
    }

    private static void send(String url, String body, int count) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // The UTF-8 bytes match the charset named in the Content-Type header.
            out.write(body.getBytes(Charset.forName("UTF-8")));
            out.close();
            int status = conn.getResponseCode();
            // A status of 400 or above puts the body in the error stream, which can be null.
            // Either way the body is closed unread.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            Log.i(TAG, count + " actions sent, HTTP " + status);
        } catch (IOException e) {
            // Connection and I/O failures end here: the count is logged and the batch is not
            // retried.
            Log.w(TAG, count + " actions not sent: " + e);
        } finally {
            if (conn != null) {
                // Runs after success and after failure, releasing the connection.
                conn.disconnect();
            }
        }
    }
}
