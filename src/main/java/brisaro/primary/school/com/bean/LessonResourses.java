/*
 * Groups one lesson's downloadable resources for the download screen, with a total count and a
 * downloaded count. Both counts are set in the constructor, and only downloadedCount can change
 * afterwards. Nothing ties either count to the list size. addResourseBean appends a whole list
 * each time, so adding the same list twice duplicates its entries.
 */
package brisaro.primary.school.com.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载页面中一节课的资源
 */
public class LessonResourses {
    private int id;
    private int srouceCount;
    private int downloadedCount;
    private String title;
    private String chapterName;
    private List<ResourseBean> resourseBeans = new ArrayList<>();

    public LessonResourses(int id, int srouceCount, int downloadedCount, String title, String chapterName) {
        this.id = id;
        this.srouceCount = srouceCount;
        this.downloadedCount = downloadedCount;
        this.title = title;
        this.chapterName = chapterName;
    }

    public void addResourseBean(List<ResourseBean> beans) { resourseBeans.addAll(beans); }
    public List<ResourseBean> getResourseBeans() { return resourseBeans; }
    public int getId() { return id; }
    public int getSrouceCount() { return srouceCount; }
    public int getDownloadedCount() { return downloadedCount; }
    public void setDownloadedCount(int downloadedCount) { this.downloadedCount = downloadedCount; }
    public String getTitle() { return title; }
    public String getChapterName() { return chapterName; }
}
