/*
 * Shows a dialog that plays a frame animation, which FrameAnimBuilder sets up from either resource
 * ids or file paths. On the first show the frames are decoded into Bitmaps and handed to a
 * FrameView, and later shows reuse that view. Each show then schedules a FrameAnimTickTask at a
 * period derived from the builder's fps.
 */
package com.umeng.socialize.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.umeng.socialize.view.widget.ProgressViews.FrameView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * 执行序列帧动画的Dialog
 */
public final class FrameAnimDialog extends BaseDialog {

    private final static int SOURCE_RES_IDS = 0;

    private final static int SOURCE_RES_PATHS = 1;

    private final static int SOURCE_NONE = -1;
    /**
     * The frame state is package-private so that other classes in this package can reach it.
     */
    List<Bitmap> frames;

    int currentFrame = 0;

    int frameCount;

    FrameView contentView;

    Timer timer;

    private FrameAnimBuilder builder;

    private FrameAnimDialog(FrameAnimBuilder frameAnimBuilder) {
        super(frameAnimBuilder.context);
        this.builder = frameAnimBuilder;
        this.setOnDismissListener(new FrameAnimDismissListener(this));
    }

    @Override
    public void show() {

        // With no source chosen, show returns after logging and the dialog does not appear.
        if (builder.sourceType == SOURCE_NONE) {
            Log.d(FrameAnimDialog.class.toString(), "you must assign the image source in Builder");
            return;
        }
        // Frames are decoded only when no view exists, so source changes made on the builder after
        // the first show have no effect; fps is still read on every show.
        if (contentView == null) {
            frames = new ArrayList<>();

            // The radius is the dialog width times scale, so a width of 500 with the default 0.2
            // gives 100.
            int rotateRadius = (int)(getDialogWidth(builder.context) * (builder.scale));
            // Only the source type chosen last is decoded; the other list is kept but unused.
            if (builder.sourceType == SOURCE_RES_IDS)  {
                frameCount = builder.resIds.size();

                for(int i = 0; i < frameCount; i++) {
                    frames.add(BitmapFactory.decodeResource(builder.context.getResources(), builder.resIds.get(i)));
                }
            } else {
                frameCount = builder.resPaths.size();
                for(int i = 0; i < frameCount; i++) {
                    frames.add(BitmapFactory.decodeFile(builder.resPaths.get(i)));
                }
            }
            contentView = new FrameView(builder.context, rotateRadius, frames);
        }
        super.setContentView(contentView);
        super.show();
        // The period is in milliseconds and truncated: the default 6.67 fps gives 1000 / 6.67 =
        // 149.9, so 149 ms.
        long period = (long)(1000.0F / builder.fps);
        // Each show cancels the earlier timer and creates a new one, so the dismiss listener is the
        // place that ends the ticking.
        if(timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new FrameAnimTickTask(this), period, period);
    }

    public static class FrameAnimBuilder {
        private float scale = 0.2F;

        private List<Integer> resIds = new ArrayList<>();

        private List<String> resPaths = new ArrayList<>();

        /**
         * Starts equal to SOURCE_NONE, so show() refuses to run until setResIds or setResPaths
         * receives at least one entry.
         */
        private int sourceType = -1;

        private float fps = 6.67F;

        private Context context;

        /**
         * 设置动画的宽度，该值是一个比例值，最终宽度的大小由这个乘以dialog宽度获得
         *
         * @param percentage 宽度的比率
         * @return {@link FrameAnimDialog.FrameAnimBuilder}
         */
        public FrameAnimBuilder setScale(float percentage) {
            this.scale = percentage;
            return this;
        }

        /**
         * 帧率
         *
         * @param fps 每秒播放的张数
         * @return {@link FrameAnimDialog.FrameAnimBuilder}
         */
        public FrameAnimBuilder setFps(float fps) {
            this.fps = fps;
            return this;
        }

        /**
         * 序列帧图片的resource ID
         *
         * @param res 图片的Id数组
         * @return {@link FrameAnimDialog.FrameAnimBuilder}
         */
        public FrameAnimBuilder setResIds(Integer... res) {
            // A null or empty array is ignored and keeps the earlier ids and source type.
            if (res != null && res.length != 0) {
                resIds.clear();
                Collections.addAll(resIds, res);
                sourceType = SOURCE_RES_IDS;
            }
            return this;
        }

        /**
         * 序列帧图片路径
         *
         * @param res 图片的路径数组
         * @return {@link FrameAnimDialog.FrameAnimBuilder}
         */
        public FrameAnimBuilder setResPaths(String... res) {
            // Same rule as setResIds; when both are called, the later call's type wins.
            if (res != null && res.length != 0) {
                resPaths.clear();
                Collections.addAll(resPaths, res);
                sourceType = SOURCE_RES_PATHS;
            }
            return this;
        }

        public FrameAnimDialog build() {
            return new FrameAnimDialog(this);
        }

        public FrameAnimBuilder(Context context) {
            this.context = context;
        }
    }

}
