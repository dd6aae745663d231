/*
 * Hosts the app's OpenGL view in a full-screen RelativeLayout and ties the activity into
 * process-wide state. onCreate either finishes a duplicate launcher start or builds the layout,
 * registers the activity and a new JJActivityHandler with JJUtil, and creates the GL view.
 * onResume registers with the module and router managers, clears alarms and notifications and
 * resumes rendering. onPause pauses rendering and sets JJUtil.sGLRenderPause, which
 * JJApplication's timer reads. Other code reaches the render thread through runOnGLThread, and
 * while a video dialog is open onKeyDown consumes every key. onDestroy clears the shared
 * references only if they still point at this instance.
 */
package cn.jj.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.jj.base.alarm.MatchAlarmReceiver;
import cn.jj.base.gl.JJGLSurfaceView;
import cn.jj.base.lianyun.JJLianYunUtil;
import cn.jj.base.log.JJLog;
import cn.jj.base.permission.JJPermissionManager;
import cn.jj.base.permission.JJPermissionRequestInterface;
import cn.jj.base.provider.ContentProviderManager;
import cn.jj.base.util.BarUtil;
import cn.jj.base.util.DeviceUtil;
import cn.jj.base.util.JJNotificationManager;
import cn.jj.base.util.JJUtil;
import cn.jj.base.util.MediaUtil;
import cn.jj.module.ModuleManager;
import cn.jj.router.RouterManager;

public class JJActivity extends Activity {
    private static final String TAG = "JJActivity";

    private RelativeLayout mainLayout = null;
    private JJGLSurfaceView m_JJGLSurfaceView = null;

    private VideoDialog videoDialog = null;
    private LogoDialog logoDialog = null;
    private JJActivityHandler m_Handler = null;
    private JJPermissionRequestInterface permissionRequestCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JJLog.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // A launcher MAIN start into a task that already has a different root is dropped; calling
        // finish inside onCreate goes straight to onDestroy, so mainLayout and the GL view are
        // never built for this instance.
        if (isExistTaskRootActivity()) {
            finish();
        } else {
            // initView must run first: it creates mainLayout, which initGLSurfaceView later adds
            // the GL view to.
            initView();
            BarUtil.setImmersiveModelBar(this);
            initData();
            initGLSurfaceView();
        }
    }

    private void initView() {

        // This only sets the initial state; MSG_REQUEST_KEEPSCEENON in JJActivityHandler can set
        // or clear the same flag later.
        if (JJUtil.isKeepScreenOn) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // request portrait
        DeviceUtil.requestPortrait();

        JJHelper.init(JJActivity.this);

        // set content view
        ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // This layout is the only content view; the GL view is added to it as a child filling the
        // whole screen.
        mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams(mainLayoutParams);

        setContentView(mainLayout);
    }

    private void initGLSurfaceView() {
        JJLog.i(TAG, "initGLSurfaceView");

        // creat JSSurfaceView,it owns own renderer
        m_JJGLSurfaceView = new JJGLSurfaceView(this, JJActivity.this, mainLayout);

        //AndroidEmulator should init colorbit 8 ,
        if(isAndroidEmulator()){
            // The arguments ask for 8 bits each of red, green, blue and alpha, a 16-bit depth
            // buffer and no stencil buffer. The call is placed before createRenderer.
            m_JJGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        // create the renderer
        m_JJGLSurfaceView.createRenderer();

        // add JJGLSurfaceView to the main layout
        ViewGroup.LayoutParams glViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // The view is attached only after its renderer exists, so it is complete when the layout
        // first shows it.
        mainLayout.addView(m_JJGLSurfaceView, glViewParams);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ret starts true, so while videoDialog is non-null the key is reported as handled and
        // never reaches the GL view or the default handling.
        boolean ret = true;
        // first, check the video dialog
        if (videoDialog == null) {
            // second, check the game operator
            if (m_JJGLSurfaceView != null) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_MENU:
                        // Only the first event of a Back or Menu press is forwarded. For example,
                        // holding Back sends repeat counts 0, 1, 2 and so on; only count 0 reaches
                        // the GL view, and the result is true whatever the view does with it.
                        if (event.getRepeatCount() == 0) {
                            m_JJGLSurfaceView.onKeyDown(keyCode, event);
                        } else {
                            ret = super.onKeyDown(keyCode, event);
                        }
                        break;
                    default:
                        ret = super.onKeyDown(keyCode, event);
                        break;
                }
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        }

        return ret;
    }

    private void initData() {

        JJLog.i(TAG, "initData");

        // register an handler
        m_Handler = new JJActivityHandler(this);
        // set the mactivity and handler
        JJUtil.setActivity(this);
        JJUtil.setHandler(m_Handler);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //init database
        int osVer = Build.VERSION.SDK_INT;
        // Below API 23 permissions are granted at install, so the content data is initialized at
        // once. On API 23 and above it waits until the stored flag "app_get_all_permission_state"
        // is true.
        if (osVer < Build.VERSION_CODES.M || JJUtil.getBoolForKey("app_get_all_permission_state", false)) {
            JJLog.i(TAG, "init database");
            ContentProviderManager.setContext(this);
            ContentProviderManager.getInstance().initContentData();
        }

        if (osVer < Build.VERSION_CODES.M || JJUtil.getBoolForKey("app_get_all_permission_state", false)) {
            JJLog.i(TAG, "checkservice");
            // check jjpush  service
            JJUtil.checkJJPushService();
        }
        // The launcher-mode check also runs in onResume and onNewIntent, so it always sees the
        // activity's current intent.
        JJLianYunUtil.checkLauncherMode(this, getIntent());
    }

    @Override
    protected void onResume() {
        JJLog.i(TAG, "onResume");

        super.onResume();

        // Registration runs on every resume, not only the first one.
        ModuleManager.getInstance().register(this);
        RouterManager.getInstance().register(this);

        // cancel the match alarm
        MatchAlarmReceiver.cancelAlarmClock(JJActivity.this);
        // cancel notification
        JJNotificationManager.cancelNotification();
        // send message
        sendCancelNotificationMsg(JJActivity.this);

        // Normally onCreate has already built the view; this rebuilds it only when the field is
        // still null.
        if (m_JJGLSurfaceView == null) {
            initGLSurfaceView();
        }

        if (m_JJGLSurfaceView != null) {
            // After the view resumes, sGLRenderPause is cleared, which stops JJApplication's 300
            // ms timer from queueing Lua main-loop calls.
            m_JJGLSurfaceView.onResume();
        }

        // mark
        JJUtil.sGLRenderPause = false;

        JJLianYunUtil.checkLauncherMode(this, getIntent());

        // Immersive mode is reapplied here and whenever the window regains focus, not only in
        // onCreate.
        BarUtil.setImmersiveModelBar(this);
    }

    @Override
    protected void onPause() {
        JJLog.i(TAG, "onPause");

        super.onPause();

        // Setting sGLRenderPause to true below makes JJApplication's timer start driving the Lua
        // main loop through runOnGLThread.
        if (m_JJGLSurfaceView != null) {
            m_JJGLSurfaceView.onPause();
        }
        // mark
        JJUtil.sGLRenderPause = true;

    }

    @Override
    protected void onDestroy() {
        JJLog.i(TAG, "onDestroy");
        // A newer JJActivity may already have replaced these references in its initData; comparing
        // first keeps that registration intact.
        if (JJUtil.getActivity() == this) {
            JJUtil.setActivity(null);
        }

        if (JJUtil.getHandler() == m_Handler) {
            JJUtil.setHandler(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 4, 5 and 6 are passed to MediaUtil.openCameraResult with the result code
        // only; the returned Intent is not passed on. Other codes are ignored here.
        switch (requestCode) {
            case 4:
            case 5:
            case 6:
                MediaUtil.openCameraResult(requestCode, resultCode);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume checks getIntent() again, so it must be this intent from now on
        setIntent(intent);
        JJLianYunUtil.checkLauncherMode(this, intent);
    }

    @Override
    public void onBackPressed() {

        // super is not called, so the default finish on Back does not happen; Back presses go to
        // the GL view through onKeyDown.
        JJLog.i(TAG, "onBackPressed");

    }

    @Override
    protected void onUserLeaveHint() {
        JJLog.i(TAG, "onUserLeaveHint");

        super.onUserLeaveHint();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        JJLog.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        JJLog.i(TAG, "onStop");

        super.onStop();
    }

    @Override
    public void onLowMemory() {
        JJLog.i(TAG, "onLowMemory");

        super.onLowMemory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        JJLog.i(TAG, "onWindowFocusChanged, hasFocus=" + hasFocus);

        super.onWindowFocusChanged(hasFocus);

        if(hasFocus){
            BarUtil.setImmersiveModelBar(this);
        }
    }

    /**
     * queueEvent runs the runnable on the GL render thread. If no GL view exists, the runnable is
     * dropped without any error.
     */
    public void runOnGLThread(final Runnable pRunnable) {

        if (m_JJGLSurfaceView != null) {
            m_JJGLSurfaceView.queueEvent(pRunnable);
        }

    }

    /**
     * Plays the video full screen; while it plays, videoDialog holds it and keys stay here.
     */
    public void playVideo(String url, int callback) {
        videoDialog = new VideoDialog(this, url, callback);
        // The dismiss listener releases the player and clears videoDialog, and after that
        // onKeyDown routes keys normally again.
        videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((VideoDialog) dialog).release();
                videoDialog = null;
            }
        });
        videoDialog.show();
    }

    public JJActivityHandler getHandler() {
        return m_Handler;
    }

    /**
     * Only Build.PRODUCT decides the result; MODEL is only logged. For example, "sdk" matches
     * exactly, "google_sdk" contains "_sdk" and "sdk_gphone_x86" contains "sdk_", so all three
     * count as emulators.
     */
    private boolean isAndroidEmulator() {
        String model = Build.MODEL;
        JJLog.i(TAG, "model=" + model);

        String product = Build.PRODUCT;
        JJLog.i(TAG, "product=" + product);

        boolean isEmulator = false;

        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }

        JJLog.i(TAG, "isEmulator=" + isEmulator);

        return isEmulator;
    }

    /**
     * Returns true only when this activity is not the task root and its intent is a launcher MAIN
     * intent.
     */
    private boolean isExistTaskRootActivity() {
        boolean ret = false;

        if (!isTaskRoot()) { // 判断当前activity是不是所在任务栈的根
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * The intent sets only an action, so any receiver registered for that action gets it.
     */
    private void sendCancelNotificationMsg(Context context) {
        Intent intentaction = new Intent();
        intentaction.setAction("pushmsg.cancelNotification");
        context.sendBroadcast(intentaction);
    }

    private void sendDisplayNotificationMsg(Context context) {
        Intent intentaction = new Intent();
        intentaction.setAction("pushmsg.displayNotification");
        context.sendBroadcast(intentaction);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JJLog.i(TAG, "onRequestPermissionsResult requestCode=" + requestCode);

        // The results are forwarded to JJPermissionManager, which delivers them to the callbacks
        // registered through askPermission.
        JJPermissionManager.doByPermissionRequestResult(requestCode, permissions, grantResults);
    }

    public void setRequestPermissionsResultCallback(JJPermissionRequestInterface callback){
        permissionRequestCallback = callback;
    }

}
