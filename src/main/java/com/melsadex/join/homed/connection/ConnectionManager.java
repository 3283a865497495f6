package com.melsadex.join.homed.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.event.MessageEvent;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

/**
 * The push link to the chat server: one websocket to chatServerUrl, opened as
 * chatServerUrl?userid=&deviceid=&accesstoken= (that registers the device).
 * Frames are text. The app sends "f00|", "f01|" or "f02|" + JSON. The server pushes
 * "code|JSON" (for example "1101|{\"userid\":5}"), which reaches the MessageCallback on the main
 * thread as Message{what = code, obj = JSON string}. When the server drops the link, onClosed()
 * is called and a reconnect is scheduled.
 */
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";
    private static final long RECONNECT_DELAY_MS = 10000;

    public interface MessageCallback {
        void onClosed();

        void handleMessage(Message msg);
    }

    public static String chatServerUrl = AppConfig.defaultChatServerUrl;

    private static ConnectionManager instance;

    public Context context;
    /** redirect_flag of the last redirect push (1001); -1 when on the default server. */
    public int redirectFlag = -1;
    /** True while a reconnect after a dropped link is scheduled. */
    public boolean pendingReconnect = false;
    public SharedPreferences.Editor prefsEditor;

    private MessageCallback callback;
    private ChatClient client;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    };

    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (pendingReconnect) {
                pendingReconnect = false;
                connect();
            }
        }
    };

    public static synchronized ConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context.getApplicationContext());
        }
        return instance;
    }

    public static ConnectionManager getInstance() {
        return getInstance(BaseApplication.instance);
    }

    private ConnectionManager(Context context) {
        this.context = context;
        this.prefsEditor = context.getSharedPreferences(AppConfig.settingsPrefsName, Context.MODE_PRIVATE).edit();
    }

    public void setMessageCallback(MessageCallback callback) {
        this.callback = callback;
    }

    /**
     * (Re)opens the link under the current account.
     */
    public void connect() {
        open(AppConfig.deviceId, AppConfig.accessToken);
    }

    /**
     * Opens the link for this device and token, which registers them with the server.
     */
    public void registerDevice(long deviceId, String accessToken) {
        open(deviceId, accessToken);
    }

    /**
     * Connects again unless the link is open.
     */
    public synchronized void reconnect() {
        if (client == null || !client.isOpen()) {
            connect();
        }
    }

    public synchronized void close() {
        handler.removeCallbacks(reconnectTask);
        pendingReconnect = false;
        if (client != null) {
            client.closing = true;
            client.close();
            client = null;
        }
    }

    /** Same as close(): drops the socket, as when the account became invalid. */
    public void abortWebsocket() {
        close();
    }

    public synchronized void send(String text) {
        getClient().send(text);
    }

    /**
     * The websocket client, opened first if there is none. Its send drops frames while the link
     * is not open.
     */
    public synchronized WebSocketClient getClient() {
        if (client == null) {
            connect();
        }
        return client;
    }

    public MessageEvent createMessage(int what, String userId, String content) {
        return new MessageEvent(what, userId, content);
    }

    private synchronized void open(long deviceId, String accessToken) {
        handler.removeCallbacks(reconnectTask);
        pendingReconnect = false;
        if (client != null) {
            client.closing = true;
            client.close();
        }
        String base = chatServerUrl != null ? chatServerUrl : AppConfig.defaultChatServerUrl;
        String url = base + "?userid=" + AppConfig.userId + "&deviceid=" + deviceId
                + "&accesstoken=" + encode(accessToken);
        client = new ChatClient(URI.create(url));
        client.connect();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "code|JSON" becomes Message{what = code, obj = JSON}. */
    private void dispatch(String frame) {
        int bar = frame.indexOf('|');
        if (bar <= 0) {
            Log.w(TAG, "push without code: " + frame);
            return;
        }
        int code;
        try {
            code = Integer.parseInt(frame.substring(0, bar).trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "push without code: " + frame);
            return;
        }
        handler.sendMessage(handler.obtainMessage(code, frame.substring(bar + 1)));
    }

    private void onDropped(final ChatClient dropped) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ConnectionManager.this) {
                    if (dropped != client) {
                        return;
                    }
                    client = null;
                    if (!pendingReconnect) {
                        pendingReconnect = true;
                        handler.postDelayed(reconnectTask, RECONNECT_DELAY_MS);
                    }
                }
                if (callback != null) {
                    callback.onClosed();
                }
            }
        });
    }

    private class ChatClient extends WebSocketClient {
        /** Set when this side closes the link, so no reconnect follows. */
        volatile boolean closing;

        ChatClient(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            Log.i(TAG, "connected to " + getURI().getHost());
        }

        @Override
        public void onMessage(String message) {
            dispatch(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Log.i(TAG, "closed: " + code + " " + reason);
            if (!closing) {
                onDropped(this);
            }
        }

        @Override
        public void onError(Exception ex) {
            Log.w(TAG, "websocket error: " + ex);
        }

        @Override
        public void send(String text) {
            if (isOpen()) {
                super.send(text);
            } else {
                Log.w(TAG, "not connected, frame dropped: " + text);
            }
        }
    }
}
