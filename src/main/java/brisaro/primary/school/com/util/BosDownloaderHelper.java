/*
 * Records a resource's download in the Polyv download database if no matching row exists, then
 * asks the event bus to start that download. One static instance is shared, and each newInstance
 * call replaces its context and the database helper.
 */
package brisaro.primary.school.com.util;

import android.content.Context;

import brisaro.primary.school.com.bean.PolyvDownloadInfo;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;

public class BosDownloaderHelper {

    private static BosDownloaderHelper mBosDownloader;
    private static PolyvDownloadSQLiteHelper downloadSQLiteHelper;
    private Context mContext;

    public static BosDownloaderHelper newInstance(Context context) {
        if (mBosDownloader == null) {
            mBosDownloader = new BosDownloaderHelper();
        }
        mBosDownloader.mContext=context;
        downloadSQLiteHelper = PolyvDownloadSQLiteHelper.getInstance(context);
        return mBosDownloader;
    }

    /**
     * The database check only avoids a duplicate row: the start event is posted even when the row
     * already exists or no database helper is set.
     */
    public  void createBosDownlodOrder(ResourseBean mResourseBean){
        PolyvDownloadInfo info = new PolyvDownloadInfo(mResourseBean.getMeta_info().getZip_url(),
                "", 0, 0, mResourseBean.getMeta_info().getZip_url() + " download",mResourseBean.getMeta_info().getRes_type(),"false",mResourseBean.getName(),mResourseBean.getLesson_id(),mResourseBean.getId());
        if (downloadSQLiteHelper != null) {
            if (!downloadSQLiteHelper.isAdd(info)) {
                downloadSQLiteHelper.insert(info);
            }
        }
        EventBusUtils.newInstance().startDownload(mResourseBean);
    }
}
