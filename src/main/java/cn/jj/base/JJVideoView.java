package cn.jj.base;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that fills the size it is laid out at instead of keeping the video's aspect ratio.
 */
public class JJVideoView extends VideoView {

    public JJVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
