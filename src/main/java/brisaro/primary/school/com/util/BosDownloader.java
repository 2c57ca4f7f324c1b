/*
 * Downloads a lesson resource's zip archive over HTTP and unpacks it into a folder at the
 * resource's zip path, reporting progress and the outcome to one listener. A caller builds an
 * instance with newInstance, sets the listener, then calls start. start checks the disk first, so
 * an already unpacked folder or a leftover archive skips the network request. The request goes
 * through xUtils with token headers, and the listener calls from the HTTP callbacks are posted to
 * the main looper. Unzip deletes the archive on success and the partial folder on failure, so the
 * files left on disk decide what the next start does.
 */
package brisaro.primary.school.com.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.constant.Consts.RequestHttPCode;

import org.xutils.common.Callback;
import org.xutils.common.util.IOUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 课程材料下载类
 */

public class BosDownloader {

    /**
     * Bound to the main looper in newInstance; the HTTP callbacks post their listener calls
     * through it.
     */
    private Handler handler;

    /**
     * Apart from the listener setter, this factory is the only place the fields are set. maps
     * holds extra body parameters for the request and may be null or empty.
     */
    public static BosDownloader newInstance(ResourseBean mResourseBean, Map<String, String> maps) {

        BosDownloader bosDownloader = new BosDownloader();

        bosDownloader.handler = new Handler(Looper.getMainLooper());
        bosDownloader.resourseBean = mResourseBean;
        bosDownloader.maps = maps;
        bosDownloader.eventBusUtils = new EventBusUtils();
        return bosDownloader;
    }

    EventBusUtils eventBusUtils;
    ResourseBean resourseBean;
    /**
     * Set only when a request is actually sent, so cancel does nothing before that or when the
     * content was already on disk.
     */
    Callback.Cancelable mDownloadCancelable;
    Map<String, String> maps;
    String TAG = BosDownloader.class.getName();
    BosDownLoadCallBack mBosDownLoadCallBack;


    /**
     * Set the listener before calling this, because needDownload can call onResponse synchronously
     * inside this call.
     */
    public void start() {

        try {
            donloadResource();
        } catch (Exception e) {
            // Any exception thrown while checking, unzipping or starting the request is logged and
            // reported to the listener as a failed download.
            Log.e("TAG", "下载失败：", e);
            if (mBosDownLoadCallBack != null) {
                mBosDownLoadCallBack.onError(null);
                mBosDownLoadCallBack.onFinished();
            }

        }

    }

    public void cancel() {
        if (mDownloadCancelable != null) {
            mDownloadCancelable.cancel();
        }

    }


    public void setmBosDownLoadCallBack(BosDownLoadCallBack mBosDownLoadCallBack) {
        this.mBosDownLoadCallBack = mBosDownLoadCallBack;
    }

    /**
     * Base path without an extension: the archive is saved at this path plus ".zip" and unpacked
     * into this path plus "/".
     */
    private String getSavePath() {
        return resourseBean.getZipFilePath();
    }

    /**
     * 检查是否已下载过zip文件
     *
     * @return
     */
    boolean checkZipExist() {
        String zipPath = getSavePath() + ".zip";
        File zipFile = new File(zipPath);
        return zipFile.exists();
    }

    /**
     * 检查解压后的文件夹是否存在
     *
     * @return
     */
    boolean checkUseFileExist() {
        String targetDir = getSavePath();

        File folder = new File(targetDir);

        return folder.exists();
    }


    /**
     * 解压之前先检查是否有需要下载和解压的文件，如有下载文件，则要删除，如有压缩文件，则不需要下载，需要解压
     */
    private boolean needDownload() {
        // Returns false in two cases: the folder exists (a stale archive is deleted) or an
        // existing archive unzips. It returns true when neither exists or the unzip fails. Both
        // false cases call onResponse(null), so a null file means nothing was fetched.
        boolean isNeedDonwload = false;
        if (checkUseFileExist()) {
            //解压后文件夹存在
            if (checkZipExist()) {
                //zip文件存在直接删除
                String zipPath = getSavePath() + ".zip";
                File zipFile = new File(zipPath);
                zipFile.delete();
            }
            if (mBosDownLoadCallBack != null) {
                mBosDownLoadCallBack.onResponse(null);
            }
        } else {
            if (checkZipExist()) {
                // An archive already on disk is unzipped into the resource's folder instead of being
                // downloaded again; only a failed unzip leads to a fresh download.
                isNeedDonwload = !Unzip(getSavePath() + ".zip", getSavePath() + "/");
                if (!isNeedDonwload) {
                    if (mBosDownLoadCallBack != null) {
                        mBosDownLoadCallBack.onResponse(null);
                    }
                }
            } else {
                //都不存在，需要下载
                isNeedDonwload = true;
            }
        }
        return isNeedDonwload;
    }

    /**
     * 初始化RequestParams，添加请求token
     *
     * @param params
     */
    private void initRequestParamsToken(RequestParams params) {
        // A null params is skipped. Otherwise it sets the connect timeout and adds the cached
        // user's access token as a Bearer header plus an API version header.
        if (params != null) {
            params.setConnectTimeout(RequestHttPCode.REQUESTTIMEOUT);
            params.addHeader("Authorization", "Bearer " + KQApplication.getInstance().getUsrCache().getAccess_token());
            params.addHeader("API-VERSION", "1");
        }
    }

    /*
        下载资源，无需下载时直接通知下载成功
     */
    private void donloadResource() {
        // On this path the listener already got onResponse inside needDownload, and the event bus
        // is told with the lesson id; no onFinished is sent here.
        if (!needDownload()) {

            eventBusUtils.downloadSuccess(resourseBean.getLesson_id());
        } else {
            RequestParams params = new RequestParams(resourseBean.getMeta_info().getZip_url());
            initRequestParamsToken(params);

            // Each map entry becomes a body parameter on the GET request.
            if (maps != null && !maps.isEmpty()) {
                for (Map.Entry<String, String> entry : maps.entrySet()) {

                    params.addBodyParameter(entry.getKey(), entry.getValue());
                }
            }
            // With auto rename the saved file can end up under another name, which is why
            // onSuccess unzips the result path and not the configured one.
            params.setAutoRename(true);
            params.setSaveFilePath(getSavePath() + ".zip");
            // Keeping the returned Cancelable lets cancel() abort this request.
            mDownloadCancelable = x.http().get(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(final long total, final long current, final boolean isDownloading) {
                    // Progress values are captured as finals and forwarded on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (mBosDownLoadCallBack != null) {
                                mBosDownLoadCallBack.onLoading(total, current, isDownloading);
                            }

                        }
                    });
                }

                @Override
                public void onSuccess(final File result) {
                    Log.e(TAG, resourseBean.getName() + " 下载完成  " + result.getAbsolutePath());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onResponse comes only after a successful unzip. If the unzip fails,
                            // Unzip keeps the archive and removes the folder, and the listener
                            // gets neither onResponse nor onError from here. The next start then
                            // tries that archive again.
                            if (Unzip(result.getAbsolutePath(), resourseBean.getZipFilePath() + "/")) {
                                if (mBosDownLoadCallBack != null) {
                                    mBosDownLoadCallBack.onResponse(result);
                                }
                            }

                        }
                    });

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(TAG, "bos下载失败" + resourseBean.getName() + "\n", ex);
                    // A partial archive is deleted, so the next call downloads it again.
                    String zipPath = getSavePath() + ".zip";
                    File zipFile = new File(zipPath);
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mBosDownLoadCallBack != null) {
                                mBosDownLoadCallBack.onError(null);
                            }
                        }
                    });

                }

                @Override
                public void onCancelled(CancelledException cex) {
                    // Cancellation is only logged; the listener gets no call from this method.
                    Log.e("TAG", "cancel download of ........\n" + resourseBean.getMeta_info().getZip_url());
                }

                @Override
                public void onFinished() {
                    // Forwarded on the main thread for success, error and cancel alike, after any
                    // runnable already posted by onSuccess or onError.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mBosDownLoadCallBack != null) {
                                mBosDownLoadCallBack.onFinished();
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * 解压缩功能.
     * 将zipFile文件解压到folderPath目录下.
     */
    private boolean Unzip(String zipFile, String folderPath) {
        ZipInputStream zis = null;
        try {
            // Size of the read buffer and of the output stream's buffer.
            int BUFFER = 4096;
            File desDir = new File(folderPath);
            File zipFilename = new File(zipFile);
            if (!desDir.exists()) {
                desDir.mkdir();
            }
            // The canonical target path plus a separator is the prefix every extracted file must
            // keep. For example, an entry named "../a.txt" resolves to the parent folder, fails
            // the startsWith test and is skipped.
            String basePath = desDir.getCanonicalPath() + File.separator;
            FileInputStream fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                FileOutputStream fos = null;
                try {
                    int count;
                    byte data[] = new byte[BUFFER];
                    String entryName = entry.getName();
                    // Both callers pass a folderPath that ends in "/", so the plain concatenation
                    // places the entry inside the folder.
                    File entryFile = new File(folderPath + entryName);
                    if (!entryFile.getCanonicalPath().startsWith(basePath)) {
                        Log.e(TAG, "skip zip entry outside target folder: " + entryName);
                        continue;
                    }
                    if (entry.isDirectory()) {
                        entryFile.mkdirs();
                        continue;
                    }
                    // Parent folders are created here because an archive can list a file without a
                    // separate directory entry before it.
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists()) {

                        entryDir.mkdirs();
                    }
                    fos = new FileOutputStream(entryFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // whole archive, so this copies exactly one file.
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception ex) {
                    // The first failing entry ends extraction and fails the unzip (below).
                    IOUtil.closeQuietly(fos);
                    throw ex;
                }
            }
            zis.close();
            // The archive is deleted only after every entry is written, so later the folder alone
            // marks the resource as complete.
            if (zipFilename.exists()) {
                zipFilename.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            IOUtil.closeQuietly(zis);
            // A partly extracted folder would count as downloaded: it is removed and the archive kept.
            FileUtil.deleteDirectory(folderPath);
        }
        return false;
    }


    /**
     * Listener for one download. onResponse receives the downloaded file, or null when the content
     * was already on disk. This class always passes null to onError.
     */
    public interface BosDownLoadCallBack {

        void onLoading(long total, final long current, final boolean isDownloading);

        void onResponse(File file);

        void onError(RequestResult error);

        void onFinished();
    }
}
