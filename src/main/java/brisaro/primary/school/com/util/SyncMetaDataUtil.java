/*
 * Decides which lesson resources still need downloading. A resource counts as done when the Polyv
 * download table holds a record for its zip_url and id whose status is not "false".
 * downloadResource posts a success event for each done resource and an add-download event for the
 * rest, first putting the stored vid in place of zip_url for Polyv videos. checkResourceLoadFinish
 * tells whether every resource is done or can be queued. Both walk the list copied at
 * construction.
 */
package brisaro.primary.school.com.util;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.com.bean.PolyvBean;
import brisaro.primary.school.com.bean.PolyvDownloadInfo;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.constant.Consts.ChapterType;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.database.ResourceDetailDataBase;

public class SyncMetaDataUtil {
    private List<ResourseBean> zipfiles = new ArrayList<>();
    private Context mCtx;
    PolyvDownloadSQLiteHelper polyvDownloadSQLiteHelper;
    ResourceDetailDataBase resourceDetailDataBase;
    public SyncMetaDataUtil(Context context,List<ResourseBean> resourseBeans,PolyvDownloadSQLiteHelper polyvDownloadSQLiteHelper){
        mCtx = context;
        // Only the list is copied; the beans are the caller's own objects, so changes made to them
        // later in this class are visible to the caller.
        zipfiles.addAll(resourseBeans);
        this.polyvDownloadSQLiteHelper = polyvDownloadSQLiteHelper;
        resourceDetailDataBase = ResourceDetailDataBase.getInstance();
    }


    /**
     * 同步资源文件等资源
     * */
    public void downloadResource(){
        for(ResourseBean resourseBean : zipfiles){
            if (checkDownloadFinish(resourseBean)){
                EventBusUtils.newInstance().downloadSuccess(resourseBean.getLesson_id());
            }else {
                // For Polyv video resources the stored detail JSON is parsed for the vid, which
                // then replaces zip_url on the bean, so the posted event and later lookups use the
                // vid.
                if (resourseBean.getMeta_info().getRes_type() == ChapterType.RES_TYPE_POLYV_VIDEO){
                    // Without the detail database the resource is queued with its zip_url
                    // unchanged.
                    if (resourceDetailDataBase != null){
                        String res = resourceDetailDataBase.selecter(resourseBean);
                        Gson gson = new Gson();
                        // Gson returns null for null or empty JSON, which is how a missing stored
                        // entry shows up.
                        PolyvBean polyvBean = gson.fromJson(res,PolyvBean.class);
                        if (polyvBean == null){
                            // This one can't be queued; the resources after it still are.
                            continue;
                        }else {
                            resourseBean.getMeta_info().setZip_url(polyvBean.getVid());
                        }
                    }
                }
                EventBusUtils.newInstance().addDownload(resourseBean);
            }
        }
    }

    /**
     * True only when every resource is either finished or queueable, with type 7 needing a stored
     * video entry; an empty list gives true.
     */
    public boolean checkResourceLoadFinish(){
        boolean  downloadFinish = false;
        int result = 0;
        if (zipfiles != null){
            for(ResourseBean resourseBean : zipfiles) {
                if (checkDownloadFinish(resourseBean)){
                    result++;
                }else {
                    if (resourseBean.getMeta_info().getRes_type() == ChapterType.RES_TYPE_POLYV_VIDEO){
                        // Unlike downloadResource, a missing detail database makes a video
                        // resource count as not loadable here.
                        if (resourceDetailDataBase != null){
                            String res = resourceDetailDataBase.selecter(resourseBean);
                            Gson gson = new Gson();
                            PolyvBean polyvBean = gson.fromJson(res,PolyvBean.class);
                            if (polyvBean != null){
                                result++;
                            }
                        }
                    }else {
                        result++;
                    }
                }
            }
            // Example: three resources where one video has no stored entry give result 2, so the
            // method returns false.
            if (result == zipfiles.size()){
                downloadFinish = true;
            }
        }

        return downloadFinish;
    }

    private boolean checkDownloadFinish(ResourseBean resourseBean){
        // The lookup uses the bean's current zip_url, so it matches only a record created with
        // that same value, such as the vid set by downloadResource.
        PolyvDownloadInfo downloadInfo = polyvDownloadSQLiteHelper.getDownloadInfo(resourseBean.getMeta_info().getZip_url(),resourseBean.getId());
        boolean finish = true;
        // No record or a status of "false" means unfinished; any other status, null included,
        // counts as finished.
        if (downloadInfo == null)finish = false;
        else if ("false".equals(downloadInfo.getStatus()))finish = false;
        return finish;
    }


}
