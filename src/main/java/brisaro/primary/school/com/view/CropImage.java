/*
 * An ImageView that can be dragged sideways. The owner forwards touch events to autoMouse, which
 * starts a drag when a press lands within the view's horizontal span and moves the view's X while
 * the drag lasts. Each accepted move is reported through TouchCallBack.X. getScreenWidth must run
 * first to set the right-hand limit: while screenWidth is zero, no non-negative x passes the bound
 * check.
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import brisaro.primary.school.com.util.KQUtils;

public class CropImage extends ImageView {
    int screenWidth = 0;
    boolean startMove = false;
    private TouchCallBack touchCallBack;

    public CropImage(Context context) {
        super(context);

    }

    public CropImage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CropImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setTouchCallBack(TouchCallBack touchCallBack) {
        this.touchCallBack = touchCallBack;
    }

    public void getScreenWidth(Context context) {
        screenWidth = KQUtils.getDisplayWidth(context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

    }

    /**
     * The view moves only while its right edge stays left of screenWidth. For example, with
     * screenWidth 1080 and width 200, ex 879 is accepted and ex 880 is ignored.
     */
    public void setLocation(int ex, int ey) {
        if ((getWidth() + ex) < screenWidth) {
            setX(ex);
            if (touchCallBack != null)
                touchCallBack.X(ex);
        }

    }

    /**
     * Event x is compared with getX(), so events must be in the parent's coordinates. The method
     * returns true for every ACTION_MOVE during a drag, even when setLocation rejects the
     * position.
     */
    public boolean autoMouse(MotionEvent event) {
        boolean rb = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // For example, a view at X 100 with width 200 starts a drag for presses from 100
                // to 300.
                int centerPointRight = (int) (getX() + getWidth());
                if (event.getX() > centerPointRight || event.getX() < this.getX()) {
                    startMove = false;
                } else {
                    startMove = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                startMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startMove) {
                    setLocation((int) event.getX(), (int) event.getY());
                    rb = true;
                }
                break;
        }

        return rb;
    }

    public interface TouchCallBack {
        void X(int x);
    }

}
