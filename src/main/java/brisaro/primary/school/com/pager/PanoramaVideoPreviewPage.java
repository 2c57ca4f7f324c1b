/*
 * Plays a local video frame by frame on a SurfaceView through FramePlayer, with a SeekBar that
 * both shows and drives the playback position. onCreate reads the path from the "url_" extra, and
 * initView probes the file with a MediaPlayer to size the surface and set the SeekBar range before
 * any surface exists. The FramePlayer is built in surfaceCreated and released in surfaceDestroyed.
 * Position changes from the user and from the player's rewind and forward callbacks both reach
 * onProgressChanged, which moves the player; the zoom button picks one of fourteen images from the
 * current progress.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.sskz.library.utils.FloatUtil;

import java.io.File;

import brisaro.primary.school.R;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.util.DialogUtils;
import brisaro.primary.school.com.util.KQUtils;
import brisaro.primary.school.com.view.FramePlayer;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频播放，全景
 */
public class PanoramaVideoPreviewPage extends ParentsActivity implements SurfaceHolder.Callback,View.OnTouchListener{
    @ViewInject(R.id.playMovie_surface)
    private SurfaceView surfaceView;
    String videoPath;
    @ViewInject(R.id.seekbar)
    private SeekBar seekBar;
    /**
     * Step in SeekBar units for each rewind or forward callback; since the SeekBar max is the
     * duration in milliseconds times 1000, 100,000 units is a tenth of a second.
     */
    private int progessBetween = 100000;
    /**
     * Used only by checkSource, when no MediaPlayer can be made for the file.
     */
    double time=0;
    /**
     * Video length in milliseconds from MediaPlayer.getDuration; initView multiplies it by 1000
     * for the SeekBar max.
     */
    double duration=0;
    /**
     * Zoom images chosen by getCurrentIndex, which keeps its index below 14.
     */
    String[] zomeSource = new String[]{
            "360/1.jpg",
            "360/2.jpg",
            "360/3.jpg",
            "360/4.jpg",
            "360/5.jpg",
            "360/6.jpg",
            "360/7.jpg",
            "360/8.jpg",
            "360/9.jpg",
            "360/10.jpg",
            "360/11.jpg",
            "360/12.jpg",
            "360/13.jpg",
            "360/14.jpg",
    };
    /**
     * Builds the Intent that opens this page, storing the path under "url_", the key onCreate
     * reads back.
     */
    public static Intent newInstance(String videoPath){
        Intent intent = new Intent(IntentURI.PANORAMAVIDEOPREVIEWPAGE);
        Bundle bundle = new Bundle();
        bundle.putString("url_",videoPath);
        intent.putExtras(bundle);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_page);
        // Must come before the surfaceView and seekBar uses below, since the @ViewInject fields
        // stay null until x.view().inject fills them.
        x.view().inject(this);
        videoPath = getIntent().getExtras().getString("url_");
        // Registering the callback defers player creation to surfaceCreated, when the surface is
        // ready to draw on.
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnTouchListener(this);
        initView();
    }
    @Override
    protected void initView() {
        super.initView();
        checkSource();
        // checkSource has to run first because it sets duration; a 5,000 ms video gives a max of
        // 5,000,000.
        seekBar.setMax((int)(duration*1000));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Called for user drags and for setProgress from the rewind and forward callbacks,
                // so each position change moves the player.
                framePlayer.jump(progress);
                framePlayer.nextFrame();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }
    @Event({R.id.zome_btn,R.id.back_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.zome_btn:
                int select = getCurrentIndex();
                // Shows the image picked from the current progress in a zoom dialog from
                // DialogUtils.
                DialogUtils.getInstance(mContext).showZoomImg(zomeSource[select]);
                break;
            case R.id.back_btn:
                // Nothing happens here; ParentsActivity.onResume gives back_btn a listener that
                // finishes the activity.
                break;
        }
    }
    /**
     * Maps the progress to an index into zomeSource: progress divided by 1,000,000, rounded to one
     * place, doubled, then rounded to a whole number. A progress of 3,000,000 gives 3.0, doubled
     * to 6, so index 6. Past the last image it gives the last one.
     */
    private int getCurrentIndex(){
        int current = seekBar.getProgress();
        int select = (int)FloatUtil.getDouble(FloatUtil.getDouble((current/(1000f*1000f)),1)*2,0);
        return Math.min(select, zomeSource.length - 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(framePlayer!=null) {
            // Pauses playback while the activity is in the background; onResume does not call
            // start.
            framePlayer.pause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceCreated runs again after the surface is recreated; surfaceDestroyed released the
        // old player, so a new one draws to the new surface.
        if(framePlayer==null){
            Surface surface = holder.getSurface();
            framePlayer = new FramePlayer(surface,mContext);
            // Reads the same file that checkSource probed.
            framePlayer.setSourceFile(new File(videoPath));
            framePlayer.execute();
            framePlayer.setFramePlayerRunCallback(framePlayerRunCallback);
            framePlayer.setChangeProgessListener(mChangeProgessListener);
            framePlayer.setPlayListener(new FramePlayer.PlayListener() {
                @Override
                public void onProgress(float progress) {
                }
                @Override
                public void onCompleted() {
                    Log.d("PlayListener", "onCompleted");
                }
            });
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Does nothing if no player exists; clearing the field lets the next surfaceCreated build
        // a new player.
        if(framePlayer!=null) {
            framePlayer.destroyExtractor();
            framePlayer = null;
        }
    }
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed.
     */
    private FramePlayer framePlayer = null;

    /**
     * Starts playback when FramePlayer calls run; the index argument is not used.
     */
    FramePlayer.FramePlayerRunCallback framePlayerRunCallback = new FramePlayer.FramePlayerRunCallback() {
        @Override
        public void run(int index) {
            framePlayer.start();
        }
    };
    /**
     * Moves the SeekBar by progessBetween and lets onProgressChanged move the player; both
     * directions clamp, so with a max of 5,000,000 a progress of 50,000 rewinds to 0 and 4,950,000
     * forwards to 5,000,000.
     */
    FramePlayer.ChangeProgessListener mChangeProgessListener = new FramePlayer.ChangeProgessListener() {
        @Override
        public void rewind() {
            int progess = seekBar.getProgress() - progessBetween;
            seekBar.setProgress(progess > 0 ? progess : 0);
        }
        @Override
        public void forward() {
            int progess = seekBar.getProgress() + progessBetween;
            seekBar.setProgress(progess < seekBar.getMax() ? progess : seekBar.getMax());
        }
    };
  
    /**
     * 检测视频源
     */
    private void checkSource(){
        // Probes the file only for its size and length and then releases the MediaPlayer; playback
        // goes through FramePlayer.
        MediaPlayer media = KQUtils.getVideoMediaPlayer(mContext,new File(videoPath));
        if(media==null){
            duration = time*1000;
        }else{
            int width = media.getVideoWidth();
            int height = media.getVideoHeight();
            ViewGroup.LayoutParams layoutParms = surfaceView.getLayoutParams();
            // The surface takes the video's own pixel size, such as 1920 by 1080, whatever the
            // screen size.
            layoutParms.height = height;
            layoutParms.width = width;
            surfaceView.setLayoutParams(layoutParms);
            duration = media.getDuration();
            media.release();
            // A video taller than wide, such as 1080 by 1920, requests portrait orientation.
            if(width<height){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches reach the player only while one exists; returning false leaves the event
        // unconsumed.
        if(framePlayer!=null) {
            framePlayer.onTouch(event);
        }
        return false;
    }
}
