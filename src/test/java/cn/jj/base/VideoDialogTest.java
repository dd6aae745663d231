/*
 * Plays a video through MSG_PLAY_VIDEO and follows it from the dialog opening to completion. The
 * test finds the JJVideoView inside the latest dialog, checks that it spans the screen width and
 * the full-screen height, and drives the shadow's prepared and completion listeners by hand. While
 * the video plays, key presses must be consumed without reaching the engine or closing the dialog;
 * after completion the Lua callback runs, the dialog closes, playback stops, and BACK reaches the
 * engine again.
 */
package cn.jj.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import cn.jj.base.util.ExtraDimenUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Full-screen video asked for by the Lua side (code 61). */
public class VideoDialogTest extends JJTestBase {

    @Test
    public void videoPlaysFullScreenHoldsKeysAndAnswersLua() {
        startActivity();
        Bundle play = new Bundle();
        play.putString("url", "file:///sdcard/intro.mp4");
        play.putInt("callback", 51);
        send(JJDefine.MSG_PLAY_VIDEO, play);

        VideoDialog dialog = (VideoDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        // Path: the dialog's content frame, its first child layout, then that layout's first
        // child.
        JJVideoView view = (JJVideoView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        assertEquals(mActivity.getResources().getDisplayMetrics().widthPixels, view.getLayoutParams().width);
        assertEquals(ExtraDimenUtil.getFullScreenHeight(mActivity), view.getLayoutParams().height);
        ShadowVideoView video = shadowOf(view);
        assertEquals("file:///sdcard/intro.mp4", video.getVideoURIString());
        // The prepared callback is fired by hand, and it is what starts playback.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // while it plays, keys stay with the activity and BACK does not close it
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Both the activity and the dialog must consume the keys, returning true.
        assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Drains the GL queue so any forwarded key would already show before the check.
        drainGL();
        assertFalse(engineSaw("nativeKeyDown"));
        assertTrue(dialog.isShowing());

        video.getOnCompletionListener().onCompletion(null);
        // Completion sends an empty JSON object to callback 51, dismisses the dialog and stops the
        // video.
        awaitEngine("callLuaFunctionWithString(51, {})");
        assertFalse(dialog.isShowing());
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With the dialog gone, BACK reaches the engine as key code 4.
        awaitEngine("nativeKeyDown(4)");
    }
}
