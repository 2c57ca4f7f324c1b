/*
 * A play control panel bound to a VideoView. initController must be called first: it attaches the
 * prepare, completion and seek bar listeners and creates the Handler. When the video is prepared,
 * the duration sets the seek bar maximum and total label, and a Timer starts. Every 500 ms the
 * Timer posts UPDATE_PROGESS to LocalHandler, which moves the seek bar and current-time label on
 * the Handler's thread. The button's selected state means paused. destory drops the VideoView,
 * cancels the timer and clears the handler so later ticks do nothing.
 */
package brisaro.primary.school.com.viewBean;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import brisaro.primary.school.R;
import brisaro.primary.school.com.util.KQUtils;

/**
 * 视频播放控制面板
 */

public class VideoController extends FrameLayout implements View.OnClickListener {
    private View rootView;
    /**
     * 播放按钮
     */
    private ImageView mPauseBtn;
    /**
     * 当前秒数
     */
    private TextView mCurrentTime;
    /**
     * 总共秒数
     */
    private TextView mTotalTime;
    /**
     * 进度条
     */
    private SeekBar mSeekBar;

    /**
     * Only one Timer is kept; startReadSecond cancels the earlier one before replacing it.
     */
    Timer timer;

    /**
     * Duration in milliseconds from MediaPlayer.getDuration, used as the seek bar maximum and as
     * the clamp for progress.
     */
    int totalDuration;

    public VideoController(@NonNull Context context) {
        super(context);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.media_pleay_controller, this);
        initView();
    }

    public VideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.media_pleay_controller, this);
        initView();
    }
    @TargetApi(21)
    public VideoController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.media_pleay_controller, this);
        initView();
    }



    private void initView() {
        mPauseBtn = (ImageView) rootView.findViewById(R.id.iv_play);
        // Starts unselected, meaning playing, so the first click pauses.
        mPauseBtn.setSelected(false);
        mCurrentTime = (TextView) rootView.findViewById(R.id.tv_curtime);
        mTotalTime = (TextView) rootView.findViewById(R.id.tv_tottime);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.sb_play);

        mPauseBtn.setOnClickListener(this);
    }

    private VideoView mVideoView;

    /**
     * A null VideoView leaves the controller unbound; clicks then do nothing, since
     * changePlayState checks mVideoView.
     */
    public void initController(VideoView videoView) {
        if (videoView != null) {
            mVideoView = videoView;
            mVideoView.setOnPreparedListener(onpreparedListener);
            mVideoView.setOnCompletionListener(onCompletionListener);
            mSeekBar.setOnSeekBarChangeListener(seekBarChange);
            // The no-argument Handler constructor binds to the Looper of the calling thread, so
            // initController must run on a thread with a Looper, usually the UI thread.
            mLocalHandler = new LocalHandler();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // The selection is flipped first and changePlayState then acts on the new state:
                // selected pauses, unselected starts.
                mPauseBtn.setSelected(!mPauseBtn.isSelected());
                changePlayState();
                break;
        }
    }

    /**
     * 改变播放状态
     */
    private void changePlayState() {
        if (mVideoView != null) {
            if (mPauseBtn.isSelected()){
                mVideoView.pause();
            }else{
                mVideoView.start();
            }
        }
    }
    MediaPlayer.OnPreparedListener onpreparedListener= new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            if (mp != null) {
                //播放状态初始化 是否选中
                mPauseBtn.setSelected(false);
                totalDuration = mp.getDuration();
                mTotalTime.setText(KQUtils.generateTime(totalDuration));
                mSeekBar.setMax(totalDuration);
                // Each prepare cancels the earlier Timer and starts a new one, kept in timer for
                // destory to cancel.
                startReadSecond();
            }
        }
    };
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Marking the state as paused means the next click calls start() from position 0.
            mPauseBtn.setSelected(true);
            mVideoView.seekTo(0);
            mSeekBar.setProgress(0);
        }
    };

    /**
     * 开始读秒
     *
     */
    private void startReadSecond() {
        if(timer!=null){
            timer.cancel();
        }
        timer = new Timer();
        ProgressTimerTask timerTask = new ProgressTimerTask();
        // The first tick runs immediately, then one every 500 ms. The task runs on the Timer's own
        // thread, which is why it posts to the Handler instead of touching views.
        timer.schedule(timerTask, 0, 500);
    }

    SeekBar.OnSeekBarChangeListener seekBarChange=new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for both user drags and timer updates, so the label always matches the bar.
            mCurrentTime.setText(KQUtils.generateTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int currentProgess = seekBar.getProgress();
            // Seeking happens only when the user releases the thumb, not on every intermediate
            // progress change.
            mVideoView.seekTo(currentProgess);
        }
    };
    public void destory(){
        mVideoView=null;
        if(timer!=null){
            timer.cancel();
        }
        timer=null;
        // With the handler cleared, ProgressTimerTask stops posting even if a tick is already
        // queued on the Timer thread.
        mLocalHandler=null;
    }
    private  final int UPDATE_PROGESS=0;
    private LocalHandler mLocalHandler;
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // Read once into a local so the null check and the send use the same reference even if
            // destory clears the field meanwhile.
            LocalHandler handler=mLocalHandler;
            if(handler!=null){
                // arg1 is set to 100 but handleMessage does not read it.
                handler.sendMessage(handler.obtainMessage(UPDATE_PROGESS,100, 0));
            }
        }
    }

    private class LocalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            switch (what) {
                case UPDATE_PROGESS: {
                    if (mVideoView == null) {
                        if(timer!=null){
                            timer.purge();
                        }
                    } else {
                        // Progress is clamped to totalDuration. For example, a position of 61000
                        // with a total of 60000 sets the bar to 60000, while the label still shows
                        // 61000.
                        int currentPostion=mVideoView.getCurrentPosition();
                        if(currentPostion<totalDuration){
                            mSeekBar.setProgress(currentPostion);
                        }else{
                            mSeekBar.setProgress(totalDuration);
                        }
                        mCurrentTime.setText(KQUtils.generateTime(currentPostion));
                    }
                    return;
                }
                default:
                    // Only UPDATE_PROGESS is expected; any other what value throws.
                    throw new RuntimeException("Unknown msg " + what);
            }
        }
    }







}
