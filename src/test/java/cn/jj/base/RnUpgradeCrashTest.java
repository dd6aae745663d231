/*
 * Exercises RnUpgradeManager's copying of asset folders listed in a product config, its asset
 * reading helpers, and CrashHandler's crash reports. Before each test a loopback HttpServer starts
 * and its URL is written into the app's "crash.report.url" meta-data before the activity starts,
 * so every report posted during the test is parsed and queued in mReports. Tests wait on that
 * queue through nextReport, and the server is stopped after each test. Destination directories
 * come from the TemporaryFolder rule, so each test copies into fresh, empty folders.
 */
package cn.jj.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.jj.base.log.CrashHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/** Copying bundled resources out of the assets, and the crash reports. */
public class RnUpgradeCrashTest extends JJTestBase {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private HttpServer mServer;
    /**
     * Blocking queue because reports arrive on server threads; poll lets a test wait for one with
     * a timeout.
     */
    private final LinkedBlockingQueue<JSONObject> mReports = new LinkedBlockingQueue<JSONObject>();

    @Before
    public void startCrashServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // A body that is not valid JSON becomes an IOException, so nothing is queued
                    // for it.
                    mReports.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                            StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                // A length of -1 sends the 200 status with no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        mServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The report URL goes into the package's meta-data before startActivity, so it is present
        // whenever the crash handler reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString("crash.report.url", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/crash");
        startActivity();
    }

    @After
    public void stopCrashServer() {
        mServer.stop(0);
    }

    private JSONObject nextReport() throws InterruptedException {
        // Null after 5 s means no report arrived, which fails the test.
        JSONObject report = mReports.poll(5, TimeUnit.SECONDS);
        assertTrue("no crash report arrived", report != null);
        return report;
    }

    private static String read(File dir, String path) throws IOException {
        // Trimmed so trailing whitespace in the asset files does not affect comparisons.
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void copiesConfiguredProductsOnce() throws Exception {
        File dst = new File(mFolder.getRoot(), "rn");
        // Copies the "rn" asset tree into dst following rn_config.json: the config itself plus the
        // hall and poker products with their nested drawable folders, while readme.txt is not
        // copied.
        assertTrue(RnUpgradeManager.CopyAssetsRes("rn", dst.getPath() + "/", "rn/rn_config.json"));
        assertTrue(read(dst, "rn_config.json").startsWith("{\"products\""));
        assertFalse(new File(dst, "readme.txt").exists());
        assertEquals("hall bundle", read(dst, "hall/index.bundle"));
        assertEquals("hall logo", read(dst, "hall/drawable-mdpi/logo.txt"));
        assertEquals("poker card", read(dst, "poker/drawable-mdpi/card.txt"));

        File existing = mFolder.newFolder("existing");
        // Copying into a directory that already exists copies nothing yet still returns true.
        assertTrue(RnUpgradeManager.CopyAssetsRes("rn", existing.getPath() + "/", "rn/rn_config.json"));
        assertEquals(0, existing.list().length);
    }

    @Test
    public void unreadableConfigIsReportedAndKnownProductsStillCopy() throws Exception {
        RnUpgradeManager.CopyAssetsRes("rn", mFolder.getRoot().getPath() + "/first/", "rn/rn_config.json");
        File dst = new File(mFolder.getRoot(), "second");
        // A missing config still returns true, and the poker product is still copied below.
        assertTrue(RnUpgradeManager.CopyAssetsRes("rn", dst.getPath() + "/", "rn/missing.json"));
        // the read failure and the parse failure are reported by threads of their own
        JSONObject report = nextReport();
        // The two reports may arrive in either order; if the first is not from getProductMap it
        // must be the read failure, and the next one is taken.
        if (!"getProductMap".equals(report.getString("funname"))) {
            assertEquals("getJsonFromAssetFile", report.getString("funname"));
            report = nextReport();
        }
        assertEquals("rn_upgrade", report.getString("module"));
        assertEquals("getProductMap", report.getString("funname"));
        assertEquals("JSONException", report.getString("type"));
        assertEquals("poker bundle", read(dst, "poker/index.bundle"));
    }

    @Test
    public void assetTextAndLibDir() {
        // The config's text is returned as one string.
        assertEquals("{\"products\": [  {\"productId\": 1, \"name\": \"hall\"},  {\"productId\": 2, \"name\": \"poker\"}]}",
                RnUpgradeManager.getJsonFromAssetFile("rn/rn_config.json"));
        // The lib directory named for a product must exist as a directory.
        assertTrue(new File(RnUpgradeManager.getAppLibDir("hall")).isDirectory());
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        final LinkedBlockingQueue<Throwable> handedOn = new LinkedBlockingQueue<Throwable>();
        // Installed before init, so CrashHandler finds this as the handler to pass exceptions on
        // to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn.add(ex);
            }
        });
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        final IllegalStateException boom = new IllegalStateException("boom");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw boom;
            }
        }, "worker");
        thread.start();
        // The uncaught handler runs on the dying thread before it ends, so after join the
        // exception has been handled; the report itself may still be in flight, hence the polling.
        thread.join();
        JSONObject report = nextReport();
        // funname carries the thread name, type the exception class, and msg a stack trace that
        // names this test class.
        assertEquals("worker", report.getString("funname"));
        assertEquals("java.lang.IllegalStateException", report.getString("type"));
        assertTrue(report.getString("msg").contains("RnUpgradeCrashTest"));
        // assertSame proves the very same throwable was handed on after reporting.
        assertSame(boom, handedOn.poll(5, TimeUnit.SECONDS));
    }
}
