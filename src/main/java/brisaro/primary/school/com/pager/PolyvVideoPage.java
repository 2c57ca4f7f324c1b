/*
 * Plays one video resource with the Polyv player. The resource arrives as a serialized extra; its
 * Polyv data is looked up as JSON in ResourceDetailDataBase and parsed with Gson into a PolyvBean.
 * If that JSON is empty or the bean has no vid, the page closes without playing. The player view
 * is built in code, added to the layout container, and released in onDestroy or when the player
 * reports a switch to small screen.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.easefun.polyvsdk.PolyvBitRate;
import com.google.gson.Gson;
import com.quatevia.listener.VideoScreenChangeListener;
import com.quatevia.player.PolyvPlayerView;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.PolyvBean;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.viewBean.RemarkNavBarView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 保利威视频播放
 */
public class PolyvVideoPage extends ParentsActivity {

    private static final String PARMSARG = "PARMSARG";

    @ViewInject(R.id.video_layout_id)
    private LinearLayout videoView;

    PolyvPlayerView polyvPlayerView;
    ResourseBean resourseBean;
    PolyvBean polyvBean;

    public static Intent newInstance(ResourseBean resourseBean) {
        Intent intent = new Intent(IntentURI.POLYVVIDEOPAGE);
        Bundle b = new Bundle();
        b.putSerializable(PARMSARG, resourseBean);
        intent.putExtras(b);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.polyv_video_page);
        Bundle b = getIntent().getExtras();
        x.view().inject(this);

        resourseBean = (ResourseBean) b.getSerializable(PARMSARG);

        String vrJSON = ResourceDetailDataBase.getInstance().selecter(resourseBean);
        // An empty lookup closes the page before any player is created.
        if (TextUtils.isEmpty(vrJSON)) {
            finish();
            return;
        }
        // Runs after resourseBean is set because it passes that bean to the nav bar.
        initView();
        polyvBean = new Gson().fromJson(vrJSON, PolyvBean.class);
        initVideo();

    }

    private void initVideo() {
        if (TextUtils.isEmpty(polyvBean.getVid())) {
            finish();
            return;
        }
        polyvPlayerView = new PolyvPlayerView(mContext);
        // Leaving full screen calls changeSmallScreen, which destroys the player.
        polyvPlayerView.setVideoChangeScreenLinstener(videoScreenChangeListener);
        polyvPlayerView.showIvPort(false);
        videoView.addView(polyvPlayerView);
        playVideo();
    }

    private void playVideo() {
        // Requests the chaoQing bit rate from PolyvBitRate, then starts playback.
        polyvPlayerView.play(polyvBean.getVid(), "", PolyvBitRate.chaoQing.getNum(), true, true);
        polyvPlayerView.start();
    }

    @Override
    protected void initView() {
        super.initView();
        mRemarkNavBarView = (RemarkNavBarView) findViewById(R.id.remak_navbar);//评论导航，收藏导航
        mRemarkNavBarView.setData(resourseBean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destoryVideo();
    }

    private void destoryVideo() {
        if (polyvPlayerView != null) {
            polyvPlayerView.onDestroy();
        }
        // Nulling the field makes a second call, such as onDestroy after a small-screen switch,
        // skip the player's onDestroy.
        polyvPlayerView = null;
    }

    VideoScreenChangeListener videoScreenChangeListener = new VideoScreenChangeListener() {
        @Override
        public void changeSmallScreen() {
            if (polyvPlayerView != null) {
                destoryVideo();
            }
        }

        @Override
        public void changeFullScreen() {
        }


    };

}
