// Stand-in for the Umeng share SDK's ProgressViews (not served): the three square progress views
// of the loading dialogs, each `size` pixels wide and high. Their setters are called from Timer
// threads, so they redraw with postInvalidate.
package com.umeng.socialize.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

public class ProgressViews {

    static class Square extends View {
        final int size;
        final RectF bounds;

        Square(Context context, int size) {
            super(context);
            this.size = size;
            bounds = new RectF(0, 0, size, size);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(size, size);
        }

        static Paint stroke(int color, float alphaRatio, float width) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setAlpha((int) (255 * alphaRatio));
            paint.setStrokeWidth(width);
            return paint;
        }
    }

    /**
     * A rounded box (primaryColor at alphaRatio, corner radius) holding a ring of diameter
     * size * ringRatio and width padding: the track in secondaryColor at boundaryRatio, and an arc in
     * boundaryColor covering (step + 1) of fontSize steps. With showText the message, or else the
     * percentage, is drawn in the middle at size * textRatio / 2. gapRatio, dimension and duration
     * are not used.
     */
    public static class RingView extends Square {
        private final float radius;
        private final int steps;
        private final String message;
        private final boolean showText;
        private final RectF ring;
        private final Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint track;
        private final Paint arc;
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int step;

        public RingView(Context context, int size, int primaryColor, float gapRatio, float radius, int padding,
                        int fontSize, float alphaRatio, float ringRatio, float textRatio, int secondaryColor,
                        int textColor, String message, float dimension, int boundaryColor, float boundaryRatio,
                        int duration, boolean showText) {
            super(context, size);
            this.radius = radius;
            this.steps = fontSize;
            this.message = message;
            this.showText = showText;
            float r = size * ringRatio / 2;
            ring = new RectF(size / 2F - r, size / 2F - r, size / 2F + r, size / 2F + r);
            box.setColor(primaryColor);
            box.setAlpha((int) (255 * alphaRatio));
            track = stroke(secondaryColor, boundaryRatio, padding);
            arc = stroke(boundaryColor, 1, padding);
            text.setColor(textColor);
            text.setTextAlign(Paint.Align.CENTER);
            text.setTextSize(size * textRatio / 2);
        }

        public void setStep(int step) {
            this.step = step;
            postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRoundRect(bounds, radius, radius, box);
            canvas.drawOval(ring, track);
            canvas.drawArc(ring, -90, 360F * (step + 1) / steps, false, arc);
            if (showText) {
                String label = message != null ? message : (step + 1) * 100 / steps + "%";
                canvas.drawText(label, size / 2F, size / 2F - (text.ascent() + text.descent()) / 2, text);
            }
        }
    }

    /**
     * A rounded box in color (corner radius) holding a ring of diameter size * (1 - 2 * gapRatio)
     * and width size * thickness: the track in trackColor at strokeRatio, and count arcs in arcColor
     * (width scaled by arcRatio), each covering sweepRatio of its 1/count share, turned by the angle.
     */
    public static class ArcView extends Square {
        private final float radius;
        private final int count;
        private final float sweep;
        private final RectF ring;
        private final Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint track;
        private final Paint arc;
        private float angle;

        public ArcView(Context context, int size, int color, float strokeRatio, float radius, float gapRatio,
                       float thickness, int count, int trackColor, float sweepRatio, int arcColor, float arcRatio) {
            super(context, size);
            this.radius = radius;
            this.count = count;
            this.sweep = 360F / count * sweepRatio;
            float r = size * (0.5F - gapRatio);
            ring = new RectF(size / 2F - r, size / 2F - r, size / 2F + r, size / 2F + r);
            box.setColor(color);
            track = stroke(trackColor, strokeRatio, size * thickness);
            arc = stroke(arcColor, 1, size * thickness * arcRatio);
            arc.setStrokeCap(Paint.Cap.ROUND);
        }

        public void setAngle(float angle) {
            this.angle = angle;
            postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRoundRect(bounds, radius, radius, box);
            canvas.drawOval(ring, track);
            for (int i = 0; i < count; i++) {
                canvas.drawArc(ring, angle - 90 + 360F * i / count, sweep, false, arc);
            }
        }
    }

    /** Draws frames.get(current frame) scaled to the square; a frame that failed to decode is skipped. */
    public static class FrameView extends Square {
        private final List<Bitmap> frames;
        private int frame;

        public FrameView(Context context, int size, List<Bitmap> frames) {
            super(context, size);
            this.frames = frames;
        }

        public void setFrame(int frame) {
            this.frame = frame;
            postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap bitmap = frames.get(frame);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, null);
            }
        }
    }
}
