/*
 * Shows several views of one resource: a list of angles beside either a pinch-zoom image or a
 * video for the selected angle. The resource bean arrives in the launching Intent. Its JSON is
 * read from the local detail database and parsed with Gson into a MultiBean, and the page closes
 * at once if the JSON is empty or lists no angles. The first angle is shown on open, and a tap on
 * a list item shows the angle whose position is stored in that item's tag.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sskz.library.utils.ImageUtils;

import java.lang.ref.SoftReference;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.adapter.PostionAdapter;
import brisaro.primary.school.com.bean.MultiBean;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.view.PinchImageView;
import brisaro.primary.school.com.viewBean.QuateViaPlay;
import brisaro.primary.school.com.viewBean.RemarkNavBarView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 *
 * 多角度图片/视频展示页面
 *
 */

public class ShowMorePostionPage extends ParentsActivity implements View.OnTouchListener {

    @ViewInject(R.id.video_play_id)
    private QuateViaPlay mVideoPlay;

    private static final String ARGPARM1 = "ARGPARM1";
    private ResourseBean resourseBean;
    @ViewInject(R.id.the_postion_lsit_id)
    private ListView postionList;
    @ViewInject(R.id.postion_img_id)
    private PinchImageView postionImg;
    PostionAdapter adapter;
    List<MultiBean.AnglesBean> angles;
    Bitmap image = null;
    MultiBean multiBean;
    String videoPath;

    public static Intent newInstance(ResourseBean resourseBean) {
        // Puts the bean into the extras as a Serializable under ARGPARM1, the key onCreate reads.
        Intent intent = new Intent(IntentURI.SHOWMOREPOSTIONPAGE);
        Bundle b = new Bundle();
        b.putSerializable(ARGPARM1, resourseBean);
        intent.putExtras(b);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_more_postion_page);
        x.view().inject(this);
        videoPath = Environment.getExternalStorageDirectory().getPath();
        // Expects the Intent from newInstance; without extras, getExtras() returns null and this
        // line throws.
        resourseBean = (ResourseBean) getIntent().getExtras().getSerializable(ARGPARM1);
        String vrJSON = ResourceDetailDataBase.getInstance().selecter(resourseBean);
        if (TextUtils.isEmpty(vrJSON)) {
            finish();
            return;
        }
        multiBean = new Gson().fromJson(vrJSON, MultiBean.class);
        angles = multiBean.getAngles();
        if (angles == null || angles.size() == 0) {
            finish();
            return;
        }
        initView();
        showPostionView(0);
    }

    @Override
    protected void initView() {
        super.initView();

        mRemarkNavBarView = (RemarkNavBarView) findViewById(R.id.remak_navbar);
        mRemarkNavBarView.setData(resourseBean.getIntro(),resourseBean.getName());
        if (angles == null || angles.size() == 0) {
            return;
        }
        // The adapter receives postionClick and the file path prefix. The item views it builds
        // must carry their Integer position in the tag that postionClick reads.
        adapter = new PostionAdapter(new SoftReference(mContext), angles, postionClick, multiBean.getFilePath());
        postionList.setAdapter(adapter);
        // onTouch returns false, so touches are not consumed and the video view still handles
        // them.
        mVideoPlay.setOnTouchListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 点击切换角度
    View.OnClickListener postionClick = new View.OnClickListener() {

        public void onClick(View v) {
            if (v.getId() == R.id.postion_img_id) {
                // The tag must hold an Integer; positions at or beyond the list size are ignored.
                int position = (Integer) v.getTag();
                if (angles == null || angles.size() == 0 || position >= angles.size()) {
                    return;
                }

                showPostionView(position);

            }
        }
    };

    /**
     * Type 0 shows an image and pauses the video; type 1 plays the video; any other type changes
     * nothing. The path is filePath and file_name joined directly, so any separator must already
     * be in getFilePath().
     */
    private void showPostionView(int position) {
        MultiBean.AnglesBean tag = angles.get(position);
        if (tag.getType() == 0) {
            initPostionImg(multiBean.getFilePath()+tag.getFile_name());
            mVideoPlay.pause();
            changeVisable(true);
        } else if (tag.getType() == 1) {
            mVideoPlay.setVisibility(View.VISIBLE);
            mVideoPlay.start(multiBean.getFilePath()+tag.getFile_name());
            changeVisable(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    private void initPostionImg(String file) {
        // The previous bitmap is recycled before the next is decoded, so at most one decoded angle
        // image is held at a time.
        destoryImg();
        image = ImageUtils.getBitmapByPath(file, KQApplication.getInstance().options);
        postionImg.reset();
        postionImg.setImageBitmap(image);
    }


    /***
     * 是否显示图片（否则显示视频）
     * @param showPic
     */
    private void changeVisable(boolean showPic) {
        mVideoPlay.setVisibility(showPic ? View.GONE : View.VISIBLE);
        postionImg.setVisibility(showPic ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the video player and the current bitmap when the page closes.
        mVideoPlay.destory();
        destoryImg();
    }

    private void destoryImg() {
        // The isRecycled check lets this run more than once on the same bitmap, for example on an
        // angle switch and again in onDestroy.
        if (image != null && !image.isRecycled())
            image.recycle();
    }
}
