package com.quatevia.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.quatevia.listener.VideoScreenChangeListener;

import brisaro.primary.school.R;

/**
 * Plays the downloaded Polyv video of a vid in a VideoView, with a bar holding a play/pause button
 * and a full-screen toggle. Only downloaded videos are played.
 */
public class PolyvPlayerView extends FrameLayout {
    private VideoView videoView;
    private TextView playBtn;
    private TextView screenBtn;
    private VideoScreenChangeListener screenChangeListener;
    private boolean fullScreen;
    private boolean showPort = true;

    public PolyvPlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // playBtn is assigned later in this constructor, but it is in place before any video can
        // finish.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playBtn.setText(R.string.play_str);
            }
        });

        LinearLayout bar = new LinearLayout(context);
        // Translucent black behind the buttons.
        bar.setBackgroundColor(0x99000000);
        playBtn = newButton(context, R.string.play_str);
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playBtn.setText(R.string.play_str);
                } else {
                    start();
                }
            }
        });
        bar.addView(playBtn);
        View space = new View(context);
        // Zero width with weight 1 takes the spare room, pushing the screen button to the right
        // end.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        screenBtn = newButton(context, R.string.full_screen_str);
        screenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alternates between the two calls, starting with full screen, which hides the
                // window's status bar; the way back (the "port" button) shows only if allowed.
                fullScreen = !fullScreen;
                screenBtn.setText(fullScreen ? R.string.small_screen_str : R.string.full_screen_str);
                // In full screen with showPort false, the button is gone, so it gives no way back.
                screenBtn.setVisibility(fullScreen && !showPort ? View.GONE : View.VISIBLE);
                if (fullScreen) {
                    ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    screenChangeListener.changeFullScreen();
                } else {
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    screenChangeListener.changeSmallScreen();
                }
            }
        });
        bar.addView(screenBtn);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static TextView newButton(Context context, int text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(24, 16, 24, 16);
        return button;
    }

    public void setVideoChangeScreenLinstener(VideoScreenChangeListener listener) {
        screenChangeListener = listener;
    }

    /** Whether the full-screen player offers the switch back to the small (portrait) screen. */
    public void showIvPort(boolean show) {
        showPort = show;
    }

    /**
     * title, bitrate and mustFromLocal are not used: the video is stored once per vid and always
     * played from the device.
     */
    public void play(String vid, String title, int bitrate, boolean startNow, boolean mustFromLocal) {
        // The file is looked up by vid alone.
        videoView.setVideoPath(PolyvDownloaderManager.getVideoFile(vid).getPath());
        if (startNow) {
            start();
        }
    }

    /**
     * The label always shows the action the next tap will take.
     */
    public void start() {
        videoView.start();
        playBtn.setText(R.string.pause_str);
    }

    public void onDestroy() {
        // The owner calls this to release the player.
        videoView.stopPlayback();
    }
}
