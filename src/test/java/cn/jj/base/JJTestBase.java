package cn.jj.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does and reads what the engine stand-in (stubs/game.c) is handed: it
 * prints each call through System.out, which is teed here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JJTestBase {
    private PrintStream mOriginalOut;
    private final StringBuffer mEngine = new StringBuffer();

    protected ActivityController<JJActivity> mController;
    protected JJActivity mActivity;

    @Before
    public void teeOut() {
        mOriginalOut = System.out;
        final ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                mOriginalOut.write(b);
                synchronized (mEngine) {
                    mEngine.append((char) b);
                }
            }
        }, true));
    }

    @After
    public void restoreOut() {
        System.setOut(mOriginalOut);
        JJApplication.setLuaMainLoopCB(-1);
    }

    protected JJActivity startActivity() {
        mController = Robolectric.buildActivity(JJActivity.class).setup();
        mActivity = mController.get();
        return mActivity;
    }

    /** Sends a message to the published handler, as the engine does, and handles it. */
    protected void send(int what, Bundle data) {
        Message msg = Message.obtain(cn.jj.base.util.JJUtil.getHandler(), what);
        msg.setData(data);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and waits until every event queued on the GL thread so far has run. */
    protected void drainGL() {
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            assertTrue("GL thread stuck", done.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the engine was handed {@code call}, e.g. "releaseLuaFunction(3)", or a call that starts with it. */
    protected boolean engineSaw(String call) {
        synchronized (mEngine) {
            return mEngine.indexOf(call) >= 0;
        }
    }

    /** Waits up to 5 s for the engine to be handed {@code call}. */
    protected void awaitEngine(String call) {
        long end = System.currentTimeMillis() + 5000;
        while (!engineSaw(call)) {
            assertTrue("engine never saw " + call, System.currentTimeMillis() < end);
            drainGL();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Forgets what the engine was handed so far. */
    protected void clearEngine() {
        drainGL();
        synchronized (mEngine) {
            mEngine.setLength(0);
        }
    }
}
