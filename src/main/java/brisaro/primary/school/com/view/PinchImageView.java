package brisaro.primary.school.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch and pans with a one-finger drag. The zoom and pan are kept in
 * a Matrix applied on top of the view's own scale type; reset() clears them.
 */
public class PinchImageView extends ImageView {
    /**
     * Zoom limit relative to the unzoomed image. Pinching to 1x or below resets instead.
     */
    private static final float MAX_SCALE = 5f;
    private Matrix matrix = new Matrix();
    private float[] values = new float[9];
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.getValues(values);
                // The scale this pinch step would reach. For example, at 2x a factor of 0.8 gives
                // 1.6.
                float scale = values[Matrix.MSCALE_X] * detector.getScaleFactor();
                // At or below 1x both zoom and pan are cleared, so the image never shrinks below
                // its scale type.
                if (scale <= 1f) {
                    reset();
                } else if (scale <= MAX_SCALE) {
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    invalidate();
                }
                return true;
            }
        });
    }

    /** Clears the zoom and pan. */
    public void reset() {
        matrix.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current for the move check.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed in and with one finger down.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && !matrix.isIdentity()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue from the finger that stays down, so the image does not jump.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                return true;
        }
        // Every event except POINTER_UP records the point the next move pans from.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Applied before super.onDraw, so the zoom and pan act on the image as the scale type
        // already placed it.
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restore();
    }
}
