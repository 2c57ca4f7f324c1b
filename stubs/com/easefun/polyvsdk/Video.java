// Stand-in for the Polyv SDK's Video (not served): the metadata of one video, fetched as JSON
// {vid, duration, filesize:[size for bitrate 1, 2, 3...]} from polyv/videos/{vid} on the Polyv
// cloud host.
package com.easefun.polyvsdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class Video {
    private final String duration;
    private final JSONArray filesize;

    private Video(JSONObject json) throws JSONException {
        duration = json.getString("duration");
        filesize = json.getJSONArray("filesize");
    }

    public interface OnVideoLoaded {
        void onloaded(Video v);
    }

    /**
     * Loads on a worker thread and calls back on the main thread, with null when the video can't
     * be loaded.
     */
    public static void loadVideo(final String vid, final OnVideoLoaded listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Video video = null;
                try (InputStream in = PolyvDownloaderManager.connect("polyv/videos/" + vid).getInputStream()) {
                    video = new Video(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
                } catch (IOException | JSONException e) {
                    // reported as null
                }
                final Video result = video;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onloaded(result);
                    }
                });
            }
        }).start();
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Size in bytes of the file for that bitrate (1 = first entry).
     */
    public long getFileSizeMatchVideoType(int bitrate) {
        return filesize.optLong(bitrate - 1);
    }
}
