/*
 * Shows a zoom effect over a series of images, driven by a seek bar position. initView must be
 * called first to give the step count, image count and screen width. showContent then loads the
 * first image and works out one centred crop rectangle per seek bar step. Each block of cropSize
 * steps belongs to one image, and within a block the crop shrinks by a fixed amount per step, so
 * moving the seek bar forward zooms in. enlarge looks up the step, switches bitmaps when the step
 * belongs to another image, and shows the scaled crop.
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sskz.library.utils.ImageUtils;

import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.ZoomBean;

public class ZoomView extends ImageView {
    /**
     * Seek bar steps per image; the screen width divided by this sets how much the crop shrinks
     * per step.
     */
    public int cropSize = 200;
    private int maxSeekBar;
    private int screenWidth = 0;

    public ZoomView(Context context) {
        super(context);
    }

    public ZoomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public ZoomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Index of the image whose bitmap is held in bmp. It starts at 0, so the first image is loaded
     * when the table is built.
     */
    int currentIndex = 0;
    int next = -1;
    int last = -1;

    /**
     * Must run before showContent, which sizes the step table from seekBarMax and the per-step
     * shrink from widthTotal.
     */
    public void initView(int seekBarMax, int picTotal, int widthTotal) {
        maxSeekBar = seekBarMax;
        picCount = picTotal;
        screenWidth = widthTotal;
    }

    /**
     * progress must lie between 0 and maxSeekBar - 1.
     */
    public void enlarge(int progress) {
        ProgessPoint point = seekBarProgess[progress];
        if (currentIndex != point.picIndex) {
            currentIndex = point.picIndex;
            initBmp();
        }
        // 裁剪宽高按当前图片与本组第一步（原图大小）的比例换算，居中裁剪
        ProgessPoint full = seekBarProgess[progress - progress % cropSize];
        // Example: a first image 1000 wide with a 5-pixel step gives point.width 750 at step 50
        // and full.width 1000. If the current bitmap is 2000 wide, the crop is 2000 * 750 / 1000 =
        // 1500 wide and starts at x 250.
        int width = bitWidth * point.width / full.width, height = bitHeight * point.height / full.height;
        setImageBitmap(Bitmap.createBitmap(bmp, (bitWidth - width) / 2, (bitHeight - height) / 2, width, height, null, false));
    }

    private int picCount = 0;
    //注意开始裁剪的原点是左上角（0，0）
    int bitWidth, bitHeight;
    int cropHeight, cropWidth;
    int cropStartX, cropStartY;
    private ProgessPoint seekBarProgess[];
    Bitmap bmp;

    ZoomBean mZoomBean;

    public void showContent(ZoomBean zoomBean) {
        mZoomBean = zoomBean;
        picCount = mZoomBean.getImages().length;
        initSeekBarProgess();
    }

    private void initBmp() {
        bmp = getBitMap(currentIndex);
        bitWidth = bmp.getWidth();
        bitHeight = bmp.getHeight();
        cropWidth = bitWidth;
        cropHeight = bitHeight;
    }

    /**
     * Crop sizes for every block come from the first image's dimensions, since initBmp runs only
     * once here. Example: screenWidth 1080 gives a step 1080 / 200 = 5 pixels wide and (int)(5 *
     * 0.625) = 3 high, so step 1 is bitWidth - 5 by bitHeight - 3, centred. At each multiple of
     * cropSize the image index moves on and the crop resets to full size. When a block is fully
     * used, the first image must be larger than 199 steps of shrink, because createBitmap rejects
     * sizes of zero or less.
     */
    private void initSeekBarProgess() {
        initBmp();
        seekBarProgess = new ZoomView.ProgessPoint[maxSeekBar];
        int index = 0;
        int width = screenWidth / cropSize;
        int height = (int) (width * 0.625);
        for (int i = 0; i < maxSeekBar; i++) {
            if (i > 0 && i % cropSize == 0) {
                //下一张
                index += 1;
                cropWidth = bitWidth;
                cropHeight = bitHeight;
            }
            cropStartX = (bitWidth - cropWidth) / 2;
            cropStartY = (bitHeight - cropHeight) / 2;
            ProgessPoint point = new ProgessPoint(index, cropStartX, cropStartY, cropWidth, cropHeight);
            seekBarProgess[i] = point;
            cropWidth = cropWidth - width;
            cropHeight = cropHeight - height;
        }
    }

    /**
     * Loads images[currentIndex]. The path is a plain join of getFilePath and the image name, so
     * any separator must already be part of one of them.
     */
    private Bitmap getBitMap(int index) {
        return ImageUtils.getBitmapByPath(
                mZoomBean.getFilePath() + mZoomBean.getImages()[currentIndex], KQApplication.getInstance().options);
    }

    /**
     * One precomputed seek bar step: which image it uses, and the centred crop origin and size in
     * the first image's pixels.
     */
    class ProgessPoint {
        private int picIndex, x, y, width, height;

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
