/*
 * Adds a video name and an array of time label strings to the resource base, both read-only.
 */
package brisaro.primary.school.com.bean;

/**
 * 延时摄影视频和进度条上的时间标签
 */
public class TimeLapseBean extends ResourceBaseBean {
    private String video;
    private String[] times;

    public String getVideo() { return video; }
    public String[] getTimes() { return times; }
}
