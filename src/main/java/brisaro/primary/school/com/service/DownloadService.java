/*
 * A started, unbound service that owns the running resource downloads. onCreate subscribes to
 * EventBus and resumes every row stored in PolyvDownloadSQLiteHelper. After that, doMessage turns
 * tagged events into add, start and stop actions. Each running downloader is kept in one of two
 * maps keyed by resource id. Its callbacks write progress and completion into the helper's rows,
 * and they remove the map entry on success or failure. A stop removes the entry itself.
 */
package brisaro.primary.school.com.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import brisaro.primary.school.com.bean.EventMessage;
import brisaro.primary.school.com.bean.PolyvDownloadInfo;
import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.constant.Consts.ChapterType;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.util.BosDownloader;
import brisaro.primary.school.com.util.BosDownloaderHelper;
import brisaro.primary.school.com.util.EventBusUtils;
import brisaro.primary.school.com.util.PolyvDownloadHelper;

/**
 * Runs the resource downloads: zips through BosDownloader, type 7 videos through the Polyv
 * downloader. Pages talk to it with EventBus tags 14 (add), 15 (stop) and 18 (start); the running
 * downloads are kept by resource id. Everything here runs on the main thread.
 */
public class DownloadService extends Service {

    private PolyvDownloadSQLiteHelper sqLiteHelper;
    /**
     * An entry exists only while that download runs here. For zips, it blocks a second start. In
     * onFinished, it tells a failure apart from a success or a stop.
     */
    private Map<Integer, BosDownloader> bosDownloaders = new HashMap<>();
    private Map<Integer, PolyvDownloader> polyvDownloaders = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper is fetched before the resume loops below because both loops read from it.
        sqLiteHelper = PolyvDownloadSQLiteHelper.getInstance(this);
        // The service is registered here and unregistered in onDestroy, so doMessage only receives
        // events while the service exists.
        EventBus.getDefault().register(this);
        // Unfinished rows left from an earlier run are picked up again.
        for (PolyvDownloadInfo info : sqLiteHelper.getAll(ChapterType.RES_TYPE_POLYV_VIDEO)) {
            startPolyv(info);
        }
        for (PolyvDownloadInfo info : sqLiteHelper.getAllBos()) {
            // Each stored row only carries the resource id, so the bean that startBos needs is
            // looked up again.
            startBos(sqLiteHelper.getResourseById(info.getResourceId()));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doMessage(EventMessage eventMessage) {
        int tag = eventMessage.getTag();
        // Events with any other tag return before the bundle is read.
        if (tag != 14 && tag != 15 && tag != 18) {
            return;
        }
        ResourseBean bean = (ResourseBean) eventMessage.getBundle().getSerializable(EventBusUtils.DOWNLOADVID);
        // Any resource type other than the Polyv video type is handled as a zip.
        boolean video = bean.getMeta_info().getRes_type() == ChapterType.RES_TYPE_POLYV_VIDEO;
        switch (tag) {
            case 14:
                if (!video) {
                    // Inserts the row if new and always posts tag 18.
                    BosDownloaderHelper.newInstance(this).createBosDownlodOrder(bean);
                } else {
                    // The helper posts tag 18 only for a new row, so a known video starts here.
                    PolyvDownloadInfo info = sqLiteHelper.getDownloadInfo(bean.getMeta_info().getZip_url(), bean.getId());
                    if (info != null) {
                        startPolyv(info);
                    } else {
                        PolyvDownloadHelper.newInstance(this).createDownlodOrder(bean);
                    }
                }
                break;
            case 18:
                if (video) {
                    startPolyv(sqLiteHelper.getDownloadInfo(bean.getMeta_info().getZip_url(), bean.getId()));
                } else {
                    startBos(bean);
                }
                break;
            case 15:
                // The entry is removed before cancelling. Then, when onFinished runs after the
                // cancel, it finds no entry and posts no failure.
                BosDownloader bosDownloader = bosDownloaders.remove(bean.getId());
                if (bosDownloader != null) {
                    bosDownloader.cancel();
                }
                PolyvDownloader polyvDownloader = polyvDownloaders.remove(bean.getId());
                if (polyvDownloader != null) {
                    polyvDownloader.stop();
                }
                break;
        }
    }

    private void startBos(final ResourseBean bean) {
        // For a zip, tag 14 leads to tag 18 through the helper. A repeat of either tag reaches
        // here and returns while the first download is still running.
        if (bosDownloaders.containsKey(bean.getId())) {
            return;
        }
        final String url = bean.getMeta_info().getZip_url();
        // The row BosDownloaderHelper wrote; its vid is the zip URL.
        final PolyvDownloadInfo info = sqLiteHelper.getDownloadInfo(url, bean.getId());
        BosDownloader downloader = BosDownloader.newInstance(bean, null);
        // The entry is stored before start, so callbacks fired during start can already find and
        // remove it.
        bosDownloaders.put(bean.getId(), downloader);
        downloader.setmBosDownLoadCallBack(new BosDownloader.BosDownLoadCallBack() {
            // size holds the last total reported. If the files were already on disk and onLoading
            // never ran, it stays 0, so success records 0 of 0.
            long size;

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                size = total;
                sqLiteHelper.updateProgess(info, current, total);
            }

            @Override
            public void onResponse(File file) {
                // Also called, with null, when the files were already on disk.
                bosDownloaders.remove(bean.getId());
                sqLiteHelper.bosDownloadSuccess(url, size, size, bean.getLesson_id());
            }

            @Override
            public void onError(RequestResult error) {
            }

            @Override
            public void onFinished() {
                // BosDownloader calls onFinished after every outcome: still listed means it
                // neither succeeded nor was stopped.
                if (bosDownloaders.remove(bean.getId()) != null) {
                    EventBusUtils.newInstance().downloadFiald(bean);
                }
            }
        });
        downloader.start();
    }

    private void startPolyv(final PolyvDownloadInfo info) {
        // The downloader comes from the Polyv manager for this vid and bitrate.
        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(info.getVid(), info.getBitrate());
        // Unlike startBos, this does not return early: a second start for the same resource id
        // replaces the map entry.
        polyvDownloaders.put(info.getResourceId(), downloader);
        downloader.setPolyvDownloadProressListener(new IPolyvDownloaderProgressListener() {
            // size holds the last total reported, and it is written as both the done and the total
            // size on success.
            long size;

            @Override
            public void onDownload(long current, long total) {
                size = total;
                sqLiteHelper.updateProgess(info, current, total);
            }

            @Override
            public void onDownloadSuccess() {
                // The entry is removed before the row is marked finished, so a later tag 14 or 18
                // can start this resource again.
                polyvDownloaders.remove(info.getResourceId());
                sqLiteHelper.polyDownloadFinish(info, size, size);
            }

            @Override
            public void onDownloadFail(PolyvDownloaderErrorReason errorReason) {
                polyvDownloaders.remove(info.getResourceId());
                // The failure event needs the bean, so it is looked up by the row's resource id.
                EventBusUtils.newInstance().downloadFiald(sqLiteHelper.getResourseById(info.getResourceId()));
            }
        });
        // A downloader already running ignores a second start.
        downloader.start();
    }
}
