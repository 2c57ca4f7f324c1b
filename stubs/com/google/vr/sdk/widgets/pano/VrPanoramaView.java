// Stand-in for Google VR's VrPanoramaView (not served): a plain stand-in for the Google VR
// renderer, not a renderer. It shows the panorama bitmap flat in an ImageView and draws no
// overlay buttons, so the button, touch and display-mode settings have nothing to change.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VrPanoramaView extends FrameLayout {
    private ImageView imageView;
    private VrPanoramaEventListener eventListener = new VrPanoramaEventListener() {
    };

    public VrPanoramaView(Context context) {
        this(context, null);
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEventListener(VrPanoramaEventListener listener) {
        eventListener = listener;
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void setTouchTrackingEnabled(boolean enabled) {
    }

    public void setDisplayMode(int mode) {
    }

    /**
     * Empty here, and shutdown only clears the bitmap; in Google VR these pause, resume and
     * release the renderer.
     */
    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        imageView.setImageBitmap(null);
    }

    /**
     * May be called from any thread; the image is shown and the listener told on the main thread.
     */
    public void loadImageFromBitmap(final Bitmap bitmap, Options options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    eventListener.onLoadError("no bitmap");
                } else {
                    imageView.setImageBitmap(bitmap);
                    eventListener.onLoadSuccess();
                }
            }
        });
    }

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }
}
