/*
 * Checks how handler messages make the activity start other apps' activities and run HTTP requests
 * for Lua. The plug-in tests read started intents from the application shadow, first with the
 * package manager unchecked, then with checkActivities on so an unknown component starts nothing.
 * The HTTP test runs a loopback HttpServer whose handler blocks on a latch, so the request call
 * must return before any response exists; after the latch is released it checks the JSON handed to
 * each Lua callback and what the server received, and finally the failure form once the server has
 * stopped.
 */
package cn.jj.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Plug-in starts and HTTP requests asked for by the Lua side. */
public class PluginHttpTest extends JJTestBase {
    private Application mApp;

    @Before
    public void start() {
        mApp = RuntimeEnvironment.getApplication();
        startActivity();
    }

    @Test
    public void startPluginActivity() {
        Bundle plugin = new Bundle();
        plugin.putString("packagename", "com.partner");
        plugin.putString("pluginname", "com.partner.PluginActivity");
        // Passed through unchanged as the "plugindata" extra.
        plugin.putString("plugindata", "{\"room\":1}");
        send(JJDefine.MSG_START_JJPLUGIN, plugin);
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(new ComponentName("com.partner", "com.partner.PluginActivity"), started.getComponent());
        assertEquals("{\"room\":1}", started.getStringExtra("plugindata"));

        // From here startActivity fails for components the package manager does not know;
        // com.partner.PluginActivity is unregistered, so the second send must start nothing and
        // still return normally.
        shadowOf(mApp).checkActivities(true);
        send(JJDefine.MSG_START_JJPLUGIN, plugin);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void startInstalledApp() {
        Bundle app = new Bundle();
        app.putString("packagename", "com.partner");
        app.putString("param", "token=1");
        send(JJDefine.MSG_START_PLUGIN_ACTIVITY, app);
        // No launcher activity exists for com.partner yet, so nothing is started.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // A MAIN/LAUNCHER filter on this component lets a launch intent for the package resolve to
        // it.
        ComponentName launcher = new ComponentName("com.partner", "com.partner.Main");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        send(JJDefine.MSG_START_PLUGIN_ACTIVITY, app);
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        assertEquals("token=1", started.getStringExtra("param"));
    }

    /**
     * Wraps the JSON request description and the Lua callback id into a MSG_START_HTTP_REQUEST
     * message.
     */
    private void request(String httpRequest, int callback) {
        Bundle bundle = new Bundle();
        bundle.putString("httpRequest", httpRequest);
        bundle.putInt("callback", callback);
        send(JJDefine.MSG_START_HTTP_REQUEST, bundle);
    }

    @Test
    public void httpRequestAnswersLuaOffTheMainThread() throws IOException {
        // Holds the server handler until the test has checked that the request did not block;
        // received gathers method and body.
        final CountDownLatch answer = new CountDownLatch(1);
        final StringBuilder received = new StringBuilder();
        // Port 0 lets the system pick a free port, bound to loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // The timeout keeps the server thread from hanging if the test fails before
                    // releasing the latch.
                    answer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // Method, a space, then the body, so a GET with no body reads "GET ".
                received.append(exchange.getRequestMethod()).append(' ')
                        .append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
        try {
            long sent = System.currentTimeMillis();
            // on the main thread this would wait for the server, which waits for this test
            request("{\"url\":\"" + url + "\"}", 41);
            // The handler can block for up to 10 s, so returning within 5 s shows the request runs
            // off the main looper.
            assertTrue(System.currentTimeMillis() - sent < 5000);
            answer.countDown();
            awaitEngine("callLuaFunctionWithString(41, {\"code\":200,\"data\":\"hello\"})");
            assertEquals("GET ", received.toString());

            received.setLength(0);
            // "method" and "body" in the request JSON turn it into a POST carrying "score=7".
            request("{\"url\":\"" + url + "\",\"method\":\"POST\",\"body\":\"score=7\"}", 42);
            awaitEngine("callLuaFunctionWithString(42, {\"code\":200,\"data\":\"hello\"})");
            assertEquals("POST score=7", received.toString());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
        request("{\"url\":\"" + url + "\"}", 43);
        // With the server gone the connection fails: code -1, and data begins with the exception's
        // class name; awaitEngine matches this prefix since the rest of the message varies.
        awaitEngine("callLuaFunctionWithString(43, {\"code\":-1,\"data\":\"java.net.ConnectException");
    }
}
