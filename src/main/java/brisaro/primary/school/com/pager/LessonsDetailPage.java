/*
 * Shows the resources of one lesson in a grid and handles downloading and deleting them. Resource
 * rows are read from the local database through PolyvDownloadSQLiteHelper, and they are fetched
 * from the server only when none are stored. Every request goes through the shared
 * syncDataCallback, which chooses its handling by request code. Download progress compares the
 * lesson's stored downloaded count with the size of resourseBeans, and a resource opens only when
 * that count covers the whole list. EventBus messages for this lesson refresh the count.
 */
package brisaro.primary.school.com.pager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.google.gson.Gson;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.adapter.CurriculumSourceAdapter;
import brisaro.primary.school.com.bean.EventMessage;
import brisaro.primary.school.com.bean.LessonsBean;
import brisaro.primary.school.com.bean.PolyvBean;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.constant.Consts.ChapterType;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.linstener.NoDoubleClickListener;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.util.DialogUtils;
import brisaro.primary.school.com.util.DownloadThumbUtil;
import brisaro.primary.school.com.util.EventBusUtils;
import brisaro.primary.school.com.util.FileUtil;
import brisaro.primary.school.com.util.SyncMetaDataUtil;
import brisaro.primary.school.com.view.CustomGridView;
import brisaro.primary.school.com.view.DownloadProgessView;
import brisaro.primary.school.com.view.KQToast;
import brisaro.primary.school.com.view.TeacherPlansView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LessonsDetailPage extends ParentsActivity {

    /**
     * Bundle key for the serialized LessonsBean, shared by newInstance and onCreate.
     */
    private static String ARGPARM1 = "ARGPARM1";
    LessonsBean lessonsBean;

    @ViewInject(R.id.gridview_list_id)
    private CustomGridView mGridView;
    CurriculumSourceAdapter mChapterAdapter;

    @ViewInject(R.id.scrollview_id)
    private View scrollview_id;

    @ViewInject(R.id.download_progess_id)
    private DownloadProgessView mDownloadProgessView;

    @ViewInject(R.id.download_view_id)
    private LinearLayout download_view_id;

    @ViewInject(R.id.lessionlist_view)
    private View lessionlist_view;

    @ViewInject(R.id.del_btn)
    private View del_btn;

    @ViewInject(R.id.change_teacher_plan)
    private View change_teacher_plan;

    @ViewInject(R.id.title_id)
    private TextView title_id;

    @ViewInject(R.id.teacherplan_view)
    private TeacherPlansView teacherPlansView;

    @ViewInject(R.id.no_connection_view)
    private View mNoNetWork;

    @ViewInject(R.id.new_resource_view)
    private View new_resource_view;

    @ViewInject(R.id.download_controler)
    private View downloaderControler;

    @ViewInject(R.id.no_resource_view)
    private View no_resource_view;


    /**
     * The list reference is replaced on each load. Its size is the total used for progress and for
     * gating grid clicks.
     */
    List<ResourseBean> resourseBeans = new ArrayList<>();

    PolyvDownloadSQLiteHelper polyvDownloadHelper;

    ResourceDetailDataBase resourceDetailDataBase;


    /**
     * Request codes passed to RequestUtils and sent back to syncDataCallback.requestSuccess, where
     * they pick the branch. NORMAL_CODE matches no case there, so detail responses requested with
     * it change nothing on this page.
     */
    private final int GETRESOURSECODE = 2;

    private final int CHECKNEWRESOURCE = 3;

    private final int GETGETRESOURSEDETAIL = 4;

    private final int SYSNNEWRESOUORCE_CODE = 5;

    private final int NORMAL_CODE = -1;


    /**
     * Puts the lesson into the extras under ARGPARM1; onCreate reads it back.
     */
    public static Intent newInstance(LessonsBean lessonsBean) {
        Intent intent = new Intent(IntentURI.CURRICULUMSOURCEPAGE);
        Bundle b = new Bundle();
        b.putSerializable(ARGPARM1, lessonsBean);
        intent.putExtras(b);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.curriculum_page);
        x.view().inject(this);
        // Registered before any loading starts, so download messages reach doMessage; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        if (getIntent().getExtras() == null) {
            finish();
        }
        lessonsBean = (LessonsBean) getIntent().getExtras().getSerializable(ARGPARM1);
        title_id.setText(lessonsBean.getName());
        mGridView.setOnItemClickListener(itemClick);
        // Must be set before showData and getDownloadCount, which both read through this helper.
        polyvDownloadHelper = PolyvDownloadSQLiteHelper.getInstance(mContext);
        showData();

        // Requests details for every resource already loaded; with NORMAL_CODE the callback does
        // nothing with the responses.
        syncMetaDetail(NORMAL_CODE);

        // Sets lessonsBean's downloaded count from the database and picks the progress state.
        getDownloadCount();

    }

    private void initScrollView() {
        // Posted to the view's queue, so the scroll runs after the work already queued on the main
        // thread, such as a layout pass.
        scrollview_id.post(new Runnable() {
            @Override
            public void run() {
                scrollview_id.scrollTo(0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initScrollView();
    }

    @Event({R.id.close_btn, R.id.show_lessions,
            R.id.show_plans, R.id.del_btn,
            R.id.change_teacher_plan,
            R.id.new_resource_view, R.id.no_connection_view, R.id.download_btn})
    private void click(View v) {

        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            // Switches to the lesson list; the delete button is shown only with the list, and the
            // change-plan button only with the plans.
            case R.id.show_lessions:
                teacherPlansView.setVisibility(View.GONE, lessonsBean);
                lessionlist_view.setVisibility(View.VISIBLE);
                del_btn.setVisibility(View.VISIBLE);
                change_teacher_plan.setVisibility(View.GONE);
                break;
            case R.id.show_plans:
                teacherPlansView.setVisibility(View.VISIBLE, lessonsBean);
                lessionlist_view.setVisibility(View.GONE);
                del_btn.setVisibility(View.GONE);
                change_teacher_plan.setVisibility(View.VISIBLE);
                initScrollView();
                break;
            case R.id.del_btn:
                // The files are deleted only after the user confirms in the dialog, and then the
                // page closes.
                DialogUtils.getInstance(mContext).sureDelSouroce(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        clearResource();
                        finish();
                    }
                });
                break;

            case R.id.change_teacher_plan:
                teacherPlansView.changePlan();
                break;
            // Deletes the old local files first and then fetches the list with
            // SYSNNEWRESOUORCE_CODE. Its callback stores the new rows and requests details that
            // start the download.
            case R.id.new_resource_view:
                clearResource();
                sysnNewResource();
                new_resource_view.setVisibility(View.GONE);
                break;
            case R.id.no_connection_view:
                refreshData();
                break;
            case R.id.download_btn:
                // The progress state is shown before the check. When checkResourceLoadFinish
                // returns false, the page shows a failure toast instead of downloading.
                changeProgessStart();
                SyncMetaDataUtil syncMetaDataUtil = new SyncMetaDataUtil(mContext, resourseBeans, polyvDownloadHelper);
                if (syncMetaDataUtil.checkResourceLoadFinish()) {
                    syncMetaDataUtil.downloadResource();
                }else {
                    KQToast.makeText(mContext,"下载失败，请稍后再试！").show();
                }
                break;
        }
    }

    /**
     * Deletes local content for each resource and then the lesson's rows. Zip resources lose their
     * directory, while Polyv videos are found through their stored detail JSON.
     */
    private void clearResource() {
        for (ResourseBean obj : resourseBeans) {
            if (obj.getMeta_info().getRes_type() != ChapterType.RES_TYPE_POLYV_VIDEO) {
                // When checkResourceCanDel returns false for this zip URL, the directory is kept
                // and the loop moves on.
                if (!polyvDownloadHelper.checkResourceCanDel(obj.getMeta_info().getZip_url())) {
                    continue;
                }
                FileUtil.deleteDirectory(obj.getZipFilePath());
            }else {
                if(resourceDetailDataBase==null) {
                    resourceDetailDataBase=ResourceDetailDataBase.getInstance();
                }
                String detail=resourceDetailDataBase.selecter(obj);
                Gson gson=new Gson();
                // With no stored detail, fromJson returns null; such a video was never downloaded
                // (the download reads the detail first), so there is nothing to delete.
                PolyvBean polyvBean=gson.fromJson(detail,PolyvBean.class);
                if (polyvBean == null) {
                    continue;
                }
                // The downloader is looked up only at the chaoQing bit rate, so only that rate's
                // video is deleted.
                PolyvDownloader downloader= PolyvDownloaderManager.getPolyvDownloader(polyvBean.getVid(), PolyvBitRate.chaoQing.getNum());
                if(downloader!=null)
                downloader.deleteVideo();
            }
        }
        // Runs after the loop, so file deletion uses the rows still loaded in resourseBeans.
        polyvDownloadHelper.deleteResource(lessonsBean.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Retried from the no-network view's click. The view stays visible until a check finds the
     * network.
     */
    private void refreshData() {
        if (KQApplication.getInstance().checkNetworkState()) {
            getResourse();
            mNoNetWork.setVisibility(View.GONE);
        } else {
            mNoNetWork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getResourse, sysnNewResource and checkNewResource send the same request and differ only in
     * the code, which decides the callback branch.
     */
    private void getResourse() {
        if (KQApplication.getInstance().checkNetworkState()) {
            RequestUtils.getResourseByLessonId(syncDataCallback, GETRESOURSECODE, lessonsBean.getId());
        }
    }

    private void sysnNewResource() {
        if (KQApplication.getInstance().checkNetworkState()) {
            RequestUtils.getResourseByLessonId(syncDataCallback, SYSNNEWRESOUORCE_CODE, lessonsBean.getId());
        }
    }

    private void checkNewResource() {
        if (KQApplication.getInstance().checkNetworkState()) {
            RequestUtils.getResourseByLessonId(syncDataCallback, CHECKNEWRESOURCE, lessonsBean.getId());
        }
    }

    /**
     * Stores each bean in the database and collects its thumb URL. The thumbnail download calls
     * showData when it finishes, which then reads these rows back. An empty list does nothing.
     */
    private void insertResource() {
        List<String> thumps = new ArrayList<>();
        if (resourseBeans != null && resourseBeans.size() > 0) {
            for (ResourseBean bean : resourseBeans) {
                thumps.add(bean.getMeta_info().getThumb());
                polyvDownloadHelper.insertResourse(bean);
            }
            DownloadThumbUtil downloadThumbUtil = new DownloadThumbUtil(downloadThumbCallBack, thumps);
            downloadThumbUtil.startDownload();
        }
    }

    private void getDownloadCount() {
        // Count of downloaded resources for this lesson, as stored by the download helper.
        int count = polyvDownloadHelper.getLessionsDownloadProgess(lessonsBean.getId());
        lessonsBean.setDownloadedCount(count);
        showProgess();
    }


    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are ignored until everything is downloaded; for example, with 3 of 5
            // downloaded, nothing opens.
            if (lessonsBean.getDownloadedCount() >= resourseBeans.size()) {
                showView(position);
            }
        }
    };

    /**
     * There are three states. At 0 of 5 the download button shows. At 2 of 5 the progress bar
     * shows 2/5. With a count at least equal to the size the controls are hidden, which also
     * happens for an empty list, since 0 < 0 is false.
     */
    private void showProgess() {
        if (lessonsBean.getDownloadedCount() < resourseBeans.size()) {
            if(lessonsBean.getDownloadedCount()==0){
                download_view_id.setVisibility(View.VISIBLE);
                mDownloadProgessView.setVisibility(View.GONE);
            }else {
                download_view_id.setVisibility(View.GONE);
                mDownloadProgessView.setVisibility(View.VISIBLE);
                int count = resourseBeans.size();
                mDownloadProgessView.showPorgess(lessonsBean.getDownloadedCount(), count);
            }
            downloaderControler.setVisibility(View.VISIBLE);

        } else {
            downloaderControler.setVisibility(View.GONE);
        }
    }

    /**
     * Forces the progress bar whatever the count. For example, it shows 0/5 at the moment a
     * download starts.
     */
    private void changeProgessStart() {
            download_view_id.setVisibility(View.GONE);
            mDownloadProgessView.setVisibility(View.VISIBLE);
            int count = resourseBeans.size();
            mDownloadProgessView.showPorgess(lessonsBean.getDownloadedCount(), count);
            downloaderControler.setVisibility(View.VISIBLE);
    }


    private void showView(int postion) {
        // Returns when there is no list.
        if (resourseBeans == null || resourseBeans.size() < postion) {
            return;
        }
        ResourseBean model = resourseBeans.get(postion);
        // A missing file stops here with a toast from checkResourceFile.
        if(!checkResourceFile(model)){
            return;
        }
        // Opens the page for the resource type; a type with no case opens nothing.
        switch (model.getMeta_info().getRes_type()) {
            case ChapterType.RES_TYPE_HEAT_MAP:
                startActivity(HotPage.newInstance(model));
                break;
            case ChapterType.RES_TYPE_TIME_LAPSE:
                startActivity(TimeLapsePage.newInstance(model));
                break;

            case ChapterType.RES_TYPE_PARTIAL:
                startActivity(MorePointTagPage.newInstance(model));
                break;

            case ChapterType.RES_TYPE_VIRTUAL_REALITY:
                // Devices with a gyroscope get VrPanoramaActivity; others get VRPanoramaGL.
                if(checkGyroScope()) {
                    startActivity(VrPanoramaActivity.newInstance(model));
                }else {
                    startActivity(VRPanoramaGL.newInstance(model));
                }
                break;

            case ChapterType.RES_TYPE_ROTATION360:
                startActivity(PcmPlayer360Page.newInstance(model));
                break;

            case ChapterType.RES_TYPE_INNER_STRUCT:
                startActivity(MorePicturePage.newInstance(model));
                break;

            case ChapterType.RES_TYPE_POLYV_VIDEO:
                startActivity(PolyvVideoPage.newInstance(model));
                break;

            case ChapterType.RES_TYPE_ZOOM_IN:
                startActivity(ZoomPage.newInstance(model));
                break;

            case ChapterType.RES_TYPE_MULTI_ANGLE:
                startActivity(ShowMorePostionPage.newInstance(model));
                break;
        }

    }

    /**
     * Polyv videos need both a stored detail that parses to a PolyvBean and an existing file.
     * Other types need their zip path to exist. Each failure shows a toast and returns false.
     */
    private boolean checkResourceFile(ResourseBean model) {
        if(model.getMeta_info().getRes_type()==ChapterType.RES_TYPE_POLYV_VIDEO){
            if(resourceDetailDataBase==null) {
                resourceDetailDataBase=ResourceDetailDataBase.getInstance();
            }
            String polyvDetail=resourceDetailDataBase.selecter(model);
            Gson gson=new Gson();
            PolyvBean polyvBean=gson.fromJson(polyvDetail,PolyvBean.class);
            if(polyvBean==null){
                KQToast.makeText(mContext,"当前资源丢失，请重新下载后重试！").show();
                return false;
            }
            boolean result=polyvBean.checkFileExist();
            if(!result){
                KQToast.makeText(mContext,"当前资源丢失，请重新下载后重试！").show();
                return false;
            }
        }else {
            boolean result = FileUtil.fileExists(model.getZipFilePath());
            if (!result) {
                KQToast.makeText(mContext, "当前资源丢失，请重新下载资源后使用！").show();
                return false;
            }
        }
        return true;
    }

    private boolean checkGyroScope() {
        return getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    /**
     * Called again after a fetch and after thumbnails finish. Each call reloads from the database,
     * builds a new adapter and sends another check for new resources.
     */
    private void showData() {
        resourseBeans = PolyvDownloadSQLiteHelper.getInstance(mContext).getResourseByLessionId(lessonsBean.getId());
        if (resourseBeans == null || resourseBeans.size() == 0) {
            // An empty database means nothing has been fetched yet, so the server request runs if
            // the network is up.
            refreshData();
        } else {
            mChapterAdapter = new CurriculumSourceAdapter(new SoftReference<Context>(mContext), resourseBeans);
            mGridView.setAdapter(mChapterAdapter);
            mChapterAdapter.notifyDataSetChanged();
            checkNewResource();
        }
    }

    /**
     * Shared by all requests and dispatched by request code; failures are ignored.
     */
    RequestCallBack syncDataCallback = new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object result) {
            switch (requestCode) {
                case GETRESOURSECODE:
                    // The list is written to the database, and showData then reloads it from
                    // there. An empty result shows the no-resource view.
                    resourseBeans = (List<ResourseBean>) result;
                    insertResource();
                    if(resourseBeans.size()>0){
                        showData();
                        syncMetaDetail(NORMAL_CODE);
                        no_resource_view.setVisibility(View.GONE);
                    }else {
                        no_resource_view.setVisibility(View.VISIBLE);
                    }
                    showProgess();
                    break;
                case CHECKNEWRESOURCE:
                    List<ResourseBean> newResourseBeans = (List<ResourseBean>) result;
                    // The comparison runs only when both the server and local lists are non-empty.
                    if (newResourseBeans != null && newResourseBeans.size() > 0 && resourseBeans != null && resourseBeans.size() > 0) {
                        // count local resources whose id and version match the server list
                        int identicalCount = 0;
                        for (ResourseBean newBean : newResourseBeans) {
                            for (ResourseBean oldBean : resourseBeans) {
                                if(oldBean.getId()==newBean.getId()&&oldBean.getVer()==newBean.getVer()){
                                    identicalCount++;
                                }
                            }
                        }
                        // Equal counts mean nothing changed. For example, 4 local and 5 server
                        // entries with 4 matches give 4 ≠ 5, so the banner shows. A changed
                        // version on one of 4 gives 3, which also shows the banner.
                        if(identicalCount ==newResourseBeans.size()&&identicalCount==resourseBeans.size()){

                        }else {
                            new_resource_view.setVisibility(View.VISIBLE);
                            // The download controls are hidden while the new-resource banner
                            // offers the update.
                            downloaderControler.setVisibility(View.GONE);
                        }
                    }
                    break;
                case GETGETRESOURSEDETAIL:
                    // One increment per detail response. With 5 resources, the fifth response
                    // recounts and starts the download.
                    mInsertMetaInfoCount++;
                    if (mInsertMetaInfoCount >= resourseBeans.size()) {
                        getDownloadCount();
                        changeProgessStart();
                        SyncMetaDataUtil syncMetaDataUtil = new SyncMetaDataUtil(mContext, resourseBeans, polyvDownloadHelper);
                        syncMetaDataUtil.downloadResource();
                    }
                    break;
                case SYSNNEWRESOUORCE_CODE:
                    // After the list is replaced, the details are requested with
                    // GETGETRESOURSEDETAIL, so the download begins automatically once all have
                    // arrived.
                    resourseBeans.clear();
                    resourseBeans = (List<ResourseBean>) result;
                    insertResource();
                    showData();
                    syncMetaDetail(GETGETRESOURSEDETAIL);
                    break;
            }
        }

        @Override
        public void requestFiald(int requestCode, Object result) {

        }
    };

    /**
     * Counts detail responses; syncMetaDetail resets it before sending a batch.
     */
    int mInsertMetaInfoCount = 0;

    /**
     * Sends one detail request per resource with the given code. Without network no request is
     * sent, and the counter is left as it was.
     */
    private void syncMetaDetail(int requestCode) {
        if (resourseBeans == null) {
            return;
        }
        if (KQApplication.getInstance().checkNetworkState()) {
            mInsertMetaInfoCount = 0;
            for (ResourseBean bean : resourseBeans) {
                RequestUtils.getResourceDetail(syncDataCallback, requestCode, bean.getMeta_info().getRes_type(), bean.getMeta_info().getMeta_id(), bean.getLesson_id());
            }
        }
    }

    /**
     * When thumbnails finish, the grid reloads through showData; a failed thumbnail download
     * changes nothing.
     */
    DownloadThumbUtil.DownloadThumbCallBack downloadThumbCallBack = new DownloadThumbUtil.DownloadThumbCallBack() {
        @Override
        public void finish() {
            showData();
        }

        @Override
        public void fiald() {

        }
    };

    /**
     * Delivered on the main thread. The lesson id is read from the bundle under
     * EventBusUtils.DOWNLOADVID, and only messages for this lesson with tag 11 refresh the count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doMessage(EventMessage eventMessage) {
        if (eventMessage != null) {
            int tag = eventMessage.getTag();
            Bundle b = eventMessage.getBundle();
            if (b != null) {
                int lessionsId = b.getInt(EventBusUtils.DOWNLOADVID);
                if (lessonsBean == null) {
                    return;
                }
                if (lessionsId == lessonsBean.getId()) {
                    switch (tag) {
                        case 11:
                            getDownloadCount();
                            break;

                    }
                }
            }
        }
    }

}
