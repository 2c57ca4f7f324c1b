// Stand-in for the Umeng share SDK's BaseDialog (not served): a plain untitled Dialog with a
// transparent window, so only the progress view set as its content shows.
package com.umeng.socialize.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** The reference width the dialogs scale their views by: 0.8 of the screen width, in pixels. */
    protected int getDialogWidth(Context context) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8F);
    }
}
