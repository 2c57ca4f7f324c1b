/*
 * Advances the loading ring one step per timer tick. With fontSize 12 the step runs from 0 to 11
 * and wraps, or from 11 down to 0 when maxProgress is not 100.
 */
package com.umeng.socialize.view.widget;

import java.util.TimerTask;

/**
 * 执行加载动画的定时器类
 */
class LoadingTickTask  extends TimerTask{

    final LoadingDialog dialog;

    LoadingTickTask(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        int curValue = dialog.tickCount % dialog.builder.fontSize;

        if(dialog.builder.maxProgress == 100) {
            dialog.ringView.setStep(curValue);
        }else {
            dialog.ringView.setStep((dialog.builder.fontSize - 1) - curValue);
        }
        if (curValue == 0) {
            dialog.tickCount = 1;
        } else {
            dialog.tickCount++;
        }
    }
}
