/*
 * Shows a stored resource as stacked images that a draggable control splits into two parts. The
 * resource's JSON is read from ResourceDetailDataBase and parsed into a HotBean, and the screen
 * closes if nothing is stored. Image 2 fills the bottom view and hotImage's backing image, image 0
 * fills the middle view, and image 1 is scaled to screen size and kept in bmp. Touches that start
 * on move_btn are forwarded to it, and its X callback crops bmp from the reported x to the right
 * edge, narrows hotImage to match and shows the crop together with the bean's low and high values.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.sskz.library.utils.ImageUtils;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.HotBean;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.util.KQUtils;
import brisaro.primary.school.com.viewBean.HotImage;
import brisaro.primary.school.com.viewBean.MoveImage;
import brisaro.primary.school.com.viewBean.RemarkNavBarView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HotPage extends ParentsActivity{

    /**
     * width and height are the dimensions of the scaled bmp, and the screen fields hold the
     * display size. All four are set in onCreate.
     */
    int width = 0 ;
    int height = 0 ;
    int screenWidth = 0 ;
    int screenHeight = 0 ;
    private static final String PARMSARG = "PARMSARG";
    @ViewInject(R.id.top_view_id)
    private HotImage hotImage;
    //中
    @ViewInject(R.id.between_view_id)
    private ImageView between_view_id;
    //底
    @ViewInject(R.id.bottom_view_id)
    private ImageView bottom_view_id;
    //移动按钮
    @ViewInject(R.id.move_btn)
    private MoveImage move_btn;

    ResourseBean resourseBean;

    /**
     * Set on ACTION_DOWN. It decides whether the MOVE and UP events of the same gesture are
     * forwarded to move_btn.
     */
    boolean isMove = false;

    public static Intent newInstance(ResourseBean bean){
        Intent intent = new Intent(IntentURI.HOTPAGE);
        Bundle b = new Bundle();
        b.putSerializable(PARMSARG,bean);
        intent.putExtras(b);
        return intent;
    }

    private HotBean mHotBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_page);
        x.view().inject(this);

        // Requires the extras that newInstance puts in place. Without them this line throws.
        resourseBean = (ResourseBean) getIntent().getExtras().getSerializable(PARMSARG);
        String vrJSON = ResourceDetailDataBase.getInstance().selecter(resourseBean);

        if (TextUtils.isEmpty(vrJSON)) {
            finish();
        } else {
            mHotBean = new Gson().fromJson(vrJSON, HotBean.class);
            // Each path is filePath joined directly to an entry of the images array, so the array
            // needs at least three entries.
            Bitmap bottomImage = ImageUtils.getBitmapByPath(mHotBean.getFilePath() + mHotBean.getImages()[2], new BitmapFactory.Options());
            hotImage.setBottomImage(mContext, bottomImage);
            bottom_view_id.setImageBitmap(bottomImage);
            Bitmap betweenImage = ImageUtils.getBitmapByPath(mHotBean.getFilePath() + mHotBean.getImages()[0], new BitmapFactory.Options());
            between_view_id.setImageBitmap(betweenImage);
            bmp = ImageUtils.getBitmapByPath(mHotBean.getFilePath() + mHotBean.getImages()[1], new BitmapFactory.Options());
            screenWidth = KQUtils.getDisplayWidth(mContext);
            screenHeight = KQUtils.getDisplayHeight(mContext);
            // Scaling to the exact screen size lets a single x value serve as both the crop start
            // and the screen offset. With screenWidth 1080 and pX 300, the crop is 780 px wide
            // starting at column 300, and hotImage is made 780 px wide.
            bmp = createScaleBitmap(bmp, screenWidth, screenHeight);
            width = bmp.getWidth();
            height = bmp.getHeight();
            move_btn.setTouchCallBack(touchCallBack);
            move_btn.getScreenWidth(mContext);
            initView();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mRemarkNavBarView = (RemarkNavBarView) findViewById(R.id.remak_navbar);
        mRemarkNavBarView.setData(resourseBean.getIntro(),resourseBean.getName());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isMove = move_btn.checkTouchPointIn(event);
                if(isMove){
                    move_btn.autoMouse(event);
                }else {
                    hotImage.checkTouchPointIn(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(isMove){
                    move_btn.autoMouse(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(isMove){
                    move_btn.autoMouse(event);
                }
                break;
        }
        return false;
    }

    Bitmap bmp;

    MoveImage.TouchCallBack touchCallBack = new MoveImage.TouchCallBack() {
        @Override
        public void X(int pX) {
            // pX has to satisfy 0 ≤ pX < width. Otherwise Bitmap.createBitmap throws, because the
            // crop width would be zero or negative, or x would be out of range.
            Bitmap hotBtm = imageCrop(bmp,pX);
            ViewGroup.LayoutParams layoutParams =  hotImage.getLayoutParams();
            layoutParams.width = screenWidth - pX;
            hotImage.setLayoutParams(layoutParams);
            hotImage.setMinimum(mHotBean.getLow_temp());
            hotImage.setMaximum(mHotBean.getHigh_temp());
            hotImage.setImageBitmap(hotBtm);

        }
    };

    public Bitmap imageCrop(Bitmap bitmap,int x) {
        // A null matrix with filtering off gives a plain copy of columns x through width-1 at full
        // height.
        return Bitmap.createBitmap(bitmap,x,0,width - x,height,null,false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(bmp!=null){
            bmp.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting queues initLocation on the UI thread instead of calling it directly, so it runs
        // after the work already queued there, such as a pending layout.
        move_btn.post(new Runnable() {
            @Override
            public void run() {
                move_btn.initLocation();
            }
        });
    }

    private Bitmap createScaleBitmap(Bitmap src, int dstWidth,int dstHeight) {

        // createScaledBitmap can return src itself when the size already matches. Recycling src in
        // that case would destroy the result.
        Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
        if (src != dst) { // 如果没有缩放，那么不回收
            src.recycle(); // 释放Bitmap的native像素数组
        }
        return dst;
    }


}
