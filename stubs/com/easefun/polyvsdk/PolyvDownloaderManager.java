// Stand-in for the Polyv SDK's PolyvDownloaderManager (not served). Also holds what the SDK client
// would: the download folder (set once by init) and the Polyv cloud host, read from the
// `polyv.server` system property (default `school.server`).
package com.easefun.polyvsdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PolyvDownloaderManager {
    private static final Map<String, PolyvDownloader> downloaders = new HashMap<>();
    private static File downloadDir;

    /**
     * Called once by the Application; videos are stored in <files dir>/polyvdownload/.
     */
    public static void init(Context context) {
        downloadDir = new File(context.getFilesDir(), "polyvdownload");
    }

    /**
     * The downloaded video for vid (one file per vid, whatever the bitrate); it exists only once
     * the download has finished.
     */
    public static File getVideoFile(String vid) {
        return new File(downloadDir, vid + ".mp4");
    }

    public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitrate) {
        String key = vid + "_" + bitrate;
        PolyvDownloader downloader = downloaders.get(key);
        if (downloader == null) {
            downloader = new PolyvDownloader(vid);
            downloaders.put(key, downloader);
        }
        return downloader;
    }

    static HttpURLConnection connect(String path) throws IOException {
        String host = System.getProperty("polyv.server",
                System.getProperty("school.server", "https://api.learning-app.example/"));
        return (HttpURLConnection) new URL(host + path).openConnection();
    }
}
