/*
 * Download-queue entry for a video or zip resource: id, duration, size, bitrate, title, type,
 * status, file name, and owning lesson and resource ids. The constructor fixes these. author and
 * bannerUrl have getters but are never set here, so they stay null unless filled from outside.
 * percent and total have setters but no getters in this class.
 */
package brisaro.primary.school.com.bean;

/**
 * 下载队列中的一条记录（保利威视频或zip资源）
 */
public class PolyvDownloadInfo {
    private String vid;
    private String duration;
    private long filesize;
    private int bitrate;
    private String title;
    private int type;
    private String status;//"true":已下载完成
    private String fileName;
    private int lessionsId;
    private int resourceId;
    private String auther;
    private String bannerUrl;
    /**
     * Progress values written through setPercent and setTotal; they default to 0.
     */
    private long percent;
    private long total;

    public PolyvDownloadInfo(String vid, String duration, long filesize, int bitrate, String title, int type,
                             String status, String fileName, int lessionsId, int resourceId) {
        this.vid = vid;
        this.duration = duration;
        this.filesize = filesize;
        this.bitrate = bitrate;
        this.title = title;
        this.type = type;
        this.status = status;
        this.fileName = fileName;
        this.lessionsId = lessionsId;
        this.resourceId = resourceId;
    }

    public String getVid() { return vid; }
    public String getDuration() { return duration; }
    public long getFilesize() { return filesize; }
    public int getBitrate() { return bitrate; }
    public String getTitle() { return title; }
    public int getType() { return type; }
    public String getStatus() { return status; }
    public String getFileName() { return fileName; }
    public int getLessionsId() { return lessionsId; }
    public int getResourceId() { return resourceId; }
    public String getAuther() { return auther; }
    public String getBannerUrl() { return bannerUrl; }
    public void setPercent(long percent) { this.percent = percent; }
    public void setTotal(long total) { this.total = total; }
}
