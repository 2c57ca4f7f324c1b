/*
 * Plays the video at the path of the CurriculumSourceBean passed in through newInstance, using a
 * VideoView with a VideoController overlay. Touching the video toggles the overlay, whose state is
 * tracked in controllerVisible. The controller is attached to the VideoView in onCreate and
 * released in onDestroy.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.CurriculumSourceBean;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.viewBean.VideoController;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LocalVideoPage extends ParentsActivity implements View.OnTouchListener {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String PARMSARG = "PARMSARG";
    CurriculumSourceBean mCurriculum;

    @ViewInject(R.id.videoView)
    VideoView mVideoView;

    @ViewInject(R.id.videocontroller_layout)
    private VideoController mVideoController;

    String videoPath;
    /**
     * The overlay starts hidden, so the first touch shows it.
     */
    boolean controllerVisible = false;


    public static Intent newInstance(CurriculumSourceBean hotBean) {
        Intent intent = new Intent(IntentURI.LOCALVIDEOPAGE);
        Bundle b = new Bundle();
        b.putSerializable(PARMSARG, hotBean);
        intent.putExtras(b);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_video_page);
        mCurriculum = (CurriculumSourceBean) getIntent().getExtras().getSerializable(PARMSARG);
        // finish() does not return from onCreate, so a null bean returns here.
        if (mCurriculum == null) {
            finish();
            return;
        }
        videoPath = mCurriculum.getVideoPath();
        // Injection must happen before mVideoView and mVideoController are used below.
        x.view().inject(this);
        Uri uri = Uri.parse(videoPath);
        //VideoView设置播放地址
        mVideoView.setVideoURI(uri);
        mVideoView.start();
        mVideoView.setOnTouchListener(this);
        // Binds the overlay controls to this VideoView so they act on its playback.
        mVideoController.initController(mVideoView);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is released only when injection set it.
        if (mVideoController != null)
            mVideoController.destory();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN toggles the controller. Returning true keeps the touch here, so the
        // videoView click handler does not show the controller again.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                controllerVisible=!controllerVisible;
                mVideoController.setVisibility(controllerVisible ? View.VISIBLE : View.GONE);
                break;
        }
        return true;
    }

    @Event({R.id.videoView})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.videoView:
                // Shows the overlay without changing controllerVisible.
                mVideoController.setVisibility(View.VISIBLE);
                break;
        }
    }
}
