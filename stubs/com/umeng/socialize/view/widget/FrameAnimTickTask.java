// Stand-in for the Umeng share SDK's FrameAnimTickTask (not served): the timer task that moves the
// frame dialog to its next frame, wrapping after the last.
package com.umeng.socialize.view.widget;

import java.util.TimerTask;

class FrameAnimTickTask extends TimerTask {

    final FrameAnimDialog dialog;

    FrameAnimTickTask(FrameAnimDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        dialog.currentFrame = (dialog.currentFrame + 1) % dialog.frameCount;
        dialog.contentView.setFrame(dialog.currentFrame);
    }
}
