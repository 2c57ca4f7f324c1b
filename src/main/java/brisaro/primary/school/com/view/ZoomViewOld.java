/*
 * Shows one of seven drawable pictures cropped around its centre, with the crop chosen by a seek
 * bar position. initView builds a table that maps each progress value to a picture index and a
 * centred crop rectangle. enlarge looks up the entry, decodes that picture again and shows the
 * cropped region. Every cropSize steps the table moves to the next picture and restarts at full
 * size, and initView must run before enlarge.
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import brisaro.primary.school.R;

public class ZoomViewOld extends ImageView {

    /**
     * Drawable ids in display order; a table entry's picture index points into this array.
     */
    int[] ims = {R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f, R.drawable.g};
    int currentIndex = 0;
    Bitmap bmp;
    private int currentProgess = 0;
    private ZoomViewOld.ProgessPoint[] seekBarProgess;
    /**
     * Number of progress steps spent on each picture, and the divisor for the per-step shrink.
     */
    private int cropSize = 20;
    private int picCount = 7;
    int bitWidth, bitHeight;
    int cropWidth, cropHeight;
    int cropStartY, cropStartX;
    /**
     * SeekBar的最大进度
     */
    private int maxSeekBar;

    public ZoomViewOld(Context context) {
        super(context);
    }

    public ZoomViewOld(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomViewOld(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * maxSeekBar sets the table length, so enlarge accepts progress from 0 to maxSeekBar - 1.
     */
    public void initView(int maxSeekBar) {
        this.maxSeekBar = maxSeekBar;
        initSeekBarProgess();
        initBmp();
    }

    private void initBmp() {
        InputStream is = getResources().openRawResource(ims[currentIndex]);
        bmp = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
        }
        bitWidth = bmp.getWidth();
        bitHeight = bmp.getHeight();
        cropWidth = bitWidth;
        cropHeight = bitHeight;

    }


    /**
     * Dimensions come from the picture decoded at currentIndex, and the same bitWidth and
     * bitHeight are used for every picture index in the table.
     */
    private void initSeekBarProgess() {
        initBmp();
        picCount = ims.length;
        seekBarProgess = new ZoomViewOld.ProgessPoint[maxSeekBar];
        int picIndex = 0;
        // Each step shrinks the crop by 1920 / 20 = 96 pixels wide and (int) (96 * 0.625) = 60
        // pixels high.
        int cropWidthIndex = 1920 / cropSize;
        int cropHeightIndex = (int) (cropWidthIndex * 0.625);
        for (int i = 0; i < maxSeekBar; i++) {
            if (i > 0 && i % cropSize == 0) {
                picIndex++;
                cropWidth = bitWidth;
                cropHeight = bitHeight;
            }

            // Centring: with a 1920 x 1200 bitmap, step 1 is 1824 x 1140 starting at (48, 30).
            cropStartX = (bitWidth - cropWidth) / 2;
            cropStartY = (bitHeight - cropHeight) / 2;
            ZoomViewOld.ProgessPoint point = new ZoomViewOld.ProgessPoint(picIndex, cropStartX, cropStartY, cropWidth, cropHeight);
            seekBarProgess[i] = point;
            cropWidth -= cropWidthIndex;
            cropHeight -= cropHeightIndex;
        }
    }

    public void enlarge(int progress) {
        ZoomViewOld.ProgessPoint point = seekBarProgess[progress];
        if (currentIndex != point.picIndex) {
            currentIndex = point.picIndex;
        }
        // The picture is decoded again on every call because initBmp runs whether or not the index
        // changed.
        initBmp();
        setImageBitmap(Bitmap.createBitmap(bmp, point.x, point.y, point.width, point.height, null, false));
    }

    /**
     * One table entry: picture index plus crop origin and size in bitmap pixels.
     */
    class ProgessPoint {
        private int picIndex;
        private int x;
        private int y;
        private int width;
        private int height;

        @Override
        public String toString() {
            return "ProgessPoint{" +
                    "picIndex=" + picIndex +
                    ", x=" + x +
                    ", y=" + y +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }

        public ProgessPoint(int picIndex, int x, int y, int width, int height) {
            this.picIndex = picIndex;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
