// Stand-in for the Umeng share SDK's LoadingDismissListener (not served): stops the dialog's tick
// timer when the dialog is dismissed.
package com.umeng.socialize.view.widget;

import android.content.DialogInterface;

class LoadingDismissListener implements DialogInterface.OnDismissListener {

    final LoadingDialog dialog;

    LoadingDismissListener(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        dialog.timer.cancel();
    }
}
