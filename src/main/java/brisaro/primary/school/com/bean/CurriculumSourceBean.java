/*
 * Serializable record for a local video or picture source. It has getters but no setters and no
 * constructor arguments, so its fields are filled from outside normal calls, such as
 * deserialization.
 */
package brisaro.primary.school.com.bean;

import java.io.Serializable;

/**
 * 本地视频或图片资源（旧）
 */
public class CurriculumSourceBean implements Serializable {
    private String title;
    private String tag;
    private String theAbstract;
    private String picPath;
    private String videoPath;
    private boolean twig;

    public String getTitle() { return title; }
    public String getTag() { return tag; }
    public String getTheAbstract() { return theAbstract; }
    public String getPicPath() { return picPath; }
    public String getVideoPath() { return videoPath; }
    public boolean isTwig() { return twig; }
}
