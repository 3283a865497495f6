// Stand-in for the operator's servers, which can't be had here: the access server and the content ("slave")
// server that the app calls over HTTP, and the push server it keeps a websocket to (ws://host:port/chat).
// It runs in-process on one loopback port (NanoHTTPD's websocket server, served as a library), answers from
// stubs/server/data.json and from the requests, and keeps per-user state (tokens, what users change, push
// links) while it runs.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

public final class StandInServer extends NanoWSD {
    /** The one setting: the Java system property the app's AppConfig bases every server address on. */
    public static final String SETTING = "homed.server";
    /** The code the app handles for an invalid or missing token (AccountAbnormalHandler logs in again). */
    public static final int TOKEN_INVALID = 9022;

    private static StandInServer running;

    final Gson gson = new Gson();
    final JsonObject data;
    /** access token -> user id ("0" for a guest). */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<PushLink> links = new CopyOnWriteArrayList<>();

    /** One request: its path, its parameters (query, form or JSON body) and the user its token names. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final String userId;
        /** The request's headers, names in lower case. */
        public final Map<String, String> headers;
        /** The body parts the server saved to files: "content" is the file of a PUT body. */
        public final Map<String, String> files;

        Request(String path, Map<String, String> params, String userId, Map<String, String> headers,
                Map<String, String> files) {
            this.path = path;
            this.params = params;
            this.userId = userId;
            this.headers = headers;
            this.files = files;
        }

        public String get(String name, String otherwise) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? otherwise : value;
        }

        public int getInt(String name, int otherwise) {
            try {
                return Integer.parseInt(get(name, String.valueOf(otherwise)));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    /** Told of each text frame an app sends on its push link ("f00|{...}"): the user, "f00", the JSON. */
    public interface FrameListener {
        void onFrame(String userId, String prefix, JsonObject body);
    }

    private final List<FrameListener> frameListeners = new CopyOnWriteArrayList<>();

    void onFrame(FrameListener listener) {
        frameListeners.add(listener);
    }

    /** Answers one path with a JSON body, or with a Response of its own (a stream, a file). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    private StandInServer(File dataFile) throws IOException {
        super("127.0.0.1", 0);
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        Routes.register(this);
    }

    /** Starts the one stand-in (once per JVM) and points the app's setting at it; returns its base URL. */
    public static synchronized String startOnLoopback() {
        if (running == null) {
            try {
                running = new StandInServer(new File(System.getProperty("standin.data", "stubs/server/data.json")));
                // no read timeout: a push link stays open while it is idle, as the push server's do
                running.start(0, true);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String base = "http://127.0.0.1:" + running.getListeningPort() + "/";
        System.setProperty(SETTING, base);
        return base;
    }

    public static synchronized StandInServer get() {
        startOnLoopback();
        return running;
    }

    /** Registers the answer to one path; {@code open} paths need no token. */
    void route(String path, boolean open, Route route) {
        Route own = open ? route : request -> request.userId == null ? error(TOKEN_INVALID, "token invalid") : route.handle(request);
        Route earlier = routes.get(path);
        // Two parts may serve one path (each from its own data): the later one answers, and
        // where it finds nothing (an error or only empty lists) the earlier one is asked.
        routes.put(path, earlier == null ? own : request -> {
            Object answer = own.handle(request);
            return findsNothing(answer) ? earlier.handle(request) : answer;
        });
    }

    private static boolean findsNothing(Object answer) {
        if (!(answer instanceof JsonObject)) {
            return false;
        }
        JsonObject o = (JsonObject) answer;
        if (o.has("ret") && o.get("ret").getAsInt() != 0) {
            return true;
        }
        boolean anyList = false;
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonArray()) {
                if (e.getValue().getAsJsonArray().size() > 0) {
                    return false;
                }
                anyList = true;
            }
        }
        return anyList;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("ret_msg", "success");
        return o;
    }

    static JsonObject error(int ret, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("ret_msg", message);
        return o;
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String path = session.getUri().replaceAll("^/+", "");
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> files = new HashMap<>();
        String type = session.getHeaders().get("content-type");
        if (type != null && !type.contains("charset") && !type.startsWith("multipart/")) {
            // a body without a charset is UTF-8, as the app sends it (NanoHTTPD would read it as ASCII)
            session.getHeaders().put("content-type", type + "; charset=UTF-8");
        }
        try {
            session.parseBody(files);
        } catch (Exception e) {
            return json(Response.Status.BAD_REQUEST, error(400, String.valueOf(e)));
        }
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            params.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        String body = files.get("postData");
        if (body != null && body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        String token = params.get("accesstoken");
        Route route = routes.get(path);
        if (route == null) {
            route = prefixRoute(path);
        }
        if (route == null) {
            System.out.println("stand-in: no such path " + path);
            return json(Response.Status.NOT_FOUND, error(404, "no such path: " + path));
        }
        try {
            Object answer = route.handle(new Request(path, params, token == null ? null : tokens.get(token), session.getHeaders(), files));
            return answer instanceof Response ? (Response) answer : json(Response.Status.OK, answer);
        } catch (Exception e) {
            return json(Response.Status.INTERNAL_ERROR, error(500, String.valueOf(e)));
        }
    }

    /** For paths with ids in them: the route of the longest prefix ending in "/" ("area/" answers "area/3"). */
    private Route prefixRoute(String path) {
        for (int i = path.lastIndexOf('/'); i > 0; i = path.lastIndexOf('/', i - 1)) {
            Route route = routes.get(path.substring(0, i + 1));
            if (route != null) {
                return route;
            }
        }
        return null;
    }

    private Response json(Response.Status status, Object body) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", gson.toJson(body));
    }

    // ------------------------------------------------------------------ push channel

    /** Sends a push to every link of one user: the frame is "code|json". */
    public void push(String userId, int code, String json) {
        for (PushLink link : links) {
            if (link.userId.equals(userId)) {
                link.sendText(code + "|" + json);
            }
        }
    }

    /** The devices whose push links are open: device id -> its user. */
    Map<String, String> onlineDevices() {
        Map<String, String> online = new LinkedHashMap<>();
        for (PushLink link : links) {
            online.put(link.deviceId, link.userId);
        }
        return online;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new PushLink(handshake);
    }

    /** One app's push link, opened as /chat?userid=&deviceid=&accesstoken=. */
    private final class PushLink extends WebSocket {
        final String userId;
        final String deviceId;

        PushLink(IHTTPSession handshake) {
            super(handshake);
            Map<String, String> p = handshake.getParms();
            String owner = p.get("accesstoken") == null ? null : tokens.get(p.get("accesstoken"));
            userId = owner != null && owner.equals(p.get("userid")) ? owner : "";
            deviceId = String.valueOf(p.get("deviceid"));
        }

        void sendText(String frame) {
            try {
                send(frame);
            } catch (IOException e) {
                links.remove(this);
            }
        }

        @Override
        protected void onOpen() {
            if (userId.isEmpty()) {
                sendText(TOKEN_INVALID + "|{}");
            } else {
                links.add(this);
            }
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            links.remove(this);
        }

        /** "f02|" frames are remote-control actions: they go on to the destination device. */
        @Override
        protected void onMessage(WebSocketFrame message) {
            String text = message.getTextPayload();
            int bar = text.indexOf('|');
            if (bar < 0 || !links.contains(this)) {
                return;
            }
            JsonObject body = new JsonParser().parse(text.substring(bar + 1)).getAsJsonObject();
            for (FrameListener listener : frameListeners) {
                listener.onFrame(userId, text.substring(0, bar), body);
            }
            if (text.startsWith("f02") && body.has("dstdeviceid")) {
                String target = body.get("dstdeviceid").getAsString();
                int code = body.has("actiontype") ? body.get("actiontype").getAsInt() : 0;
                for (PushLink link : links) {
                    if (link.deviceId.equals(target)) {
                        link.sendText(code + "|" + body);
                    }
                }
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            links.remove(this);
        }
    }
}
