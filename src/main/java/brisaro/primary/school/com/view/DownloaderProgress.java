/*
 * A View that draws a circular download indicator: a full ring in one colour, with a clockwise arc
 * on top that sweeps current/total of 360 degrees starting from the top. show stores the counts
 * and invalidates. onMeasure builds the stroke Paint through initParments, and onDraw draws
 * nothing until that Paint exists. Both rings are sized from the view's width alone, so they fit a
 * square of that width.
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import brisaro.primary.school.R;

public class DownloaderProgress extends View {

    public DownloaderProgress(Context context) {
        super(context);

    }


    public DownloaderProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * padding is split between both sides, giving an inset of 10/2 = 5 pixels; mStrokeWidth is the
     * ring thickness in pixels.
     */
    int radioWidth = 40;
    int padding = 10;
    int mStrokeWidth = 7;

    /**
     * Called from onMeasure so that the Paint exists before the first onDraw.
     */
    private void initParments() {
        wave.radius = radioWidth;
        wave.width = wave.radius;
        wave.X = radioWidth;
        wave.Y = radioWidth;
        wave.paint = initPaint(wave.alpha, wave.width);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initParments();
    }

    int total = 0;
    int current = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.wave != null && this.wave.paint != null) {
            drawBackground(canvas);
            drawProgress(canvas);
        }
    }

    /**
     * Values are stored unchecked. When current reaches or exceeds total, the sweep is at least
     * 360 degrees, which Canvas draws as a full ring.
     */
    public void show(int current, int total) {
        this.current = current;
        this.total = total;
        invalidate();
    }

    private void drawProgress(Canvas canvas) {
        // no arc until a total is known
        float angle = total > 0 ? 360f / total : 0;
        // For example, current 25 of total 100 gives 360/100 = 3.6, times 25 = 90 degrees, a
        // quarter ring; float division keeps the fraction.
        angle = angle * current;
        RectF oval = new RectF();
        oval.left = padding / 2;
        oval.top = padding / 2;
        oval.right = getWidth() - oval.left;
        // bottom is also derived from the width, so the oval is a circle of diameter width minus
        // 10 whatever the height.
        oval.bottom = getWidth() - oval.left;
        wave.paint.setColor(getResources().getColor(R.color.download_progress));
        // Angle 270 is the top of the oval in Canvas angles, and a positive sweep runs clockwise.
        canvas.drawArc(oval, 270, angle, false, wave.paint);
    }


    private void drawBackground(Canvas canvas) {
        RectF ovalBackground = new RectF();
        ovalBackground.left = padding / 2;
        ovalBackground.top = padding / 2;
        ovalBackground.right = getWidth() - ovalBackground.left;
        ovalBackground.bottom = getWidth() - ovalBackground.left;
        // The background ring is drawn first so the progress arc paints over it. Both share one
        // Paint, so each sets its colour just before drawing.
        wave.paint.setColor(getResources().getColor(R.color.color_6abed4));
        canvas.drawArc(ovalBackground, 270, 360, false, wave.paint);
    }

    private Paint initPaint(int alpha, float width) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(mStrokeWidth);
        // STROKE style makes drawArc draw only the outline at mStrokeWidth.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setTextSize(25);//设置字体大小
        return paint;
    }


    public static class MyBean {
        public Paint paint;
        public float radius;
        public float width;
        public int alpha;
        public int X, Y;
    }


    MyBean wave = new MyBean();
}
