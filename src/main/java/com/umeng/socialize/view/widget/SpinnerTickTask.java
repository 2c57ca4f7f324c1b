/*
 * Turns the spinner arc one step per timer tick. With direction 100 the step runs from 0 to 100,
 * so the angle goes 0, 3.6, and so on up to 360 degrees, then restarts at 0.
 */
package com.umeng.socialize.view.widget;

import java.util.TimerTask;

/**
 * 执行旋转动画的定时器类
 */
class SpinnerTickTask extends TimerTask {

    final SpinnerDialog dialog;

    SpinnerTickTask(SpinnerDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        int curValue = dialog.tickCount % (dialog.builder.direction + 1);

        dialog.arcView.setAngle(((float)360) / dialog.builder.direction * curValue);

        if (curValue == 0) {
            dialog.tickCount = 1;
        } else {
            dialog.tickCount++;
        }
    }
}
