/*
 * Robolectric tests of the application start and of the JJActivity lifecycle, driven through
 * ActivityController. Application start must load the native library, install CrashHandler and
 * publish the Application. The activity must build a fullscreen portrait GL view and register
 * itself with JJUtil, ModuleManager and RouterManager. Resume and pause must reach the engine and
 * toggle JJUtil.sGLRenderPause, and partner launch data must be kept in preferences. JJUtil's
 * shared activity and handler belong to the newest activity, so the order of start and destroy
 * matters.
 */
package cn.jj.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.jj.base.alarm.MatchAlarmReceiver;
import cn.jj.base.gl.JJGLSurfaceView;
import cn.jj.base.lianyun.JJLianYunUtil;
import cn.jj.base.log.CrashHandler;
import cn.jj.base.log.JJLog;
import cn.jj.base.util.JJNotificationManager;
import cn.jj.base.util.JJUtil;
import cn.jj.module.ModuleManager;
import cn.jj.router.RouterManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The app and its activity start, pause and stop as Android drives them. */
public class JJActivityStartTest extends JJTestBase {

    @Test
    public void appStartLoadsEngineAndInstallsCrashHandler() {
        Application app = RuntimeEnvironment.getApplication();
        // library "game" is loaded: its natives link
        assertEquals(0, JJLuaJavaBridge.releaseLuaFunction(0));
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertSame(app, ModuleManager.getInstance().getApplication());
        assertSame(app, JJUtil.getContext());
        // not debuggable: JJLog is silent until the app is
        JJLog.i("JJLogCheck", "off");
        assertTrue(ShadowLog.getLogsForTag("JJLogCheck").isEmpty());
        // The flag is set before JJLog.init() runs again, and only after that must the log line
        // appear.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        JJLog.init();
        JJLog.i("JJLogCheck", "on");
        assertEquals("on", ShadowLog.getLogsForTag("JJLogCheck").get(0).msg);
    }

    @Test
    public void activityStartsFullScreenWithGameView() {
        startActivity();
        ViewGroup layout = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // The game view sits one level down: the content view's first child is a container whose
        // first child is the JJGLSurfaceView.
        assertTrue(((ViewGroup) layout.getChildAt(0)).getChildAt(0) instanceof JJGLSurfaceView);
        assertSame(mActivity.getHandler(), JJUtil.getHandler());
        assertSame(mActivity, JJUtil.getActivity());
        assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((mActivity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        // nativeSetContext must have received this activity and its AssetManager, matched through
        // their toString forms.
        assertTrue(engineSaw("nativeSetContext(" + mActivity + ", " + mActivity.getAssets() + ")"));
    }

    @Test
    public void secondLauncherStartThatIsNotTaskRootFinishes() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<JJActivity> controller = Robolectric.buildActivity(JJActivity.class, launcher);
        // Marking the activity as not task root before create means a launcher intent must finish
        // it before any handler is made.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        assertNull(controller.get().getHandler());
    }

    @Test
    public void resumeAndPauseReachTheEngine() {
        Context app = RuntimeEnvironment.getApplication();
        // An alarm and a notification are set first, so the assertions show that activity start
        // clears both and broadcasts pushmsg.cancelNotification.
        MatchAlarmReceiver.setAlarmClock(app, System.currentTimeMillis() + 60000);
        JJNotificationManager.notification(1, "cap", "cont");
        startActivity();
        assertSame(mActivity, ModuleManager.getInstance().getActivity());
        assertSame(mActivity, RouterManager.getInstance().getActivity());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        assertEquals("pushmsg.cancelNotification", shadowOf((Application) app).getBroadcastIntents().get(0).getAction());
        awaitEngine("nativeOnResume()");
        assertFalse(JJUtil.sGLRenderPause);

        mController.pause();
        awaitEngine("nativeOnPause()");
        assertTrue(JJUtil.sGLRenderPause);

        // a newer activity owns JJUtil now: destroying the old one leaves it alone
        JJActivity older = mActivity;
        ActivityController<JJActivity> olderController = mController;
        startActivity();
        olderController.stop().destroy();
        assertSame(mActivity, JJUtil.getActivity());
        // The newer activity's handler stays in JJUtil, so the older activity's handler must
        // differ from it.
        assertNotEquals(older.getHandler(), JJUtil.getHandler());
        mController.pause().stop().destroy();
        // Destroying the owning activity clears both references to null.
        assertNull(JJUtil.getActivity());
        assertNull(JJUtil.getHandler());
    }

    @Test
    public void pausedTimerDrivesLuaMainLoop() {
        startActivity();
        mController.pause();
        clearEngine();
        // 300 ms of main-looper time while paused, with no Lua main-loop callback set, must send
        // nothing to the GL thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        drainGL();
        assertFalse(engineSaw("callLuaFunctionWithString"));

        // Once callback 17 is set, the paused timer calls it with the string 0.
        JJApplication.setLuaMainLoopCB(17);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        awaitEngine("callLuaFunctionWithString(17, 0)");
    }

    @Test
    public void backAndMenuFirstPressReachEngine() {
        startActivity();
        assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // Back is key code 4 and menu is 82, the KeyEvent constants, and both presses are reported
        // as handled.
        awaitEngine("nativeKeyDown(4)");
        awaitEngine("nativeKeyDown(82)");
        clearEngine();
        // changeTimeRepeat with a repeat count of 1 makes a held-key repeat, which must not reach
        // the engine.
        KeyEvent repeat = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0, 1);
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat);
        drainGL();
        assertFalse(engineSaw("nativeKeyDown"));
    }

    @Test
    public void partnerLaunchIsRememberedAndOrdinaryLaunchClearsIt() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jj_prefs", Context.MODE_PRIVATE);
        Intent partner = new Intent(Intent.ACTION_VIEW).putExtra("packagename", "com.partner").putExtra("param", "token=1");
        // setup() drives the activity from create to resume; an intent with packagename and param
        // extras must be stored in jj_prefs.
        mController = Robolectric.buildActivity(JJActivity.class, partner).setup();
        assertEquals("com.partner", prefs.getString(JJLianYunUtil.KEY_PACKAGE_NAME, null));
        assertEquals("token=1", prefs.getString(JJLianYunUtil.KEY_PARAM, null));

        // as on a device: pause, the new intent, resume
        mController.pause().newIntent(new Intent(Intent.ACTION_VIEW)).resume();
        // An intent without those extras clears both stored values once the activity resumes.
        assertNull(prefs.getString(JJLianYunUtil.KEY_PACKAGE_NAME, null));
        assertNull(prefs.getString(JJLianYunUtil.KEY_PARAM, null));

        // Delivering the partner intent to the resumed activity stores its data again.
        mController.newIntent(partner);
        assertEquals("com.partner", prefs.getString(JJLianYunUtil.KEY_PACKAGE_NAME, null));
        // A fresh start through startActivity clears it.
        startActivity();
        assertNull(prefs.getString(JJLianYunUtil.KEY_PACKAGE_NAME, null));
    }
}
