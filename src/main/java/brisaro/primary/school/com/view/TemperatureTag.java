/*
 * Draws a small white dot and a temperature label at the last point the user touched. A touch-down
 * stores the point, a fixed radius and a new paint in the shared MyBean, then starts a Handler
 * loop that invalidates the view on every message. onDraw draws nothing until the first touch has
 * created the paint.
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import brisaro.primary.school.com.util.KQUtils;

public class TemperatureTag extends View {
    /**
     * Display width, used to keep the label on screen.
     */
    int screenWidth = 0;

    public TemperatureTag(Context context) {
        super(context);
        screenWidth = KQUtils.getDisplayWidth(context);
        wave = new MyBean();
    }

    public TemperatureTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = KQUtils.getDisplayWidth(context);
        wave = new MyBean();
    }

    int textPadding = 20;

    @Override
    protected void onDraw(Canvas canvas) {
        if (wave != null && wave.paint != null) {
            // The temperature value is fixed at 12 here.
            String DRAW_TEXT = "温度：" + 12 + "C°";
            int textX = getTextX(wave.X, wave.paint, DRAW_TEXT);
            // The text baseline sits half the padding below the touch point, beside the circle.
            canvas.drawText(DRAW_TEXT, textX, wave.Y + textPadding / 2, wave.paint);
            canvas.drawCircle(wave.X, wave.Y, wave.radius, wave.paint);
        }

    }

    /**
     * Places the label textPadding to the right of x, or to the left when it would run past
     * screenWidth. Example: with screenWidth 1080, x 1000 and text 120 wide, 1000 + 20 + 120 =
     * 1140 > 1080, so the label starts at 1000 - 20 - 120 = 860.
     */
    private int getTextX(int x, Paint paint, String DRAW_TEXT) {
        Rect bounds = new Rect();
        paint.getTextBounds(DRAW_TEXT, 0, DRAW_TEXT.length(), bounds);
        int textWidth = bounds.width();
        if (x + textPadding + textWidth > screenWidth) {
            return x - textPadding - textWidth;
        }
        return x + textPadding;
    }

    /**
     * Each message 0 invalidates the view and posts another one, so once started the loop keeps
     * requesting redraws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    invalidate();
                    handler.sendEmptyMessage(0);
                    break;
            }
        }
    };

    MyBean wave;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                wave.radius = 10;
                wave.width = wave.radius;
                wave.X = (int) event.getX();
                wave.Y = (int) event.getY();
                wave.paint = initPaint(wave.alpha, wave.width);
                invalidate();
                handler.sendEmptyMessage(0);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view, though only
        // ACTION_DOWN is handled.
        return true;
    }

    /**
     * 初始化画笔
     */
    private Paint initPaint(int alpha, float width) {
        // White, anti-aliased, filled and stroked, with text size 25; the same paint draws both
        // the label and the circle.
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(0xffffffff);
        mPaint.setTextSize(25);
        return mPaint;
    }

    /**
     * Mutable state of the touch mark, shared between onTouchEvent and onDraw.
     */
    public static class MyBean {
        public int X;
        public int Y;
        public float radius;
        public float width;
        public int alpha;
        public Paint paint;
    }
}
