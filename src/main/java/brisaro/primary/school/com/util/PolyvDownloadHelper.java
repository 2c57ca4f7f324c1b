/*
 * Turns a resource into a queued video download: the Polyv SDK loads video metadata for the
 * resource's zip_url, a PolyvDownloadInfo record built from it is stored in the SQLite download
 * table, and a start-download event is posted. The helper is a lazily created shared instance
 * whose context and static database helper are replaced on every newInstance call.
 */
package brisaro.primary.school.com.util;

import android.content.Context;

import com.easefun.polyvsdk.Video;

import brisaro.primary.school.com.bean.PolyvDownloadInfo;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;

public class PolyvDownloadHelper {
    private Context mContext;

    private static PolyvDownloadHelper mPolyvDownloadHelper;
    private static PolyvDownloadSQLiteHelper downloadSQLiteHelper;

    public static PolyvDownloadHelper newInstance(Context context){
        if (mPolyvDownloadHelper == null){
            mPolyvDownloadHelper = new PolyvDownloadHelper();
        }
        mPolyvDownloadHelper.mContext = context;
        downloadSQLiteHelper = PolyvDownloadSQLiteHelper.getInstance(context);
        return mPolyvDownloadHelper;
    }

    /**
     * Asynchronous; nothing happens when the SDK returns no video, and a resource already recorded
     * in the table is neither inserted again nor announced.
     */
    public  void createDownlodOrder(final ResourseBean resourseBean){
        Video.loadVideo(resourseBean.getMeta_info().getZip_url(), new Video.OnVideoLoaded() {
            @Override
            public void onloaded(Video v) {
                if (v!=null) {
                    // The same bitrate is used for the file size lookup and stored in the record,
                    // so the stored size matches it.
                    int bitrate = 1;
                    // The status starts as "false", which SyncMetaDataUtil.checkDownloadFinish
                    // treats as unfinished; the zip_url and resource id stored here are what
                    // SyncMetaDataUtil later looks the record up by.
                    PolyvDownloadInfo downloadInfo = new PolyvDownloadInfo(resourseBean.getMeta_info().getZip_url(),
                                                                            v.getDuration(),
                                                                            v.getFileSizeMatchVideoType(bitrate),
                                                                            bitrate,
                                                                            resourseBean.getMeta_info().getZip_url() + " download",
                                                                            resourseBean.getMeta_info().getRes_type(),
                                                                            "false",
                                                                            resourseBean.getName(),
                                                                            resourseBean.getLesson_id(),
                                                                            resourseBean.getId());

                    // isAdd prevents duplicate rows, and the event is posted only after the
                    // insert.
                    if (downloadSQLiteHelper != null && !downloadSQLiteHelper.isAdd(downloadInfo)){
                        downloadSQLiteHelper.insert(downloadInfo);
                        EventBusUtils.newInstance().startDownload(resourseBean);
                    }

                }
            }
        });
    }
}
