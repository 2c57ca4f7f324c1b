package brisaro.primary.school.com.viewBean;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import brisaro.primary.school.R;

/**
 * Shows an image scaled to fit the view and puts a tag icon on it at each point; a tap on a tag
 * reports the point's index.
 */
public class ImageLayout extends FrameLayout {
    private ImageView imageView;
    private int imageWidth, imageHeight;
    /**
     * Kept parallel to points: tags.get(i) is the icon for points.get(i), and a tap reports i.
     */
    private ArrayList<PointSimple> points = new ArrayList<PointSimple>();
    private ArrayList<ImageView> tags = new ArrayList<ImageView>();
    private TagClickListener tagClickListener;

    public ImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** width and height are the bitmap's size, used to find where the fitted image lies. */
    public void setImge(Bitmap bmp, int width, int height) {
        imageWidth = width;
        imageHeight = height;
        imageView.setImageBitmap(bmp);
    }

    public void setPoints(ArrayList<PointSimple> points) {
        // The list itself is kept. Tags are rebuilt only in showTag, so call it after new points
        // are set.
        this.points = points;
    }

    public void setTagClickListener(TagClickListener listener) {
        tagClickListener = listener;
    }

    /** Replaces the tags with one per point: a picture icon for isPic 0, a video icon otherwise. */
    public void showTag() {
        for (ImageView tag : tags) {
            removeView(tag);
        }
        tags.clear();
        for (int i = 0; i < points.size(); i++) {
            // A final copy for the listener, since the loop variable i keeps changing.
            final int index = i;
            ImageView tag = new ImageView(getContext());
            tag.setImageResource(points.get(i).isPic == 0 ? R.mipmap.img_twig : R.mipmap.img_logo);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) tagClickListener.tagSelect(index);
                }
            });
            // Added after the image view, so each tag draws above the picture.
            addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tags.add(tag);
        }
    }

    /** Centres each tag on its point inside the area the fitted image takes. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs first so every tag has its size before it is centred.
        super.onLayout(changed, left, top, right, bottom);
        // With no bitmap size yet there is no image area to place tags in, and the division below
        // would be by zero.
        if (imageWidth == 0 || imageHeight == 0) return;
        // Fit-centre scale. Example: a 1000x600 view with a 500x500 image gives min(2, 1.2) = 1.2,
        // a 600x600 image, startX 200 and startY 0.
        float scale = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        float shownWidth = imageWidth * scale;
        float shownHeight = imageHeight * scale;
        float startX = (getWidth() - shownWidth) / 2;
        float startY = (getHeight() - shownHeight) / 2;
        for (int i = 0; i < tags.size(); i++) {
            ImageView tag = tags.get(i);
            PointSimple point = points.get(i);
            // width_scale and height_scale are fractions of the shown image; 0.5 puts the tag's
            // centre at the image's middle. Translation moves the tag from the frame's top-left.
            tag.setTranslationX(startX + (float) (shownWidth * point.width_scale) - tag.getWidth() / 2f);
            tag.setTranslationY(startY + (float) (shownHeight * point.height_scale) - tag.getHeight() / 2f);
        }
    }

    public static class PointSimple {
        public double width_scale;
        public double height_scale;
        public int isPic;
    }

    public interface TagClickListener {
        void tagSelect(int index);
    }
}
