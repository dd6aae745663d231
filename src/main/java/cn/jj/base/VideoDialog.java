/*
 * Shows a full-screen dialog that plays one video and reports to the caller when it ends. The
 * three-argument constructor builds a RelativeLayout, centres a JJVideoView sized to the screen in
 * it, sets the video URI and hides the system bars. Playback starts in onPrepared once the player
 * is ready. On completion the stored callback id goes to JJUtil.RefreshByGL with an empty JSON
 * object and the dialog closes. The back key is swallowed, so the video can't be left that way.
 */
package cn.jj.base;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jj.R;
import cn.jj.base.util.ExtraDimenUtil;
import cn.jj.base.util.JJUtil;

/**
 * 全屏播放视频的对话框
 */
public class VideoDialog extends Dialog implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnErrorListener {
	private final static String TAG = "VideoDialog";
	// context需要转成Activity,原因是dialog window的添加，需要有access token（如果是直接由Activity传进来，则不需要）
	private JJActivity m_Context = null;
	private RelativeLayout mainLayout = null;
	private JJVideoView loadingVideo = null;
	private ImageView maskBg;// 透明边框
	private Uri mVideoUri;
	/**
	 * Callback id passed to JJUtil.RefreshByGL on completion; stays 0 with the one-argument
	 * constructor.
	 */
	private int m_callback = 0;


	public VideoDialog(final Context context, final String source, int callback) {
		super(context, R.style.DialogFullscreen);
		// The cast throws ClassCastException unless the context is a JJActivity.
		m_Context = (JJActivity) context;
		m_callback = callback;

		// Order matters: initVideoView adds the player to the mainLayout built by initView, and
		// initVideoUri needs that player.
		initView();
		initVideoView();
		initVideoUri(source);
		// 全屏显示并隐藏虚拟键

		try {

			Window window = this.getWindow();
			// From KitKat on, sticky immersive mode hides the status and navigation bars, and they
			// hide again after a swipe reveals them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				window.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				window.getDecorView().setSystemUiVisibility(uiOptions);
			}

			else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				int flags = 8;
				getWindow().getDecorView().setSystemUiVisibility(flags);
			}
		} catch (final Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sets no video URI and leaves m_callback at 0, so a completion reports callback 0.
	 */
	public VideoDialog(Context context) {
		super(context, R.style.DialogFullscreen);
		m_Context = (JJActivity) context;
		initView();
		initVideoView();
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void initView() {
		mainLayout = new RelativeLayout(m_Context);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mainLayout);
	}

	private void initVideoUri(String path) {
		mVideoUri = Uri.parse(path);
		loadingVideo.setVideoURI(mVideoUri);
	}

	/**
	 * 初始化视频播放器
	 */
	private void initVideoView() {
		loadingVideo = new JJVideoView(m_Context);
		// Width comes from the display metrics, while height comes from ExtraDimenUtil's
		// full-screen measure.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getScreenWidth(), getScreenHeight());
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingVideo.setOnPreparedListener(this);
		loadingVideo.setOnCompletionListener(this);
		loadingVideo.setOnInfoListener(this);
		loadingVideo.setOnErrorListener(this);
		mainLayout.addView(loadingVideo, params);
	}

	private static String getUpdateVideoRes(Context context,
			String resName) {
		return "";
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starting here rather than right after setVideoURI waits until the player has finished
		// preparing.
		loadingVideo.start();
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	private int getScreenWidth() {
		return m_Context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕高度 全屏模式
	 * 
	 * @return
	 */
	private int getScreenHeight() {
		return ExtraDimenUtil.getFullScreenHeight(m_Context);
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		JJUtil.RefreshByGL(m_callback, "{}");
		dismiss();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int args) {
		return false;
	}	

	@Override
	public boolean onError(MediaPlayer mp, int what, int args) {
		// Returning true marks the error as handled, so the player does not go on to call
		// onCompletion, and no callback is sent.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the dialog closes only on completion or an explicit dismiss.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 释放内存
	 * 
	 */
	public void release() {
		// Stops playback only; the dialog stays shown until dismissed.
		loadingVideo.stopPlayback();
	}
}
