// Stand-in for GLPanorama (not served): a plain ImageView showing the panorama bitmap flat, not a
// GL sphere renderer.
package com.zph.glpanorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GLPanorama extends ImageView {
    public GLPanorama(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Called on a loader thread before the view is attached, which a detached view allows.
     */
    public void setGLPanorama(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void destory() {
        setImageBitmap(null);
    }
}
