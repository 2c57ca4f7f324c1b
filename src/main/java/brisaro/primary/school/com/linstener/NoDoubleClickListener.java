/*
 * A click listener that drops clicks arriving within one second of the last accepted click and
 * passes the rest to onNoDoubleClick.
 */
package brisaro.primary.school.com.linstener;

import android.view.View;

/**
 * 防止重复点击：距上次点击不足1秒的点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // For example, after a click is accepted at 5000 ms, a click at 5800 is ignored and one at
        // 6000 is accepted. Ignored clicks do not move the timer.
        if (now - lastClickTime >= MIN_CLICK_DELAY) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
