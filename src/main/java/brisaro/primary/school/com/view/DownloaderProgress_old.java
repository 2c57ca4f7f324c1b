/*
 * A View that forces its size to a square of twice radioWidth over a red background and, once show
 * has built its Paint, draws a white stroked circle centred in that square. Each measure pass
 * rewrites the layout params, so the view needs LayoutParams from a parent before it is measured.
 * The handler, once sent message 0, keeps invalidating the view in a loop.
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import brisaro.primary.school.R;
import brisaro.primary.school.com.util.KQUtils;

public class DownloaderProgress_old extends View {
    /**
     * Screen width from KQUtils bounds where getTextX may place text.
     */
    int screenWidth = 0;
    int textPadding = 20;
    int radioWidth = 40;

    public DownloaderProgress_old(Context context) {
        super(context);
        this.screenWidth = KQUtils.getDisplayWidth(context);
        wave = new MyBean();
    }

    public DownloaderProgress_old(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.screenWidth = KQUtils.getDisplayWidth(context);
        wave = new MyBean();
    }

    /**
     * For example, radioWidth 40 gives an 80 by 80 pixel view.
     */
    private void initParments() {
        ViewGroup.LayoutParams layoutParms = getLayoutParams();
        layoutParms.height = radioWidth * 2;
        layoutParms.width = radioWidth * 2;
        setLayoutParams(layoutParms);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setBackgroundColor(getResources().getColor(R.color.title_text_bg_red));
        initParments();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until show has been called, since the paint is created there.
        if (this.wave != null && this.wave.paint != null) {
            String text = "温度：12C°";
            this.getTextX(this.wave.X, this.wave.paint, text);

            // A centre of (40, 40) and a radius of 40 fill the 80 by 80 square.
            canvas.drawCircle(this.wave.X, this.wave.Y, this.wave.radius, this.wave.paint);
        }
    }


    /**
     * Puts the label textPadding right of x unless it would pass screenWidth, otherwise
     * textPadding left of x. For example, x 40 with text width 100 on a 1080 screen gives 160,
     * which fits, so the result is 60. For x 1000 the sum is 1120, which is too far, so the result
     * is 1000 - 20 - 100 = 880.
     */
    private int getTextX(int x, Paint paint, String DRAW_TEXT) {
        Rect textBounds = new Rect();
        paint.getTextBounds(DRAW_TEXT, 0, DRAW_TEXT.length(), textBounds);
        int textWidth = textBounds.width();
        if ((textPadding + x + textWidth) > this.screenWidth) {
            x = x - textPadding - textWidth;
        } else
            x = textPadding + x;
        return x;
    }

    private RectF oval;

    /**
     * Sets the circle's geometry from radioWidth, creates the paint that onDraw waits for, then
     * requests a redraw.
     */
    public void show() {
        wave.radius = radioWidth;
        wave.width = wave.radius;
        wave.X = radioWidth;
        wave.Y = radioWidth;
        wave.paint = initPaint(wave.alpha, wave.width);
        invalidate();
    }

    private Paint initPaint(int alpha, float width) {
        oval = new RectF();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(7.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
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


    MyBean wave;
    /**
     * Message 0 invalidates and posts itself again at once, so after one is sent the view redraws
     * on every looper pass until the messages are removed.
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

}
