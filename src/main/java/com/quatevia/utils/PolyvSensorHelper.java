/*
 * Watches device rotation through an OrientationEventListener and keeps an isLandscape flag in
 * step with it while the activity's screen is in the matching orientation. The activity is held
 * weakly so the listener never keeps it alive. enable() and disable() start and stop the
 * callbacks, and toggle() overwrites the stored flags.
 */
package com.quatevia.utils;

import android.app.Activity;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

public class PolyvSensorHelper {
    private OrientationEventListener eventListener;
    private boolean switchFlag;
    private boolean isLandscape;

    public PolyvSensorHelper(Activity activity) {
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        eventListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    boolean isPortrait = PolyvScreenUtils.isPortrait(activity);
                    //设备处于竖直方向
                    if ((0 <= rotation && rotation <= 10) || 350 <= rotation || (170 <= rotation && rotation <= 190)) {
                        if (!isPortrait) {
                            return;
                        }
                        if (!isLandscape) {
                            isLandscape = !isLandscape;
                        }
                    } else if ((80 <= rotation && rotation <= 100) || (260 <= rotation && rotation <= 280)) {//设备处于水平方向
                        if (isPortrait) {
                            return;
                        }
                        if (isLandscape) {
                            isLandscape = !isLandscape;
                        }
                    }
                }
            }
        };
    }

    /**
     * 打开方向传感器
     */
    public void enable() {
        eventListener.enable();
    }

    /**
     * 关闭方向传感器
     */
    public void disable() {
        eventListener.disable();
    }

    /**
     * 是否开启横屏锁定
     *
     * @param switchFlag  是否开启横屏锁定
     * @param isLandscape 是否是横屏状态
     */
    public void toggle(boolean switchFlag, boolean isLandscape) {
        this.switchFlag = switchFlag;
        this.isLandscape = isLandscape;
    }

}
