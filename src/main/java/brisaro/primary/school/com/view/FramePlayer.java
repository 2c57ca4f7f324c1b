package brisaro.primary.school.com.view;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;

import java.io.File;

/**
 * Draws the frames of a local video onto a Surface, decoding them with MediaExtractor and
 * MediaCodec on one background thread, so a seek bar can scrub frame by frame.
 * All decoder work runs on that thread; the callbacks are delivered on the main thread.
 */
public class FramePlayer {
    private static final String TAG = "FramePlayer";
    /**
     * Each dequeue waits up to 10 ms. renderFrame's limit of 100 empty output polls gives the
     * roughly one second before it returns -1.
     */
    private static final long TIMEOUT_US = 10000;

    private Surface surface;
    private int touchSlop;
    private File sourceFile;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Set once end of stream is queued. Only a seek clears it, because the codec must be flushed
     * before it takes input again.
     */
    private boolean inputDone = false;
    private long durationUs = 0;
    private long currentUs = 0;
    /**
     * targetUs and playing are volatile because they are written on the caller's thread and read
     * on the worker.
     */
    private volatile long targetUs = 0;
    private volatile boolean playing = false;
    private float downX;

    private HandlerThread thread;
    private Handler worker;
    private Handler main = new Handler(Looper.getMainLooper());

    private FramePlayerRunCallback framePlayerRunCallback;
    private ChangeProgessListener changeProgessListener;
    private PlayListener playListener;

    public FramePlayer(Surface surface, Context context) {
        this.surface = surface;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSourceFile(File file) {
        sourceFile = file;
    }

    /**
     * Opens the video and shows its first frame in the background, then reports run(0) (index of
     * the frame on screen) on the main thread. A video that cannot be decoded is logged and still
     * reported, with nothing drawn; start, jump and nextFrame then do nothing.
     */
    public void execute() {
        // execute must run before start, nextFrame or destroyExtractor, since they all use worker
        // and thread.
        thread = new HandlerThread(TAG);
        thread.start();
        worker = new Handler(thread.getLooper());
        worker.post(new Runnable() {
            @Override
            public void run() {
                prepare();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (framePlayerRunCallback != null)
                            framePlayerRunCallback.run(0);
                    }
                });
            }
        });
    }

    private void prepare() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(sourceFile.getPath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first video track is selected, so readSampleData returns video samples
                // only.
                if (mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    durationUs = format.getLong(MediaFormat.KEY_DURATION);
                    decoder = MediaCodec.createDecoderByType(mime);
                    // With a surface configured, releaseOutputBuffer(out, true) draws the frame
                    // there.
                    decoder.configure(format, surface, null, 0);
                    decoder.start();
                    renderFrame(0);
                    return;
                }
            }
            // decoder stays null here, and after release() below, so start and showTarget do
            // nothing.
            Log.e(TAG, "no video track in " + sourceFile);
        } catch (Exception e) {
            Log.e(TAG, "cannot decode " + sourceFile, e);
            release();
        }
    }

    /**
     * Decodes forward and renders the first frame whose time is at or after untilUs. Returns that
     * time, or -1 when the video ends (or the decoder gives nothing for about a second).
     */
    private long renderFrame(long untilUs) {
        int idle = 0;
        while (idle < 100) {
            if (!inputDone) {
                int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                    // A negative size means no samples are left. The empty end-of-stream buffer
                    // makes the codec emit what it still holds.
                    if (size < 0) {
                        decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // Negative results include try-again and format or buffer changes. Only consecutive
            // ones count toward the limit of 100.
            if (out < 0) {
                idle++;
                continue;
            }
            idle = 0;
            // Frames before untilUs are decoded but dropped, because a seek starts at the previous
            // sync frame. Empty buffers are never drawn.
            boolean render = info.size > 0 && info.presentationTimeUs >= untilUs;
            decoder.releaseOutputBuffer(out, render);
            if (render) {
                currentUs = info.presentationTimeUs;
                return currentUs;
            }
            // End of stream with nothing drawn returns -1.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                break;
        }
        return -1;
    }

    private final Runnable playStep = new Runnable() {
        @Override
        public void run() {
            // pause() may have cleared playing after this step was queued.
            if (!playing) return;
            long lastUs = currentUs;
            long pts = -1;
            try {
                // An untilUs of 0 draws the very next decoded frame.
                pts = renderFrame(0);
            } catch (Exception e) {
                Log.e(TAG, "play", e);
            }
            if (pts < 0) {
                playing = false;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playListener != null) playListener.onCompleted();
                    }
                });
                return;
            }
            // For example, a frame at 2500000 us in a 10000000 us video reports 0.25. An unknown
            // duration reports 0.
            final float progress = durationUs > 0 ? (float) pts / durationUs : 0;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) playListener.onProgress(progress);
                }
            });
            // Waits the gap to the previous frame in ms (33366 us becomes 33 ms), so playback
            // keeps the video's pace. A negative gap waits 0.
            worker.postDelayed(this, Math.max(0, (pts - lastUs) / 1000));
        }
    };

    private final Runnable showTarget = new Runnable() {
        @Override
        public void run() {
            if (decoder == null) return;
            try {
                // Decoding must start at a key frame at or before targetUs, and renderFrame then
                // skips ahead to targetUs.
                extractor.seekTo(targetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // flush drops buffers in flight and ends the end-of-stream state, so input can
                // restart.
                decoder.flush();
                inputDone = false;
                renderFrame(targetUs);
            } catch (Exception e) {
                Log.e(TAG, "seek to " + targetUs, e);
            }
        }
    };

    /** Plays forward from the current frame, reporting onProgress (0..1) and onCompleted. */
    public void start() {
        // Set before the worker runs, so a quick second start is ignored.
        if (playing) return;
        playing = true;
        worker.post(new Runnable() {
            @Override
            public void run() {
                if (decoder == null) {
                    Log.e(TAG, "start: no decoder for " + sourceFile);
                    playing = false;
                    return;
                }
                playStep.run();
            }
        });
    }

    public void pause() {
        playing = false;
        // A step running on the worker right now may queue one more, and that one returns at the
        // playing check.
        worker.removeCallbacks(playStep);
    }

    /** Sets the position, in microseconds, that the next nextFrame() shows. */
    public void jump(int progressUs) {
        // The int caps positions at 2147483647 us, about 35 minutes.
        targetUs = progressUs;
    }

    /** Renders the frame at the position set by jump; a newer request replaces one not yet run. */
    public void nextFrame() {
        worker.removeCallbacks(showTarget);
        worker.post(showTarget);
    }

    /** A horizontal swipe to the left calls forward(), to the right rewind(), once per touch slop moved. */
    public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) < touchSlop || changeProgessListener == null) break;
                if (dx < 0) changeProgessListener.forward();
                else changeProgessListener.rewind();
                // The next step is measured from here, not from the first touch.
                downX = event.getX();
                break;
        }
    }

    /**
     * Stops playback and releases the decoder, the extractor and the background thread; a run(0)
     * not yet delivered is dropped.
     */
    public void destroyExtractor() {
        playing = false;
        framePlayerRunCallback = null;
        // Drops any queued play step or seek, so release is the last work on the thread.
        worker.removeCallbacksAndMessages(null);
        worker.post(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
        // quitSafely still runs the release already posted, then ends the thread.
        thread.quitSafely();
    }

    private void release() {
        if (decoder != null) decoder.release();
        if (extractor != null) extractor.release();
        // Nulled so that later start or showTarget calls find no decoder.
        decoder = null;
        extractor = null;
    }

    public void setFramePlayerRunCallback(FramePlayerRunCallback callback) { framePlayerRunCallback = callback; }

    public void setChangeProgessListener(ChangeProgessListener listener) { changeProgessListener = listener; }

    public void setPlayListener(PlayListener listener) { playListener = listener; }

    public interface FramePlayerRunCallback { void run(int index); }

    public interface ChangeProgessListener { void rewind(); void forward(); }

    public interface PlayListener { void onProgress(float progress); void onCompleted(); }
}
