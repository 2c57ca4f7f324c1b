// Stand-in for the Umeng share SDK's SpinnerDismissListener (not served): stops the dialog's tick
// timer when the dialog is dismissed (only mode 200 starts one).
package com.umeng.socialize.view.widget;

import android.content.DialogInterface;

class SpinnerDismissListener implements DialogInterface.OnDismissListener {

    final SpinnerDialog dialog;

    SpinnerDismissListener(SpinnerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        if (dialog.timer != null) {
            dialog.timer.cancel();
        }
    }
}
