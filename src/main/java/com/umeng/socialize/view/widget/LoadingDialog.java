/*
 * Shows a dialog with a RingView loading animation configured through LoadingBuilder. The first
 * show builds the RingView from the builder's values. Every show then starts a Timer that runs
 * LoadingTickTask at a period of 1000 / rotateSpeed ms. The dialog and its tick task share
 * tickCount, and the task also reads maxProgress and fontSize from the builder on each tick.
 */
package com.umeng.socialize.view.widget;

import android.content.Context;
import android.graphics.Color;

import com.umeng.socialize.view.widget.ProgressViews.RingView;

import java.util.Timer;

/**
 * 环形加载进度的Dialog
 */
public class LoadingDialog extends BaseDialog {

    RingView ringView;
    LoadingBuilder builder;
    Timer timer;
    /**
     * Cycle counter advanced by LoadingTickTask on the Timer's background thread; it starts at 0
     * and the task resets it to 1 at the end of each cycle.
     */
    int tickCount = 0;

    private LoadingDialog(LoadingBuilder loadingBuilder) {
        super(loadingBuilder.context);
        this.builder = loadingBuilder;
        // Registered once, in the constructor, so every dismissal of this dialog reaches it.
        this.setOnDismissListener(new LoadingDismissListener(this));
    }

    @Override
    public void show() {
        if(ringView == null) {
            // The ring size is the dialog width times sizeRatio, so a width of 400 with the
            // default 0.25 gives 100. Builder values are read only here, on the first show. Later
            // setter calls reach the dialog only through rotateSpeed, read on each show, and
            // through maxProgress and fontSize, read on each tick.
            int rotateRadius = (int)(getDialogWidth(builder.context) * (builder.sizeRatio));

            ringView = new RingView(builder.context, rotateRadius, builder.primaryColor, builder.gapRatio, builder.radius, builder.padding, builder.fontSize, builder.alphaRatio, builder.ringRatio, builder.textRatio, builder.secondaryColor, builder.textColor,
                    builder.message, builder.dimension, builder.boundaryColor, builder.boundaryRatio, builder.duration, builder.showText);
        }
        super.setContentView(ringView);
        super.show();
        // With the default rotateSpeed of 9 the period is 1000 / 9 = 111.1, truncated to 111 ms.
        long period = (long)(1000.0F / builder.rotateSpeed);
        // A fresh timer is made on every show, after the earlier one is cancelled.
        if(this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        // The task first runs one period after show, not at once.
        timer.scheduleAtFixedRate(new LoadingTickTask(this), period, period);
    }

    /**
     * Collects all RingView settings, with defaults set in the constructor; build() hands this
     * same builder to the dialog, so the dialog reads its fields directly rather than copying
     * them.
     */
    public static class LoadingBuilder {
        private float sizeRatio = 0.25F;

        private int primaryColor;

        private float gapRatio;

        private float radius;

        /**
         * Package-private because LoadingTickTask reads it: exactly 100 plays the steps forward
         * and any other value plays them backward. It is not passed to RingView.
         */
        int maxProgress;

        /**
         * Ticks per second, turned into the Timer period in show().
         */
        private float rotateSpeed;

        private int boundaryColor;

        private int duration;

        private boolean showText;

        private float textRatio;

        private float ringRatio;

        private String message;

        private int secondaryColor;

        private float boundaryRatio;

        private float dimension;

        private int padding;

        private int textColor;

        private float alphaRatio;

        /**
         * Passed to RingView and also used by LoadingTickTask as the number of steps in one cycle,
         * so the default 12 gives steps 0 to 11.
         */
        int fontSize;

        private Context context;

        /**
         * Defaults: a black ring, white secondary and boundary colors, dark gray text, no message,
         * and text shown.
         */
        public LoadingBuilder(Context context) {
            this.ringRatio = 0.55F;
            this.textRatio = 0.27F;
            this.primaryColor = Color.BLACK;
            this.secondaryColor = Color.WHITE;
            this.textColor = Color.DKGRAY;
            this.fontSize = 12;
            this.padding = 9;
            this.alphaRatio = 0.5F;
            this.radius = 20.0F;
            this.gapRatio = 0.5F;
            this.maxProgress = 100;
            this.rotateSpeed = 9F;
            this.message = null;
            this.boundaryColor = Color.WHITE;
            this.boundaryRatio = 0.5F;
            this.dimension = 40.0F;
            this.duration = 40;
            this.showText = true;
            this.context = context;
        }

        /**
         * 设置动画的大小，该参数是一个小数比值，最终宽度的大小由这个乘以dialog宽度获得
         *
         * @param sizeRatio 宽高比
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setSizeRatio(float sizeRatio) {
            // Read only when the ring is first built in show().
            this.sizeRatio = sizeRatio;
            return this;
        }

        /**
         * 进度圈宽度的比含义同setSizeRatio
         *
         * @param ratio 宽度比
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setRingRatio(float ratio) {
            this.ringRatio = ratio;
            return this;
        }

        /**
         * 文字的宽度比含义同setSizeRatio
         *
         * @param ratio 宽度比
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setTextRatio(float ratio) {
            this.textRatio = ratio;
            return this;
        }

        /**
         * 主色调
         *
         * @param primaryColor 主色调
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setPrimaryColor(int primaryColor) {
            this.primaryColor = primaryColor;
            return this;
        }

        /**
         * 辅色调
         *
         * @param secondaryColor 辅色调
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setSecondaryColor(int secondaryColor) {
            this.secondaryColor = secondaryColor;
            return this;
        }

        /**
         * 字体颜色
         *
         * @param textColor 字体颜色
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * 字体大小
         *
         * @param fontSize 字体大小
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setFontSize(int fontSize) {
            // Changing this also changes the tick cycle length, which LoadingTickTask reads on
            // every tick.
            this.fontSize = fontSize;
            return this;
        }

        /**
         * 二级圆的内边值
         *
         * @param padding 二级圆的内边值
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        /**
         * 透明度
         *
         * @param alphaRatio 透明度
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setAlphaRatio(float alphaRatio) {
            this.alphaRatio = alphaRatio;
            return this;
        }

        /**
         * 半径
         *
         * @param radius 半径
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        /**
         * 间隔
         *
         * @param gapRatio 间隔
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setGapRatio(float gapRatio) {
            this.gapRatio = gapRatio;
            return this;
        }

        /**
         * 最大进度
         *
         * @param maxProgress 最大进度
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setMaxProgress(int maxProgress) {
            // Only the value 100 matters to the tick task; any other number reverses the step
            // order.
            this.maxProgress = maxProgress;
            return this;
        }

        /**
         * 旋转速度
         *
         * @param rotateSpeed 旋转速度
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setRotateSpeed(float rotateSpeed) {
            // Read on every show, so a change takes effect the next time show() runs; for example,
            // 20 gives a 50 ms period.
            this.rotateSpeed = rotateSpeed;
            return this;
        }

        /**
         * 提示消息
         *
         * @param message 消息
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 外层边界的宽度
         *
         * @param dimension 宽度
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setDimension(int dimension) {
            // The int is widened to the float field.
            this.dimension = dimension;
            return this;
        }

        /**
         * 外层边界的颜色
         *
         * @param boundaryColor 颜色
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setBoundaryColor(int boundaryColor) {
            this.boundaryColor = boundaryColor;
            return this;
        }

        /**
         * 外层边界的比例
         *
         * @param boundaryRatio 比例
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setBoundaryRatio(float boundaryRatio) {
            this.boundaryRatio = boundaryRatio;
            return this;
        }

        /**
         * 完整动画时长
         *
         * @param duration 动画时长
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * 是否显示文字
         *
         * @param showText
         * @return {@link com.umeng.socialize.view.widget.LoadingDialog.LoadingBuilder}
         */
        public LoadingBuilder setShowText(boolean showText) {
            this.showText = showText;
            return this;
        }

        public LoadingDialog build() {
            // Each build makes a new dialog that shares this builder, so later setter calls on the
            // builder are seen by every dialog built from it.
            return new LoadingDialog(this);
        }

    }
}
