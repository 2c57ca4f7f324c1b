/*
 * Static helpers for screen size, expiry checks, time formatting, turning a gallery image Uri into
 * a file path, and preparing a MediaPlayer for a video file.
 */
package brisaro.primary.school.com.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * 常用工具方法
 */
public class KQUtils {

    /**
     * The value is in pixels for the current orientation.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 口令是否已过期：过期时间（秒级时间戳）不晚于当前时间时返回true
     */
    public static boolean compareTime(long expiry) {
        // Milliseconds are converted to whole seconds before comparing. For example, an expiry of
        // 1700000000 counts as expired once the clock reaches 1700000000000 ms.
        return expiry <= System.currentTimeMillis() / 1000;
    }

    /**
     * 毫秒转为 mm:ss，超过一小时为 hh:mm:ss
     */
    public static String generateTime(int ms) {
        // For example, 3725000 ms becomes 3725 s, which is 1 h 2 min 5 s and prints as "01:02:05".
        // 65000 ms prints as "01:05". Leftover milliseconds are dropped. Locale.US keeps the
        // digits ASCII.
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * 相册返回的Uri对应的图片文件路径
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如 content://com.android.providers.media.documents/document/image:12
            String id = DocumentsContract.getDocumentId(uri);
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            // The document id "image:12" gives "12". An id with no colon is kept whole, because
            // indexOf returns -1 and substring(0) is used.
            selectionArgs = new String[]{id.substring(id.indexOf(':') + 1)};
        }
        String path = null;
        // Other content Uris are queried directly, with no selection.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        // The result is null when the query gives no cursor or no row.
        return path;
    }

    /**
     * 准备好的MediaPlayer（用于读取视频尺寸和时长，调用者负责release），无法读取时为null
     */
    public static MediaPlayer getVideoMediaPlayer(Context context, File file) {
        return MediaPlayer.create(context, Uri.fromFile(file));
    }
}
