// Stand-in for the sskz library's ImageUtils (not served): decodes an image file by absolute path;
// null when the file is missing or cannot be decoded.
package com.sskz.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {

    public static Bitmap getBitmapByPath(String path) {
        return getBitmapByPath(path, null);
    }

    public static Bitmap getBitmapByPath(String path, BitmapFactory.Options opts) {
        // decodeFile alone returns null for a missing file on a device, but not under every
        // Robolectric graphics mode, so check first.
        if (!new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path, opts);
    }
}
