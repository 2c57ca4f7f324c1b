/*
 * Plays a video frame by frame through FramePlayer and offers still images matched to the playback
 * position. onCreate takes a ResourseBean extra, fetches its JSON description from
 * ResourceDetailDataBase and parses it into a Rotation360, whose file path prefixes both the video
 * name and each image name. checkSource sizes the surface and sets duration, initView builds the
 * nav bar and the SeekBar range from it, and the player lives from surfaceCreated to
 * surfaceDestroyed. Rewind and forward from the player move the SeekBar with wrap-around, and the
 * zoom button shows the image whose share of the array matches the SeekBar's share of its max.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.sskz.library.utils.FloatUtil;

import java.io.File;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.bean.Rotation360;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.util.DialogUtils;
import brisaro.primary.school.com.util.KQUtils;
import brisaro.primary.school.com.view.FramePlayer;
import brisaro.primary.school.com.viewBean.RemarkNavBarView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PcmPlayer360Page extends ParentsActivity implements SurfaceHolder.Callback,View.OnTouchListener{
    @ViewInject(R.id.playMovie_surface)
    private SurfaceView surfaceView;
    @ViewInject(R.id.seekbar)
    private SeekBar seekBar;
    @ViewInject(R.id.action_btn)
    private ImageView zome_btn;
    private static final String PARMSARG="PARMSARG";
    Rotation360 rotation360;
    String videoPath;
    String[] images;
    ResourseBean resourseBean;
    /**
     * The bean travels as a Serializable under PARMSARG, the key onCreate reads back.
     */
    public static Intent newInstance(ResourseBean resourseBean){
        Intent intent = new Intent(IntentURI.PCMPLAYERPAGE);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARMSARG,resourseBean);
        intent.putExtras(bundle);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcm_player_page);
        resourseBean = (ResourseBean) getIntent().getExtras().getSerializable(PARMSARG);
        String vrJSON = ResourceDetailDataBase.getInstance().selecter(resourseBean);
        // With no stored description the page closes at once; the return skips view injection and
        // setup, which would otherwise use a null rotation360.
        if(TextUtils.isEmpty(vrJSON)){
            finish();
            return;
        }
        rotation360 = new Gson().fromJson(vrJSON,Rotation360.class);
        images = rotation360.getImages();
        String url = rotation360.getFilePath() + rotation360.getVideo();
        // Comes after the database check and before the first use of zome_btn, surfaceView and
        // seekBar, which stay null until injected.
        x.view().inject(this);
        videoPath = url;
        zome_btn.setBackgroundResource(R.mipmap.magnify_icon);
        zome_btn.setVisibility(View.VISIBLE);
        try {
           // A failure before duration is set leaves it at 0, so initView sets a SeekBar max of 0.
           checkSource();
        }catch (Exception e){}
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnTouchListener(this);
        initView();

    }

    private void  checkSource(){
        MediaPlayer media = KQUtils.getVideoMediaPlayer(mContext,new File(videoPath));
        if(media==null){
            // Without a probe the SeekBar still gets a max of 1,000,000 (1000 times 1000), so
            // progress and the image index keep a usable range.
            duration = 1000d;
        }else{
            int width = media.getVideoWidth();
            int height = media.getVideoHeight();
            ViewGroup.LayoutParams layoutParms = surfaceView.getLayoutParams();
            // Sizes are raised to at least the screen size read in onCreate, with the screen sides
            // swapped for portrait videos: on a 1920 by 1080 screen a 720 by 1280 video becomes
            // 1080 by 1920.
            if(width<height){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                width = (width<screenHeight)?screenHeight:width;
                height = (height<screenWidth)?screenWidth:height;
            }else{
                // Landscape or square videos get at least the screen's width and height, and
                // larger sides are kept.
                width = (width<screenWidth)?screenWidth:width;
                height = (height<screenHeight)?screenHeight:height;
            }
            layoutParms.height = height;
            layoutParms.width = width;
            surfaceView.setLayoutParams(layoutParms);
            duration = media.getDuration();
            media.release();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mRemarkNavBarView = (RemarkNavBarView)findViewById(R.id.remak_navbar);
        // Fills the nav bar with the resource's intro and name.
        mRemarkNavBarView.setData(resourseBean.getIntro(),resourseBean.getName());
        // duration is in milliseconds, so a 4,000 ms video gives a max of 4,000,000.
        seekBar.setMax((int)(duration*1000));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                changeVideoProgess(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    private void changeVideoProgess(int progress){
        // Seeks the player to the SeekBar position and then asks for the next frame, in that
        // order, on every progress change, including setProgress from rewind and forward.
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

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Creates one player per surface; surfaceDestroyed clears the field so a recreated surface
        // gets a new player.
        if(framePlayer==null){
            Surface surface = holder.getSurface();
            framePlayer = new FramePlayer(surface,mContext);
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
                    Log.e("PlayListener", "onCompleted");

                }
            });
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the extractor and clears the field, so onDestroy skips a second release.
        if(framePlayer!=null) {
            framePlayer.destroyExtractor();
            framePlayer = null;
        }
    }
    private FramePlayer framePlayer = null;
    /**
     * SeekBar step per rewind or forward; with the max set to milliseconds times 1000, it is a
     * tenth of a second.
     */
    private int progessBetween = 100000;
    /**
     * Video length in milliseconds, set by checkSource and read by initView.
     */
    double duration = 0;
    /**
     * Starts playback whenever FramePlayer invokes run; the index is ignored.
     */
    FramePlayer.FramePlayerRunCallback framePlayerRunCallback = new FramePlayer.FramePlayerRunCallback() {
        @Override
        public void run(int index) {
            framePlayer.start();
        }
    };
    /**
     * Both directions wrap rather than clamp: with a max of 1,000,000, forward from 950,000
     * reaches 1,050,000 and goes to 0, and rewind from 100,000 lands exactly on 0, which is not
     * above 0, so it goes to the max.
     */
    FramePlayer.ChangeProgessListener mChangeProgessListener = new FramePlayer.ChangeProgessListener() {
        @Override
        public void rewind() {
              int progess = seekBar.getProgress() - progessBetween;
            seekBar.setProgress(progess > 0 ? progess : seekBar.getMax());
        }
        @Override
        public void forward() {
            int progess = seekBar.getProgress() + progessBetween;
            seekBar.setProgress(progess < seekBar.getMax() ? progess : 0);
        }
    };


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches reach the player only while it exists; returning false leaves the event for
        // other handlers.
        if(framePlayer!=null) {
            framePlayer.onTouch(event);
        }
        return false;
    }
    @Event({R.id.action_btn,R.id.back_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.action_btn:
                int select = getTotalCurrent();
                // The image path is the description's file path joined with the chosen image name.
                DialogUtils.getInstance(mContext).showZoomImg(rotation360.getFilePath()+images[select]);
                break;
            case R.id.back_btn:
                // No action here; ParentsActivity.onResume makes back_btn finish the activity.
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release the extractor only while a surface is held, since framePlayer is null otherwise
        // (none created yet, or released in surfaceDestroyed).
        if(framePlayer!=null)
            framePlayer.destroyExtractor();
    }

    private int getTotalCurrent(){
        double current = seekBar.getProgress();
        double totla = seekBar.getMax();
        // Position as a fraction of the SeekBar range, from 0.0 to 1.0.
        double space = current/totla;
        // Scales the fraction to the image count and rounds: with 10 images, 0.5 gives 5 and 1.0
        // gives 10, which the next step lowers to 9.
        int select = (int)FloatUtil.getDouble(space*images.length,0);
        select = (select>=images.length)?
                (images.length - 1):select;
        return select;
    }

}
