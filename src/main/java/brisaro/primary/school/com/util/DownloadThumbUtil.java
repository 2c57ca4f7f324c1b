/*
 * Downloads a set of thumbnail files in two phases: each thumbnail key is first resolved to a URL
 * bean through RequestUtils.getQiNiuURL, and once every key has one, the files are fetched with
 * Xutils into the application's thumbnail directory. The two anonymous callbacks share the key
 * list, the collected URL beans and a download counter, and report to the caller through finish()
 * or fiald(). Call startDownload() once after construction; nothing resets the collected beans or
 * the counter.
 */
package brisaro.primary.school.com.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.bean.ThumbUrlBean;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.connection.Xutils;
import brisaro.primary.school.com.linstener.RequestCallBack;

public class DownloadThumbUtil {
    /**
     * Request code passed to getQiNiuURL and matched in requestSuccess to route URL results.
     */
    final int GET_THUMP_URL_CODE = 0x00;
    final int DOWNLOADFILE = 0x01;
    /**
     * Keys to resolve; its size is the target count for the URL phase.
     */
    private List<String> thumps = new ArrayList<>();
    /**
     * URL beans collected as requests succeed; its size is the target count for the download
     * phase.
     */
    private List<ThumbUrlBean> thumbUrlBeans = new ArrayList<>();

    private DownloadThumbCallBack downloadThumbCallBack;
    /**
     * Number of downloads that returned a File, compared against thumbUrlBeans.size().
     */
    private int downloadCount = 0;

    /**
     * The list is copied with addAll, so a null thump throws NullPointerException here and later
     * changes to the caller's list are not seen.
     */
    public DownloadThumbUtil(DownloadThumbCallBack downloadThumbCallBack,List<String> thump){
        this.downloadThumbCallBack = downloadThumbCallBack;
        thumps.addAll(thump);
    }

    /**
     * Sends one URL request per key; with an empty list no request is sent and neither finish()
     * nor fiald() is ever called.
     */
    public void startDownload(){
        if (thumps != null){
            for (String thump : thumps){
                RequestUtils.getQiNiuURL(thump,requestCallBack,GET_THUMP_URL_CODE);
            }
        }
    }

    /**
     * Receives URL results; any request code other than GET_THUMP_URL_CODE is ignored by the
     * switch.
     */
    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object result) {
            switch (requestCode){
                case GET_THUMP_URL_CODE:
                    // Unchecked cast, so the request utility must deliver a ThumbUrlBean for this
                    // code.
                    ThumbUrlBean thumbUrlBean =  (ThumbUrlBean)result;
                    thumbUrlBeans.add(thumbUrlBean);
                    // Downloads start only when every URL request has succeeded; a failed request
                    // is reported through fiald() instead.
                    if (thumps.size() == thumbUrlBeans.size()){
                        // Example: with three keys, the third successful response makes 3 == 3 and
                        // starts all three downloads at once.
                        startDownlaod();
                    }
                    break;
            }
        }

        @Override
        public void requestFiald(int requestCode, Object result) {
            if (downloadThumbCallBack != null) {
                downloadThumbCallBack.fiald();
            }
        }
    };

    Xutils.XDownLoadCallBack xDownLoadCallBack = new Xutils.XDownLoadCallBack() {


        @Override
        public boolean onResponse(String result) {
            return false;
        }

        @Override
        public void onError(RequestResult resultJson) {
            if (downloadThumbCallBack != null) {
                downloadThumbCallBack.fiald();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {

        }

        @Override
        public void onResponse(File result) {
            // Only successful file responses are counted; an error calls fiald() instead of
            // finish().
            downloadCount++;
            checkDownloadSuccess();
        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * Starts one download per URL bean; the thumb name is appended to the directory path with no
     * separator added.
     */
    private void startDownlaod(){
        String savepath = KQApplication.getInstance().getThumbFilePath();
        for (ThumbUrlBean urlBean : thumbUrlBeans){
            Xutils.getInstance().downLoadFile(urlBean.getUrl(),null,xDownLoadCallBack,savepath + urlBean.getThumb());
        }
    }

    /**
     * Reports completion when the count reaches the number of URL beans, e.g. with two beans the
     * second onResponse(File) makes 2 == 2.
     */
    private void checkDownloadSuccess(){
        if (downloadCount == thumbUrlBeans.size() && downloadThumbCallBack != null){
            downloadThumbCallBack.finish();
        }
    }

    /**
     * Completion listener; fiald() may come from either the URL phase or the download phase.
     */
    public interface DownloadThumbCallBack{
        void finish();
        void fiald();
    }
}
