/*
 * A plain Dialog with nothing added; callers set its content and show it.
 */
package cn.jj.base;

import android.app.Dialog;
import android.content.Context;

public class LogoDialog extends Dialog {

    public LogoDialog(Context context) {
        super(context);
    }
}
