/*
 * Shows a series of drawable pictures cropped around their centre by seek bar position, keeping
 * decoded pictures in a cache. initView builds a table from each progress value to a picture index
 * and centred crop, and enlarge shows the entry for a progress value. Each load through initBmp
 * starts a background thread that trims the cache to the current picture and its two neighbours
 * and decodes missing neighbours. The map is shared between the UI thread and those threads, hence
 * the ConcurrentHashMap.
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import brisaro.primary.school.R;

public class ZoomView_old extends ImageView {

    int[] ims = {R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f, R.drawable.g};
    int currentIndex = 0;
    int next = -1;
    int last = -1;
    Bitmap bmp;
    private ZoomView_old.ProgessPoint[] seekBarProgess;
    /**
     * Progress steps per picture, and the divisor of screenWidth for the per-step shrink.
     */
    public int cropSize = 200;
    private int picCount = 0;
    private int screenWidth = 0;
    int bitWidth, bitHeight;
    int cropWidth, cropHeight;
    int cropStartY, cropStartX;
    /**
     * Decoded bitmaps keyed by picture index; only the thread started in next() writes to it.
     */
    Map<Integer, Bitmap> bitmaps = new ConcurrentHashMap<>();
    /**
     * SeekBar的最大进度
     */
    private int maxSeekBar;

    public ZoomView_old(Context context) {
        super(context);
    }

    public ZoomView_old(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomView_old(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The picCount passed here is replaced by ims.length while the table is built; screenWidth
     * sets the shrink step.
     */
    public void initView(int maxSeekBar, int picCount, int screenWidth) {
        this.maxSeekBar = maxSeekBar;
        this.picCount = picCount;
        this.screenWidth = screenWidth;
        initSeekBarProgess();
    }


    private void initSeekBarProgess() {
        initBmp();
        picCount = ims.length;
        seekBarProgess = new ZoomView_old.ProgessPoint[maxSeekBar];
        int picIndex = 0;
        // With screenWidth 1080 the crop shrinks by 1080 / 200 = 5 pixels wide and (int) (5 *
        // 0.625) = 3 high per step; a screenWidth below 200 gives a step of 0.
        int cropWidthIndex = screenWidth / cropSize;
        int cropHeightIndex = (int) (cropWidthIndex * 0.625);
        for (int i = 0; i < maxSeekBar; i++) {
            // Every 200 steps the table moves to the next picture and resets to full size.
            if (i > 0 && i % cropSize == 0) {
                picIndex++;
                cropWidth = bitWidth;
                cropHeight = bitHeight;
            }

            cropStartX = (bitWidth - cropWidth) / 2;
            cropStartY = (bitHeight - cropHeight) / 2;
            ZoomView_old.ProgessPoint point = new ZoomView_old.ProgessPoint(picIndex, cropStartX, cropStartY, cropWidth, cropHeight, ims[picIndex]);
            seekBarProgess[i] = point;
            cropWidth -= cropWidthIndex;
            cropHeight -= cropHeightIndex;
        }
    }

    /**
     * initView must have run, and progress must lie in 0 to maxSeekBar - 1.
     */
    public void enlarge(int progress) {
        ZoomView_old.ProgessPoint point = seekBarProgess[progress];
        // Only a change of picture reloads and starts a cache thread; moving within one picture
        // reuses bmp.
        if (currentIndex != point.picIndex) {
            if (point.picIndex < currentIndex) {
                bmp = bitmaps.get(point.picIndex);
            } else if (point.picIndex > currentIndex) {
                bmp = bitmaps.get(point.picIndex);
            }
            currentIndex = point.picIndex;
            initBmp();
        }
        setImageBitmap(Bitmap.createBitmap(bmp, point.x, point.y, point.width, point.height, null, false));
    }

    /**
     * Each call starts a new thread, and currentIndex is read when the thread runs, so it may
     * differ from its value at the call.
     */
    private void next() {
        new Thread() {
            public void run() {
                Log.e("TAG", "当前是：" + currentIndex);
                Set<Integer> set = bitmaps.keySet();

                Iterator<Integer> iterator = set.iterator();
                // Removing through the key set iterator removes the entry from the map, and
                // ConcurrentHashMap iterators do not throw ConcurrentModificationException. With
                // currentIndex 3, keys 2, 3 and 4 are kept.
                while (iterator.hasNext()) {
                    int index = iterator.next();
                    if (index != currentIndex - 1 && index != currentIndex + 1 && index != currentIndex) {
                        iterator.remove();
                        Log.e("TAG", "需要移除第 " + index + " 张");
                    }
                }
                last = currentIndex - 1;
                // Index 0 has no previous picture, and picCount - 1 has no next one.
                if (currentIndex > 0 && bitmaps.get(last) == null) {
                    Bitmap bmp = getBitMap(last);
                    bitmaps.put(last, bmp);
                    Log.e("TAG", "--添加 " + last);
                }
                next = currentIndex + 1;
                if (currentIndex + 1 < picCount && bitmaps.get(next) == null) {
                    Bitmap bmp = getBitMap(next);
                    bitmaps.put(next, bmp);
                    Log.e("TAG", "++添加 " + next);
                }
            }
        }.start();

    }

    /**
     * A cache miss decodes the picture directly without storing it in the map. The crop size
     * resets to the full picture.
     */
    private void initBmp() {
        if (bitmaps.get(currentIndex) == null) {
            bmp = getBitMap(currentIndex);
        } else {
            bmp = bitmaps.get(currentIndex);
        }
        bitWidth = bmp.getWidth();
        bitHeight = bmp.getHeight();
        cropWidth = bitWidth;
        cropHeight = bitHeight;
        next();
    }

    /**
     * Decodes a raw drawable resource; a failure closing the stream is ignored.
     */
    private Bitmap getBitMap(int index) {
        InputStream is = getResources().openRawResource(ims[index]);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * picId holds the entry's drawable id, ims[picIndex].
     */
    class ProgessPoint {
        private int picIndex;
        private int x;
        private int y;
        private int width;
        private int height;
        private int picId;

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

        public ProgessPoint(int picIndex, int x, int y, int width, int height, int picId) {
            this.picIndex = picIndex;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.picId = picId;
        }
    }
}
