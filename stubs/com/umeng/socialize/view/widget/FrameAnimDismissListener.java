// Stand-in for the Umeng share SDK's FrameAnimDismissListener (not served): stops the dialog's tick
// timer when the dialog is dismissed.
package com.umeng.socialize.view.widget;

import android.content.DialogInterface;

class FrameAnimDismissListener implements DialogInterface.OnDismissListener {

    final FrameAnimDialog dialog;

    FrameAnimDismissListener(FrameAnimDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        dialog.timer.cancel();
    }
}
