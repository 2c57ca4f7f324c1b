/*
 * Shows a dialog with an ArcView spinner configured through SpinnerBuilder, in one of two modes.
 * In mode 200 each show starts a Timer that runs SpinnerTickTask at a period of 1000 / speed ms,
 * turning the arc step by step. In mode 201 no timer runs and the caller drives the arc through
 * updateSweep. The ArcView is built once on the first show; any other mode value neither starts a
 * timer nor accepts updateSweep.
 */
package com.umeng.socialize.view.widget;

import android.content.Context;
import android.graphics.Color;

import com.umeng.socialize.view.widget.ProgressViews.ArcView;

import java.util.Timer;

/**
 * 旋转加载动画的Dialog
 */
public class SpinnerDialog extends BaseDialog{

    SpinnerBuilder builder;
    ArcView arcView;
    Timer timer;
    /**
     * Step counter shared with SpinnerTickTask, which advances and wraps it on the Timer's thread.
     */
    int tickCount = 0;
    private SpinnerDialog(SpinnerBuilder spinnerBuilder) {
        super(spinnerBuilder.context);
        this.builder = spinnerBuilder;
        this.setOnDismissListener(new SpinnerDismissListener(this));
    }

    @Override
    public void show() {
        if(arcView == null) {
            // The size is the dialog width times sizeRatio, so a width of 400 with the default
            // 0.25 gives 100. Builder values are read only here, on the first show.
            int rotateRadius = (int)(getDialogWidth(builder.context) * (builder.sizeRatio));

            arcView = new ArcView(builder.context, rotateRadius, builder.color, builder.strokeRatio, builder.radius,
                    builder.gapRatio, builder.thickness, builder.count, builder.trackColor, builder.sweepRatio, builder.arcColor, builder.arcRatio);
        }
        super.setContentView(arcView);
        super.show();
        // Only animation mode gets a timer; the earlier timer is cancelled before a new one
        // starts, so repeated shows keep one running.
        if(builder.mode == 200) {
            // The default speed of 6.67 gives 1000 / 6.67 = 149.9, truncated to 149 ms per step.
            long period = (long) (1000.0F / builder.speed);
            if(this.timer != null) {
                this.timer.cancel();
            }
            this.timer = new Timer();
            timer.scheduleAtFixedRate(new SpinnerTickTask(this), period, period);
        }
    }

    public void updateSweep(float progress) {
        // Ignored outside progress mode and before the first show, when there is no ArcView yet.
        if(builder.mode != 201 || arcView == null) {
            return;
        }
        // progress is a fraction of a full turn: 0.25 sets 90 degrees and 1 sets 360. Values are
        // not clamped.
        arcView.setAngle(360 * progress);
    }

    /**
     * Holds every ArcView setting, with defaults set in the constructor; the dialog keeps this
     * builder and reads its fields directly.
     */
    public static class SpinnerBuilder{

        private float sizeRatio = 0.25F;
        private int color;
        private float radius;
        private float strokeRatio;
        private int trackColor;
        private float sweepRatio;

        private float gapRatio;
        private int count;
        private int arcColor;
        private float arcRatio;
        private float thickness;
        private float speed;
        /**
         * Package-private because SpinnerTickTask reads it as the number of steps per turn; the
         * default 100 gives 3.6 degrees per step.
         */
        int direction;
        private int mode;
        private Context context;

        public SpinnerBuilder(Context context) {
            this.color = Color.BLACK;
            this.strokeRatio = 0.5F;
            this.radius = 20.0F;
            this.trackColor = Color.WHITE;
            this.sweepRatio = 0.9F;
            this.gapRatio = 0.2F;
            this.count = 3;
            this.arcColor = Color.WHITE;
            this.arcRatio = 0.9F;
            this.thickness = 0.08F;
            this.speed = 6.67F;
            this.direction = 100;
            // Defaults to animation mode, so show() starts the timer unless setMode(201) is called
            // first.
            this.mode = 200;
            this.context = context;
        }

        /**
         * 设置动画的大小，该参数是一个小数比值，最终宽度的大小由这个乘以dialog宽度获得
         *
         * @param sizeRatio 宽高比
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setSizeRatio(float sizeRatio) {
            this.sizeRatio = sizeRatio;
            return this;
        }

        /**
         * 小圆的颜色
         *
         * @param color
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * 小圆的描边宽度比例
         *
         * @param strokeRatio
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setStrokeRatio(float strokeRatio) {
            this.strokeRatio = strokeRatio;
            return this;
        }

        /**
         * 小圆的半径
         *
         * @param radius
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        /**
         * 轨道颜色
         *
         * @param trackColor
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setTrackColor(int trackColor) {
            this.trackColor = trackColor;
            return this;
        }

        /**
         * 覆盖比
         *
         * @param sweepRatio
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setSweepRatio(float sweepRatio) {
            this.sweepRatio = sweepRatio;
            return this;
        }

        /**
         * 小圆之间的间隙
         *
         * @param gapRatio
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setGapRatio(float gapRatio) {
            this.gapRatio = gapRatio;
            return this;
        }

        /**
         * 小圆分布的数量
         *
         * @param count
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * 前景圆弧的颜色
         *
         * @param arcColor
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setArcColor(int arcColor) {
            this.arcColor = arcColor;
            return this;
        }

        /**
         * 前景圆弧宽度为小圆宽度的比值
         *
         * @param arcRatio
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setArcRatio(float arcRatio) {
            this.arcRatio = arcRatio;
            return this;
        }

        /**
         * 前景圆弧所占的比例
         *
         * @param thickness
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setThickness(float thickness) {
            this.thickness = thickness;
            return this;
        }

        /**
         * 旋转速度
         *
         * @param speed
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setSpeed(float speed) {
            // Steps per second, read on every show; for example, 10 gives a 100 ms period.
            this.speed = speed;
            return this;
        }

        /**
         * 刻度数
         *
         * @param direction
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setDirection(int direction) {
            // Read on every tick by SpinnerTickTask, so a change takes effect mid-animation; a
            // full turn takes direction + 1 ticks.
            this.direction = direction;
            return this;
        }

        /**
         * 模式
         *
         * 200为动画模式
         * 201为进度条模式，需要调用updateSweep
         *
         * @param mode
         * @return {@link com.umeng.socialize.view.widget.SpinnerDialog.SpinnerBuilder}
         */
        public SpinnerBuilder setMode(int mode) {
            // Read on every show and on every updateSweep call; any value other than 200 or 201
            // neither starts a timer nor accepts updateSweep.
            this.mode = mode;
            return this;
        }

        public SpinnerDialog build() {
            // Dialogs built from the same builder share it, so later setter calls reach all of
            // them.
            return new SpinnerDialog(this);
        }
    }
}
