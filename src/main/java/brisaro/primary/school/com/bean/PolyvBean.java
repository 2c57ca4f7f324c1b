/*
 * Holds a video id. checkFileExist asks the downloader manager for that id's local file and
 * reports whether the file is present.
 */
package brisaro.primary.school.com.bean;

import com.easefun.polyvsdk.PolyvDownloaderManager;

/**
 * 保利威视频资源详情
 */
public class PolyvBean {
    private String vid;

    public String getVid() { return vid; }

    /**
     * 该视频是否已下载到本地
     */
    public boolean checkFileExist() {
        return PolyvDownloaderManager.getVideoFile(vid).exists();
    }
}
