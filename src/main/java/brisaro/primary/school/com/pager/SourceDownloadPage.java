/*
 * Shows the lessons of grade id 1 from the local download database as a grid, and lets each
 * lesson's resources be downloaded or stopped through event-bus messages to the started
 * DownloadService. initView builds the LessonResourses list, fills in each row's downloaded count
 * and only then hands the list to the adapter. When a tag-11 event arrives on the main thread, the
 * named lesson's count is read again from the database and the grid is redrawn. The page registers
 * with EventBus in onCreate and unregisters in onDestroy.
 */
package brisaro.primary.school.com.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.adapter.SourseDownloadAdapter;
import brisaro.primary.school.com.bean.ChaptersBean;
import brisaro.primary.school.com.bean.EventMessage;
import brisaro.primary.school.com.bean.LessonResourses;
import brisaro.primary.school.com.bean.LessonsBean;
import brisaro.primary.school.com.bean.PolyvDownloadInfo;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.service.DownloadService;
import brisaro.primary.school.com.util.EventBusUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SourceDownloadPage extends ParentsActivity{
    @ViewInject(R.id.gridview_list_id)
    private GridView mGridView; //课程资源列表
    SourseDownloadAdapter mSourseDownloadAdapter;
    /**
     * One entry per lesson, in chapter order and then lesson order. The download button's tag is
     * an index into this list.
     */
    List<LessonResourses>list = new ArrayList<>();
    String zips[] = new String[]{"https://content.example/primary/the_chapter_one.zip",
            "https://content.example/primary/chapter_two.zip",
            "https://content.example/primary/chapter_three.zip"};
    String vids[] = new String[]{"POLYV_VID_PLACEHOLDER_1", "POLYV_VID_PLACEHOLDER_2", "POLYV_VID_PLACEHOLDER_3","POLYV_VID_PLACEHOLDER_4"};
    View.OnClickListener downloadClick =  new View.OnClickListener() {
        // The button's selected flag acts as the toggle: it is flipped first, and the new state
        // chooses start or stop. The view's tag must be an Integer index into list.
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.download_btn:
                    int itemIndex = (Integer)v.getTag();
                    ImageView downlaodBtn = (ImageView)v;
                    if(downlaodBtn.isSelected()){
                        downlaodBtn.setSelected(false);
                        download(false,itemIndex);
                    }else{
                        downlaodBtn.setSelected(true);
                        download(true,itemIndex);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is set up before the layout is inflated.
        Fresco.initialize(mContext);
        setContentView(R.layout.polyv_test);
        x.view().inject(this);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        startService();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // The list and its counts are built before the adapter is created, so the first draw
        // already shows the stored progress.
        getLessionsByBookId(1);
        checkAllProgess();
        mSourseDownloadAdapter = new SourseDownloadAdapter(new SoftReference<Context>(mContext),list,downloadClick);
        mGridView.setAdapter(mSourseDownloadAdapter);
    }

    /**
     * Creates one LessonResourses per lesson with a downloaded count of 0 and attaches its
     * resources. checkAllProgess fills in the real counts afterwards.
     */
    private void getLessionsByBookId(int gradeId){
        PolyvDownloadSQLiteHelper downloadSQLiteHelper = PolyvDownloadSQLiteHelper.getInstance(mContext);
        List<ChaptersBean> chaptersBeans= downloadSQLiteHelper.getChapterByGradeId(gradeId);
        for(ChaptersBean chaptersBean:chaptersBeans){
            List<LessonsBean>lessonsBeans= downloadSQLiteHelper.getLessonsByChpaterId(chaptersBean.getId());
            for(LessonsBean lessonsBean:lessonsBeans){
                LessonResourses lessonResourses = new LessonResourses(lessonsBean.getId(),lessonsBean.getRes_count(),0,lessonsBean.getName(),chaptersBean.getName());
                List<ResourseBean> resourseBeans= downloadSQLiteHelper.getResourseByLessionId(lessonsBean.getId());
                lessonResourses.addResourseBean(resourseBeans);
                list.add(lessonResourses);
            }
        }
    }
    private void startService(){
        Intent service = new Intent(mContext,DownloadService.class);
        startService(service);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Starting queues only the resources that have no finished record. Stopping sends a stop for
     * every resource of the lesson, whatever its state.
     */
    private void download(boolean start,int index){
        List<ResourseBean> zipfiles= list.get(index).getResourseBeans();
        for(ResourseBean bean:zipfiles){
            if(start){
                if(!checkDownloadFinish(bean)){
                    EventBusUtils.newInstance().addDownload(bean);
                }
            }else{
                EventBusUtils.newInstance().stopDownload(bean);
            }
        }
    }
    private boolean checkDownloadFinish(ResourseBean resourseBean) {
        PolyvDownloadSQLiteHelper polyvDownloadSQLiteHelper=  PolyvDownloadSQLiteHelper.getInstance(mContext);
        // A resource counts as finished when a record exists for its zip URL and id and the status
        // is anything other than the string "false". A missing record counts as not finished.
        PolyvDownloadInfo downloadInfo = polyvDownloadSQLiteHelper.getDownloadInfo(resourseBean.getMeta_info().getZip_url(),resourseBean.getId());
        if(downloadInfo==null||"false".equals(downloadInfo.getStatus())){
            return false;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doMessage(EventMessage eventMessage) {
        if (eventMessage != null){
            int tag= eventMessage.getTag();
            Bundle b = eventMessage.getBundle();
            if(b!=null){
                // The lesson id arrives under the DOWNLOADVID key. Events with no bundle, and any
                // tag other than 11, are ignored.
                int lessionsId = b.getInt(EventBusUtils.DOWNLOADVID);
                switch(tag){
                    //下载完了一个video任务
                    case 11:
                        changeDownloadProgess(lessionsId);
                        mSourseDownloadAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }
    /**
     * Runs once at start over every lesson, so rows show the counts already stored.
     */
    private void checkAllProgess(){
        for(LessonResourses bean : list){
            changeDownloadProgess(bean.getId());
        }
    }
    /**
     * Stores the database's finished count on the first row with this id. An id not found in the
     * list changes nothing.
     */
    private void changeDownloadProgess(int lessionsId){
        PolyvDownloadSQLiteHelper polyvDownloadSQLiteHelper=  PolyvDownloadSQLiteHelper.getInstance(mContext);
        int count= polyvDownloadSQLiteHelper.getLessionsDownloadProgess(lessionsId);
        Log.e("TAG",lessionsId+" 下载完成了" + count+" 个");
        for(LessonResourses bean : list){
            if(bean!=null&&bean.getId()==lessionsId){
                bean.setDownloadedCount(count);
                break;
            }
        }
    }
}
