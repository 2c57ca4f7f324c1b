/*
 * Shows a temperature readout where the user touches an image. checkTouchPointIn samples the pixel
 * under the touch in a separate bitmap given by setBottomImage, maps its red channel linearly onto
 * the mMinimum to mMaximum range and stores a marker. onDraw then paints a dark tag with a white
 * dot and the value, placing it left of the point when the text would pass the right edge. The
 * marker is cleared after one draw, so a later redraw without a new touch shows no readout.
 */
package brisaro.primary.school.com.viewBean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sskz.library.utils.FloatUtil;

import brisaro.primary.school.com.util.KQUtils;

public class HotImage extends ImageView {
    MyBean wave;
    Bitmap mBottomImage;
    /**
     * Temperature at red 255; mMinimum is the value at red 0. With both left at 0, every reading
     * is 0.
     */
    double mMaximum = 0;

    public double getMaximum() {
        return mMaximum;
    }

    public void setMaximum(double mMaximum) {
        this.mMaximum = mMaximum;
    }

    public double getMinimum() {
        return mMinimum;
    }

    public void setMinimum(double mMinimum) {
        this.mMinimum = mMinimum;
    }

    double mMinimum = 0;
    int screenWidth = 0;
    int textPadding = 20;//文本与指示的圆离的距离
    /**
     * Pixel size of the tag's pointed end, both across and up; the tag spans tagHeight + jiaodu =
     * 60 pixels vertically.
     */
    int jiaodu = 30;
    int tagHeight = 30;
    int width = 0;
    /**
     * Set by getTextX on each draw and read by drawTag and onDraw to pick the side of the point.
     */
    boolean lineFromLeft = true;

    public HotImage(Context context) {
        super(context);
    }

    public HotImage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public HotImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns true and schedules a redraw when the touch falls inside the bounds built from getX,
     * getY and the view size. setBottomImage must have been called, and the touch must lie within
     * mBottomImage, since getPixel throws outside it.
     */
    public boolean checkTouchPointIn(MotionEvent event) {
        boolean flag = false;
        float x = event.getX();
        float y = event.getY();

        float mineLeft = getX();
        float mineRight = getX() + getWidth();
        float mineTop = getY();
        float mineBottom = getY() + getHeight();

        if (x > mineLeft && x < mineRight && y > mineTop && y < mineBottom) {//在本View范围内

            int pixel = mBottomImage.getPixel((int) event.getX(), (int) event.getY());

            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);
            // Linear scale of red from 0..255 onto mMinimum..mMaximum: with 20 and 40, red 128 gives
            // about 30.04.
            float res = (float) (((mMaximum - mMinimum) / 255) * red + mMinimum);
            double duF = FloatUtil.getDouble(res, 2);
            wave = new MyBean();
            wave.radius = 5;
            wave.width = wave.radius;
            // Shifts x by the gap between view width and screen width: with width 800, screen 1080
            // and touch x 1000, the marker X is 800 - 80 = 720.
            wave.X = getWidth() - (screenWidth - (int) event.getX());
            wave.Y = (int) event.getY();
            wave.text = duF + "°C";
            wave.paint = initPaint(wave.alpha, wave.width);

            flag = true;
            invalidate();
        }


        return flag;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (wave != null && wave.paint != null) {
            width = getWidth();
            // getTextX must run before drawTag because it sets lineFromLeft, which drawTag uses
            // for the tag's direction.
            int textX = getTextX(wave.X, wave.paint, wave.text);
            drawTag(canvas);
            // drawTag resets the paint, so style, colour and size are applied again here.
            wave.paint.setAntiAlias(true);
            wave.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            wave.paint.setColor(Color.WHITE);
            wave.paint.setTextSize(25);
            canvas.drawCircle(lineFromLeft ? wave.X + 20 : wave.X - 20, wave.Y, wave.radius, wave.paint);
            canvas.drawText(wave.text, lineFromLeft ? textX + 20 : textX - 20, wave.Y + textPadding / 2, wave.paint);
            wave = null;
        }
    }

    private void drawTag(Canvas canvas) {
        wave.paint.setColor(Color.BLACK);
        wave.paint.setAlpha(150);
        wave.paint.setStyle(Paint.Style.FILL);
        Path path1 = new Path();
        int texWidth = getTextWidth(wave.paint, wave.text) + 30;
        // Traced with X 100, Y 200, text width 70 and pointing right: (100,200), (130,170),
        // (230,170), (230,230), (130,230), then back to (100,200).
        path1.moveTo(wave.X, wave.Y);
        int linX = lineFromLeft ? (wave.X + jiaodu) : (wave.X - jiaodu);
        int linY = wave.Y - jiaodu;
        path1.lineTo(linX, linY);//顶部三角形坐边

        path1.lineTo(lineFromLeft ? (linX + texWidth) : (linX - texWidth), linY);//顶部三角形直线
        linY = linY + tagHeight + jiaodu;

        path1.lineTo(lineFromLeft ? (linX + texWidth) : (linX - texWidth), linY);

        path1.lineTo(linX, linY);//底部直线

        linX = lineFromLeft ? (linX - jiaodu) : (linX + jiaodu);
        linY = linY - jiaodu;
        path1.lineTo(linX, linY);
        path1.close();//使这些点构成封闭的多边形
        canvas.drawPath(path1, wave.paint);
        wave.paint.reset();//重置
    }

    /***
     * 获取起点X坐标
     */
    private int getTextX(int x, Paint paint, String DRAW_TEXT) {

        // Flips the label left when padding, point and text width pass the view width: with width
        // 800, x 720 and text 90, 830 > 800 gives 720 - 20 - 90 = 610.
        Rect textBounds = new Rect();
        paint.getTextBounds(DRAW_TEXT, 0, DRAW_TEXT.length(), textBounds);
        int textWidth = textBounds.width();
        int lineWidth = textPadding + x + textWidth;
        int pointX = 0;
        if (lineWidth > width) {//X轴超出范围
            lineFromLeft = false;
            pointX = x - textPadding - textWidth;
        } else {
            lineFromLeft = true;
            pointX = x + textPadding;
        }
        return pointX;
    }

    private int getTextWidth(Paint paint, String DRAW_TEXT) {

        Rect textBounds = new Rect();
        paint.getTextBounds(DRAW_TEXT, 0, DRAW_TEXT.length(), textBounds);
        return textBounds.width();
    }

    /**
     * Returns a white, anti-aliased fill-and-stroke paint with text size 25, the size used when
     * drawTag measures the text before its reset.
     */
    private Paint initPaint(int alpha, float width) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(25);
        return paint;
    }

    /**
     * The bitmap is sampled at the touch coordinates; the display width read here feeds the
     * marker's x offset.
     */
    public void setBottomImage(Context context, Bitmap bottomImage) {
        this.mBottomImage = bottomImage;
        screenWidth = KQUtils.getDisplayWidth(context);
    }

    private class MyBean {
        public int X;
        public int Y;
        public String text;
        public Paint paint;
        public int alpha;
        public float radius;
        public float width;
    }
}
