/*
 * Plays a stored time-lapse video frame by frame on a SurfaceView, with a SeekBar and touch
 * gestures driving the position. onCreate looks up the resource's JSON in ResourceDetailDataBase,
 * builds the video path, reads the file's size and duration, and scales the SeekBar to that
 * duration; an empty lookup closes the page. The FramePlayer is created when the surface appears
 * and dropped when it goes. Every SeekBar change, whether from a drag or from the player's rewind
 * and forward callbacks, goes through onProgressChanged to move the player and draw a frame.
 * onResume lays out the time labels along the bar.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.gson.Gson;

import java.io.File;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.bean.TimeLapseBean;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.util.KQUtils;
import brisaro.primary.school.com.view.FramePlayer;
import brisaro.primary.school.com.viewBean.RemarkNavBarView;
import brisaro.primary.school.com.viewBean.ZoomProgessTag;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TimeLapsePage extends ParentsActivity implements SurfaceHolder.Callback ,View.OnTouchListener{

    /***************************************
     * 变量
     */
    private static final String PARMSARG="PARMSARG";
    ResourseBean resourseBean;
    /**
     * Builds the launch intent. onCreate reads the bean back under PARMSARG and casts it, so this
     * is the form of intent it expects.
     */
    public static Intent newInstance(ResourseBean resourseBean){
        Intent intent=new Intent(IntentURI.TIMELAPSEPAGE);
        Bundle b=new Bundle();
        b.putSerializable(PARMSARG,resourseBean);
        intent.putExtras(b);
        return intent;
    }
    /***************************************
     * 控件
     */
    @ViewInject(R.id.seek_bar_view)
    private RelativeLayout seek_bar_view;
    @ViewInject(R.id.seekbar)
    private ZoomProgessTag seekBar;
    @ViewInject(R.id.playMovie_surface)
    private SurfaceView surfaceView;







    /***************************************
     * 帧工具类
     */
    private FramePlayer framePlayer=null;
    /***************************************
     * 快进快退时的进度间隔
     */
    private int progessBetween=100000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_l_page);
        resourseBean= (ResourseBean) getIntent().getExtras().getSerializable(PARMSARG);
        String vrJSON= ResourceDetailDataBase.getInstance().selecter(resourseBean);
        // No stored detail means nothing to play, and the page closes before any views are
        // injected.
        if (TextUtils.isEmpty(vrJSON)){
            finish();
        }else {
            timeLapseBean=(new Gson()).fromJson(vrJSON,TimeLapseBean.class);
            // The path is the stored directory prefix joined directly to the file name, with no
            // separator added.
            url=timeLapseBean.getFilePath()+timeLapseBean.getVideo();
            x.view().inject(this);
            videoPath=url;
            // Alpha 190 of 255 leaves the bar's background about three-quarters opaque.
            seek_bar_view.getBackground().setAlpha(190);
            // If reading the file throws, duration stays at 0, so the SeekBar max becomes 0.
            try {
                checkSource();
            }catch (Exception e){

            }
            surfaceView.getHolder().addCallback(this);
            surfaceView.setOnTouchListener(this);
            initView();
        }

    }


/*************************************
    ZoomProgessTag
 */
private void initZoomTag(){
    // Runs after the bar's layout pass. The bar is made 30 px narrower than screenWidth, and the
    // pressed-thumb bitmap is decoded only to read its width for showProgessTag, then recycled.
    seek_bar_view.post(new Runnable() {
        @Override
        public void run() {
            ViewGroup.LayoutParams layotparm=seekBar.getLayoutParams();
            layotparm.width=screenWidth-30;
            seekBar.setLayoutParams(layotparm);
           Bitmap barTouch=BitmapFactory.decodeResource(getResources(), R.mipmap.scrubber_control_pressed_holo);
            String[] res=timeLapseBean.getTimes();
            seekBar.showProgessTag(layotparm.width,barTouch.getWidth(),res);
            if (!barTouch.isRecycled())
                barTouch.recycle();
        }
    });
}


    /***************************************
     * 播放
     */
    TimeLapseBean timeLapseBean;
    double duration=0;
    String url="";
    private void checkSource(){
        // The file is opened only to read its size and duration, and the player is released
        // afterwards; with no player the duration falls back to 1000.
        MediaPlayer media= KQUtils.getVideoMediaPlayer(mContext,new File(videoPath));
        if (media==null){
            duration=1000;
        }else{
            ViewGroup.LayoutParams layoutParms;
            int width=media.getVideoWidth();
            int height=media.getVideoHeight();
            layoutParms=surfaceView.getLayoutParams();
            // The surface is sized to the video's own pixel dimensions, and a portrait clip (width
            // < height) also locks the screen to portrait.
            layoutParms.height=height;
            layoutParms.width=width;
            surfaceView.setLayoutParams(layoutParms);
            duration=media.getDuration();
            media.release();
            if (width<height){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }



    String videoPath;
    FramePlayer.FramePlayerRunCallback framePlayerRunCallback=new FramePlayer.FramePlayerRunCallback() {
        @Override
        public void run(int frame) {
            // Each run callback from the player calls start() on the current player.
            framePlayer.start();
        }
    };

    FramePlayer.ChangeProgessListener mChangeProgessListener=new FramePlayer.ChangeProgessListener() {
        @Override
        public void rewind() {
            // Steps back progessBetween (100000) units, clamped at 0: from 50000 it lands on 0.
            // setProgress then reaches onProgressChanged, which moves the player.
            int progess=seekBar.getProgress()-progessBetween;
            seekBar.setProgress(progess>0?progess:0);
        }

        @Override
        public void forward() {
            // Steps forward by the same amount, clamped to the max: with max 5000000, 4950000 goes
            // to 5000000.
            int progess=seekBar.getProgress()+progessBetween;
            seekBar.setProgress( progess< seekBar.getMax()?progess: seekBar.getMax());
        }
    };

    @Override
    protected void initView() {
        super.initView();
        mRemarkNavBarView=(RemarkNavBarView)findViewById(R.id.remak_navbar);
        mRemarkNavBarView.setData(resourseBean.getIntro(),resourseBean.getName());
        // getDuration() is in milliseconds, so the bar counts microseconds: a 5000 ms clip gives
        // max 5000000, and the 1000 fallback gives 1000000.
        seekBar.setMax((int) (duration*1000));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setProgress calls alike, since fromUser is not
                // checked.
                changeVideoProgess(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }
    private void changeVideoProgess(int progress){
        // Passes the bar's value to jump, then asks the player for the next frame at that point.
        framePlayer.jump(progress);
        framePlayer.nextFrame();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the time labels are laid out again each time.
        initZoomTag();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only one player exists at a time. After surfaceDestroyed has cleared the old one, a new
        // one is built on the new Surface.
        if (framePlayer==null){
            Surface surface=holder.getSurface();
            framePlayer=new FramePlayer(surface,mContext);
            framePlayer.setSourceFile(new File(videoPath));
            framePlayer.execute();
            framePlayer.setFramePlayerRunCallback(framePlayerRunCallback);
            framePlayer.setChangeProgessListener(mChangeProgessListener);
            framePlayer.setPlayListener(new FramePlayer.PlayListener() {
                @Override
                public void onCompleted() {
                    Log.e("PlayListener","onCompleted");
                }

                @Override
                public void onProgress(float progress) {
                }
            });
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (framePlayer!=null) {
            // The player goes away with its surface, so touches and the next surfaceCreated see
            // null.
            framePlayer.destroyExtractor();
            framePlayer=null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events are passed on but never consumed; false is returned whether or not a player
        // exists.
        if (framePlayer==null) return false;
        framePlayer.onTouch(event);
        return false;
    }
     /***************************************
     * 点击事件
     *********************
     */
    @Event(value ={R.id.btn_close,R.id.btn_sound})
    private void click(View v){
        int id=v.getId();
        switch (id){
             case R.id.btn_close:
                 break;
             case R.id.btn_sound:
                 break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player may already be gone if surfaceDestroyed ran first.
        if (framePlayer!=null) {
            framePlayer.destroyExtractor();
        }
    }
}
