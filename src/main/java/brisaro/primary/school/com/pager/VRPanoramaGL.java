/*
 * Shows a resource's panorama images one at a time, each in a GLPanorama view placed inside
 * vr_layout_id. onCreate turns the stored VRBean JSON into full image paths. The first onResume
 * starts one background thread that decodes each image into its own GLPanorama and stores it in
 * mGLPanoramas, keyed by path. When all are loaded, a START message on the main thread shows the
 * current image and, with two or more images, a button that switches between the first and second.
 * The loader thread and destory() take the same lock, so once the map is nulled no loaded view is
 * added to it.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.sskz.library.utils.ImageUtils;
import com.zph.glpanorama.GLPanorama;

import java.util.HashMap;
import java.util.Map;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.bean.VRBean;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.viewBean.RemarkNavBarView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VRPanoramaGL extends ParentsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vr_page_view);
        x.view().inject(this);
        resourseBean= (ResourseBean) getIntent().getExtras().getSerializable(PARMSARG);
        String imgJson = ResourceDetailDataBase.getInstance().selecter(resourseBean);
        if (TextUtils.isEmpty(imgJson)){
            finish();
        }else{
            vrBean = new Gson().fromJson(imgJson,VRBean.class);
            final int count = vrBean.getImages().size();
            path = new String[count];
            // Each path is the shared filePath prefix joined to one image's file name, in list
            // order; indexes 0 and 1 are what the switch button moves between.
            for (int i=0;i<vrBean.getImages().size();i++){
                path[i]=vrBean.getFilePath()+ vrBean.getImages().get(i).getImage();
            }
            if (path==null||path.length==0){
                finish();
            }
            initView();
        }
    }

    private void loadData(){
        // loadStarted keeps later resumes from starting a second loader.
        if (!loadStarted){
            loadStarted=true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker thread gets a Looper; loop() runs what was posted to it while
                    // loading and then ends, as the looper is told to quit first.
                    Looper.prepare();
                    for (String pic:path){
                        // Images are decoded one after another with the application's options. If
                        // the page is destroyed partway, the view just built is destroyed at the
                        // next lock and the loop ends.
                        GLPanorama mGLPanorama = new GLPanorama(mContext);
                        Bitmap bitmap= ImageUtils.getBitmapByPath(pic,KQApplication.getInstance().options);
                        mGLPanorama.setGLPanorama(bitmap);
                        synchronized (VRPanoramaGL.this) {
                            // The page was destroyed while loading.
                            if (mGLPanoramas==null) {
                                mGLPanorama.destory();
                                return;
                            }
                            // Keys are the path strings, so two images with the same path share
                            // one entry.
                            mGLPanoramas.put(pic,mGLPanorama);
                        }
                    }
                    // START reaches the handler on the main thread, where the
                    // views are touched.
                    handler.sendEmptyMessage(START);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();
        }
    }

    private final int START=0;
    private void showVr(){
        // The previous view is cleared before the one for currentImg is added, so only one
        // panorama is in the layout at a time.
        vr_layout_id.removeAllViews();
        vr_layout_id.addView(mGLPanoramas.get(path[currentImg]));
    }
    Handler handler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The map is null once the page is destroyed.
            if (msg.what==START&&mGLPanoramas!=null){
                showVr();
                showRaidChangeBtn();
            }
            return false;
        }
    });

    /***************************************
     * 布局
     */
    @ViewInject(R.id.vr_layout_id)
    private LinearLayout vr_layout_id;
    @ViewInject(R.id.action_btn)
    private ImageView action_btn;

    /***************************************
     * 变量
     */
    ResourseBean resourseBean;
    String [] path;
    int currentImg=0;
    VRBean vrBean;
    /**
     * Filled by the loader thread and read on the main thread; destory() sets it to null to mark
     * the page as gone.
     */
    Map<String,GLPanorama> mGLPanoramas =new HashMap<>();
    boolean loadStarted=false;

    /***************************************
     * 参数键
     */
    private static final String PARMSARG="PARMSARG";

    /***************************************
     * 用户所传参数
     */
    public static Intent newInstance(ResourseBean resourseBean){
        Intent i=new Intent(IntentURI.VRSHOW);
        Bundle b=new Bundle();
        b.putSerializable(PARMSARG,resourseBean);
        i.putExtras(b);
        return i;
    }

    @Override
    protected void initView() {
        super.initView();
        mRemarkNavBarView=(RemarkNavBarView)findViewById(R.id.remak_navbar);
        mRemarkNavBarView.setData(resourseBean.getIntro(),resourseBean.getName());
    }


    /***************************************
     *切换远景和近景
     */
    private void showRaidChangeBtn(){
        // A single image needs no switch, so the button is left as laid out.
        if (path==null||path.length<=1){
            return;
        }
        action_btn.setVisibility(View.VISIBLE);
        action_btn.setBackgroundResource(R.mipmap.distant_view_icon);
        // The button starts selected, matching currentImg 0 and the distant-view icon. Each click
        // flips the state: selected shows image 0, unselected shows image 1.
        action_btn.setSelected(true);
        action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_btn.setSelected(!action_btn.isSelected());
                boolean select=action_btn.isSelected();
                if (select) {
                    action_btn.setBackgroundResource(R.mipmap.distant_view_icon);
                     currentImg=0;
                } else {
                    currentImg=1;
                    action_btn.setBackgroundResource(R.mipmap.close_shot_icon);
                }
                showVr();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading waits for the first resume, and loadStarted keeps it to once.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destory();
    }

    /**
     * Synchronized on the activity, the same lock the loader takes, so the map can't be nulled
     * between the loader's null check and its put.
     */
    private synchronized void destory(){
        if (path != null) {
            for (String pic : path) {
                // panoramas may not be loaded yet
                GLPanorama panorama = mGLPanoramas.get(pic);
                if (panorama != null) {
                    panorama.destory();
                }
            }
        }
        vr_layout_id.removeAllViews();
        // Map is nulled, so a load thread still running drops what it loads.
        mGLPanoramas=null;
    }
}
