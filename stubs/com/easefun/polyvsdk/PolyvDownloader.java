// Stand-in for the Polyv SDK's PolyvDownloader (not served): downloads polyv/files/{vid}.mp4 from
// the Polyv cloud host on a worker thread into PolyvDownloaderManager.getVideoFile(vid), reporting
// through the listener of the project's PolyvDownloaderListenerEvent (main thread).
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.download.PolyvDownloaderListenerEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class PolyvDownloader extends PolyvDownloaderListenerEvent {
    private final String vid;
    // The running download; stop() clears it and the worker quits at its next chunk.
    private volatile Thread worker;

    PolyvDownloader(String vid) {
        this.vid = vid;
    }

    public void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        worker.start();
    }

    public void stop() {
        worker = null;
    }

    public boolean deleteVideo() {
        stop();
        return PolyvDownloaderManager.getVideoFile(vid).delete();
    }

    private void download() {
        Thread self = Thread.currentThread();
        File file = PolyvDownloaderManager.getVideoFile(vid);
        // Written beside the target and renamed when complete, so the video file only ever exists
        // whole.
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = PolyvDownloaderManager.connect("polyv/files/" + vid + ".mp4");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                long total = conn.getContentLengthLong();
                long current = 0;
                long reported = 0;
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (worker != self) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    // Reported about every 1%, and always at the end.
                    if (current == total || current - reported >= total / 100) {
                        reported = current;
                        callProgressListenerDownload(current, total);
                    }
                }
            }
            if (worker != self) {
                return;
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot move " + part + " to " + file);
            }
            worker = null;
            callProgressListenerSuccess();
        } catch (IOException e) {
            if (worker == self) {
                worker = null;
                callProgressListenerFail(new PolyvDownloaderErrorReason(e));
            }
        }
    }
}
