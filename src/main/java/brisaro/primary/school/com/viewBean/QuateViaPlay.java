/*
 * Wraps a VideoView and its VideoController in one inflated layout. start plays a new path and
 * hooks up the controller, pause pauses playback, destory stops and releases them, and a tap
 * toggles the controller. The view references come from findViewById in initView.
 */
package brisaro.primary.school.com.viewBean;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import brisaro.primary.school.R;

import org.xutils.view.annotation.ViewInject;

public class QuateViaPlay extends FrameLayout {

    private View rootView = LayoutInflater.from(getContext()).inflate(R.layout.kq_video_play_view, this);

    @ViewInject(R.id.videocontroller_layout)
    private VideoController mVideoController;

    @ViewInject(R.id.videoView)
    VideoView mVideoView;

    /**
     * The first tap sets this true and makes the controller visible.
     */
    boolean showController = false;

    private String mVideoPath = "";

    public QuateViaPlay(@NonNull Context context) {
        super(context);
        initView();
    }

    public QuateViaPlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(21)
    public QuateViaPlay(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mVideoController = (VideoController) rootView.findViewById(R.id.videocontroller_layout);
        mVideoView = (VideoView) rootView.findViewById(R.id.videoView);
    }

    /**
     * Empty paths and a repeat of the current path are ignored, so calling start twice with one
     * path does not restart playback.
     */
    public void start(String path) {
        if (!TextUtils.isEmpty(path) && !path.equals(mVideoPath)) {
            mVideoPath = path;
            Uri uri = Uri.parse(mVideoPath);
            mVideoView.setVideoURI(uri);
            mVideoView.start();
            mVideoController.initController(mVideoView);
        }
    }

    /**
     * Playback is stopped only when the controller exists; afterwards mVideoView is null, so start
     * and pause must not follow.
     */
    public void destory() {
        if (mVideoController != null) {
            mVideoController.destory();
            if (mVideoView != null) {
                mVideoView.stopPlayback();
                mVideoView = null;
            }
        }
    }


    public void pause() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            mVideoView.pause();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showController = !showController;
                mVideoController.setVisibility(showController ? VISIBLE : GONE);
                break;
        }
        return false;
    }
}
