/*
 * Runs JSONApiHelper.callJSONAPI against a local HTTP server on a free loopback port. Each test
 * sets the server's reply through status and body, and lastQuery records the raw query of the
 * latest request. call wraps a request in an Answer and runs the main looper until the callback
 * has fired, so the assertions read what the callback received. The cases cover query building,
 * the stored copy that ForceUpdate falls back to, a dead server, asset URLs and the logout that
 * follows an abnormal account answer.
 */
package cn.melsadex.android.net.cache;

import android.content.Context;

import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JSONApiHelperTest {
    private HttpServer server;
    private String base;
    private final AtomicInteger status = new AtomicInteger(200);
    /**
     * The default reply is ret 0 with status 200; a test changes either one before it calls.
     */
    private final AtomicReference<String> body = new AtomicReference<>("{\"ret\":0}");
    private final AtomicReference<String> lastQuery = new AtomicReference<>();
    private Context context;

    /** What one call handed its callback. */
    private static final class Answer implements JSONApiHelper.AbsStringCallback {
        /**
         * volatile because the callback writes this flag while runUntil polls it.
         */
        volatile boolean called;
        String response;
        boolean cache;
        Throwable error;

        @Override
        public void onResponse(String response, boolean cache, Throwable exception) {
            this.response = response;
            this.cache = cache;
            this.error = exception;
            called = true;
        }

        /**
         * The one-argument form is recorded as a fresh answer with no error.
         */
        @Override
        public void onResponse(String response) {
            onResponse(response, false, null);
        }
    }

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; the handler replies with the current status and
        // body and records the raw, still-encoded query.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastQuery.set(exchange.getRequestURI().getRawQuery());
            byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status.get(), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Answer call(JSONApiHelper.CallbackType type, String url, RequestParams params) throws Exception {
        Answer answer = new Answer();
        JSONApiHelper.callJSONAPI(context, type, url, params, answer);
        // Runs the main looper until the callback has set called, so the Answer is complete when
        // it is returned.
        MainLooper.runUntil(() -> answer.called);
        return answer;
    }

    @Test
    public void paramsGoIntoTheQueryAndTheBodyComesBack() throws Exception {
        RequestParams params = new RequestParams();
        params.put("accesstoken", "old");
        params.put("keyword", "新闻 a&b");
        // Putting accesstoken a second time keeps only the last value, in its first position. The
        // expected query shows the URL's own label=2 first, then the params in insertion order,
        // UTF-8 percent-encoded with space as + and & as %26.
        params.put("accesstoken", "t1");
        body.set("{\"ret\":0,\"list\":[]}");
        Answer answer = call(JSONApiHelper.CallbackType.NoCache, base + "search/search_by_keyword?label=2", params);
        assertEquals("{\"ret\":0,\"list\":[]}", answer.response);
        assertFalse(answer.cache);
        assertEquals("label=2&accesstoken=t1&keyword=%E6%96%B0%E9%97%BB+a%26b", lastQuery.get());
    }

    @Test
    public void forceUpdateKeepsACopyThatAnsweringFailsOverTo() throws Exception {
        String url = base + "homed/type/get_list?label=0";
        body.set("{\"ret\":0,\"v\":1}");
        assertEquals("{\"ret\":0,\"v\":1}", call(JSONApiHelper.CallbackType.ForceUpdate, url, null).response);

        // With the server now failing, ForceUpdate answers with the copy saved by the first call,
        // flagged as cache and with no error.
        status.set(500);
        Answer stale = call(JSONApiHelper.CallbackType.ForceUpdate, url, null);
        assertEquals("{\"ret\":0,\"v\":1}", stale.response);
        assertTrue(stale.cache);
        assertNull(stale.error);

        // NoCache keeps nothing and reports the HTTP error
        Answer failed = call(JSONApiHelper.CallbackType.NoCache, url, null);
        // The error carries the status code, 500 here.
        assertNull(failed.response);
        assertEquals(500, ((HttpCodeException) failed.error).code());
    }

    @Test
    public void plainListenerGetsNullWhenTheServerIsGone() throws Exception {
        // With the server stopped the connection fails, and the plain-listener form receives null
        // rather than an error.
        server.stop(0);
        server = null;
        // The "unset" value tells "not called yet" apart from a null reply.
        AtomicReference<String> got = new AtomicReference<>("unset");
        JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.NoCache, base + "x", null, got::set);
        MainLooper.runUntil(() -> !"unset".equals(got.get()));
        assertNull(got.get());
    }

    @Test
    public void assetUrlsReadTheApk() throws Exception {
        assertTrue(call(JSONApiHelper.CallbackType.NoCache, "asset:///styleConfig.json", null).response.contains("{"));
    }

    @Test
    public void anAbnormalAccountAnswerLogsTheUserOutAndIsSwallowed() throws Exception {
        // Sets up a logged-in state with a token, both in memory and in the preferences, so the
        // logout can be seen clearing both.
        AppConfig.loginState = 1;
        AppConfig.accessToken = "t1";
        AppConfig.saveLoginState(context);
        // The test treats this ret value as an abnormal-account answer.
        body.set("{\"ret\":9022,\"ret_msg\":\"token invalid\"}");

        Answer swallowed = new Answer();
        JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.NoCache, base + "a", null, swallowed);
        // Waits on the login state rather than on the callback, because the callback is never
        // called for this reply.
        MainLooper.runUntil(() -> AppConfig.loginState <= 0);
        assertFalse(swallowed.called);
        assertEquals("", AppConfig.accessToken);
        // The token is removed from the saved preferences as well, not only from memory.
        assertFalse(context.getSharedPreferences(AppConfig.prefsName, 0).contains("access_token"));
    }
}
