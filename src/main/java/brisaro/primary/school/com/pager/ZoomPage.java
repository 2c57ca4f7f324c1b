/*
 * Shows an image whose zoom follows a seek bar. The resource bean passed in the intent is used to
 * fetch stored JSON, which is parsed into a ZoomBean. Each zoom level's number goes into res. The
 * ZoomView is set up with the seek bar's step count and the level count. The ZoomProgessTag bar is
 * sized to the screen width and draws the level labels. Every progress change is forwarded to the
 * view's enlarge.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.gson.Gson;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.bean.ZoomBean;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.view.ZoomView;
import brisaro.primary.school.com.viewBean.RemarkNavBarView;
import brisaro.primary.school.com.viewBean.ZoomProgessTag;

import org.xutils.x;

public class ZoomPage extends ParentsActivity {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String PARMSARG = "PARMSARG";
    /**
     * Level labels in the order of zoomBean's levels; its length is the level count given to
     * ZoomView.
     */
    String                      res[];
    ResourseBean                resourseBean;
    ZoomProgessTag              seekBar;
    ZoomView                    the_image;
    ZoomBean                    zoomBean;

    public static Intent newInstance(ResourseBean resourseBean) {
        Intent intent = new Intent(IntentURI.ZOOMPAGE);
        Bundle b = new Bundle();
        b.putSerializable(PARMSARG, resourseBean);
        intent.putExtras(b);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_image_view);
        // xUtils injection must run after setContentView, so the inflated layout exists.
        x.view().inject(this);
        resourseBean = (ResourseBean) getIntent().getExtras().getSerializable(PARMSARG);
        String xmlData = ResourceDetailDataBase.getInstance().selecter(resourseBean);
        if (TextUtils.isEmpty(xmlData)) finish();
        else {
            zoomBean = new Gson().fromJson(xmlData, ZoomBean.class);
            // A null parse result is treated like missing data and closes the page.
            if (zoomBean == null) finish();
            else {
                initView();
                res = new String[zoomBean.getLevels().size()];
                for (int i = 0 ; i < zoomBean.getLevels().size() ; i++) {
                    ZoomBean.LevelsBean lev = zoomBean.getLevels().get(i);
                    res[i] = lev.getNum();
                }
                seekBar = (ZoomProgessTag) findViewById(R.id.chagne_id);
                the_image = (ZoomView) findViewById(R.id.the_image);
                /** seekbar的拖动位置提示 */
                seekBar.setMax(maxSeekBar - 1);
                the_image.initView(maxSeekBar, res.length, screenWidth);
                the_image.showContent(zoomBean);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Fires for user drags and for programmatic changes alike, including the
                        // setProgress(1) in showSeekBar.
                        the_image.enlarge(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Runs after the listener is attached, so its initial setProgress(1) already calls
                // enlarge(1).
                showSeekBar();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mRemarkNavBarView = (RemarkNavBarView) findViewById(R.id.remak_navbar);
        mRemarkNavBarView.setData(resourseBean);
    }

    /**
     * Total seek positions. As a field initializer it is set before onCreate reads it.
     */
    private int maxSeekBar = 1400;

    /**
     * 显示seekbar的位置提示
     */
    private void showSeekBar() {
        ViewGroup.LayoutParams layotparm = seekBar.getLayoutParams();
        // Stretches the bar to the screenWidth field of the parent activity, and that width is
        // also passed to showProgessTag.
        layotparm.width = screenWidth;
        seekBar.setLayoutParams(layotparm);
        // The pressed thumb bitmap is decoded only to measure its width for tag placement, then
        // recycled.
        Bitmap barTouch = BitmapFactory.decodeResource(getResources(), R.mipmap.scrubber_control_pressed_holo);
        seekBar.showProgessTag(layotparm.width, barTouch.getWidth(), res);
        if (!barTouch.isRecycled()) {
            barTouch.recycle();
        }
        // Starts at 1 rather than 0, so the progress changes from its default and the listener
        // fires.
        seekBar.setProgress(1);
    }
}
